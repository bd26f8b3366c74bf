/*
 * Settings-screen IndicatorButton whose create step inflates indicator_button_settings and wires
 * the inherited indicator, icon and label fields from it. The views are taken by position from the
 * first child row. They are then filled from the Properties passed in, and the whole layout is
 * added to this button.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.widget.base.IndicatorButton;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class IndicatorButtonSettings extends IndicatorButton {

    public IndicatorButtonSettings(Context context, int image, int labelColorStates, String label, String url) {
        super(context, image, labelColorStates, label, url);
    }

    public IndicatorButtonSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorButtonSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void create(Context ctx, Properties prop){
        LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.indicator_button_settings, this, false);

        this.mLightIndicator = (ImageView) ((LinearLayout)mainLayout.getChildAt(0)).getChildAt(0);
        this.mIcon = (ImageView) ((LinearLayout)mainLayout.getChildAt(0)).getChildAt(1);
        this.mLabel = (TextField) ((LinearLayout)mainLayout.getChildAt(0)).getChildAt(2);

        // mIcon is not checked here; it is only used when prop.icon is non-empty.
        if (mLightIndicator == null || mLabel == null) throw new RuntimeException("Widget layout is invalid!");

        mLightIndicator.setImageDrawable(prop.indicatorImage);
        // The image is fetched from the URL in prop.icon; a null or empty value leaves the
        // ImageView as inflated.
        if (!TextUtils.isEmpty(prop.icon)) UrlImageViewHelper.setUrlDrawable(mIcon, prop.icon);
        mLabel.setText(prop.labelText);
        mLabel.setTextColor(prop.labelColors);

        this.addView(mainLayout);
    }
}
