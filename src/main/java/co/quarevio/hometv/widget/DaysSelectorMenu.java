package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;

public class DaysSelectorMenu extends SelectorMenu {
    
    private Context mContext;
    
    private int mCount = 0;
    private int mLabelLength = 3;
    private Style mLabelStyle = Style.ALL_CAPS;
    
    public DaysSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        collectLabelProperties(context, attrs);
    }
    
    public DaysSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        collectLabelProperties(context, attrs);
    }
    
    public DaysSelectorMenu(Context context, Style labelStyle, int labelLength) {
        super(context);
        mContext = context;
        mLabelLength = labelLength;
        mLabelStyle = labelStyle;
    }
    
    private void collectLabelProperties(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.DaysSelectorMenu);
        // Indices 0 and 1 follow the attribute order of R.styleable.DaysSelectorMenu; the current
        // fields (3, ALL_CAPS) act as defaults.
        mLabelLength = ta.getInteger(R.styleable.DaysSelectorMenu_label_length, mLabelLength);
        mLabelStyle = Style.fromValue(ta.getInteger(R.styleable.DaysSelectorMenu_label_format, mLabelStyle.value()));
        ta.recycle();
    }
    
    /**
     * Fills container with selectors of days.
     * 
     * @param day instance of enum
     * @param name represents text to appear for day in menu. Can be null.
     * @param selected flag used to determine if selector is active or not.
     * @return if addition of selector to layout is successful.
     */
    private boolean addDaySelector(Day day, String name, boolean selected) {

        LinearLayout daySelector = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.day_selector,
                this, false);
        TextField selectorLabel = (TextField) daySelector.getChildAt(0);
        ImageView divider = (ImageView) daySelector.getChildAt(1);
        // If either of the first two children is missing, nothing is added and mCount stays
        // unchanged.
        if (selectorLabel == null || divider == null) {
            return false;
        }
        selectorLabel.setText(name);
        // The generated id is what select() uses to mark this entry.
        daySelector.setId(Utilities.generateViewId());
        daySelector.setTag("button");
        // Stored under the R.id.day key, so the plain "button" tag stays in place.
        daySelector.setTag(R.id.day, day);
        mCount++;
        addView(daySelector);
        if (selected) {
            select(daySelector.getId());
        }
        return true;
    }

    /**
     * Get enum value from position.
     * 
     * @param position ordinal of the day.
     * @return day at the given position.
     */
    private Day dayAt(int position) {
        // position must lie within 0 to Day.values().length - 1, or the array access throws.
        Day entry = Day.values()[position];
        return entry;
    }
    
    /**
     * Process label to truncate label or uppercase label.
     * 
     * @param label text to be change.
     * @return modified text.
     */
    private String processLabel(String label, boolean trim) {
        if (trim) {
            // substring throws if the label is shorter than mLabelLength; with 3, "Monday" becomes
            // "Mon", then "MON" under ALL_CAPS.
            label = label.substring(0, mLabelLength);
        }
        // toUpperCase uses the default locale.
        return mLabelStyle.equals(Style.ALL_CAPS) ? label.toUpperCase() : label;
    }
    
    /**
     * Fills menu with days: Today, Tomorrow and others...
     * 
     * @param today day to be shown as today and selected.
     */
    public void setCurrent(Day today) {
        // Appends past catch-up days, then today as the selected entry, then the following days.
        // It only adds views, so clean() must run before calling it again.
        int len = Day.values().length;
        int j = today.ordinal();

        Day day;
        String label;

        if (App.isCatchupActive()) {
            int catchup_daa = EPGData.getCatchupDuration();
            // Past days are the last ordinals below 7, e.g. a catch-up duration of 3 gives
            // ordinals 4, 5 and 6 whatever today is; their labels are not truncated.
            for (int i = 7 - catchup_daa; i < 7; i++) {
                day = dayAt(i);
                label = processLabel(day.label(), false);
                addDaySelector(day, label, false);
            }
        }
        j = (j + 1) % len;
        
        label = processLabel(Day.today(), false);
        // Today's label comes from Day.today() and is never truncated.
        addDaySelector(today, label, true);
        for (int i = 1; i < 7; i++) {
            if (j <= 0) {
                j += 7;
            }
            day = dayAt(j);
            label = processLabel(day.label(), true); 
            
            addDaySelector(day, label, false);
            
            j = (j + 1) % len;
        }
    }
    
    public void clean() {
        removeAllViews();
    }
    
    /**
     * Helper to distinguish between styles of labels.
     */
    public static enum Style {
        CAPITILIZED_FIRST, ALL_CAPS;
        
        public int value() {
            return ordinal();
        }
        
        public static Style fromValue(int val) {
            // Any value other than ALL_CAPS's ordinal gives CAPITILIZED_FIRST, so unknown
            // attribute values fall back and do not throw.
            return val == ALL_CAPS.value() ? ALL_CAPS : CAPITILIZED_FIRST;
        }
    }
}
