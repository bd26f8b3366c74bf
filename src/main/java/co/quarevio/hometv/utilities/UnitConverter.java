package co.quarevio.hometv.utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitConverter
    {
    private DisplayMetrics mDisplayMetrics;
    private static UnitConverter sInstance;

    /**
     * Metrics are read once here; later display changes are not seen by the shared instance.
     */
    UnitConverter(Context ctx)
        {
        mDisplayMetrics = ctx.getResources().getDisplayMetrics();
        }

    /**
     * Returns the shared UnitConverter, creating it from the given Context on first use.
     * Later calls return the existing instance regardless of the Context passed.
     *
     * @param ctx
     * @return UnitConverter - The shared instance.
     */
    public static UnitConverter withContext(Context ctx)
        {
        if (sInstance == null)
            sInstance = new UnitConverter(ctx);
        return sInstance;
        }

    public Integer dp2px(float dpValue)
        {
        // Rounds to the nearest pixel; at density 1.5, 10dp gives 15px. Missing metrics give null.
        return mDisplayMetrics == null ? null : Math.round(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mDisplayMetrics));
        }

    public Integer sp2px(float spValue)
        {
        // Like dp2px, but the user's font scale is also applied.
        return mDisplayMetrics == null ? null : Math.round(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, mDisplayMetrics));
        }
    }
