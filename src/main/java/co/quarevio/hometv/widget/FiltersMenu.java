/*
 * Row of selectable filter buttons, each carrying a genre ID in its tags, plus a first button that
 * acts as a select-all toggle. Every constructor calls init, which adds that toggle, so it takes
 * one entry of mSelectors and the counts here subtract one to leave it out. After any other button
 * is selected through select, handleSelect turns the toggle on exactly when every other option is
 * selected. Clicking the toggle selects or deselects every option, and attaching to a window syncs
 * the toggle with the selection already present.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.IndicatorButton;
import co.quarevio.hometv.widget.base.MultipleSelectorMenu;

import java.util.List;
import java.util.Map;

public class FiltersMenu extends MultipleSelectorMenu {

    private static final String TAG = "FiltersMenu";
    protected Context mContext;
    /**
     * The select-all button added by init; its id is excluded when handleSelect and
     * onAttachedToWindow compare counts.
     */
    protected View mToggleSelector;

    public FiltersMenu(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FiltersMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FiltersMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    protected void init() {
        // Created unselected with genre ID -1; the returned view id is the key used to look the
        // button up in mSelectors.
        int toggleSelectorId = addFilterOption(new Option("Sve", null, false, -1));
        mToggleSelector = mSelectors.get(toggleSelectorId);
    }

    /**
     * Keeps the view's selected flag and mSelectedSelectors in step, so counts read from the
     * collection match what is drawn.
     */
    protected void setSelectionState(View selector, boolean selected) {
        selector.setSelected(selected);
        if (selected)
            mSelectedSelectors.add(selector);
        else mSelectedSelectors.remove(selector);
    }

    /**
     * Number of selected options not counting the toggle, e.g. the toggle plus two options
     * selected gives 3 - 1 = 2.
     */
    protected int getSelectedSelectorsCount() {
        int count = mSelectedSelectors.size();
        if (mSelectedSelectors.contains(mToggleSelector))
            count--;
        return count;
    }

    /**
     * Clicks on the toggle itself are skipped. With five entries in mSelectors there are four real
     * options; the toggle turns on only when all four are selected and turns off as soon as one is
     * not.
     */
    protected void handleSelect(int id) {
        if (id != mToggleSelector.getId()) {
            int availableSelectorsCount = mSelectors.size() - 1;
            int selectedSelectorsCount = getSelectedSelectorsCount();
            if (selectedSelectorsCount == availableSelectorsCount)
                setSelectionState(mToggleSelector, true);
            else setSelectionState(mToggleSelector, false);
        }
    }

    @Override
    protected boolean select(int id) {
        // The base selection runs first so the count in handleSelect sees the new state.
        boolean result = super.select(id);
        handleSelect(id);
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener reads the toggle's selected state at click time: unselected clears every
        // option, selected sets every option, the toggle included.
        addOnSelectorClickListener(mToggleSelector.getId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected())
                    deselectAllSelectors();
                else selectAllSelectors();
            }
        });


        // Brings the toggle in line with options that were already selected before attach, using
        // the same rule as handleSelect.
        int availableSelectorsCount = mSelectors.size() - 1;
        int selectedSelectorsCount = getSelectedSelectorsCount();
        if (selectedSelectorsCount == availableSelectorsCount)
            setSelectionState(mToggleSelector, true);
        else setSelectionState(mToggleSelector, false);
    }

    public void deselectAllSelectors() {
        selectAllSelectors(false);
    }

    public void selectAllSelectors() {
        selectAllSelectors(true);
    }

    /**
     * Applies to every entry of mSelectors, the toggle included, so the toggle ends with the same
     * state as the options.
     */
    protected void selectAllSelectors(boolean selected) {
        for (Map.Entry<Integer, View> selectorEntry : mSelectors.entrySet()) {
            View selector = selectorEntry.getValue();
            setSelectionState(selector, selected);
        }
    }

    public int addFilterOption(String name, String url, boolean selected, int genreID) {
        // Each option gets a freshly generated view id; the plain tag records the selected flag as
        // text and R.id.genre_id holds the genre ID.
        IndicatorButton option = new IndicatorButton(mContext, R.drawable.epg_indicator, R.drawable.selectable_text_filters, name, url);
        option.setId(Utilities.generateViewId());
        if(!selected){
        	option.setSelected(selected);
        }
        option.setTag("button" + (selected ? " selected" : ""));
        option.setTag(R.id.genre_id, genreID);
        addView(option);
        // The 12 dp right margin is converted to pixels and set after addView, once the view has
        // layout params; the cast needs them to be MarginLayoutParams.
        int margin = Utilities.getUnitConverter(mContext).dp2px(12.0f);
        ((MarginLayoutParams) option.getLayoutParams()).rightMargin = margin;
        option.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        option.requestLayout();
        return option.getId();
    }

    public int addFilterOption(FiltersMenu.Option option) {
        return addFilterOption(option.name, option.iconUrl, option.selected, option.genreID);
    }

    public void addFilterOptions(List<FiltersMenu.Option> options) {
        for (FiltersMenu.Option option : options) {
            addFilterOption(option);
        }
    }

    /**
     * Description of one filter button passed to addFilterOption; the three-argument constructor
     * leaves selected false.
     */
    public static class Option {
        public String name;
        public String iconUrl;
        public boolean selected = false;
        public int genreID;

        public Option(String name, String iconUrl, int genreID){
            this.name = name;
            this.iconUrl = iconUrl;
            this.genreID = genreID;
        }

        public Option(String name, String iconUrl, boolean selected, int genreID) {
            this.name = name;
            this.iconUrl = iconUrl;
            this.selected = selected;
            this.genreID = genreID;
        }
    }


}
