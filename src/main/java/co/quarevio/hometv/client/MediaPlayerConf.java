/*
 * Maps a media player's Java class name to the signature reported for it.
 */
package co.quarevio.hometv.client;

import android.media.MediaPlayer;

public enum MediaPlayerConf {

    /**
     * Format:
     *  - Java class for reflection (java type)
     *  - Media player signature
     */

    NATIVE_ANDROID(MediaPlayer.class, "native_android")
    ;

    public final Class<?> proto;

    public final String className;

    public final String signature;

    /**
     * Matches on the full class name, e.g. android.media.MediaPlayer for NATIVE_ANDROID; null or
     * unmatched input returns the first constant, so constant order decides the default.
     */
    public static MediaPlayerConf forType(String type) {
        MediaPlayerConf[] all = values();
        for (MediaPlayerConf conf : all) {
            if (conf.className.equals(type)) {
                return conf;
            }
        }
        return all[0]; /* return first in array */
    }

    MediaPlayerConf(Class<?> protoClass, String signature) {
        this.proto = protoClass;
        this.className = protoClass.getName();
        this.signature = signature;
    }
}
