/*
 * Image view overlay that shows a lock image, shows only its background, or hides itself, and
 * getState reports which of these three methods ran last. It fills its parent, centres its image
 * inside 5 dp of padding and starts hidden.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.UnitConverter;

public class LockView extends ImageView implements View.OnClickListener {

    public enum State {
        LOCKED,
        HIDDEN,
        VISIBLE
    }

    private Context mContext;

    /**
     * Reads VISIBLE until one of the three methods runs, although init hides the view.
     */
    private State state = State.VISIBLE;

    public LockView(Context context) {
        super(context);
        init(context);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setBackgroundColor(attrs);
    }

    private void init(Context context) {
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.CENTER_INSIDE);
        setVisibility(GONE);
        int padding = UnitConverter.withContext(context).dp2px(5.0F);
        setPadding(padding, padding, padding, padding);
    }

    public void showLock() {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.lock_thumbnail);
        state = State.LOCKED;
    }

    /**
     * Keeps the view and its background on screen but clears the lock image.
     */
    public void hideLock() {
        setVisibility(VISIBLE);
        setImageResource(0);
        state = State.VISIBLE;
    }

    public void showProgram() {
        setVisibility(GONE);
        state = State.HIDDEN;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Uses the LockView background attribute, or the epg_play_bg colour resource when the
     * attribute is absent.
     */
    private void setBackgroundColor(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.LockView);
        if (ta != null) {
            int color = ta.getColor(
                    R.styleable.LockView_background,
                    mContext.getResources().getColor(R.color.epg_play_bg));
            ta.recycle();
            setBackgroundColor(color);
        }
    }

    public State getState() {
        return state;
    }
}
