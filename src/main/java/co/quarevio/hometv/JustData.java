/*
 * Keeps user viewing preferences in App storage, with the static fields as in-memory copies and as
 * fallbacks when storage has no entry. Setters write both storage and the field, and getters read
 * storage on each call.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.application.App;

public class JustData {

    public static boolean hidePrograms = false;

    public static String adultEnable;
    private static String rating;
    private static int ratingInt;
    public static int homeImgWidth;
    public static int homeImgHeight;
    public static String pin;
    public static String purchasePin;
    public static boolean pinEntered = false;
    public static String subscriberID = null;
    public static boolean rating18 = false;
    
    public static boolean networkListenerInactive = true;
    
    public static void setAdultEnable(String value) {
        App.getStorage().storeString("adultEnable", value);
        adultEnable = value;
    }

    public static boolean isAdultEnable() {
        // Only the exact string "1" counts as enabled; with nothing stored, the field's value is
        // tested instead.
        return "1".equals(App.getStorage().readString("adultEnable", adultEnable));
    }

    public static boolean isPinEntered() {
        return App.getStorage().readBoolean("pinEntered", pinEntered);
    }

    public static void setRating(String value) {
        App.getStorage().storeString("userRating", value);
        rating = value;
    }

    public static void setRatingInt(String value) {
        // Drops the last character and parses the rest, so "16+" stores 16. Null, empty or
        // non-numeric input stores 99.
        int result = 99;
        try {
            result = Integer.parseInt(value.substring(0,value.length()-1));
        } catch (Exception e) {
        }
        App.getStorage().storeInteger("userRatingInt", result);
        ratingInt = result;
    }

    public static String getRating() {
        // Falls back to "" rather than to the rating field when nothing is stored.
        return App.getStorage().readString("userRating", "");
    }

    public static int getRatingInt() {
        return App.getStorage().readInteger("userRatingInt", 99);
    }

    public static boolean hidePrograms() {
        return App.getStorage().readBoolean("hidePrograms", hidePrograms);
    }

    public static void setHidePrograms(boolean shouldHide) {
        hidePrograms = shouldHide;
        App.getStorage().storeBoolean("hidePrograms", shouldHide);
    }
}
