package it.htg.htghub.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import it.htg.htghub.Config;

/**
 * Short acknowledgement beep for an accepted scan, played on the notification stream. One
 * ToneGenerator is shared by the whole app.
 */
public class BeepUtil {
    private static final String TAG = BeepUtil.class.getSimpleName();
    private static BeepUtil instance;

    private ToneGenerator toneGenerator;

    private BeepUtil() {
    }

    public static synchronized BeepUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BeepUtil();
        }
        return instance;
    }

    /**
     * Plays TONE_PROP_BEEP for Config.DEFAULT_TIMEOUT_ALARM ms. When the audio system cannot give
     * a generator the failure is only logged, and the next call tries again.
     */
    public synchronized void beep() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, Config.DEFAULT_TIMEOUT_ALARM);
        } catch (RuntimeException e) {
            DLog.e(TAG, "beep " + e.getMessage());
            toneGenerator = null;
        }
    }
}
