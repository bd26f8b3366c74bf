/*
 * Phases of an expand or shrink animation, and the two actions that start one.
 */
package co.quarevio.hometv.widget.base;

public interface Expansion {

    public enum State {
        NORMAL(0),
        EXPANDED(1),
        EXPANDING(2),
        SHRINKING(3);

        private int value;

        State(int val) {
            value = val;
        }
    }

    public enum Action {
        EXPAND,
        SHRINK
    }
}
