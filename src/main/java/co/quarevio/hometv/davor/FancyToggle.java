/*
 * Compound toggle view that inflates the fancy_toggle layout into itself and flips its selected
 * state on each click. Every constructor runs init, which takes the background, off and on images
 * from fixed child positions.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;

public class FancyToggle extends RelativeLayout{

    private ImageView mBg;
    private ImageView mOff;
    private ImageView mOn;

    public FancyToggle(Context context) {
        super(context);
        init(context);
    }

    public FancyToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FancyToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx){
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.fancy_toggle, this, false);

        mBg = (ImageView) mainLayout.getChildAt(0);
        mOff = (ImageView) mainLayout.getChildAt(1);
        mOn = (ImageView) mainLayout.getChildAt(2);

        // getChildAt returns null past the last child, so a layout with fewer than three children
        // fails here, at construction.
        if(mBg == null || mOff == null || mOn == null) throw new RuntimeException("Widget layout is invalid!");

        super.addView(mainLayout);
    }

    private void toogleState(){
        this.setSelected(!this.isSelected());
    }

    @Override
    public boolean performClick(){
        // The state flips before super.performClick, so click listeners already see the new
        // selected state.
        toogleState();
        return super.performClick();
    }
}
