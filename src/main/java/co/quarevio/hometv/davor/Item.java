/*
 * Turns the channels of EPGData.recommendedChannelsMap into MyListItem rows, using each channel's
 * first programme for the title, times, progress and age rating. Unavailable channels are skipped,
 * as are those whose channel or programme parental state is HIDDEN. LOCKED ones stay in the list
 * but get hide set. Results reach a DataObserver, either from populateData or later through
 * getRealItems.
 */
package co.quarevio.hometv.davor;

import android.content.Context;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.Random;

public class Item {

    private ArrayList items;
    private Context mContext;
    private DataObserver observer;
    private Random r = new Random();
    private boolean collectingData = false;
    private boolean dataRequested = false;

    public Item(Context context, DataObserver observer) {
        mContext = context;
        items = new ArrayList();
        this.observer = observer;

        // When the map exists, items are built synchronously and the observer passed in is
        // notified from populateData, which clears collectingData; otherwise items stays empty.
        if (EPGData.recommendedChannelsMap != null) {
            collectingData = true;
            populateData(EPGData.recommendedChannelsMap, true);
        }
    }

    private void populateData(ChannelMap channelMap, boolean useTodayProgrammes) {
        Channel[] channelArray = channelMap.toArray();
        for (Channel key : channelArray) {
            if (!key.isAvailable()) continue;
            ProgrammeItem todayItem = Utilities.getFirstProgrammeItem(key.programmes);

            // If todayItem is null, the second check throws and the exception is swallowed, so a
            // channel without programmes is still listed unless the channel itself is HIDDEN.
            try {
                if(key.getParentState() == ParentState.HIDDEN) continue;
                if(todayItem.getParentState() == ParentState.HIDDEN) continue;
            }catch(Exception ignored){}

            String url = "";
            // The \s* pattern strips every whitespace character, e.g. " a b c " becomes "abc".
            if (key.streamUrl != null) url = key.streamUrl.replaceAll("\\s*", "");

            MyListItem newItem = new MyListItem();
            newItem.icon = key.getLogoUrl();
            newItem.channelName = key.name == null ? "" : key.name;
            newItem.streamUrl = url;
            newItem.channelId = key.id;
            newItem.aspectRatio = key.getAspectRatio();
            newItem.channelRating = key.getRating();
            newItem.channelRatingInt = key.getRatingInt();
            newItem.isRadio = key.isRadio();
            // A channel rating that maps to LOCKED sets hide before todayItem is read; otherwise a
            // null todayItem throws and hide falls back to false.
            try {
                newItem.hide = Utilities.getStateForRatingInt(newItem.channelRatingInt) == ParentState.LOCKED || todayItem.getParentState() == ParentState.LOCKED;
            }catch(Exception ignored){
                newItem.hide = false;
            }

            if (todayItem == null){
                newItem.end = "--:--";
                newItem.start = "--:--";
                newItem.title = newItem.channelName;
                newItem.weight = 0;
            } else {
                // For these two app types start holds the whole range, e.g. "20:00 - 21:30", while
                // end still holds only the stop time.
                if (App.getCurrentType() == App.Type.HRT || App.getCurrentType() == App.Type.KOPERNIKUS) {
                    newItem.start = Utilities.getLocalTime(todayItem.start, "HH:mm") + " - " + Utilities.getLocalTime(todayItem.stop, "HH:mm");
                } else {
                    newItem.start = Utilities.getLocalTime(todayItem.start, "HH:mm");
                }

                newItem.end  = Utilities.getLocalTime(todayItem.stop, "HH:mm");
                newItem.title = todayItem.title;
                newItem.weight = todayItem.progress;

                newItem.rating = todayItem.ageRating;
                newItem.ratingInt = todayItem.ageRatingInt;
            }

            items.add(newItem);
        }

        // The flag is cleared before notifying; when no observer is set, the list is only kept.
        collectingData = false;
        if(observer != null) observer.onDataObtained(items);
    }


    public void getRealItems(DataObserver observer) {
        this.observer = observer;
        // While collecting, only the request flag is set; otherwise the observer gets the current
        // list at once, which is empty if the map was null at construction.
        if(collectingData){
            dataRequested = true;
        }else {
            observer.onDataObtained(this.items);
        }
    }

    public void setObserver(DataObserver observer){
        this.observer = observer;
    }

    public ArrayList getItems() {
        return this.items;
    }

    public int getNumberOfItems() {
        return this.items.size();
    }

    public interface DataObserver{
        void onDataObtained(Object items);
    }
}
