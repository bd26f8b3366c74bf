/*
 * Builds a horizontal row of VODTextViews, one per metadata holder, and remembers them so colour
 * and text size can be restyled later. The row stays hidden until the first entry is added, and
 * clear hides it again. Tapping any entry asks the hosting VODActivity to open that entry's
 * holder.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.vod.iVODHolder;

import java.util.ArrayList;

public class VODTextViewsHolder extends LinearLayout {

    /**
     * Only the text views, without the dividers, so setColors and setTextSize leave the dividers
     * unchanged.
     */
    private ArrayList<VODTextView> textViews = new ArrayList<VODTextView>();

    public VODTextViewsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVisibility(View.GONE);
    }

    public VODTextViewsHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setVisibility(View.GONE);
    }

    public VODTextViewsHolder(Context context) {
        super(context);
        this.setVisibility(View.GONE);
    }

    public void addData(final iVODHolder holder, final VODTextView.Type type) {
        addData(holder, type, false);
    }

    /**
     * With weighted true, TAG entries share the row width equally, through a zero width and a
     * weight of 1, and are ellipsized at the end. Otherwise they take their natural width.
     */
    public void addData(final iVODHolder holder, final VODTextView.Type type, boolean weighted) {

        this.setVisibility(View.VISIBLE);
        final VODTextView tv = new VODTextView(getContext(), holder.getName(), type);

        if (type == VODTextView.Type.TAG) {
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);

            if (weighted)
                this.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            else
                this.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            // divider
            View tmv = new View(getContext());
            // A 1px white vertical divider follows each TAG entry, with a right margin of
            // tag_height/6. For example, a 48px tag_height gives an 8px margin.
            tmv.setBackgroundResource(R.color.white);
            LayoutParams params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
            params.rightMargin = (int) getResources().getDimension(R.dimen.tag_height) / 6;
            this.addView(tmv, params);
        } else {
            this.addView(tv);
        }

        this.textViews.add(tv);

        int m = (int) getResources().getDimension(R.dimen.tag_height) / 6;

        // The same tag_height/6 is used as right padding on every entry.
        tv.setPadding(0, 0, m, 0);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every type falls into the same branch. This needs the context to be a
                // VODActivity, or the cast fails.
                switch (tv.getType()) {
                    case CREDIT:
                    case ACTOR:
                    case WRITER:
                    case DIRECTOR:
                    case PRODUCER:
                    case RECORDING_ARTIST:
                    case STUDIO_DISPLAY:
                    case TAG:
                        ((VODActivity) getContext()).setVOD(holder);
                        break;
                }
            }
        });
    }

    public void clear() {
        this.removeAllViews();
        // A fresh list, so later restyling reaches only the entries added after this point.
        this.textViews = new ArrayList<VODTextView>();
        this.setVisibility(View.GONE);
    }

    public void setColors(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // an unknown colour before any view is changed.
        int colCode = Color.parseColor(color);
        for (VODTextView tv : this.textViews) {
            tv.setTextColor(colCode);
        }
    }

    /**
     * Applies in sp, and only to entries already added. Entries added later keep the 14 or 16 set
     * by VODTextView.
     */
    public void setTextSize(int size) {
        // -- set text size
        for (VODTextView tv : this.textViews)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

}
