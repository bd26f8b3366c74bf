/*
 * Debug logging wrapper that forwards to Log.d only while the static development flag is true,
 * using DefaultTag when no tag is given.
 */
package co.quarevio.hometv.utilities;

import android.util.Log;

public class L
{
    public static boolean development = true;
    public static String DefaultTag = "DDDD";

    public static void d(String Text)
    {
        if(development)
        {
            Log.d(DefaultTag, Text);
        }
    }

    public static void d(String Tag, String Text)
    {
        if(development)
        {
            Log.d(Tag, Text);
        }
    }
}
