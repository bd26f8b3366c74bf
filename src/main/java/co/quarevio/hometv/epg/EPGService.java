/*
 * Runs as a repeating background service that loads the channel list and the user's reminders
 * through the REST client, then drives the EPG data collector and links reminders to programmes.
 * Each run sets collectingData, recycles the synchronizer and requests both lists. Each successful
 * handler stores its list in the static EPGData maps and calls notifyDataSync, and the
 * synchronizer's observer then starts EPGDataCollectorManager, showing progress on the current
 * activity. When the collector reports today's data, onDataCollected marks programmes that have
 * reminders and hands the channel map to a waiting DataRequester. The static self, set in onCreate
 * and cleared in onDestroy, is how the callbacks reach the running instance.
 */
package co.quarevio.hometv.epg;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.DatabaseHelper;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.HttpResponseException;
import org.lucasr.twowayview.TwoWayView;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class EPGService extends BackgroundService implements DataCollectorListener {

    /**
     * Interval between runs returned by getRepeatDelay: 1000 * 60 * 90 = 5,400,000 ms, i.e. 90
     * minutes.
     */
    private static final long REPEAT_DELAY = 1000 * 60 * 90;
    private static final String TAG = "EPGService";

    /**
     * Instance that callbacks and run() use. onCreate overwrites it with the instance the platform
     * created and onDestroy clears it, so handlers check it for null before notifying.
     */
    private static EPGService self;
    private DataRequester mDataRequester;

    /**
     * Helper for the local EPG database named by SpectarRestClient.Database. It supplies the
     * readable database passed to the collector and is synced at the end of each run.
     */
    private EPGDatabaseHelper mDbManager = new EPGDatabaseHelper(App.getContext(), SpectarRestClient.Database.getDBName());

    /**
     * Returns the current instance, creating a plain object with new when none exists yet; such an
     * instance has not gone through onCreate.
     */
    public static EPGService getSelf() {
        if (self == null) {
            self = new EPGService();
        }
        return self;
    }

    /**
     * True from the start of run until onDataCollected. While it is true, getDataAsync parks the
     * requester instead of answering it.
     */
    private boolean collectingData = false;

    /**
     * Called when collection has ended
     *
     * For each programme in each channel, find corresponding reminder
     */
    @Override
    public void onDataCollected(ChannelMap channelMap) {

        // Only the entry for Utilities.getTodaysDay() is walked, so programmes on other days keep
        // whatever reminder flags they had. Reminders are looked up by the programme's dbId in
        // EPGData.reminderMap, which the reminder request filled before the synchronizer started
        // collection.
        for (Channel channel : channelMap.toArray()) {
            for (ProgrammeItem p : channel.programmesMap.get(Utilities.getTodaysDay())) {

                Reminder reminder4programme = EPGData.reminderMap.get(p.dbId);

                if (reminder4programme == null) { //presently, we make assumption that programme can only have one reminder
                    p.hasReminder = false;
                } else {
                    // Links both ways, so a reminder can reach its programme and a programme can
                    // reach its reminder.
                    p.hasReminder = true;
                    p.reminder = reminder4programme;
                    reminder4programme.programme = p;
                    // The description is unescaped only when the reminder is matched to one of
                    // today's programmes; reminders for other programmes keep their text as
                    // received.
                    reminder4programme.description = StringEscapeUtils.unescapeHtml(reminder4programme.description); //un-escape HTML entities
                }
            }
        }

        // Cleared before the requester is served, so a getDataAsync call made from inside
        // onDataObtained is answered at once instead of being parked.
        collectingData = false;

        // Only one requester is held. It receives the shared EPGData.channelMap and is then
        // dropped, so it is served once.
        if (mDataRequester != null) {
            mDataRequester.onDataObtained(EPGData.channelMap);
            mDataRequester = null;
        }

        // EPGCleaner is started after each completed collection and is stopped in onDestroy.
        ServiceManager.startService(EPGCleaner.class); //start EPG cleaner service
    }

    /**
     * A null requester is ignored. While a collection runs, or before any channel list exists, the
     * requester is stored and answered later by onDataCollected; a second call in that time
     * replaces the first requester, which is then never called. Otherwise the callback runs
     * synchronously on the caller's thread with the current map.
     */
    public void getDataAsync(DataRequester dataRequester) {
        if(dataRequester != null) {
            if (collectingData || EPGData.channelMap == null) {
                mDataRequester = dataRequester;
            } else {
                for (Channel channel : EPGData.channelMap.toArray()) {
                }
                dataRequester.onDataObtained(EPGData.channelMap);
            }
        }
    }

    /**
     * Pairs a channel's id (videoID) with its EPG channel id. onSynced builds one per channel and
     * passes them to the collector as an array.
     */
    public static class IDsMap {
        public IDsMap(long videoIDs, long epgChannelIds) {
            this.videoID = videoIDs;
            this.channelID = epgChannelIds;
        }

        public long videoID;
        public long channelID;
    }

    /**
     * Created with a count of 3. In this class, notifyDataSync is called by the channel-list
     * handler and by the reminder-list handler after each stores its data. The observer below
     * reads both EPGData.channelMap and EPGData.reminderMap, so both must be set by the time it
     * runs.
     */
    private Synchronizer dataSourceSync = new Synchronizer(3, new SynchronizationObserver() {
        @Override
        public void onSynced(Synchronizer synchronizer) {
            // channelIds is captured by the progress observer. With an empty channel list every
            // progress callback returns early, so the percentage is never shown.
            final Set<Long> channelIds = EPGData.channelMap.keySet();
            final List<IDsMap> epgChannelIds = new ArrayList<>();
            for(Channel elem : EPGData.channelMap.toArray()) {
                IDsMap iDsMap = new IDsMap(elem.id, elem.epgChannelId);
                epgChannelIds.add(iDsMap);
            }

            long start = Utilities.getCurrentLocalTime();
            long end = Utilities.getUnixTimeInOneDay();

            Utilities.formatTime(start, "yyyy-MM-dd HH:mm:ss");
            Utilities.formatTime(end, "yyyy-MM-dd HH:mm:ss");

            // The collector is given the readable database and the shared channel map before the
            // observer is set and execution starts; DatabaseHelper is pointed at the same
            // database.
            EPGDataCollectorManager.init(mDbManager.getReadableDatabase(), EPGData.channelMap);
            DatabaseHelper.setDB(mDbManager.getReadableDatabase());
            EPGDataCollectorManager.setTaskObserver(new AsyncTaskObserver() {
                private BaseActivity currentActivity;
                // Caches the first non-null current activity for the life of this observer, so
                // later updates keep writing to that activity even if another one comes to the
                // front.
                private BaseActivity getCurrentActivity() {
                    if(currentActivity == null) {
                        currentActivity = App.getCurrentActivity();
                    }
                    return currentActivity;
                }

                // Shows or hides the percent text and, when showing it, hides the loader logo. Any
                // exception while looking up the views, such as when there is no current activity,
                // is swallowed. Every path returns 0, so initVal in onPreExecute is always 0.
                private int setPercentVisibility(boolean showed) {
                    TextField progressBox;
                    ImageView imageLogo;

                    try {
                        progressBox = (TextField)getCurrentActivity().findViewById(R.id.progress_text);
                        imageLogo = (ImageView)getCurrentActivity().findViewById(R.id.logo_loader);
                        if(progressBox == null) {
                            return 0;
                        }
                    } catch(Exception ex) {
                        return 0;
                    }

                    progressBox.setVisibility(showed ? View.VISIBLE : View.GONE);
                    Integer.parseInt(progressBox.getText().toString().replace("%", ""));
                    if(showed) {
                        imageLogo.setVisibility(View.GONE);
                    }

                    return 0;
                }

                // The text is read as a number followed by "%". The new value is rounded and never
                // drops below what is already shown, so the display only moves up. Example: with
                // "55%" shown, newVal 40.4 rounds to 40 and 55% stays; newVal 61.6 shows 62%.
                private void setLoadingPercent(float newVal) {
                    TextField progressBox = (TextField)getCurrentActivity().findViewById(R.id.progress_text);
                    if(progressBox == null) {
                        return;
                    }
                    int currentVal = Integer.parseInt(progressBox.getText().toString().replace("%", ""));
                    int iVal = Math.max(Math.round(newVal), currentVal);
                    progressBox.setText(String.valueOf(iVal) + "%");
                }

                // Start offset of the progress range, set by onPreExecute. Progress is mapped from
                // 0–100 onto initVal–100.
                private int initVal;
                public void onPreExecute() {
                    if(channelIds.size() == 0) {
                        return;
                    }

                    initVal = setPercentVisibility(true);
                }

                public void onProgressUpdate(float val) {
                    if(channelIds.size() == 0) {
                        return;
                    }

                    // Values of 100 and above are skipped here, because onPostExecute writes the
                    // final 100%. With initVal 0, val 40 maps to (40 / 100) * (100 - 0) + 0 = 40.
                    if(val < 100) {
                        setLoadingPercent((val / 100f) * (100 - (initVal)) + initVal);
                    }
                }

                public void onPostExecute() {
                    if(channelIds.size() == 0) {
                        return;
                    }

                    // Writes 100% first and then hides the progress text.
                    setLoadingPercent(100f);
                    setPercentVisibility(false);
                }
            });

            // onFinished, logged as today's EPG, hands the map to onDataCollected through self and
            // is skipped once the service is destroyed. onFinshedAll runs when all data is loaded.
            // The channels are passed as an IDsMap array built by Utilities.spreadList.
            EPGDataCollectorManager.executeInOrder(new EPGDataCollectorManager.Observer() {
                @Override
                public void onFinished(ChannelMap channelMap) {
                    Log.i(TAG, "Today's EPG loaded!");
                    if (EPGService.self != null) {
                        EPGService.self.onDataCollected(channelMap);
                    }
                }

                @Override
                public void onFinshedAll(ChannelMap channelMap) {
                    Log.i(TAG, "EPG data is fully loaded!");
                    // attachReminders is tried at most 3 times, sleeping 500 ms after each
                    // failure, so this can block its thread for about 1.5 s. After the third
                    // failure the error is dropped without logging.
                    boolean succeeded = false;
                    int tryCounter = 0;
                    while(tryCounter < 3 && !succeeded) {
                        try {
                            EPGData.attachReminders();
                            succeeded = true;
                        } catch(Exception ex) {
                            SystemClock.sleep(500);
                        }
                        tryCounter++;
                    }
                }
            }, Utilities.spreadList(epgChannelIds, IDsMap.class));

            // Copies the logo URL of each reminder's channel from the channel map; reminders whose
            // channelId is not in the map keep their current value.
            for(Reminder r: EPGData.reminderMap.values()) {
                if(EPGData.channelMap.get(r.channelId) != null) {
                    r.channelLogoUrl = EPGData.channelMap.get(r.channelId).logoUrl;
                }
            }
        }
    });

    /**
     * Forwards to the synchronizer. The list handlers in run call this through self after storing
     * their data.
     */
    public void notifyDataSync() {
        dataSourceSync.notifySync();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any instance made by getSelf with this platform-created one, so the callbacks
        // reach the running service.
        self = this;
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }

    @Override
    protected void run(final boolean isFirst) {
        // Set before any request is made, so getDataAsync parks requesters until onDataCollected
        // clears the flag.
        collectingData = true;

        // Recycles the synchronizer before this run's notifications arrive. The call goes through
        // self, which onCreate sets.
        self.dataSourceSync.recycle();

        Log.d("Testing", "EPGService / Geting list of channels");

        // The channel list and the reminder list are requested one after the other, each with its
        // own handler. Both handlers store into EPGData and notify the synchronizer.
        SpectarRestClient.Channel.list(AppData.sessionId, AppData.accessToken, "hls", 0L, 0, null, new XMLListResponseHandler<Channel>(ChannelList.class) {
            @Override
            public void onSuccessWithData(List<Channel> data) {
                Log.d("Testing", "EPGService / Obtained list of channels");
                // Replaces the shared channel map that onSynced and getDataAsync read.
                EPGData.channelMap = new ChannelMap(data);

                Log.d("RestClient", "List of channels (" + data.size() + ") successfully acquired...");

                if (self != null) {
                    self.notifyDataSync();
                }
            }

            /**
             * Default callback.
             */
            public void handleError() {
                // Ends the current activity if there is one. It is used for every channel-list
                // failure other than an empty response.
                BaseActivity currentActivity = App.getCurrentActivity();
                if (currentActivity != null) {
                    App.getCurrentActivity().terminate();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
				// The list is treated as empty only when both the error message and the content
				// are "Response is empty!"; any other failure takes the error branch.
				if("Response is empty!".equals(error.getMessage()) && "Response is empty!".equals(content))
                {
                    final BaseActivity currentActivity = App.getCurrentActivity();

                    // With no activity, the run continues with zero channels. Otherwise the user
                    // chooses: the positive button shows the overlay and continues with an empty
                    // list, and the negative one terminates the activity.
                    if(currentActivity == null) {
                        //No activity to display the popup on, continue with an empty list
                        onSuccessWithData(new ArrayList<Channel>());
                    } else {
                        //INFORM USER ABOUT THE SERVER RESPONDING WITH EMPTY CHANNEL LISTING
                        currentActivity.showYesNo(L10N.getTarget("messages/lbl_error_epg_title", "Upozorenje"),
                                L10N.getTarget("messages/lbl_error_epg_content", "Programski vodič ne sadrži odgovarajuće podatke te stoga neće biti prikazan kao ni informacije o trenutnim programima!"),
                                L10N.getTarget("messages/lbl_error_epg_btn_ok", "Nastavi"),
                                L10N.getTarget("messages/lbl_error_epg_btn_cancel", "Odustani"),
                                new BaseActivity.PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        currentActivity.showOverlay();
                                        ArrayList<Channel> list = new ArrayList<Channel>();
                                        onSuccessWithData(list);
                                    }

                                    @Override
                                    public void onFailure() {
                                        currentActivity.terminate();
                                    }
                                }
                        );
                    }
                    return;
                }
				else
				{
					Log.e("RestClient", "Error while downloading channels list: " + error);
					// A connection failure is detected by comparing the error's string form with
					// "java.net.ConnectException". When it matches, the REST clients are
					// re-initialised before the activity is ended.
					if(error.toString().equals("java.net.ConnectException")) {
						SpectarRestClient.reinitClients();
					}
					Log.e("RestClient", "Server responded with: " + content);
					//SHOW ERROR MESSAGE
					handleError();
				}

            }

            // Errors reported inside a successful response follow the same path as failures: an
            // optional client reset, then handleError.
            @Override
            public void onSuccessWithError(String error) {
                Log.e("RestClient", "Error while downloading channels list: " + error);
                if(error.equals("java.net.ConnectException")) {
                    SpectarRestClient.reinitClients();
                }
                // SHOW ERROR MESSAGE
                handleError();
            }
        });

        // Every case treated as "no reminders" exits through onSuccessWithData with an empty list,
        // so the synchronizer is still notified and gets an empty ReminderMap.
        SpectarRestClient.Reminder.list(0L, AppData.sessionId, AppData.accessToken, new XMLListResponseHandler<Reminder>(ReminderList.class) {

            @Override
            public void onSuccessWithData(List<Reminder> data) {
                if (data.size() <= 0) {
                    Log.d("RestClient", "Zero reminders obtained!");
                } else {
                    Log.d("RestClient", "List of " + data.size() + " remainders obtained");
                }
                // Replaces the shared reminder map that onDataCollected and the logo loop in
                // onSynced read.
                EPGData.reminderMap = new ReminderMap(data);

                if (self != null) {
                    self.notifyDataSync();
                }

            }

            /**
             * Default callback.
             */
            public void handleError() {
                // With no current activity nothing is shown and notifyDataSync is not called for
                // reminders. Otherwise the user can retry the request or continue without
                // reminders.
                BaseActivity currentActivity = App.getCurrentActivity();
                if(currentActivity != null) {
                    //INFORM USER ABOUT PROBLEM OBTAINING REMINDERS FROM SERVER
                    currentActivity.showYesNo(L10N.getTarget("messages/lbl_error_reminders_title", "Greška"),
                            L10N.getTarget("messages/lbl_error_reminders_content", "Došlo je do greške prilikom prikupljanja programskih podsjetnika sa udaljenog poslužitelja!"),
                            L10N.getTarget("messages/lbl_error_reminders_btn_ok", "Pokušaj ponovo"),
                            L10N.getTarget("messages/lbl_error_reminders_btn_cancel", "Nastavi"),
                            new BaseActivity.PopupCallback() {
                                @Override
                                public void onSuccess() {
                                    currentActivity.showOverlay();
                                    // Retry reissues the reminder request with the same session,
                                    // token and start value as run.
                                    SpectarRestClient.Reminder.list(0L, AppData.sessionId, AppData.accessToken, handler);
                                }

                                @Override
                                public void onFailure() {
                                    BaseActivity activity;
                                    // Continue looks up the home activity that matches
                                    // App.getCurrentType(). If none exists, the current activity
                                    // is terminated and the run gets no reminder data.
                                    if(App.getCurrentType() == App.Type.HRT) {
                                        activity = HRTHomeActivity.getSelf();
                                    } else {
                                        activity = HomeActivity.getSelf();
                                    }
                                    if(activity == null) {
                                        App.getCurrentActivity().terminate();
                                    } else {
                                        final TwoWayView coverTable = (TwoWayView)activity.findViewById(R.id.home_cover_table);
                                        // The overlay is shown only when no popup is pending and
                                        // the cover table exists but has no adapter yet.
                                        if(!activity.checkPendingPopups() && coverTable != null && coverTable.getAdapter() == null) {
                                            activity.showOverlay();
                                        }
                                        // Continuing without reminders goes through
                                        // onSuccessWithData with an empty list, so collection can
                                        // proceed.
                                        ArrayList<Reminder> list = new ArrayList<Reminder>();
                                        onSuccessWithData(list);
                                    }
                                }
                            }
                    );
                }
            }

            // Logs the error and the server content, then asks the user what to do through
            // handleError.
            public void echoError(Throwable error, String content) {
                Log.e("RestClient", "Error obtaining reminders " + error);
                Log.e("RestClient", "Server responded with: " + content);
                //INFORM USER ABOUT PROBLEM OBTAINING REMINDERS FROM SERVER
                handleError();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures are sorted in this order. Content "Response is empty!" means no
                // reminders. Non-HTTP exceptions, and HTTP errors other than a 404 with message
                // "Not Found", go to echoError. A 404 "Not Found" body is parsed as an XML
                // ErrorResponse.
                if("Response is empty!".equals(content)) {
                    onSuccessWithData(new ArrayList<Reminder>());
                    return;
                }

                if(!(error instanceof HttpResponseException)) {
                    //if exception is not HttpResponse
                    echoError(error, content);
                    return;
                }

                //if exception is HttpResponse
                //if status code is 404 and message is NOT FOUND
                HttpResponseException httpException = (HttpResponseException)error;
                if(httpException.getStatusCode() != 404 || !httpException.getMessage().equals("Not Found")) {
                    //status code is not 404 or message is NOT "Not Found"
                    echoError(error, content);
                    return;
                }


                try {
                    // Simple XML's Persister reads the response body into ErrorResponse, and its
                    // message is handled like an error in a successful response. A 404 that
                    // carries an empty-list message therefore ends with no reminders rather than
                    // with an error.
                    Serializer xmlSerializer = new Persister();
                    ErrorResponse errorResponse = xmlSerializer.read(ErrorResponse.class, content);

                    this.onSuccessWithError(errorResponse.getMessage());
                } catch(Exception ex) {
                    // If the body cannot be parsed, this falls back to the generic path: log the
                    // error, reset the clients on a connection failure, then handleError.
                    Log.e("RestClient", "Error deserializing error response: " + ex.toString());
                    Log.e("RestClient", "Error obtaining reminders " + error);
                    if("java.net.ConnectException".equals(error.toString())) {
                        SpectarRestClient.reinitClients();
                    }
                    Log.e("RestClient", "Server responded with: " + content);
                    handleError();
                }
            }

            @Override
            public void onSuccessWithError(String error) {

                Log.e("RestClient", "Error obtaining reminders: " + error);
                if("java.net.ConnectException".equals(error)) {
                    SpectarRestClient.reinitClients();
                }

                // Either of the two empty-list messages continues with zero reminders. Any other
                // message shows an error popup whose close terminates the current activity, and
                // the synchronizer is not notified.
                if(!"Reminder list is empty.".equals(error) && !"Lista podsjetnika je prazna.".equals(error)) {
                    Utilities.showErrorMessage(L10N.getTarget("messages/lbl_server_error_reminders_content", "Nije moguće prikupiti programske podsjetnike!"), new BaseActivity.ErrorPopupCallback() {
                        @Override
                        public void onClose() {
                            App.getCurrentActivity().terminate();
                        }
                    });
                } else {
                    onSuccessWithData(new ArrayList<Reminder>());
                }
            }

        });

        // Synchronize the local EPG database
        mDbManager.syncDatabase();
    }

    @Override
    public void onDestroy() {
        ServiceManager.stopService(EPGCleaner.class);
        // Cleared so that later callbacks skip notifyDataSync and onDataCollected once the service
        // is gone.
        self = null;
        super.onDestroy();
    }
}
