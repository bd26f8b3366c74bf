/*
 * Runs a four-state machine in mState (DONE, PULL, RELEASE, REFRESHING), and setState alone sets
 * the header text and, for DONE and REFRESHING, its top padding. A touch move feeds the header
 * padding and picks PULL or RELEASE. Lifting in RELEASE, or DPAD_UP, goes through refresh. The
 * refresh lasts until the caller calls onRefreshComplete. While REFRESHING, touches go straight to
 * ListView and DPAD_UP adds nothing, so a second refresh cannot start before that call.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.Date;

/**
 * ListView whose row 0 is a pull-to-refresh header (layout ptr_header). Pulling the list down from
 * its top past the header's height, or DPAD_UP on its first row, calls the OnRefreshListener;
 * onRefreshComplete hides the header again. Item clicks report positions without the header rows.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The values of mState; each one's text and padding are applied only in setState.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private LinearLayout mHeaderContainer;
    private TextView mText;
    private TextView mLastUpdated;
    /**
     * The header's natural height, measured once in init. It is both the pull that arms RELEASE
     * and the negative padding that hides the header.
     */
    private int mHeaderHeight;

    private String mTextPull;
    private String mTextRelease;
    private String mTextRefreshing;

    private OnRefreshListener mListener;
    private int mState = DONE;
    /**
     * Y where the current pull starts, or -1 while the gesture has not yet been at the top of the
     * list.
     */
    private float mDownY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPull = getContext().getString(R.string.ptr_pull_to_refresh);
        mTextRelease = getContext().getString(R.string.ptr_release_to_refresh);
        mTextRefreshing = getContext().getString(R.string.ptr_refreshing);

        // The container's top padding slides the header in: -height hides it, 0 shows all of it.
        mHeaderContainer = new LinearLayout(getContext());
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        View header = LayoutInflater.from(getContext()).inflate(R.layout.ptr_header, mHeaderContainer, false);
        mHeaderContainer.addView(header);
        mText = (TextView) header.findViewById(R.id.ptr_id_text);
        mLastUpdated = (TextView) header.findViewById(R.id.ptr_id_last_updated);
        mLastUpdated.setVisibility(View.GONE);
        // Measured by hand because the header is not laid out yet; an unspecified spec gives its
        // natural height. For example, a 60 px header is then hidden by padding -60.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(unspecified, unspecified);
        mHeaderHeight = header.getMeasuredHeight();
        // Added as a non-selectable header, so it is row 0 and cannot be clicked; that is why item
        // clicks subtract getHeaderViewsCount.
        addHeaderView(mHeaderContainer, null, false);
        // Starts hidden: DONE sets the top padding to minus the header height.
        setState(DONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setTextPullToRefresh(String text) {
        mTextPull = text;
        // Reapplies the current state so that a new text shows at once if it is the one on screen.
        setState(mState);
    }

    public void setTextReleaseToRefresh(String text) {
        mTextRelease = text;
        setState(mState);
    }

    public void setTextRefreshing(String text) {
        mTextRefreshing = text;
        setState(mState);
    }

    /**
     * Ends a refresh: the header is hidden and shows the time of this update.
     */
    public void onRefreshComplete() {
        // Only an actual refresh stamps the time; a call in any other state just hides the header.
        if (mState == REFRESHING) {
            mLastUpdated.setText(getContext().getString(R.string.ptr_last_updated,
                    DateFormat.getTimeFormat(getContext()).format(new Date())));
            mLastUpdated.setVisibility(View.VISIBLE);
        }
        setState(DONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the one header, a tap on the first item arrives as position 1 and is passed
                // on as 0; id is passed unchanged.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener, or while a refresh runs, the list scrolls like a plain ListView.
        if (mListener == null || mState == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts below the top records -1, so a later move can still arm
                // the pull once the list has scrolled back to the top.
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0 && isAtTop()) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0) {
                    // Half the finger's way, so the header follows with some resistance.
                    int pull = (int) ((ev.getY() - mDownY) / 2);
                    // With a 60 px header, a finger 150 px below mDownY gives pull 75, padding 15
                    // and RELEASE. At 100 px it gives pull 50, padding -10 and PULL. Returning
                    // true keeps the list itself from scrolling.
                    if (pull > 0) {
                        setHeaderPull(pull);
                        setState(pull >= mHeaderHeight ? RELEASE : PULL);
                        return true;
                    }
                    // Moving back above the start point hides the header, and the list scrolls
                    // normally; mDownY is kept, so moving down again re-arms the pull.
                    if (mState != DONE) {
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mState == PULL || mState == RELEASE) {
                    // Only a lift in RELEASE refreshes; a cancel, or a lift short of the header
                    // height, drops the pull.
                    if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else {
                        setState(DONE);
                    }
                    // The list saw no move: it must not take this as a tap on a row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The list's own key handling comes first, so DPAD_UP moves the selection up until there
        // is no row above.
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        // The list could not move up any more: on its first row DPAD_UP loads like a pull.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mListener != null && mState == DONE && isAtTop()) {
            refresh();
            return true;
        }
        return false;
    }

    private void refresh() {
        setState(REFRESHING);
        // The state is set before the call so that a listener finishing at once through
        // onRefreshComplete ends in DONE.
        mListener.onRefresh();
    }

    private boolean isAtTop() {
        // At the top when row 0 (the header) is the first visible row and its top is not above the
        // list's top padding; an empty list also counts.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderPull(int pull) {
        // Padding is pull minus height: pull 0 hides the header, pull equal to the height shows it
        // whole, and a larger pull opens a gap above it.
        mHeaderContainer.setPadding(0, pull - mHeaderHeight, 0, 0);
    }

    /**
     * PULL and RELEASE change only the text; their padding comes from setHeaderPull in
     * onTouchEvent.
     */
    private void setState(int state) {
        mState = state;
        switch (state) {
            case DONE:
                mText.setText(mTextPull);
                setHeaderPull(0);
                break;
            case PULL:
                mText.setText(mTextPull);
                break;
            case RELEASE:
                mText.setText(mTextRelease);
                break;
            case REFRESHING:
                mText.setText(mTextRefreshing);
                setHeaderPull(mHeaderHeight);
                break;
        }
    }
}
