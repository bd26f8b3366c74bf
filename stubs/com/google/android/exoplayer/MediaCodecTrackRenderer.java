// Stand-in for ExoPlayer 1.x's MediaCodecTrackRenderer (not served): only its decoder exception type.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
