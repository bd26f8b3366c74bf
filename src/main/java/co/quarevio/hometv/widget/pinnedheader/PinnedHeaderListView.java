package co.quarevio.hometv.widget.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import co.quarevio.hometv.widget.PullToRefreshListView;

/**
 * Pull-to-refresh list of a SectionedBaseAdapter that keeps the header of the section at its top
 * drawn over the rows; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends PullToRefreshListView {

    private View mPinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
        // Rows above the adapter's (the pull-to-refresh header) pin nothing.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= sectioned.getCount()) {
            return;
        }

        mPinnedHeader = sectioned.getSectionHeaderView(sectioned.getSectionForPosition(first), mPinnedHeader, this);
        if (mPinnedHeader.getLayoutParams() == null) {
            // A view inflated without a parent has none, and a TextView needs them to take new text.
            mPinnedHeader.setLayoutParams(generateDefaultLayoutParams());
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, height);

        int top = getPaddingTop();
        for (int i = 1; i < getChildCount() && first + i < sectioned.getCount(); i++) {
            if (sectioned.isSectionHeader(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
