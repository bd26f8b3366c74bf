/*
 * Audio version of the VOD screen. Browsing starts at the top audio category, categories use their
 * own URL while other items use VODActivity's, and background audio is enabled.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.iVODHolder;

public class AODActivity extends VODActivity {


    @Override
    protected VODCategory getTopCategory() {
        return VODData.getTopAudioCategory();
    }

    @Override
    public String getVodUrl(iVODHolder currItem) {
        if (currItem instanceof VODCategory) {
            return currItem.getUrl();
        } else return super.getVodUrl(currItem);
    }

    @Override
    protected boolean enableBackgroundAudio() {
        return true;
    }
}
