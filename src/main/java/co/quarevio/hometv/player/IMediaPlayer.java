package co.quarevio.hometv.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The MediaPlayer calls the old player screen makes; DroidMediaPlayer gets them from MediaPlayer.
 */
public interface IMediaPlayer {
    boolean isPlaying();

    void pause();

    void start();

    void stop();

    void release();

    void reset();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setDisplay(SurfaceHolder holder);

    void setDataSource(String path) throws IOException;

    void prepareAsync();
}
