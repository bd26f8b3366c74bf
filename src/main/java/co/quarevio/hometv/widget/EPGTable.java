/*
 * A scrolling table of channel columns that tracks which column has its details open and which
 * programme row is selected. ChannelColumn sets and clears both values. Selection changes are also
 * checked against the shared StaticsHelper state, so that only one row stays highlighted.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.adapter.StaticsHelper;

import org.lucasr.twowayview.TwoWayView;

/**
 * Table is actually formed of two-dimensional array. Every column represents
 * one channel and all it's programmes.
 */
public class EPGTable extends TwoWayView {
    
    private static final long SCROLL_DURATION = 250;
    
    /**
     * The column with its details panel open; it is set when a column starts expanding and cleared
     * when its details are hidden.
     */
    private ChannelColumn mFocusedChannel = null;
    
    private ProgrammeRow mSelectedProgramme = null;
    
    public OnMovementListener mMovementListener;
    
    public EPGTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public EPGTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context ctx) {
        mMovementListener = new OnMovementListener(ctx, this);
    }
    
    public OnMovementListener getMovementListener() {
        return mMovementListener;
    }
    
    public ChannelColumn getFocusedChannel() {
        return mFocusedChannel;
    }
    
    public ChannelColumn setFocusedChannel(ChannelColumn c) {
        mFocusedChannel = c;
        return mFocusedChannel;
    }
    
    /**
     * First deselects StaticsHelper.usedView when an active programme exists and that view differs
     * from the new row. Then, if the selected row changes, it deselects the previous row unless
     * usedView is the new row. Passing null clears the selection.
     */
    public ProgrammeRow setSelectedProgramme(ProgrammeRow programmeRow) {
        
        if (StaticsHelper.activeProgramme != null && StaticsHelper.usedView != programmeRow)
            StaticsHelper.usedView.select(false, false);
        
        if (mSelectedProgramme == programmeRow) {
            // already selected
        } else {
            if (mSelectedProgramme != null && StaticsHelper.usedView != programmeRow) {
                mSelectedProgramme.select(false, false);
            }
            mSelectedProgramme = programmeRow;
            
        }
        return mSelectedProgramme;
    }
    
    public void performScroll(int delta) {
        // Every programmatic scroll uses the fixed 250 ms duration.
        super.performScroll(delta, SCROLL_DURATION);
    }
}
