package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.activity.ExoPlayerImpl;

/**
 * Playback controls of the VOD player (ExoPlayerImpl). Its full-screen toggle does not resize
 * anything itself: it asks the OnToggleListener to expand or shrink the video.
 */
public class MediaControllerFullscreen extends VideoControllerView {

    public interface OnToggleListener {
        void onExpand();
        void onShrink();
    }

    private ExoPlayerImpl mExoPlayer;
    private boolean mFullScreen;
    private OnToggleListener mToggleListener;

    private final MediaPlayerControl mControl = new MediaPlayerControl() {
        @Override
        public void start() {
            mExoPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            mExoPlayer.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) Math.max(0, mExoPlayer.getDuration());
        }

        @Override
        public int getCurrentPosition() {
            return (int) mExoPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            mExoPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return mExoPlayer.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public boolean isFullScreen() {
            return mFullScreen;
        }

        @Override
        public void toggleFullScreen() {
            if (mToggleListener == null) {
                return;
            }
            if (mFullScreen) {
                mToggleListener.onShrink();
            } else {
                mToggleListener.onExpand();
            }
        }
    };

    public MediaControllerFullscreen(Context context) {
        super(context);
    }

    public MediaControllerFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(ExoPlayerImpl player) {
        mExoPlayer = player;
        setMediaPlayer(player == null ? null : mControl);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mToggleListener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        setFullscreen(fullScreen);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** Hides the controls and clears position and length, before another video. */
    public void reset() {
        hide();
        clearProgress();
        clearDuration();
    }

    /** Puts the position back to the start, as when the video has ended. */
    public void resetCurrent() {
        clearProgress();
    }
}
