// Stand-in for ExoPlayer 1.x's audio.AudioCapabilities (not served): the encodings and channel count the output supports.
package com.google.android.exoplayer.audio;

import java.util.Arrays;

/**
 * Unlike the library class, this stub has no supportsEncoding or getMaxChannelCount, so only
 * equals and hashCode read its fields.
 */
public final class AudioCapabilities {

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AudioCapabilities)) {
            return false;
        }
        AudioCapabilities o = (AudioCapabilities) other;
        return maxChannelCount == o.maxChannelCount && Arrays.equals(supportedEncodings, o.supportedEncodings);
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * Arrays.hashCode(supportedEncodings);
    }
}
