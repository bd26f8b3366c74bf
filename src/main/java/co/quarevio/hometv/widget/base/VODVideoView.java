package co.quarevio.hometv.widget.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * One listener instance serves every button in this view; onClick dispatches on the clicked view's
 * id.
 */
public class VODVideoView extends FrameLayout implements View.OnClickListener {
    private boolean                               isVideoPaused    = false;
    private VODTextViewsHolder                    mDirectors;
    private VODTextViewsHolder                    mActors;
    private VODTextViewsHolder                    mWriters;
    private VODTextViewsHolder                    mProducers;
    private VODTextViewsHolder                    mGenres;
    /**
     * The "Copy" views are only looked up in init when isTablet is false, so they stay null on
     * tablets and every use is guarded by !isTablet (mRatingCopy is also null-checked in
     * setVideoItem).
     */
    private VODTextViewsHolder                    mGeneresCopy;
    private TextView                              mTitle;
    private TextView                              mDuration;
    private TextView                              mDurationCopy;
    private TextView                              mDescription;
    private TextView                              mDescriptionCopy;
    /**
     * Heading labels for each credit group; setVideoItem shows a label only when its credit list
     * is non-empty.
     */
    private TextView                              mDirectorsFixTV;
    private TextView                              mActorsFixTV;
    private TextView                              mWritersFixTV;
    private TextView                              mProducersFixTV;
    private ImageView                             mRating;
    private ImageView                             mRatingCopy;
    private View                                  mRatingHolder;
    private View                                  mRatingHolderCopy;
    private View                                  mVideoPlayImg;
    private View                                  mWatchTrailerButton;
    /**
     * Buttons shown while a trailer plays: one switches to the full movie for purchased items, the
     * other opens the buy popup for unpurchased ones.
     */
    private TextView                              playVideoFromTrailerBtn;
    private TextView                              buyVideoFromTrailerBtn;
    private View                                  mVideoRateBtn;
    /**
     * progress, shutter and videoHolder are taken from the frame passed to setVideoHolder and stay
     * null until it is called.
     */
    private View                                  progress;
    /**
     * Supplied by setMenu; hidden while the video is fullscreen and shown again on shrink.
     */
    private View                                  menu;
    private ImageView                             mVideoImage;
    /**
     * The external frame that holds the player surface; shrinkVideo positions it over
     * mVideoHolder, increaseVideo stretches it to fill its parent.
     */
    private View                                  videoHolder;
    private View                                  shutter;
    /**
     * Placeholder inside this layout whose on-screen position and size the external frame copies
     * when not fullscreen.
     */
    private RelativeLayout                        mVideoHolder;
    private VODActivity                           activity;
    /**
     * Set by setImageDimen from screenWidth; they keep the uncapped width even on tablets.
     */
    private int                                   width            = 0;
    private int                                   height           = 0;
    private VODVideoItem                          mVideoItem;
    /**
     * Set by increaseVideo and cleared by shrinkVideo; backPress and the playback end handlers
     * read it to decide whether to leave fullscreen.
     */
    boolean                                       isFullScreen     = false;
    private TextView                              videoBuy;
    /**
     * init creates one controller, but setVideoHolder replaces it with the controller found inside
     * the external frame, and that one is what playback binds to.
     */
    private MediaControllerFullscreen mMediaController;
    private boolean                               isTablet;
    private Context                               context;
    private LinearLayout                          container;
    private LinearLayout                          placeholder;

    /**
     * Width passed in by the creator; setImageDimen derives all video and poster sizes from it.
     */
    private int screenWidth;

    /**
     * The context must be a VODActivity, since the cast throws ClassCastException otherwise; init
     * runs only after screenWidth is stored.
     */
    public VODVideoView(Context context, int width) {
        super(context);
        activity = (VODActivity) context;
        screenWidth = width;
        init(context);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored; both the main and the inline in-trailer buy buttons
        // lead to the same purchase flow.
        switch (v.getId()) {
            case R.id.videoPlayImage:
                playVideo();
                break;
            case R.id.videoBuyImage:
                purchaseContent();
                break;
            case R.id.videoRatingCopy:
            case R.id.videoRatingHolder:
            case R.id.videoRatingHolderCopy:
            case R.id.videoRateBtn:
            case R.id.videoRating:
                // The tag is the item that setVideoItem stored on each rating view, so the popup
                // rates whatever item the view currently shows.
                showRatingPopup((VODVideoItem) v.getTag());
                break;
            case R.id.watchTrailerBtn:
                watchTrailer();
                break;
            case R.id.watchVideoWhenTrailerIsPlayBtn:
                watchVideoFromTrailer();
                break;
            case R.id.buyVideoWhenTrailerIsPlayBtn:
                purchaseContent();
                break;
        }
    }

    /**
     * Releasing the trailer player first lets playVideo prepare the movie on a fresh player; the
     * trailer button comes back so the user can return to it.
     */
    private void watchVideoFromTrailer() {
        activity.releasePlayer();
        playVideoFromTrailerBtn.setVisibility(GONE);
        mWatchTrailerButton.setVisibility(View.VISIBLE);
        playVideo();
    }

    /**
     * After a successful purchase the buy buttons disappear and the next step depends on the
     * item's URLs: with a movie URL the movie plays and the trailer button shows only if a preview
     * exists; with only a preview the trailer plays; with neither all play controls are hidden.
     * Cancelling leaves the screen unchanged.
     */
    private void purchaseContent() {
        showBuyPopup(mVideoItem, new BuyCallback() {
            @Override
            public void onSuccess() {
                String videoUrl = mVideoItem.getMovieUrl();
                String previewUrl = mVideoItem.getPreviewUrl();

                videoBuy.setVisibility(GONE);
                buyVideoFromTrailerBtn.setVisibility(GONE);

                if(videoUrl != null) {
                    playVideo();
                    if(previewUrl != null) {
                        mWatchTrailerButton.setVisibility(View.VISIBLE);
                    } else {
                        mWatchTrailerButton.setVisibility(View.GONE);
                    }
                    playVideoFromTrailerBtn.setVisibility(GONE);
                    mVideoPlayImg.setVisibility(GONE);
                } else if(previewUrl != null) {
                    // watchTrailer sets the in-trailer button visibilities itself; the two lines
                    // after it run later and hide both buttons in this branch.
                    watchTrailer();
                    playVideoFromTrailerBtn.setVisibility(GONE);
                    mWatchTrailerButton.setVisibility(GONE);
                } else {
                    mVideoPlayImg.setVisibility(GONE);
                    playVideoFromTrailerBtn.setVisibility(GONE);
                    mWatchTrailerButton.setVisibility(GONE);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setupPlayer(String url) {
    }

    /**
     * With no preview URL an error popup is shown and nothing else changes. Otherwise a state
     * listener is registered, the player is prepared with the trailer URL and bound to the
     * controller, the poster, play, buy and trailer buttons are hidden, and one in-trailer button
     * is offered: play the movie when the item is purchased and has a movie URL, or buy when it is
     * not purchased.
     */
    private void watchTrailer() {
        final String trailerUrl = mVideoItem.getPreviewUrl();
        final String fullUrl = mVideoItem.getMovieUrl();

        if (trailerUrl == null) {
            ((BaseActivity) getContext()).showError(
                    L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                    "Video / trailer is not available.");
        } else {
            activity.addStateChangeListener(new VODActivity.StateChangeListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onPreparing() {
                    // When the player starts preparing, the poster gives way to the video frame,
                    // the controller is reset and the spinner shows.
                    mVideoImage.setVisibility(GONE);
                    videoHolder.setVisibility(View.VISIBLE);
                    mMediaController.reset();
                    if(progress != null) {
                        progress.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onBuffering() {
                    if(progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReady() {
                    // Removing the shutter reveals the video surface; the controller is then shown
                    // and its progress refreshed.
                    shutter.setVisibility(GONE);
                    mMediaController.show();
                    mMediaController.setProgress();
                    if(progress != null) {
                        progress.setVisibility(GONE);
                    }
                }

                @Override
                public void onEnded() {
                    // On end the view returns to its poster state: the player is removed, the
                    // shutter and poster come back, and the frame is hidden before the buttons are
                    // recomputed.
                    activity.removePlayer();
                    shutter.setVisibility(View.VISIBLE);
                    videoHolder.setVisibility(View.GONE);
                    mVideoImage.setVisibility(View.VISIBLE);
                    playVideoFromTrailerBtn.setVisibility(GONE);
                    buyVideoFromTrailerBtn.setVisibility(GONE);

                    // The preview URL is read again from mVideoItem at end time, while fullUrl is
                    // the movie URL captured when watchTrailer was called.
                    String trailerUrl = mVideoItem.getPreviewUrl();
                    if (trailerUrl == null) {
                        mWatchTrailerButton.setVisibility(View.GONE);
                    } else {
                        mWatchTrailerButton.setVisibility(View.VISIBLE);
                    }

                    // Purchased items get the play button only if a movie URL existed when the
                    // trailer started; unpurchased items get the buy button.
                    if(VODData.isVODPurchased(mVideoItem.getId())) {
                        videoBuy.setVisibility(GONE);
                        if(fullUrl != null) {
                            mVideoPlayImg.setVisibility(View.VISIBLE);
                        } else {
                            mVideoPlayImg.setVisibility(GONE);
                        }
                    } else {
                        mVideoPlayImg.setVisibility(GONE);
                        videoBuy.setVisibility(View.VISIBLE);
                    }

                    // Leaving fullscreen here puts the frame back over its inline placeholder
                    // before the controller position is reset.
                    if(isFullScreen()) {
                        backPress();
                    }

                    mMediaController.resetCurrent();
                }
            });
            // getPlayer is read after preparePlayer so the controller is bound to the player as it
            // stands after preparing the trailer.
            activity.preparePlayer(true, trailerUrl);
            mMediaController.setPlayer(activity.getPlayer());

            mWatchTrailerButton.setVisibility(View.GONE);
            mMediaController.setVisibility(VISIBLE);
            mVideoImage.setVisibility(GONE);
            mVideoPlayImg.setVisibility(View.GONE);
            videoBuy.setVisibility(GONE);
            // Example: a purchased item with no movie URL hides both in-trailer buttons; an
            // unpurchased item shows only the in-trailer buy button.
            if(VODData.isVODPurchased(mVideoItem.getId())) {
                if(fullUrl == null) {
                    playVideoFromTrailerBtn.setVisibility(View.GONE);
                } else {
                    playVideoFromTrailerBtn.setVisibility(View.VISIBLE);
                }
                buyVideoFromTrailerBtn.setVisibility(View.GONE);
            } else {
                playVideoFromTrailerBtn.setVisibility(View.GONE);
                buyVideoFromTrailerBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With no movie URL an error popup is shown. Otherwise a state listener like the trailer's is
     * registered, buttons are set for movie playback, and any existing player is released before
     * the movie URL is prepared and bound to the controller.
     */
    private void playVideo() {
        final String videoUrl = mVideoItem.getMovieUrl();
        final String trailerUrl = mVideoItem.getPreviewUrl();

        Log.d("STREAMING", String.valueOf(videoUrl));

        if (videoUrl == null) {
            ((BaseActivity) getContext()).showError(
                    L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                    "Video / trailer is not available.");
        } else {
            activity.addStateChangeListener(new VODActivity.StateChangeListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onPreparing() {
                    mVideoImage.setVisibility(GONE);
                    videoHolder.setVisibility(View.VISIBLE);
                    mMediaController.reset();
                    if(progress != null) {
                        progress.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onBuffering() {
                    if(progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReady() {
                    shutter.setVisibility(GONE);
                    mMediaController.show();
                    mMediaController.setProgress();
                    if(progress != null) {
                        progress.setVisibility(GONE);
                    }
                }

                @Override
                public void onEnded() {
                    activity.removePlayer();
                    shutter.setVisibility(View.VISIBLE);
                    videoHolder.setVisibility(View.GONE);
                    mVideoImage.setVisibility(View.VISIBLE);
                    playVideoFromTrailerBtn.setVisibility(GONE);
                    buyVideoFromTrailerBtn.setVisibility(GONE);

                    String trailerUrl = mVideoItem.getPreviewUrl();
                    if (trailerUrl == null) {
                        mWatchTrailerButton.setVisibility(View.GONE);
                    } else {
                        mWatchTrailerButton.setVisibility(View.VISIBLE);
                    }
                    if(VODData.isVODPurchased(mVideoItem.getId())) {
                        videoBuy.setVisibility(GONE);
                        // Unlike the trailer path, no URL check is needed here because this
                        // listener is only registered when the movie URL was non-null.
                        mVideoPlayImg.setVisibility(View.VISIBLE);
                    } else {
                        mVideoPlayImg.setVisibility(GONE);
                        videoBuy.setVisibility(View.VISIBLE);
                    }

                    if(isFullScreen()) {
                        backPress();
                    }

                    mMediaController.resetCurrent();
                }
            });

            playVideoFromTrailerBtn.setVisibility(GONE);
            buyVideoFromTrailerBtn.setVisibility(GONE);
            // The trailer button stays available during movie playback whenever the item has a
            // preview URL.
            if(trailerUrl != null) {
                mWatchTrailerButton.setVisibility(View.VISIBLE);
            } else {
                mWatchTrailerButton.setVisibility(View.GONE);
            }

            if(VODData.isVODPurchased(mVideoItem.getId())) {
                videoBuy.setVisibility(GONE);
                buyVideoFromTrailerBtn.setVisibility(GONE);
            } else {
                videoBuy.setVisibility(View.VISIBLE);
            }
            // During movie playback the poster, the play button and the buy button all end up
            // hidden; the last of these overrides the purchase branch just above.
            mVideoImage.setVisibility(GONE);
            mVideoPlayImg.setVisibility(View.GONE);
            videoBuy.setVisibility(View.GONE);

            // Releasing first stops any trailer or earlier movie before the new URL is prepared.
            activity.releasePlayer();
            activity.preparePlayer(true, videoUrl);
            mMediaController.setPlayer(activity.getPlayer());
        }
    }

    /**
     * Items already rated according to VODData get a message instead of the popup; otherwise the
     * rating popup opens and a confirmed value is applied through setRating.
     */
    private void showRatingPopup(VODVideoItem vodVideoItem) {
        if (VODData.isVODRated(vodVideoItem.getId())) {
            ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                    L10N.getTarget("messages/lbl_already_rated_message", "Već ste ocijenili ovaj sadržaj."));
        } else {
            ((BaseActivity) getContext()).showRating(vodVideoItem,
                                                     new BaseActivity.RatePopupCallback() {
                @Override public void onSuccess(float rating) {
                    // setRating both redraws the stars and stores half of this value on the
                    // current item.
                    setRating(rating);
                }

                @Override public void onFailure() {
                }
            });
        }
    }

    /**
     * The BaseActivity popup receives a PopupCallback whose success handler does nothing and whose
     * failure forwards to the caller's onCancel; the BuyCallback is also passed as the third
     * argument.
     */
    private void showBuyPopup(VODVideoItem vodVideoItem, final BuyCallback callback) {
        ((BaseActivity) getContext()).showBuyPopup(vodVideoItem, new BaseActivity.PopupCallback() {
            @Override public void onSuccess() {

            }

            @Override public void onFailure() {
                if(callback != null) {
                    callback.onCancel();
                }
            }
        }, callback);
    }

    /**
     * Clears and refills every detail view for the given item and sets the button states. Requires
     * setVideoHolder to have run, because mMediaController, videoHolder (through reset) and the
     * shutter are used here.
     */
    public void setVideoItem(VODVideoItem vodVideoItem) {
        Log.d("VOD_VIDEO", "SET_VIDEO_ITEM");

        if(videoHolder != null) {
            videoHolder.setVisibility(View.VISIBLE);
            reCreateVideoTexture();
        }

        if(mMediaController != null) {
            mMediaController.reset();
        }

        if(shutter != null) {
            shutter.setVisibility(View.VISIBLE);
        }

        mVideoItem = vodVideoItem;
        // reset runs after the item is stored; it removes the player and hides videoHolder again,
        // undoing the visibility set at the top.
        reset();
        isVideoPaused = false;

        playVideoFromTrailerBtn.setVisibility(GONE);
        buyVideoFromTrailerBtn.setVisibility(GONE);
        mVideoImage.setVisibility(View.VISIBLE);

        mMediaController.setFullScreen(false);
        // A new toggle listener is set for each item. Each handler sets the controller's
        // fullscreen flag before resizing, because shrinkVideo returns early while that flag is
        // true.
        mMediaController.setOnToggleListener(new MediaControllerFullscreen.OnToggleListener() {

            @Override
            public void onExpand() {
                mMediaController.setFullScreen(true);
                if (menu != null) {
                    menu.setVisibility(INVISIBLE);
                }
                videoHolder.setBackgroundColor(Color.BLACK);
                increaseVideo();
            }

            @Override
            public void onShrink() {
                mMediaController.setFullScreen(false);
                if (menu != null) {
                    menu.setVisibility(VISIBLE);
                }
                videoHolder.setBackgroundColor(Color.TRANSPARENT);
                shrinkVideo();
            }
        });

        final String trailerUrl = mVideoItem.getPreviewUrl();
        if (trailerUrl == null) {
            mWatchTrailerButton.setVisibility(View.GONE);
        } else {
            mWatchTrailerButton.setVisibility(View.VISIBLE);
        }

        final String movieURL = mVideoItem.getMovieUrl();

        // The poster loads through UrlImageViewHelper with no default drawable (0) and the given
        // cache duration in milliseconds, and the resulting task is handed to Utilities.
        Utilities.addPictureTask(
                UrlImageViewHelper.setUrlDrawable(mVideoImage, vodVideoItem.getImageUrl(), 0, 1728000000L),
                true);

        // Draws the stars from the item's stored rating; setRating also writes half of that value
        // back to the item.
        setRating(vodVideoItem.getUserRating());

        mVideoRateBtn.setOnClickListener(this);
        mWatchTrailerButton.setOnClickListener(this);
        videoBuy.setOnClickListener(this);
        mVideoPlayImg.setOnClickListener(this);
        playVideoFromTrailerBtn.setOnClickListener(this);
        buyVideoFromTrailerBtn.setOnClickListener(this);

        // Tags let onClick recover the item from whichever rating view was tapped.
        mRatingHolder.setTag(vodVideoItem);
        if(!isTablet) {
            mRatingHolderCopy.setTag(vodVideoItem);
        }
        mVideoRateBtn.setTag(vodVideoItem);
        mRating.setTag(vodVideoItem);
        if (mRatingCopy != null) {
            mRatingCopy.setTag(vodVideoItem);
        }

        mRatingHolder.setOnClickListener(this);
        if(!isTablet) {
            mRatingHolderCopy.setOnClickListener(this);
        }

        // Set when at least one credit group has entries; on phones it decides whether the credits
        // container or the placeholder is shown.
        boolean hasSomeone = false;
        if (vodVideoItem.getCredits().getDirectors().size() > 0) {
            mDirectorsFixTV.setVisibility(View.VISIBLE);
            hasSomeone = true;
        } else {
            mDirectorsFixTV.setVisibility(View.GONE);
        }
        if (vodVideoItem.getCredits().getActors().size() > 0) {
            mActorsFixTV.setVisibility(View.VISIBLE);
            hasSomeone = true;
        } else {
            mActorsFixTV.setVisibility(View.GONE);
        }
        if (vodVideoItem.getCredits().getWriters().size() > 0) {
            mWritersFixTV.setVisibility(View.VISIBLE);
            hasSomeone = true;
        } else {
            mWritersFixTV.setVisibility(View.GONE);
        }
        if (vodVideoItem.getCredits().getProducers().size() > 0) {
            mProducersFixTV.setVisibility(View.VISIBLE);
            hasSomeone = true;
        } else {
            mProducersFixTV.setVisibility(View.GONE);
        }

        if(hasSomeone) {
            if(!isTablet) {
                container.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.GONE);
            }
        } else {
            if(!isTablet) {
                container.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
            }
        }

        // When the year is present the title reads "<title> (<year>)", otherwise just the title.
        String nameText = vodVideoItem.getTitle();
        if(vodVideoItem.getProperties().getYear() != null) {
            nameText += " (" + vodVideoItem.getProperties().getYear() + ")";
        }
        mTitle.setText(nameText);

        // At most six genres are added. The third argument is true when the item has more than
        // four genres in total, not just among those shown; for example 7 genres add 6 entries
        // with the flag true.
        for (int i = 0; i < vodVideoItem.getProperties().getGenres().size()
                && i < 6; i++) {
            mGenres.addData((iVODHolder) vodVideoItem.getProperties().getGenres().get(i),
                    VODTextView.Type.TAG, vodVideoItem.getProperties().getGenres().size() > 4);
            if(!isTablet) {
                mGeneresCopy.addData((iVODHolder) vodVideoItem.getProperties().getGenres().get(i),
                        VODTextView.Type.TAG, vodVideoItem.getProperties().getGenres().size() > 4);
            }
        }

        // Hides the last child view in the genre holder, and in its phone copy, after all genres
        // are added.
        if(mGenres.getChildCount() > 0) {
            mGenres.getChildAt(mGenres.getChildCount()-1).setVisibility(View.GONE);
            if(!isTablet) {
                mGeneresCopy.getChildAt(mGeneresCopy.getChildCount()-1).setVisibility(View.GONE);
            }
        }


        // Credit lists are capped: two directors, two producers, three actors and two writers.
        for (int i = 0; i < vodVideoItem.getCredits().getDirectors().size()
                && i < 2; i++) {
            mDirectors.addData((iVODHolder) vodVideoItem.getCredits().getDirectors().get(i),
                    VODTextView.Type.DIRECTOR);
        }

        for (int i = 0; i < vodVideoItem.getCredits().getProducers().size()
                && i < 2; i++) {
            mProducers.addData((iVODHolder) vodVideoItem.getCredits().getProducers().get(i),
                    VODTextView.Type.PRODUCER);
        }

        for (int i = 0; i < vodVideoItem.getCredits().getActors().size()
                && i < 3; i++) {
            mActors.addData((iVODHolder) vodVideoItem.getCredits().getActors().get(i),
                    VODTextView.Type.ACTOR);
        }

        for (int i = 0; i < vodVideoItem.getCredits().getWriters().size()
                && i < 2; i++) {
            mWriters.addData((iVODHolder) vodVideoItem.getCredits().getWriters().get(i),
                    VODTextView.Type.WRITER);
        }

        mGenres.setTextSize(18);
        if(!isTablet) {
            mGeneresCopy.setTextSize(18);
        }

        mDescription.setText(vodVideoItem.getSummary());
        if(!isTablet) {
            mDescriptionCopy.setText(vodVideoItem.getSummary());
        }

        // The parental rating is appended unless it is null, "0+" or the literal text "null"; for
        // example a run time of "95 min" with rating "12+" becomes "95 min (12+)".
        String durationRating = vodVideoItem.getProperties().getDisplayRunTime();
        if(vodVideoItem.getParentalControl().getRating() != null &&
                !"0+".equals(vodVideoItem.getParentalControl().getRating()) &&
                !"null".equals(vodVideoItem.getParentalControl().getRating())) {
            durationRating = durationRating + " (" + vodVideoItem.getParentalControl().getRating() + ")";
        }

        mDuration.setText(durationRating);
        if (!isTablet) {
            mDurationCopy.setText(durationRating);
        }

        Log.d("TRAILER_TEST", String.valueOf(trailerUrl));
        Log.d("TRAILER_TEST", String.valueOf(movieURL));

        // Final button state: purchased with a movie URL shows play; purchased without one shows
        // only the trailer button if a preview exists; unpurchased shows buy plus the trailer
        // button if a preview exists. In-trailer buttons are always hidden here.
        if(VODData.isVODPurchased(vodVideoItem.getId())) {
            videoBuy.setVisibility(GONE);
            buyVideoFromTrailerBtn.setVisibility(GONE);
            if(movieURL == null) {
                mVideoPlayImg.setVisibility(View.GONE);
                playVideoFromTrailerBtn.setVisibility(View.GONE);
                if (trailerUrl == null) {
                    mWatchTrailerButton.setVisibility(View.GONE);
                } else {
                    mWatchTrailerButton.setVisibility(View.VISIBLE);
                }
            } else {
                mVideoPlayImg.setVisibility(View.VISIBLE);
                playVideoFromTrailerBtn.setVisibility(View.GONE);
            }
        } else {
            mVideoPlayImg.setVisibility(View.GONE);
            videoBuy.setVisibility(View.VISIBLE);
            buyVideoFromTrailerBtn.setVisibility(View.GONE);
            playVideoFromTrailerBtn.setVisibility(View.GONE);
            if (trailerUrl == null) {
                mWatchTrailerButton.setVisibility(View.GONE);
            } else {
                mWatchTrailerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the drawable named "white_star_" plus the integer part of the rating and stores half
     * the rating on the current item; for 7.5 it looks up white_star_7 and stores 3.75.
     * getIdentifier returns 0 when no such drawable exists.
     */
    private void setRating(float rating) {
        Log.d("USER_RATING", rating + " " + rating / 2.0 + " set");
        mVideoItem.setUserRating((float) (rating / 2.0));
        int resId = getResources().getIdentifier("white_star_" + (int) rating, "drawable",
                                                 getContext().getPackageName());
        mRating.setImageResource(resId);

        if(!isTablet) {
            mRatingCopy.setImageResource(resId);
        }
    }

    /**
     * Removes any player, hides the video frame and empties every text, credit and rating view,
     * including the phone copies. Needs videoHolder to be set.
     */
    private void reset() {
        activity.removePlayer();
        videoHolder.setVisibility(GONE);
        mGenres.clear();
        if(!isTablet) {
            mGeneresCopy.clear();
        }
        mDirectors.clear();
        mWriters.clear();
        mProducers.clear();
        mActors.clear();
        mDescription.setText("");
        if(!isTablet) {
            mDescriptionCopy.setText("");
        }
        mDuration.setText("");
        if(!isTablet) {
            mDurationCopy.setText("");
        }
        mRating.setImageResource(0);
        if(!isTablet) {
            mRatingCopy.setImageResource(0);
        }
    }

    /**
     * Inflates the layout, creates a placeholder controller that setVideoHolder later replaces,
     * reads the isTablet resource, and looks up views, with phone-only copies fetched only when
     * isTablet is false. Only the rating views get their click listeners here; the other buttons
     * get theirs in setVideoItem.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_video_view, this);
        mMediaController = new MediaControllerFullscreen(getContext());

        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if(!isTablet) {
            container = (LinearLayout)findViewById(R.id.container);
            placeholder = (LinearLayout)findViewById(R.id.placeholder);
        }

        this.context = context;

        mVideoImage = (ImageView) findViewById(R.id.videoImage);
        mRating = (ImageView) findViewById(R.id.videoRating);
        mRating.setOnClickListener(this);

        if(!isTablet) {
            mRatingCopy = (ImageView) findViewById(R.id.videoRatingCopy);
            mRatingCopy.setOnClickListener(this);
        }

        mRatingHolder = findViewById(R.id.videoRatingHolder);

        if(!isTablet) {
            mRatingHolderCopy = findViewById(R.id.videoRatingHolderCopy);
        }

        mVideoHolder = (RelativeLayout) findViewById(R.id.video_holder);

        mDirectorsFixTV = (TextView) findViewById(R.id.directorVODFixTV);
        mActorsFixTV = (TextView) findViewById(R.id.actorsVODFixTV);
        mWritersFixTV = (TextView) findViewById(R.id.writersVODFixTV);
        mProducersFixTV = (TextView) findViewById(R.id.producerVODFixTV);

        mDirectors = (VODTextViewsHolder) findViewById(R.id.videoDirectors);
        mProducers = (VODTextViewsHolder) findViewById(R.id.videoProducers);
        mActors = (VODTextViewsHolder) findViewById(R.id.videoActors);
        mWriters = (VODTextViewsHolder) findViewById(R.id.videoWriters);
        mGenres = (VODTextViewsHolder) findViewById(R.id.videoTags);

        if(!isTablet) {
            mGeneresCopy = (VODTextViewsHolder) findViewById(R.id.videoTagsCopy);
        }

        mTitle = (TextView) findViewById(R.id.videoTitle);
        mDescription = (TextView) findViewById(R.id.videoDescription);

        if(!isTablet) {
            mDescriptionCopy = (TextView) findViewById(R.id.videoDescriptionCopy);
        }

        mDuration = (TextView) findViewById(R.id.videoDuration);

        if(!isTablet) {
            mDurationCopy = (TextView) findViewById(R.id.videoDurationCopy);
        }

        mVideoRateBtn = findViewById(R.id.videoRateBtn);
        mVideoPlayImg = findViewById(R.id.videoPlayImage);
        mWatchTrailerButton = findViewById(R.id.watchTrailerBtn);
        videoBuy = (TextView) findViewById(R.id.videoBuyImage);
        playVideoFromTrailerBtn = (TextView) findViewById(R.id.watchVideoWhenTrailerIsPlayBtn);
        buyVideoFromTrailerBtn = (TextView) findViewById(R.id.buyVideoWhenTrailerIsPlayBtn);
    }

    /**
     * Only sizes views whose poster width is not yet positive. Tablet example: with screenWidth
     * 1920 and 300dp = 600px, widthPx = 1320 is capped at 960 and height = 640. Phone example:
     * 1280 - 600 = 680 wide, 453 high.
     */
    private void setImageDimen() {
        if (mVideoImage.getLayoutParams().width <= 0) {
            if(isTablet) {
                int widthPx = screenWidth - Utilities.getUnitConverter(getContext()).dp2px(300f).intValue();
                int maxWidthPx = screenWidth / 2;

                int widthPxFinal = Math.min(widthPx, maxWidthPx);
                int heightPx = (int) (widthPxFinal / 1.5f);

                width = widthPx;
                // findViewById(R.id.video_holder) and mVideoHolder resolve the same view, so the
                // later assignments below decide its final size; only the width and height fields
                // keep the uncapped value.
                findViewById(R.id.video_holder).getLayoutParams().width = width;
                height = heightPx;
                findViewById(R.id.video_holder).getLayoutParams().height = height;

                mVideoImage.getLayoutParams().width = widthPxFinal;
                mVideoImage.getLayoutParams().height = heightPx;

                mVideoHolder.getLayoutParams().width = widthPxFinal;
                mVideoHolder.getLayoutParams().height = heightPx;
            } else {
                int widthPx = screenWidth - Utilities.getUnitConverter(getContext()).dp2px(300f).intValue();
                int heightPx = (int) (widthPx / 1.5f);

                width = widthPx;
                findViewById(R.id.video_holder).getLayoutParams().width = width;
                height = heightPx;
                findViewById(R.id.video_holder).getLayoutParams().height = height;

                mVideoImage.getLayoutParams().width = widthPx;
                mVideoImage.getLayoutParams().height = heightPx;

                mVideoHolder.getLayoutParams().width = widthPx;
                mVideoHolder.getLayoutParams().height = heightPx;
            }
        }
    }

    /**
     * Hides the video frame and removes the activity's player once this view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(videoHolder != null) {
            videoHolder.setVisibility(View.GONE);
        }
        activity.removePlayer();
        videoHolder.setVisibility(View.GONE);
    }

    /**
     * Does nothing until both the external frame and the placeholder exist; otherwise it lines the
     * frame up with the placeholder again.
     */
    public void redraw() {
        if (videoHolder == null || mVideoHolder == null) {
            return;
        }
        shrinkVideo();
    }

    /**
     * Stretches the external frame to fill its parent with zero margins and hides the system bars:
     * immersive sticky mode on API 19 and above, low-profile mode before. Requires setMenu to have
     * been called, as menu is used here without a null check.
     */
    public void increaseVideo() {
        menu.setVisibility(GONE);
        isFullScreen = true;
        ((ViewGroup.MarginLayoutParams)videoHolder.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams)videoHolder.getLayoutParams()).topMargin = 0;
        videoHolder.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        videoHolder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        videoHolder.requestLayout();
        menu.requestLayout();

        if(Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        }
    }

    /**
     * Returns at once while the controller reports fullscreen, so callers clear that flag first.
     * The placeholder's screen coordinates become the frame's margins, so the frame lines up only
     * when its parent starts at the screen origin.
     */
    public void shrinkVideo() {
        if (mMediaController.isFullScreen()) {
            return;
        }
        isFullScreen= false;

        int[] ints = new int[2];
        mVideoHolder.getLocationOnScreen(ints);
        ((ViewGroup.MarginLayoutParams)videoHolder.getLayoutParams()).leftMargin = ints[0];
        ((ViewGroup.MarginLayoutParams)videoHolder.getLayoutParams()).topMargin = ints[1];

        videoHolder.getLayoutParams().width = mVideoHolder.getWidth();
        videoHolder.getLayoutParams().height = mVideoHolder.getHeight();
        videoHolder.requestLayout();

        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Adopts the external frame, takes its shutter, controller and progress views, replaces the
     * controller created in init, keeps the screen on while the frame is visible, makes a tap
     * toggle the controller, and then sizes the views.
     */
    public void setVideoHolder(FrameLayout videoHolder) {
        this.videoHolder = videoHolder;
        shutter = videoHolder.findViewById(R.id.shutter);
        mMediaController = (MediaControllerFullscreen) videoHolder.findViewById(R.id.mediaController);
        progress = videoHolder.findViewById(R.id.progress);

        videoHolder.setKeepScreenOn(true);

        videoHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMediaController.isShowing()) {
                    mMediaController.hide();
                } else {
                    mMediaController.show();
                }
            }
        });
        setImageDimen();
    }

    /**
     * Returns true when the back press was used to leave fullscreen, following the same steps as
     * the controller's shrink callback; returns false so the caller can handle the press
     * otherwise.
     */
    public boolean backPress() {
        if (isFullScreen) {
            mMediaController.setFullScreen(false);
            if (menu != null) {
                menu.setVisibility(VISIBLE);
            }
            videoHolder.setBackgroundColor(Color.TRANSPARENT);
            shrinkVideo();
            return true;
        }
        return false;
    }

    private void reCreateVideoTexture() {
    }

    /**
     * After setVideoHolder this is the controller found in the external frame rather than the one
     * created in init.
     */
    public MediaControllerFullscreen getMediaController() {
        return mMediaController;
    }
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * May be null; every use except increaseVideo checks for null.
     */
    public void setMenu(View menu) {
        this.menu = menu;
    }

    /**
     * Passed through showBuyPopup: onSuccess drives the post-purchase playback choice in
     * purchaseContent, and onCancel is invoked when the buy popup reports failure.
     */
    public interface BuyCallback {
        public void onSuccess();
        public void onCancel();
    }
}
