/*
 * Implements a fixed-row-height vertical list that keeps one highlighted row near its bottom edge
 * and draws that row's content on overlay views placed over the list in its RelativeLayout parent.
 * The constructors build SetupElements and call init, which copies row and padding sizes, adds
 * spacer header and footer rows and installs the scroll listener. onAttachedToWindow inflates the
 * top and bottom overlays, their text views and their gradients into the parent. During a scroll
 * the listener cross-fades the two overlays between the row under the highlight and its neighbour,
 * sliding their text by margins. When scrolling stops it snaps to the nearest row. The listener
 * relies on the overlay fields that onAttachedToWindow creates and on state it shares across
 * calls: mChange, mFirstVisible, isIdle and the current and next MyListItem.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ScrollingListView extends ListView {

    private float firstX;

    public interface ScrollListener
    {
        public void onScroll(int mScrollY);
    }

    private ScrollListener mScrollListener;

    private Context mContext;
    private RelativeLayout listHolder;
    private LayoutInflater vi;
    public MyListAdapter adapter;

    /**
     * True only between an idle scroll state and the next non-idle state; while true, onScroll
     * stops resizing rows, fading the overlays and reapplying text layout params.
     */
    private boolean isIdle = false;
    private boolean scrollUp = false;
    private boolean firstBuild = true;

    private int itemHeight;
    private int itemsOnScreen;
    private int listViewHeight;
    private int fromTop;
    private int fromBottom;
    private int changeNum;
    private int marginText;
    private int leftPadding;
    private int imagePadding;
    /**
     * Half of the configured animation width, in the 0–99 scroll-remainder units held in mChange;
     * the cross-fade window is 50 ± this value.
     */
    private int animationPercentage;

    /**
     * percentA and percentB split 2*animationPercentage between the top and bottom overlays, so
     * their ratios to that total add up to 1 inside the fade window.
     */
    private int percentA;
    private int percentB;

    private int marginTop;
    private int marginBottom;

    /**
     * Child index, counted from the first visible child, of the row that sits under the overlay,
     * before the correction made later in onScroll.
     */
    private int overlayed;
    /**
     * Offset from the current item to the one shown in the bottom overlay: 1 for the next item, -1
     * for the previous item, 0 outside the fade window.
     */
    private int next;

    /**
     * Reused for each child in onScroll; it holds the child's own LayoutParams instance, so edits
     * to it take effect through setLayoutParams.
     */
    private AbsListView.LayoutParams params;

    private int overlayHeight;
    private int gradientHeight;

    private View topOverlay;
    private View bottomOverlay;
    private View overlayTransparency;
    private View overlayGradient;

    private View gradientTop;
    private View gradientBottom;

    private TextView text;
    private ImageView image;
    private TextView start;
    private TextView end;
    private ProgressIndicator progress;

    private TextView textBottom;
    private ImageView imageBottom;
    private TextView startBottom;
    private TextView endBottom;
    private ProgressIndicator progressBottom;

    private LinearLayout.LayoutParams textParamsBottom;
    private LinearLayout.LayoutParams startParamsBottom;
    private LinearLayout.LayoutParams endParamsBottom;

    private LinearLayout.LayoutParams textParamsTop;
    private LinearLayout.LayoutParams startParamsTop;
    private LinearLayout.LayoutParams endParamsTop;

    private float percentTop;
    private float percentBottom;

    private View.OnClickListener overlayClickHandler;
    private View.OnTouchListener overlayTouchHandler;

    private int currentProgram;

    private int mScrollY = 0;
    private int mChange = 0;
    /**
     * Starts at 100 and only ever decreases, so it records the smallest visibleItemCount seen so
     * far.
     */
    private int mMinVisible = 100;
    private int mFirstVisible;
    private int oldChange = 0;
    /**
     * Weight last sent to the top progress indicator, so onScroll re-animates it only when the
     * weight changes.
     */
    private int oldWeight;

    private ArrayList items;
    private View nowItem;
    private View oldItem;

    private MyListItem myListItem;
    private MyListItem myListItemNext;

    private ScreenInfo info;
    private ScrollingListView MyListView;
    private SetupElements elements;

    /**
     * Each constructor builds SetupElements before init, because init reads every size from it.
     */
    public ScrollingListView(Context context) {
        super(context);
        mContext = context;

        elements = new SetupElements(mContext);
        init();
    }

    public ScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        elements = new SetupElements(mContext);
        init();
    }

    public ScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        elements = new SetupElements(mContext);
        init();

    }

    /**
     * Must run after elements is set; it only reads sizes and registers listeners, while the
     * overlay views it touches are created later, in onAttachedToWindow.
     */
    public void init() {

        // Overlay inflater
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Values from SetupElements
        itemHeight = elements.getElementHeight();
        itemsOnScreen = elements.getNumberOfElements();
        listViewHeight = elements.getListViewHeight();
        fromBottom = elements.getNumberFromBottom();
        fromTop = elements.getNumberFromTop();
        changeNum = elements.getChangeNum();
        marginText = elements.getMarginText();
        leftPadding = elements.getLeftPadding();
        imagePadding = elements.getImagePadding();
        // The configured percentage is halved, because the window extends this far on each side of
        // the midpoint 50.
        animationPercentage = elements.getAnimationPercentage()/2;


        // The overlay covers two rows, matching the enlarged highlighted row; each gradient is
        // half a row tall.
        overlayHeight = itemHeight * 2;
        gradientHeight = itemHeight / 2;

        // HEADER AND FOOTER VIEWS ADDITION: each is a spacer view of its own (newSpacer)
        if(fromTop > 0) this.addHeaderView(newSpacer());
        if(fromTop > 1) this.addHeaderView(newSpacer());
        if(fromTop > 2) this.addHeaderView(newSpacer());
        if(fromTop > 3) this.addHeaderView(newSpacer());

        // At most four spacer rows are added at each end, however large fromTop or fromBottom are,
        // and each spacer is a separate View because a view can have only one parent.
        if(fromBottom > 0) this.addFooterView(newSpacer());
        if(fromBottom > 1) this.addFooterView(newSpacer());
        if(fromBottom > 2) this.addFooterView(newSpacer());
        if(fromBottom > 3) this.addFooterView(newSpacer());

        // SCROLL LISTENER
        setOnScrollListener(
            new OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Drawer.restartTimer();
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:

                            // Snapshot of the last remainder taken when scrolling stops.
                            oldChange = mChange;

                            // Snap to the nearest item
                            if(mChange < 51)   {
                                // Remainder 0–50 snaps back to the first visible row, 51 and above
                                // to the next one; for example, mChange 30 keeps mFirstVisible and
                                // mChange 70 selects mFirstVisible + 1.
                                setSelectionFromTop(  mFirstVisible , 0);
                            }
                            else{
                                setSelectionFromTop(  mFirstVisible + 1, 0);
                            }

                            // Idle state shows only the top overlay at full opacity, hiding the
                            // bottom overlay and the gradient.
                            isIdle = true;

                            bottomOverlay.setAlpha(0);
                            topOverlay.setAlpha(1.0f);
                            overlayGradient.setAlpha(0);

                            if(nowItem != null){
                            }

                            // Re-animates the progress indicator to the current item's weight on
                            // every stop, even if the weight has not changed.
                            if(progress != null && myListItem != null) {
                                progress.animatePercent(myListItem.weight, 100);
                                oldWeight = myListItem.weight;
                            }

                            // Clears the sliding offsets so the top overlay's texts rest at their
                            // normal position; these are the same params objects onScroll shifts.
                            startParamsTop.setMargins(0, 0, 0, 0);
                            endParamsTop.setMargins(0, 0, 0, 0);
                            textParamsTop.setMargins(0, 0, 0, 0);

                            text.setLayoutParams(textParamsTop);
                            start.setLayoutParams(startParamsTop);
                            end.setLayoutParams(endParamsTop);
                            requestLayout();

                            break;

                        default:
                            // Any touch or fling state re-enables the per-frame resizing and
                            // fading in onScroll.
                            isIdle = false;
                            break;
                    }

                }

                @Override
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    Log.d("LeftMenuProject", "first visible " + firstVisibleItem);

                    // offset add
                    if(mScrollListener != null)
                    {
                        // Forwards the raw pixel offset; computeVerticalScrollOffset also caches
                        // it in mScrollY.
                        mScrollListener.onScroll(computeVerticalScrollOffset());
                    }

                    mFirstVisible = firstVisibleItem;

                    // mMinVisible later decides whether the list currently shows one extra partial
                    // row.
                    if(visibleItemCount < mMinVisible) mMinVisible = visibleItemCount;

                    // The remainder is treated as progress through the current row on a 0–99
                    // scale, with 50 as the midpoint used for snapping and fading.
                    mChange = computeVerticalScrollOffset() % 100;
                    int take;

                    // take is the number of rows below the overlay, counting footers and the
                    // partial row; a partially scrolled first half adds one extra row, and both
                    // other branches give fromBottom+1.
                    if(mChange < 51 && mChange != 0) take = fromBottom+2;
                    else if(mChange == 0) take = fromBottom+1;
                    else take = fromBottom+1;
                    // When more rows are visible than the minimum seen, an extra partial row is
                    // present, so it is counted as well.
                    if(mMinVisible < visibleItemCount && mChange < 51) take = fromBottom+2;

                    // Example: 9 visible rows, fromBottom 2 and mChange 30 give take 4, so
                    // overlayed is 5.
                    overlayed = visibleItemCount - take;

                    // Only while moving: the child fromBottom+2 places from the end of the visible
                    // children becomes two rows tall and every other child goes back to one row.
                    if(!isIdle) {
                        for(int i = 0; i < visibleItemCount; i++){
                            View child = getChildAt(i);
                            if(child != null) {
                                child.setAlpha(1.0f);
                                params = (AbsListView.LayoutParams) child.getLayoutParams();
                                int height;

                                // A row already doubled reports half its height, so height*2
                                // equals params.height and setLayoutParams is skipped for it,
                                // avoiding a relayout each frame.
                                if(params.height > itemHeight) height = params.height/2;
                                else height = params.height;

                                if(i == visibleItemCount-fromBottom-2){
                                    if(params.height != height*2) {
                                        params.height = itemHeight * 2;
                                        child.setLayoutParams(params);
                                    }
                                }else{
                                    params.height = itemHeight;
                                    child.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // -- ANIMATION
                    if(mChange > 50-animationPercentage && mChange <= 50+animationPercentage) {

                        // Inside the window (50-a, 50+a], where a is animationPercentage, both
                        // overlays are visible and cross-fade; with a=20 the window is 31–70.
                        if (!isIdle && bottomOverlay != null) {
                            bottomOverlay.setAlpha(1.0f);
                        }
                        if (!isIdle && overlayGradient != null) {
                            overlayGradient.setAlpha(1.0f);
                        }

                        if (mChange < 51) {
                            next = 1;
                            // Before the midpoint, top text moves up and bottom text down; with
                            // a=20 and mChange=40, percentA=31, percentB=9,
                            // marginTop=-(9/24)*marginText and marginBottom=(31/24)*marginText.
                            percentA = animationPercentage + 51 - mChange;
                            percentB = animationPercentage*2 - percentA;

                            marginTop = -(int) ((percentB / (animationPercentage*1.2)) * marginText);
                            marginBottom = (int) ((percentA / (animationPercentage*1.2)) * marginText);
                        } else {
                            next = -1;
                            // Past the midpoint, the directions reverse; with a=20 and mChange=60,
                            // percentB=11, percentA=29, so marginTop is positive and marginBottom
                            // negative.
                            percentB = animationPercentage + 51 - mChange;
                            percentA = animationPercentage*2 - percentB;

                            marginTop = (int) ((percentB / (animationPercentage*1.2)) * marginText);
                            marginBottom = -(int) ((percentA / (animationPercentage*1.2)) * marginText);
                        }

                    } else {
                        // Outside the window these overlays are hidden even when idle, and the
                        // values reset so that percentTop works out to 1 and percentBottom to 0.
                        if (bottomOverlay != null) {
                            bottomOverlay.setAlpha(0.0f);
                        }

                        if (overlayGradient != null) {
                            overlayGradient.setAlpha(0.0f);
                        }

                        next = 0;
                        percentA = animationPercentage*2;
                        percentB = 0;
                        marginTop = 0;
                        marginBottom = 0;
                    }

                    // Bottom overlayed view !!
                    if(mChange > -1 && mChange < changeNum || mMinVisible == visibleItemCount) take = overlayed + 1;
                    else take = overlayed;

                    // The overlay row shifts down one child when the remainder is below changeNum
                    // or no extra partial row is visible; && binds tighter than || in that
                    // condition.
                    View overlayedView = getChildAt(take);

                    // With a=20 and mChange=40: percentTop=31/40=0.775 and
                    // percentBottom=9/40=0.225.
                    percentTop = (float) percentA / (float) (animationPercentage*2);
                    percentBottom = (percentB == 0) ? 0 : (float) percentB / (float) (animationPercentage*2);

                    // The null checks cover scrolls that run before onAttachedToWindow has fetched
                    // these params.
                    if (startParamsBottom != null) {
                        startParamsBottom.setMargins(0, marginBottom, 0, 0);
                    }
                    if (endParamsBottom != null) {
                        endParamsBottom.setMargins(0, marginBottom, 0, 0);
                    }
                    if (textParamsBottom != null) {
                        textParamsBottom.setMargins(0, marginBottom, 0, 0);
                    }

                    if (startParamsTop != null) {
                        startParamsTop.setMargins(0, marginTop, 0, 0);
                    }
                    if (endParamsTop != null) {
                        endParamsTop.setMargins(0, marginTop, 0, 0);
                    }
                    if (textParamsTop != null) {
                        textParamsTop.setMargins(0, marginTop, 0, 0);
                    }

                    // The gradient fades in step with the bottom overlay.
                    if (!isIdle && overlayGradient != null) {
                        overlayGradient.setAlpha(percentBottom);
                    }

                    // TOP OVERLAY delivery
                    Object tag = null;
                    int tagInt;
                    // If no child exists at that index, nowItem and the previous myListItem are
                    // kept and shown again.
                    if (overlayedView != null) {
                        tag = overlayedView.getTag();
                        nowItem = overlayedView;
                    }

                    if (tag != null) {
                        // The row's tag must be a decimal integer string; fromTop is added to turn
                        // it into an adapter position that counts the header spacers.
                        tagInt = Integer.valueOf(tag.toString());
                        tagInt = tagInt + fromTop;
                        myListItem = (MyListItem) getAdapter().getItem(tagInt);
                        // getItem at tagInt+next may land on a spacer or past the data, depending
                        // on what the adapter returns there.
                        myListItemNext = (MyListItem) getAdapter().getItem(tagInt + next);
                    }

                    if (myListItem != null) {
                        // TEXT VIEW !!
                        if (text != null) {
                            // INVISIBLE rather than GONE keeps the title's space, so the
                            // neighbouring text does not shift.
                            if(myListItem.hide) text.setVisibility(View.INVISIBLE);
                            else text.setVisibility(View.VISIBLE);

                            text.setText(myListItem.title);
                            // The shared params carry the margins set earlier in this call;
                            // reapplying them triggers the slide.
                            if (!isIdle) {
                                text.setLayoutParams(textParamsTop);
                            }
                        }

                        // IMAGE VIEW !!!!
                        if(image != null){
                            UrlImageViewHelper.setUrlDrawable(image,  myListItem.icon, null, 864000000L);
                        }

                        // START VIEW !!!!
                        if (start != null) {
                            start.setText(myListItem.start);
                            if (!isIdle) {
                                start.setLayoutParams(startParamsTop);
                            }
                        }

                        // END VIEW !!!!
                        if (end != null) {
                            end.setText(myListItem.end);
                            if (!isIdle) {
                                end.setLayoutParams(endParamsTop);
                            }
                        }

                        // PROGRESS INDICATOR VIEW !!!!
                        if (progress != null) {
                            // Animates only on a weight change while moving, then records the
                            // weight so repeated frames for the same item do nothing.
                            if(oldWeight != myListItem.weight && !isIdle) progress.animatePercent(myListItem.weight, 100);
                            oldWeight = myListItem.weight;
                        }

                        // TOP OVERLAY VIEW !!!!
                        if (!isIdle && topOverlay != null) {
                            // The top overlay fades from 1 toward 0 as the remainder moves past
                            // the midpoint, while the bottom overlay fades in.
                            topOverlay.setAlpha(percentTop);
                        }

                    }
                    // --- -- -----------------------------------------------------------------------------------

                    // BOTTOM OVERLAY delivery
                    if (myListItemNext != null) {
                        // Fills the bottom overlay from the neighbour item, in the same order as
                        // the top overlay but without a progress indicator, since that view was
                        // made invisible when attached.
                        if (textBottom != null) {

                            if(myListItemNext.hide) textBottom.setVisibility(View.INVISIBLE);
                            else textBottom.setVisibility(View.VISIBLE);

                            textBottom.setText(myListItemNext.title);
                            if (!isIdle) {
                                textBottom.setLayoutParams(textParamsBottom);
                            }
                        }

                        // IMAGE VIEW !!!!
                        if(imageBottom != null){
                            UrlImageViewHelper.setUrlDrawable(imageBottom,  myListItemNext.icon, null, 864000000L);
                        }

                        // START VIEW !!!!
                        if (startBottom != null) {
                            startBottom.setText(myListItemNext.start);
                            if (!isIdle) {
                                startBottom.setLayoutParams(startParamsBottom);
                            }
                        }

                        // END VIEW !!!!
                        if (endBottom != null) {
                            endBottom.setText(myListItemNext.end);
                            if (!isIdle) {
                                endBottom.setLayoutParams(endParamsBottom);
                            }
                        }

                        // BOTTOM OVERLAY VIEW !!!!
                        if (!isIdle && bottomOverlay != null) {
                            // percentBottom is 0 outside the window, matching the hidden state set
                            // earlier.
                            bottomOverlay.setAlpha(percentBottom);
                        }
                    }

                }
            }
        );

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Returning false and leaving onOverScrolled empty turns off the over-scroll offset at
        // both ends.
        return false;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {

    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Both fading edges are zero, so the overlay gradients are the only shading.
        return 0.0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports that it cannot scroll either way, whatever its position, to any caller that
        // asks.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // ListView
        listHolder = (RelativeLayout) this.getParent();
        // The parent read here must be a RelativeLayout, because the overlays and gradients are
        // added to it as siblings of the list.
        firstBuild = true;

        // PIXEL CONVERTER
        int convertedPixels = Utilities.getUnitConverter(mContext).dp2px(1);

        // Setting layout params
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        // The list is given the configured height and a 1dp top margin; that same 1dp offsets the
        // overlay and gradient margins below.
        listParams.setMargins(0,convertedPixels,0,0);
        this.setLayoutParams(listParams);

        // Building overlays
        gradientTop = new View(mContext);
        gradientBottom = new View(mContext);

        overlayTransparency = new View(mContext);
        overlayGradient = new View(mContext);

        // Both of these app types share the hrt_overlay layout without side padding, and they keep
        // the plain View as overlayGradient.
        if(App.getCurrentType() == App.Type.HRT || App.getCurrentType() == App.Type.KOPERNIKUS) {
            bottomOverlay = vi.inflate(R.layout.hrt_overlay, null);
            topOverlay = vi.inflate(R.layout.hrt_overlay, null);
        }else{
            bottomOverlay = vi.inflate(R.layout.overlay, null);
            topOverlay = vi.inflate(R.layout.overlay, null);
            overlayGradient = vi.inflate(R.layout.bottom_overlay, null);
            bottomOverlay.setPadding(leftPadding, 0, leftPadding, 0);
            topOverlay.setPadding(leftPadding, 0, leftPadding, 0);
            overlayGradient.setPadding(leftPadding, 0, leftPadding, 0);
        }

        // Setting Background To Overlays
        gradientTop.setBackgroundResource(R.drawable.gradient_top);
        gradientBottom.setBackgroundResource(R.drawable.gradient_bottom);

        // Generated ids let the gradients be positioned relative to topOverlay with ABOVE and
        // BELOW.
        topOverlay.setId(Utilities.generateViewId());
        bottomOverlay.setId(Utilities.generateViewId());

        // Setting Params to Overlays
        topOverlay.setOnTouchListener(overlayTouchHandler);

        // The touch handler is read when the view is attached, so setOverlayTouchHandler must be
        // called before then. The overlay is two rows tall and lifted above the footer rows; for
        // example, itemHeight 100px, fromBottom 2 and 1dp = 2px give a bottom margin of 198px.
        RelativeLayout.LayoutParams paramsOverlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, overlayHeight);
        paramsOverlay.setMargins(0, 0, 0, itemHeight*fromBottom-convertedPixels);
        paramsOverlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        overlayTransparency.setBackgroundColor(Color.parseColor("#000000"));

        // All three views share paramsOverlay and stack in the order added, so topOverlay, added
        // last, is drawn over the others.
        listHolder.addView(overlayTransparency, paramsOverlay);
        listHolder.addView(bottomOverlay, paramsOverlay);
        listHolder.addView(topOverlay, paramsOverlay);
        // --- --- ---

        image = (ImageView) topOverlay.findViewById(R.id.overlayed_image);
        // Only the HRT type skips the image padding; KOPERNIKUS, which uses the same layout, still
        // gets it.
        if(App.getCurrentType() != App.Type.HRT) image.setPadding(0, imagePadding, 0, imagePadding);

        text = (TextView) topOverlay.findViewById(R.id.title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        start = (TextView) topOverlay.findViewById(R.id.channel_current_programme_start);
        start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        end = (TextView) topOverlay.findViewById(R.id.channel_current_programme_end);
        end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        progress = (ProgressIndicator) topOverlay.findViewById(R.id.channel_current_programme_progress);

        progressBottom = (ProgressIndicator) bottomOverlay.findViewById(R.id.channel_current_programme_progress);
        // The bottom overlay never shows progress; only its title, times and image change.
        progressBottom.setVisibility(View.INVISIBLE);

        imageBottom = (ImageView) bottomOverlay.findViewById(R.id.overlayed_image);
        if(App.getCurrentType() != App.Type.HRT) imageBottom.setPadding(0, imagePadding, 0, imagePadding);

        textBottom = (TextView) bottomOverlay.findViewById(R.id.title);
        startBottom = (TextView) bottomOverlay.findViewById(R.id.channel_current_programme_start);
        endBottom = (TextView) bottomOverlay.findViewById(R.id.channel_current_programme_end);

        // These are the views' own params objects, so margins that onScroll sets on them apply
        // once each view gets them again through setLayoutParams. Their parents must be
        // LinearLayouts for the casts to hold.
        textParamsTop = (LinearLayout.LayoutParams) text.getLayoutParams();
        endParamsTop = (LinearLayout.LayoutParams) end.getLayoutParams();
        startParamsTop = (LinearLayout.LayoutParams) start.getLayoutParams();

        textParamsBottom = (LinearLayout.LayoutParams) textBottom.getLayoutParams();
        endParamsBottom = (LinearLayout.LayoutParams) endBottom.getLayoutParams();
        startParamsBottom = (LinearLayout.LayoutParams) startBottom.getLayoutParams();

        // GRADIENTS
        RelativeLayout.LayoutParams paramsGradTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gradientHeight);
        // The top gradient sits directly above the overlay, half a row tall.
        paramsGradTop.addRule(RelativeLayout.ABOVE, topOverlay.getId());
        listHolder.addView(gradientTop, paramsGradTop);

        RelativeLayout.LayoutParams paramsGradBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gradientHeight);
        // The negative top margin pulls the lower gradient up by itemHeight*fromBottom minus 1dp
        // from the overlay's bottom edge.
        paramsGradBottom.setMargins(0, -itemHeight*fromBottom+convertedPixels, 0, 0);
        paramsGradBottom.addRule(RelativeLayout.BELOW, topOverlay.getId());
        listHolder.addView(gradientBottom, paramsGradBottom);

        // Raised again after the gradients are added, so the top overlay stays above them.
        topOverlay.bringToFront();
    }

    public int getScrollOffset(){
        return computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Every offset query refreshes mScrollY as a side effect.
        mScrollY = super.computeVerticalScrollOffset();
        return mScrollY;
    }

    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public void setCurrentProgram(int currentProgram) {
        this.currentProgram = currentProgram;
    }

    public void scrollToProgram(int program) {
        // The index is adjusted by fromTop, then set with a 2px and a -2px offset. The short
        // smooth scroll that follows produces scroll callbacks, and when it ends the idle handler
        // snaps to a row and updates the overlays.
        this.setSelectionFromTop(program - fromTop, 2);
        this.setSelectionFromTop(program - fromTop, -2);
        this.smoothScrollBy(2, 10);
        requestLayout();
    }

    public void justScroll(int program) {
        // Unlike scrollToProgram, the position is used as given, without subtracting fromTop, and
        // no scroll callbacks follow, so the overlays keep their content.
        this.setSelectionFromTop(program, 0);
    }

    public int fromTop() {
        return fromTop;
    }

    public int getCurrentProgram() {
        // Returns the first visible adapter position recorded by onScroll, which counts header
        // spacers; it does not return the value stored by setCurrentProgram.
        return mFirstVisible;
    }

    public void setOverlayClickHandler(View.OnClickListener handler) {
        overlayClickHandler = handler;
    }

    public void setOverlayTouchHandler(OnTouchListener handler) {
        overlayTouchHandler = handler;
    }

    private View newSpacer() {
        // A fresh spacer on each call; it gets no layout params here, so the list applies its
        // defaults when adding it.
        View spacer = new View(mContext);
        spacer.setBackgroundResource(R.drawable.selected_60);
        return spacer;
    }

}
