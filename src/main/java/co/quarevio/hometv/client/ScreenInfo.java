/*
 * Reads the default display's metrics once and derives pixel and dp sizes, a density bucket and a
 * diagonal rounded to one decimal, all kept as fixed values read through getters.
 */
package co.quarevio.hometv.client;

import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;

public class ScreenInfo {

    public enum Density {
        DENSITY_LOW(120),
        DENSITY_MEDIUM(160),
        DENSITY_TV(213),
        DENSITY_HIGH(240),
        DENSITY_XHIGH(320),
        DENSITY_XXHIGH(480);

        private final int val;
        public int toInt() { return val; }
        /**
         * Takes the part after the underscore, e.g. DENSITY_XHIGH gives xhigh.
         */
        public String asString() { return this.name().split("_")[1].toLowerCase(); }

        /**
         * Only exact bucket values match; any other dpi, e.g. 400, falls back to DENSITY_MEDIUM.
         */
        public static Density fromInt(int d) {
            return (
                d == DENSITY_LOW.toInt()    ? DENSITY_LOW    :
                d == DENSITY_MEDIUM.toInt() ? DENSITY_MEDIUM :
                d == DENSITY_TV.toInt()     ? DENSITY_TV     :
                d == DENSITY_HIGH.toInt()   ? DENSITY_HIGH   :
                d == DENSITY_XHIGH.toInt()  ? DENSITY_XHIGH  :
                d == DENSITY_XXHIGH.toInt() ? DENSITY_XXHIGH : DENSITY_MEDIUM
                   );
        }

        Density(int value) {
            val = value;
        }
    }

    private int width;
    private int height;

    private int widthDP;
    private int heightDP;

    private int dpi;
    private float densityFactor;
    private Density density;

    private double diag;

    private DisplayMetrics dm = new DisplayMetrics();

    public ScreenInfo(Display defaultDisplay) {
        Display d = defaultDisplay;
        d.getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;
        dpi = dm.densityDpi;
        densityFactor = dm.density;

        // dpi must be set before this call because the diagonal divides by it.
        diag = calculateDiagonal();

        density = Density.fromInt(dpi);

        // Dividing pixels by the scale factor gives dp, e.g. 1920 px at density 2.0 is 960 dp.
        widthDP = Math.round(width / densityFactor);
        heightDP = Math.round(height / densityFactor);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthDP() {
        return widthDP;
    }

    public int getHeightDP() {
        return heightDP;
    }

    public int getDPI() {
        return dpi;
    }

    public float getDensityFactor() {
        return densityFactor;
    }

    public Density getDensity() {
        return density;
    }

    public double getDiagonalLength() {
        return diag;
    }

    public String getResolution() {
        return (width + "x" + height);
    }

    public String getSize() {
        // Appends two apostrophes as an inch mark, e.g. 6.9''.
        return (diag + "''");
    }

    @Override
    public String toString() {
        return (getResolution() + ", " + getSize() + " [" + getDensity().asString() + "]");
    }

    private double calculateDiagonal() {
        // The pixel diagonal over dpi gives inches, e.g. 1920x1080 at 320 dpi: sqrt(4852800) is
        // about 2202.9, and that over 320 is about 6.88, which rounds to 6.9.
        double diag = FloatMath.sqrt(height * height + width * width) / dpi;
        return (double) Math.round(diag * 10) / 10; /* rounded to one decimal, e.g. 2.94432 -> 2.9 */
    }

}
