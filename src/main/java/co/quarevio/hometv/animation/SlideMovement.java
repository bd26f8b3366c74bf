/*
 * Chooses a slide direction from the view's current visibility and from the edge the slide uses,
 * turns that into translation fractions through TranslationEndpoints, and builds the
 * SlideAnimation.
 */
package co.quarevio.hometv.animation;

import android.view.View;

public class SlideMovement {
    public enum Direction {
        IN,
        OUT
    }
    public enum Axis {
        X,
        Y
    }
    public enum Side {
        TOP(0),
        BOTTOM(1),
        RIGHT(2),
        LEFT(3);

        private int mValue = -1;

        private Side(int val) {
            mValue = val;
        }

        public static Side from(int val) {
            // Maps 0, 1 and 2 to TOP, BOTTOM and RIGHT; every other value, negatives included,
            // becomes LEFT.
            return (val == TOP.toInt()) ? TOP : (val == BOTTOM.toInt()) ? BOTTOM : (val == RIGHT.toInt()) ? RIGHT : LEFT;
        }

        public int toInt() {
            return mValue;
        }
    }

    /**
     * Each side gives the off-screen offset first and the resting place 0 second;
     * TranslationEndpoints swaps the two for OUT.
     */
    private static TranslationEndpoints getPoints(Side side, Direction dir) {
        TranslationEndpoints tPoints = new TranslationEndpoints(dir);
        switch (side) {
            case LEFT:
                tPoints.forX(-1f, 0f);
                tPoints.forY(0f, 0f);
                break;
            case RIGHT:
                tPoints.forX(1f, 0f);
                tPoints.forY(0f, 0f);
                break;
            case TOP:
                tPoints.forX(0f, 0f);
                tPoints.forY(-1f, 0f);
                break;
            case BOTTOM:
                tPoints.forX(0f, 0f);
                tPoints.forY(1f, 0f);
                break;
        }

        return tPoints;
    }

    public static SlideAnimation create(View layer, Side side, long duration) {
        // A visible view slides out and any other view slides in. Example: a visible view with
        // LEFT gets fromX 0 and toX -1, so it moves one of its own widths left and then becomes
        // GONE.
        Direction direction = (layer.getVisibility() == View.VISIBLE) ? Direction.OUT : Direction.IN;
        TranslationEndpoints tp = getPoints(side, direction);
        return new SlideAnimation(layer, direction, tp.fromX(), tp.fromY(), tp.toX(), tp.toY(), duration);
    }

}
