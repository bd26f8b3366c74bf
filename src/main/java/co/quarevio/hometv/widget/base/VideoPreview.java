/*
 * Inline video preview: a still image with a play button over a MediaPlayer that renders onto a
 * VideoView surface. The player is prepared asynchronously whenever the surface reports a size. A
 * tap on play either starts playback at once or shows a spinner and starts it from onPrepared.
 * Full screen moves the player output and the controller anchor to a separate VideoView supplied
 * through setFullTextureView, which must be called before init. On attach, the hosting context
 * must implement Communicator.
 */
package co.quarevio.hometv.widget.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;

public class VideoPreview extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private VideoControllerView controller;
    private ImageView playImageView;
    private VideoView videoSurface;
    private ImageView previewImageView;

    /**
     * Changed only by toggleFullScreen, and read by the controller through isFullScreen.
     */
    private boolean isFullScreen = false;
    private FrameLayout container;
    private ViewGroup parent;
    private int containerHeight;
    private int containerWidth;
    private ProgressBar progressBar;
    private VideoView videoSurfaceFull;

    private Uri videoUri = Uri.parse("http://media.example/assets/uploads/documents/9de575dfcfaf92bb43fcc9ec9097ae62039ff5f3.mp4");
    private String imageUrl = "http://media.example/assets/uploads/documents/54408a4efd89854878eb036c0eae9c80d54027a6.png";

    /**
     * Set once onPrepared fires. It decides whether a play tap starts at once or waits.
     */
    private boolean isPrepared = false;

    private SurfaceHolder.Callback fullListener;
    /**
     * Set when play is tapped before preparation ends, so that onPrepared starts playback and
     * clears it.
     */
    private boolean isWaitingVideoToPrepare = false;
    private Communicator communicator;

    public VideoPreview(Context context) {
        super(context);
    }

    public VideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The URLs come from the item. videoSurfaceFull is dereferenced below, so setFullTextureView
     * must already have been called.
     */
    public void init(Context context, VODVideoItem vodVideoItem, int width, int height) {

        inflate(context, R.layout.video_preview_layout, this);
        videoUri = Uri.parse(vodVideoItem.getVideoUrl());
        imageUrl = vodVideoItem.getImageUrl();
        previewImageView = (ImageView) findViewById(R.id.previewImageView);
        playImageView = (ImageView) findViewById(R.id.playImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(GONE);
        videoSurface = (VideoView) findViewById(R.id.videoSurface);
        // A tap on the inline surface enters full screen only while playing.
        videoSurface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isPlaying()){
                    toggleFullScreen();
                }

            }
        });
        // Redirects the player output and the controller anchor to the full-screen surface.
        // toggleFullScreen also calls it directly, so the switch does not wait for the surface
        // callback.
        fullListener = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
                controller.setAnchorView((ViewGroup) videoSurfaceFull.getParent());
                player.setSurface(videoSurfaceFull.getHolder().getSurface());
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        UrlImageViewHelper.setUrlDrawable(previewImageView, imageUrl, 0, 1728000000L);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);
        SurfaceHolder videoHolderFull = videoSurfaceFull.getHolder();
        videoHolderFull.addCallback(fullListener);

        player = new MediaPlayer();
        controller = new VideoControllerView(context);

        // The container size is kept so that leaving full screen can restore the inline size.
        container = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        container.getLayoutParams().width = width;
        container.getLayoutParams().height = height;
        containerHeight = height;
        containerWidth = width;

        player.setOnCompletionListener(this);
        // On failure the play button is hidden, and the player then stays idle. A later prepareAsync in
        // surfaceChanged then throws IllegalStateException, which is caught and logged.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, videoUri);
            player.setOnPreparedListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            playImageView.setVisibility(GONE);
        } catch (SecurityException e) {
            e.printStackTrace();
            playImageView.setVisibility(GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            playImageView.setVisibility(GONE);
        } catch (IOException e) {
            e.printStackTrace();
            playImageView.setVisibility(GONE);
        }

        findViewById(R.id.toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFullScreen();


            }
        });

        // Shows the spinner while buffering. When buffering ends, the surface and the toggle are
        // brought back above it. Returning false marks the info event as unhandled.
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progressBar.bringToFront();
                    progressBar.setVisibility(VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    progressBar.setVisibility(GONE);
                    videoSurface.bringToFront();
                    findViewById(R.id.toggle).bringToFront();
                }
                return false;
            }
        });
        // When prepared, hides the still and starts playback. Otherwise it queues the start for
        // onPrepared and shows progress.
        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                if (isPrepared) {
                    previewImageView.setVisibility(GONE);
                    playImageView.setVisibility(GONE);
                    videoSurface.setVisibility(VISIBLE);
                    controller.setMediaPlayer(VideoPreview.this);
                    player.start();
                } else {
                    progressBar.setVisibility(VISIBLE);
                    playImageView.setVisibility(GONE);
                    isWaitingVideoToPrepare = true;
                }
            }
        });

        // Taken at init time, so it is null if the view is not yet attached.
        parent = (ViewGroup) getParent();

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("log", "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        player.setSurface(surfaceHolder.getSurface());
        Log.d("log", "surface changed");
        if (isPlaying()) {
            controller.setMediaPlayer(this);
        } else {
            try {
                player.prepareAsync();
                controller.setMediaPlayer(this);
            } catch (IllegalStateException e) {
                Log.d("log", "surface changed error", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("log", "surface destroyed");
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported to the controller.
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
        return isFullScreen;
    }

    @Override
    public void toggleFullScreen() {
        int height, width;

        if (!isFullScreen()) {
            // The cast requires the context to be an Activity.
            Display d = ((Activity) (getContext())).getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);

            width = p.x;
            height = p.y;

            videoSurfaceFull.setVisibility(VISIBLE);
            fullListener.surfaceChanged(videoSurfaceFull.getHolder(), 0, width, height);

        } else {
            surfaceChanged(videoSurface.getHolder(), 0, containerWidth, containerHeight);
            videoSurfaceFull.setVisibility(GONE);
        }

        isFullScreen = !isFullScreen;

        controller.updateFullScreen();
        controller.updatePausePlay();

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        isPrepared = true;

        if (isWaitingVideoToPrepare) {
            progressBar.setVisibility(GONE);
            previewImageView.setVisibility(GONE);
            controller.setMediaPlayer(this);

            player.start();
            controller.show();
        }

        isWaitingVideoToPrepare = false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (isFullScreen) {
        }
        previewImageView.setVisibility(VISIBLE);
        playImageView.setVisibility(VISIBLE);
    }

    /**
     * Callbacks the hosting context must provide, checked in onAttachedToWindow.
     */
    public interface Communicator {
        public VideoPreview onShrink(int contentHeight, int contentWidth);

        public void onExpand(VideoPreview videoPreview);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            communicator = (Communicator) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("You must implement VideoPreview!");
        }
    }

    /**
     * Resizes only the container. containerWidth and containerHeight keep the init values, so
     * leaving full screen still uses those.
     */
    public void setParams(FrameLayout.LayoutParams layoutParams) {
        container.getLayoutParams().width = layoutParams.width;
        container.getLayoutParams().height = layoutParams.height;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture s, int i, int i1) {
        videoSurface.getLayoutParams().width = containerWidth;
        videoSurface.getLayoutParams().height = containerHeight;
        player.setSurface(new Surface(s));

        if (!player.isPlaying())
            player.prepareAsync();

        controller.setFullscreen(false);
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture s, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture s) {

    }

    /**
     * While in full screen, touches on this view show the controller and are consumed. Otherwise
     * they pass through.
     */
    public void setFullTextureView(VideoView fullTextureView) {
        this.videoSurfaceFull = fullTextureView;
        this.videoSurfaceFull.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFullScreen()) {
                    controller.show();
                    return true;
                }
                return false;
            }
        });
    }
}
