/*
 * An Android MediaPlayer that also implements IMediaPlayer. Its listener setters take
 * MainActivityOld.DroidPlayerAdapter and pass it straight to the platform setters, so the adapter
 * must implement the prepared, info and error listener interfaces.
 */
package co.quarevio.hometv.player;

import android.media.MediaPlayer;

import co.quarevio.hometv.activity.MainActivityOld;

public class DroidMediaPlayer extends MediaPlayer implements IMediaPlayer {

    public void setOnPreparedListener(MainActivityOld.DroidPlayerAdapter listener){
        super.setOnPreparedListener(listener);
    }

    public void setOnInfoListener(MainActivityOld.DroidPlayerAdapter listener){
        super.setOnInfoListener(listener);
    }

    public void setOnErrorListener(MainActivityOld.DroidPlayerAdapter listener){
        super.setOnErrorListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
        super.setOnVideoSizeChangedListener(listener);
    }

}
