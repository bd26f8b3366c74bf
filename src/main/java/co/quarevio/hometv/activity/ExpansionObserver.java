/*
 * Wraps an expansion listener so a Toggler's selected state follows an ExpandableFrame. Expanding
 * selects it and shrinking deselects it, each before the wrapped listener is told.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.Toggler;

class ExpansionObserver implements ExpandableFrame.ExpansionListener {
    /**
     * Neither argument is checked, and both are used on every event.
     */
    public static ExpansionObserver wrap(Toggler t, ExpandableFrame.ExpansionListener listener) {
        return new ExpansionObserver(t, listener);
    }

    private Toggler mToggler;
    private ExpandableFrame.ExpansionListener mListener;

    ExpansionObserver(Toggler t, ExpandableFrame.ExpansionListener listener) {
        mListener = listener;
        mToggler = t;
    }

    @Override
    public void onShrinked(ExpandableFrame frame) {
        mToggler.setSelected(false);
        mListener.onShrinked(frame);
    }

    @Override
    public void onExpand(ExpandableFrame frame) {
        mToggler.setSelected(true);
        mListener.onExpand(frame);
    }
}
