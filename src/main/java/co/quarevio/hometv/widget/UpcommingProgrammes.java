/*
 * Vertical LinearLayout; each of the three constructors sets vertical orientation and keeps the
 * context.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UpcommingProgrammes extends LinearLayout {

    private Context     mContext;

    public UpcommingProgrammes(Context context) {

        super(context);
        // Set after super, so it overrides any orientation given in XML attributes.
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
    }

    public UpcommingProgrammes(Context context, AttributeSet attrSet) {

        super(context, attrSet);
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
    }

    public UpcommingProgrammes(Context context, AttributeSet attr, int defStyle) {

        super(context, attr, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
    }

}
