// Stand-in for ExoPlayer 1.x's audio.AudioCapabilitiesReceiver (not served): reports HDMI audio plug changes.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private static final AudioCapabilities DEFAULT = new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver;
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isInitialStickyBroadcast()) {
                    return;
                }
                AudioCapabilities newCapabilities = fromIntent(intent);
                if (!newCapabilities.equals(audioCapabilities)) {
                    audioCapabilities = newCapabilities;
                    AudioCapabilitiesReceiver.this.listener.onAudioCapabilitiesChanged(newCapabilities);
                }
            }
        };
    }

    /** Starts listening; returns the current capabilities. */
    public AudioCapabilities register() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = fromIntent(sticky);
        return audioCapabilities;
    }

    public void unregister() {
        // The library's unregister passes Context's IllegalArgumentException on; this stub
        // swallows it.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // register() was never called.
        }
    }

    private static AudioCapabilities fromIntent(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT;
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }
}
