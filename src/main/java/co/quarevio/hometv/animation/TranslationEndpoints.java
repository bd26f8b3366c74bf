/*
 * Holds the four translation values under the keys fromX, toX, fromY and toY, ordered by the slide
 * direction given at construction.
 */
package co.quarevio.hometv.animation;

import java.util.HashMap;

class TranslationEndpoints extends HashMap<String, Float> {
    private SlideMovement.Direction mDirection;

    private void init(SlideMovement.Axis axis, SlideMovement.Direction dir, Float from, Float to) {
        String fromKey = "from" + axis.name();
        String toKey = "to" + axis.name();
        // IN keeps the order from then to, and OUT swaps it, so forX(-1, 0) stores fromX 0 and toX
        // -1.
        Float fromVal = (dir == SlideMovement.Direction.IN) ? from : to;
        Float toVal = (dir == SlideMovement.Direction.IN) ? to : from;
        super.put(fromKey, fromVal);
        super.put(toKey, toVal);
    }

    public void forY(Float from, Float to) {
        init(SlideMovement.Axis.Y, mDirection, from, to);
    }

    public void forX(Float from, Float to) {
        init(SlideMovement.Axis.X, mDirection, from, to);
    }

    public TranslationEndpoints(SlideMovement.Direction dir) {
        super(4);
        mDirection = dir;
    }

    /**
     * Each getter returns null until forX or forY has stored that axis.
     */
    public Float fromX() { return get("fromX"); }
    public Float fromY() { return get("fromY"); }
    public Float toX() { return get("toX"); }
    public Float toY() { return get("toY"); }
}
