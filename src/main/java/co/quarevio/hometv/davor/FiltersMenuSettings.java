/*
 * Variant of FiltersMenu for the settings screen, whose filter options are IndicatorButtonSettings
 * buttons. It overrides init and onAttachedToWindow with empty bodies. It adds a toggle selector:
 * a view whose click marks it selected and then calls selectAllSelectors(true) through the base
 * class's listener lists.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;

import java.util.ArrayList;

public class FiltersMenuSettings extends FiltersMenu {

    public FiltersMenuSettings(Context context) {
        super(context);
    }

    public FiltersMenuSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiltersMenuSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        return;
    }

    @Override
    protected void onAttachedToWindow() {
        return;
    }

    /**
     * The toggle selector is registered in mSelectors under its view id and tagged with genre id
     * -1, while filter options carry real genre ids.
     */
    public void setToggleSelector(View v){
        mSelectors.put(v.getId(), v);
        mToggleSelector = v;
        mToggleSelector.setTag(R.id.genre_id, -1);
        mToggleSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(v, v.getId());
            }
        });

        // A fresh list replaces any earlier one for this id, so the select-all listener added next
        // is the only one registered for it.
        mOnClickListeners.put(v.getId(), new ArrayList<View.OnClickListener>());
        addOnSelectorClickListener(mToggleSelector.getId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionState(v, true);
                selectAllSelectors(true);
            }
        });
    }

    public void removeToggleSelector(View v){
        v.setOnClickListener(null);
    }

    @Override
    public int addFilterOption(String name, String url, boolean selected, int genreID) {
        IndicatorButtonSettings option = new IndicatorButtonSettings(mContext, R.drawable.epg_indicator_settings, R.drawable.selectable_text_filters, name, url);

        option.setId(Utilities.generateViewId());
        // The plain tag and the tag keyed by R.id.genre_id are separate slots, so both values are
        // kept.
        option.setTag("button" + (selected ? " selected" : ""));
        option.setTag(R.id.genre_id, genreID);
        addView(option);

        // The cast relies on addView having given the option margin-capable layout params; the 12
        // dp becomes the gap before the next option.
        int margin = Utilities.getUnitConverter(mContext).dp2px(12);
        ((ViewGroup.MarginLayoutParams)option.getLayoutParams()).rightMargin = margin;
        option.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        option.requestLayout();

        return option.getId();
    }
}
