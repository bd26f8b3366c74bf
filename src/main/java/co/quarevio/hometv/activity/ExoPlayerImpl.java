package co.quarevio.hometv.activity;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player for the live channels and VOD. No decoder is built: the player walks the ExoPlayer
 * states (PREPARING, BUFFERING, READY) on the main thread and keeps a playback clock on
 * SystemClock.uptimeMillis that runs while it is READY and set to play.
 */
public class ExoPlayerImpl {

    /** Checks the stream and answers with onRenderers or onRenderersError. */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerImpl player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);
        void onAudioTrackWriteError(AudioTrack.WriteException e);
        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);
        void onCryptoError(MediaCodec.CryptoException e);
        void onLoadError(int sourceId, IOException e);
        void onDrmSessionManagerError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private InternalErrorListener internalErrorListener;

    private int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean backgrounded;
    private Surface surface;

    private int reportedState = ExoPlayer.STATE_IDLE;
    private boolean reportedPlayWhenReady;
    /** Bumped by prepare, seekTo and release so that steps posted before are dropped. */
    private int generation;

    /** Position at clockStart; clockStart is -1 while the clock stands. */
    private long positionMs;
    private long clockStart = -1;
    private long furthestMs;

    public ExoPlayerImpl(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public RendererBuilder getRendererBuilder() {
        return rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Nothing renders on another thread, so the surface is let go at once. */
    public void blockingClearSurface() {
        surface = null;
    }

    public Surface getSurface() {
        return surface;
    }

    public void prepare() {
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            return;
        }
        final int gen = ++generation;
        playbackState = ExoPlayer.STATE_PREPARING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                reportState();
                rendererBuilder.buildRenderers(ExoPlayerImpl.this);
            }
        });
    }

    /** Called by the builder when the stream can be played. */
    void onRenderers() {
        if (playbackState != ExoPlayer.STATE_PREPARING) {
            return;
        }
        bufferThenReady();
    }

    /** Called by the builder when the stream cannot be played: the player goes back to IDLE. */
    void onRenderersError(Exception e) {
        if (playbackState != ExoPlayer.STATE_PREPARING) {
            return;
        }
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        playbackState = ExoPlayer.STATE_IDLE;
        reportState();
    }

    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, positionMs);
        furthestMs = Math.max(furthestMs, this.positionMs);
        if (playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_BUFFERING
                || playbackState == ExoPlayer.STATE_ENDED) {
            generation++;
            bufferThenReady();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClockIfPlaying();
        reportState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A backgrounded player keeps its sound and clock but drops the picture's surface. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        if (backgrounded) {
            blockingClearSurface();
        }
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStart >= 0) {
            position += SystemClock.uptimeMillis() - clockStart;
        }
        furthestMs = Math.max(furthestMs, position);
        return position;
    }

    /** A stream's length is not known: UNKNOWN_TIME until it is ready, then the furthest position reached. */
    public long getDuration() {
        if (playbackState == ExoPlayer.STATE_IDLE || playbackState == ExoPlayer.STATE_PREPARING) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        return Math.max(furthestMs, getCurrentPosition());
    }

    public void release() {
        generation++;
        stopClock();
        surface = null;
        playbackState = ExoPlayer.STATE_IDLE;
        reportState();
    }

    private void bufferThenReady() {
        final int gen = generation;
        stopClock();
        playbackState = ExoPlayer.STATE_BUFFERING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                reportState();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        playbackState = ExoPlayer.STATE_READY;
                        startClockIfPlaying();
                        reportState();
                    }
                });
            }
        });
    }

    private void startClockIfPlaying() {
        if (playWhenReady && playbackState == ExoPlayer.STATE_READY && clockStart < 0) {
            clockStart = SystemClock.uptimeMillis();
        }
    }

    private void stopClock() {
        if (clockStart >= 0) {
            positionMs = getCurrentPosition();
            clockStart = -1;
        }
    }

    /** Tells the listeners, on the main thread, of a change of state or of play-when-ready. */
    private void reportState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportState();
                }
            });
            return;
        }
        if (reportedState == playbackState && reportedPlayWhenReady == playWhenReady) {
            return;
        }
        reportedState = playbackState;
        reportedPlayWhenReady = playWhenReady;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }
}
