/*
 * Every REPEAT_DELAY, fetches the channel map from the EPGService instance and, once it arrives,
 * updates the progress of today's programmes and refreshes the screen that is currently shown. On
 * the main player screen it also rebuilds the lists and then checks parental control. It looks up
 * the playing channel's rating and the age rating of its current programme. Depending on JustData
 * settings and the PIN prompt, playback is left alone, paused with an error popup, or resumed or
 * switched back through the PIN callbacks. A NullPointerException thrown anywhere in the callback
 * is printed and ends that pass.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;

public class EPGCleaner extends BackgroundService {
    /**
     * 2 * 60 * 1000 = 120000 ms, supplied through getRepeatDelay.
     */
    private static final long REPEAT_DELAY = 2 * 60 * 1000L;        // 2 min
    private static final String TAG = "EPGCleaner";

    /**
     * Only starts the asynchronous request; all the work happens in onDataObtained when EPGService
     * delivers the ChannelMap.
     */
    protected void run(boolean createInstance) {
        EPGService.getSelf().getDataAsync(new DataRequester() {
            @Override
            public void onDataObtained(ChannelMap data) {
                try {
                    Log.i(TAG, "Cleaning EPG data...");

                    // The same array serves both the progress update and the rating lookup further
                    // down.
                    Channel[] channels = data.toArray();
                    for (Channel channel : channels) {
                        // Progress is recalculated before any screen refresh, so the refreshed
                        // views show the new values.
                        for (int i = 0; i < channel.todayProgrammes.size(); i++) {
                            channel.todayProgrammes.get(i).calculateProgress();
                        }
                    }

                    // Refresh GUI
                    if (App.getCurrentActivity().getClass().equals(EPGActivity.class)) {
                        ((EPGActivity) App.getCurrentActivity()).refreshEPGBottomsUP();
                    }
                    // Each check compares the exact runtime class, so a subclass of these
                    // activities is not matched; getCurrentActivity is called again for every
                    // check and cast.
                    if (App.getCurrentActivity().getClass().equals(HomeActivity.class)) {
                        ((HomeActivity) App.getCurrentActivity()).notifyDataSetChanged();
                    }
                    if (App.getCurrentActivity().getClass().equals(HRTHomeActivity.class)) {
                        ((HRTHomeActivity) App.getCurrentActivity()).notifyDataSetChanged();
                    }
                    // The lists are rebuilt before the parental-control check, so they are
                    // refreshed even when the checks below pause or leave the screen.
                    if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                        // These defaults reach allowRating and enterPin unchanged when no channel
                        // matches MainActivity.getChannelId, or when the matched channel has no
                        // current programme.
                        String age_rate = "";
                        String channel_rate = null;
                        ((MainActivity) App.getCurrentActivity()).initChannelList();
                        ((MainActivity) App.getCurrentActivity()).initQuickLook();
                        ((MainActivity) App.getCurrentActivity()).initProgrammesItem();
                        ((MainActivity) App.getCurrentActivity()).refreshAdapter();

                        for (Channel channel : channels) {
                            // The first channel whose id equals the one MainActivity is playing
                            // supplies both ratings, and the loop stops there.
                            if (channel.id == MainActivity.getChannelId()) {
                                channel_rate = channel.getRating();
                                int channel_rate_int = channel.getRatingInt();

                                // A null result leaves age_rate as the empty string.
                                ProgrammeItem programme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);     // Get only the current programme
                                if (programme != null) {
                                    age_rate = programme.ageRating;
                                    int age_rate_int = programme.ageRatingInt;
                                }
                                break;
                            }
                        }

                        // With adult content enabled, every rating check is skipped and playback
                        // is not touched.
                        if ((JustData.isAdultEnable())) {
                            return;
                        }
                        // Either rating being refused by allowRating against the stored rating is
                        // enough to block the content.
                        if (JustData.hidePrograms()) {
                            if (!Utilities.allowRating(JustData.getRating(), age_rate) || !Utilities.allowRating(JustData.getRating(), channel_rate)) {
                                ((MainActivity) App.getCurrentActivity()).pausePlay();
                                // The language defaults to "hr" and is read from the "app-lang"
                                // key only when storage exists; only "en" switches to the English
                                // text, and any other value keeps the default message.
                                String lang = "hr";
                                KeyValueStorage jd = App.getStorage();
                                if (jd != null) {
                                    lang = jd.readString("app-lang", lang);
                                }
                                String msg = "Trenutni sadržaj nije dostupan zbog postavki roditeljske zaštite.";
                                if (("en").equals(lang)) {
                                    msg = "Current content is not available due to the parental control settings.";
                                }
                                // The title comes from L10N with "Upozorenje" as its fallback;
                                // closing the popup calls finishSoft on MainActivity.
                                App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"), msg, new BaseActivity.ErrorPopupCallback() {
                                    @Override
                                    public void onClose() {
                                        ((MainActivity) App.getCurrentActivity()).finishSoft();
                                    }
                                });
                                // Returning here keeps the PIN prompt below from also appearing.
                                return;
                            }
                        }

                        // When enterPin returns true the pass ends here, and the PIN result later
                        // either restarts the video or switches to the previous channel. When it
                        // returns false, playback is paused right away.
                        if (App.getCurrentActivity().enterPin(5, age_rate, channel_rate, new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                ((MainActivity) App.getCurrentActivity()).restartVideo();
                            }

                            @Override
                            public void onFailure() {
                                ((MainActivity) App.getCurrentActivity()).startPrevious();
                            }
                        })) {
                            return;
                        }
                        ((MainActivity) App.getCurrentActivity()).pausePlay();
                    }
                }catch (NullPointerException e){e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns REPEAT_DELAY, 120000 ms.
     */
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }
}
