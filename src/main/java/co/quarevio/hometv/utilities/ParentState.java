package co.quarevio.hometv.utilities;

/**
 * Parental-control state of an item: shown, behind a PIN, hidden, or not known.
 */
public enum ParentState {
    VISIBLE, LOCKED, HIDDEN, UNKOWN
}
