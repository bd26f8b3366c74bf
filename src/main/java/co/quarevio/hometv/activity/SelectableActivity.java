package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.SelectorMenu;

/**
 * An activity that can mark itself in the activity selector menu.
 */
public interface SelectableActivity {
    void setupActivitySelector(SelectorMenu selectorMenu);
}
