/*
 * Shows one guide row with a start time, a title, a genre icon, a sliding arrow and a lock
 * overlay. When the layout finishes inflating, the row finds its child views and checks for a
 * cover image, which marks it as the first row. select() stores the selection flag, from which the
 * background and the arrow position follow. performClick toggles selection through
 * StaticsHelper.activeProgramme and StaticsHelper.usedView, clearing the row that was selected
 * before, and tells the ChannelColumn given to setChannel to show or hide details. The lock view's
 * click asks for a PIN and on success refreshes the guide activity.
 */
package co.quarevio.hometv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.adapter.StaticsHelper;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeRow extends RelativeLayout {

    /**
     * Animation length in milliseconds, passed to ValueAnimator.setDuration.
     */
    private static final int ARROW_INDICATOR_ANIMATION_DURATION = 250;

    private Context         mContext;

    private TextField       mTimeLabel;
    private TextField       mTitle;
    private ImageView       mGenreIcon;
    private ImageView       mArrowIndicator;
    private LockView mLock;

    /**
     * When false, performClick skips all selection logic and returns true; both constructors start
     * it as true.
     */
    public boolean showDetails;

    /**
     * One static listener shared by every row's lock view. On a correct PIN it casts the current
     * activity to EPGActivity, so the current activity must be an EPGActivity at that moment or
     * the cast throws.
     */
    private static View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            App.getCurrentActivity().enterPin(5, new BaseActivity.PopupCallback() {
                @Override
                public void onSuccess() {
                    EPGActivity e = (EPGActivity) App.getCurrentActivity();
                    e.refreshEPGBottomsUP();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    };

    private ChannelColumn   mChannel;

    private boolean         mSelected       = false;


    /**
     * Static, so the value is shared by all rows: it is read from the first attached row's arrow
     * layout width and reused as the hidden offset afterwards.
     */
    private static int      sArrowIndicatorWidth    = 0;
    /**
     * Set in onFinishInflate; rows that have a cover image keep their background when selected.
     */
    private boolean mIsFirst=false;
    private ValueAnimator   mArrowAnimator;



    public ProgrammeRow(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        showDetails = true;
        mContext = context;
    }

    public ProgrammeRow(Context context, AttributeSet attrs) {

        super(context, attrs);
        showDetails = true;
        this.mContext = context;

    }

    @Override
    public void setOnClickListener(OnClickListener l) {

        // A null listener is replaced by the no-op listener, so super never receives null.
        super.setOnClickListener(l != null ? l : emptyListener);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        init();

        // Installs a listener object so that the super.performClick call in performClick always
        // has one.
        setOnClickListener(emptyListener);
        // Only the first row's layout contains the cover image view, so its presence marks this
        // row as the first.
        if(findViewById(R.id.channel_current_programme_cover_image)!=null)
        {
            mIsFirst=true;

        }
        else
        {
            mIsFirst=false;
        }

    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();


        // Measured only while the static is still 0, so later rows reuse the first value.
        if (sArrowIndicatorWidth == 0) {

            sArrowIndicatorWidth = mArrowIndicator.getLayoutParams().width;
        }

        // The arrow starts hidden, shifted right by its own width; select() later moves it to 0.
        mArrowIndicator.setTranslationX(sArrowIndicatorWidth);
    }

    private void init() {

        mTimeLabel = (TextField) findViewById(R.id.epg_upcoming_programme_row_time);
        mTitle = (TextField) findViewById(R.id.epg_upcomming_programme_row_title);
        mGenreIcon = (ImageView) findViewById(R.id.epg_upcoming_programme_row_icon);
        mArrowIndicator = (ImageView) findViewById(R.id.epg_upcoming_programme_row_arrow);
        // Draws the arrow above its sibling views.
        mArrowIndicator.bringToFront();
        mLock = (LockView) findViewById(R.id.lockView);
        mLock.setOnClickListener(listener);
    }

    /**
     * Jumps the arrow straight to its end position. A running animation is ended first, because
     * end() fires one last update that sets the translation; the setTranslationX after it then
     * gets the final say.
     */
    private void setArrowIndicator() {


        float start  = mArrowIndicator.getTranslationX();
        float target = mSelected ? 0 : sArrowIndicatorWidth;
        if (mArrowAnimator != null)
            mArrowAnimator.end();

        mArrowIndicator.setTranslationX(target);
    }

    /**
     * Animates from the arrow's current translation, so a reversal in mid-slide continues from
     * where the arrow is. Any earlier animator is cancelled so two animators never write the
     * translation at once.
     */
    private ValueAnimator animateArrowIndicator() {

        float start  = mArrowIndicator.getTranslationX();
        float target = mSelected ? 0 : sArrowIndicatorWidth;

        if (mArrowAnimator != null)
            mArrowAnimator.cancel();

        mArrowAnimator = ValueAnimator.ofFloat(start, target);
        mArrowAnimator.setDuration(ARROW_INDICATOR_ANIMATION_DURATION);
        mArrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                mArrowIndicator.setTranslationX((Float) animation.getAnimatedValue());
            }
        });

        mArrowAnimator.start();

        return mArrowAnimator;
    }

    /**
     * Applies the selected or normal text colour, chosen by mSelected, to each field passed in.
     */
    private void setTextColor(TextField... textFields) {

        Resources res = getResources();
        int color = mSelected ? res.getColor(R.color.epg_upcomming_programmes_selected) : res.getColor(R.color.epg_upcomming_programmes_normal);

        for (TextField textField : textFields) {

            textField.setTextColor(color);
        }
    }

    private void setBgColor(View v) {

        Resources res = getResources();
        // Black when selected, epg_play_bg otherwise.
        int color = mSelected ? res.getColor(R.color.black) : res.getColor(R.color.epg_play_bg);

        v.setBackgroundColor(color);
    }

    public void populate(long time, String title, String genreIconUrl) {

        // The time is formatted by the "HH:mm" pattern, for example 20:05; the icon is loaded by
        // UrlImageViewHelper.
        mTimeLabel.setText(Utilities.getLocalTime(time, "HH:mm"));
        mTitle.setText(title);
        Log.d("ProgrammRow DEBUG",title);

        UrlImageViewHelper.setUrlDrawable(mGenreIcon, genreIconUrl);
    }

    public void setChannel(ChannelColumn channel) {

        mChannel = channel;
    }

    public void select(boolean select, boolean animated) {

        // Stored first, because setBgColor and both arrow methods read mSelected.
        mSelected = select;
        if(!mIsFirst)
            setBgColor(this);

        if (animated) {

            animateArrowIndicator();
        } else {

            setArrowIndicator();
        }
    }

    /**
     * The programme must be tagged under R.id.attached_item, or thisProgramme is null. Clicking
     * the active programme again deselects it and clears the shared state. Clicking another row
     * deselects the previous row without animation and selects this one with animation. Example:
     * click A makes A active; clicking B deselects A and makes B active; clicking B again clears
     * it. For hidden programmes nothing changes and true is returned.
     */
    @Override
    public boolean performClick() {

        boolean retValue = true;

        if (showDetails) {
            ProgrammeItem thisProgramme = (ProgrammeItem) getTag(R.id.attached_item);

            if (!thisProgramme.hide) {
                if (StaticsHelper.activeProgramme != null && StaticsHelper.activeProgramme.id.equals(thisProgramme.id)) {
                    select(false, true);
                    StaticsHelper.activeProgramme = null;
                    StaticsHelper.usedView = null;

                    mChannel.hideProgrammeDetails();
                } else {
                    if (StaticsHelper.usedView != null)
                        StaticsHelper.usedView.select(false, false);

                    // The second argument is true when the channel is unavailable or the first
                    // child is a ProgressBar.
                    mChannel.showProgrammeDetails(this, !thisProgramme.channel.isAvailable() || getChildAt(0) instanceof ProgressBar);
                    select(true, true);

                    StaticsHelper.activeProgramme = thisProgramme;
                    StaticsHelper.usedView = this;
                }

                // Listeners run only for programmes that are not hidden.
                retValue = super.performClick();

            }

        }
        return retValue;
    }
    public void showlock()
    {
        mLock.showLock();
    }
    public void hideProgramm()
    {

        mLock.hideLock();
    }
    public void showProgramm()
    {
        mLock.showProgram();
    }
    public void setIsOld(boolean isOld)
    {
        // Past programmes are drawn at 70% opacity.
        if(isOld)
            this.setAlpha(0.7f);
        else
            this.setAlpha(1f);
    }

    /**
     * A no-op listener used wherever a null listener would be set.
     */
    private static final OnClickListener emptyListener  = new OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

}
