/*
 * Builds a labelled button from an inflated layout that holds an indicator image, an optional icon
 * loaded from a URL and a text label with state colours. Settings come either from constructor
 * arguments or from XML attributes and are gathered in Properties, which create then applies.
 * Label colour lists are parsed from XML resources and kept in a small cache, keyed by resource id
 * and shared by all instances. The icon is dimmed while the button is not selected.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class IndicatorButton extends FrameLayout {
    public static final String TAG = "IndicatorButton";

    /**
     * Holds up to six parsed colour lists across all buttons, so a repeated id skips XML parsing.
     */
    private static LruCache<Integer, Object> sResourceCache = new LruCache<Integer, Object>(6);

    protected TextField mLabel;
    protected ImageView mIcon;
    protected ImageView mLightIndicator;

    /**
     * A failed parse, such as for resource id 0 when the label_color attribute is missing, returns
     * null and caches nothing, so the next call tries again.
     */
    private ColorStateList getColorStateList(int resId) {
        ColorStateList colors = (ColorStateList)sResourceCache.get(resId);
        if (colors == null) {
            try {
                XmlResourceParser parser = getResources().getXml(resId);
                colors = ColorStateList.createFromXml(getResources(), parser);
                sResourceCache.put(resId, colors);
            } catch (Exception e) {
                colors = null;
            }
        }
        return colors;
    }

    private Drawable getImage(int resId) {
        return getResources().getDrawable(resId);
    }

    public IndicatorButton(Context context, int image, int labelColorStates, String label, String url) {
        super(context);

        Properties prop = new Properties();

        prop.indicatorImage = getImage(image);
        prop.icon = url;
        prop.labelColors = getColorStateList(labelColorStates);
        prop.labelText = label;

        create(context, prop);
    }

    public IndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context, collectAttrs(context, attrs));
    }

    public IndicatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context, collectAttrs(context, attrs));
    }

    /**
     * XML-built buttons set no icon URL, so create hides their icon.
     */
    private Properties collectAttrs(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.IndicatorButton);
        Properties prop = new Properties();

        prop.indicatorImage = ta.getDrawable(R.styleable.IndicatorButton_indicator_image);
        prop.labelText = ta.getString(R.styleable.IndicatorButton_label);
        prop.labelColors = getColorStateList(ta.getResourceId(R.styleable.IndicatorButton_label_color, 0));

        ta.recycle();

        return prop;
    }

    @Override
    public void setSelected(boolean selected) {
        // An unselected icon is drawn at 35% opacity and a selected one fully opaque.
        mIcon.setAlpha(selected ? 1.0f : 0.35f);
        super.setSelected(selected);
    }

    protected void create(Context ctx, Properties prop) {
        // The layout must be a LinearLayout whose first three children are the indicator, the icon
        // and the label, in that order; a missing child throws. It is inflated unattached and is
        // added only after its views are filled in.
        LinearLayout mainLayout = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.indicator_button, this, false);
        mLightIndicator = (ImageView)mainLayout.getChildAt(0);
        mIcon = (ImageView)mainLayout.getChildAt(1);
        mLabel = (TextField)mainLayout.getChildAt(2);
        if (mLightIndicator == null || mLabel == null || mIcon == null) {
            throw new RuntimeException("Widget layout is invalid!");
        }

        mLightIndicator.setImageDrawable(prop.indicatorImage);
        // An empty or null URL hides the icon entirely rather than leaving an empty image in the
        // row.
        if (!TextUtils.isEmpty(prop.icon)) {
            mIcon.setVisibility(VISIBLE);
            UrlImageViewHelper.setUrlDrawable(mIcon, prop.icon);
        } else {
            mIcon.setVisibility(GONE);
        }

        mLabel.setText(prop.labelText);
        mLabel.setTextColor(prop.labelColors);

        addView(mainLayout);
    }

    public void setTextSize(float val) {
        // The size is given in scaled pixels.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, val);
    }

    protected class Properties {
        public Drawable indicatorImage;
        public ColorStateList labelColors;
        public String labelText;
        public String icon;
    }


}
