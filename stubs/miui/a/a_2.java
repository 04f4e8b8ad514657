/*
 * d copies the muted ringer mode into vibrate_when_ringing before unmuting and reads it back when
 * muting, so muting and then unmuting leaves c unchanged. An unset setting reads as 0, which means
 * off.
 */
package miui.a;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Stand-in for the framework's ringer helper (outside code): mute and vibrate state and toggles,
 * done through AudioManager's ringer mode. Muted means silent or vibrate mode; the vibrate choice
 * is the vibrate ringer mode while muted, and Settings.System vibrate_when_ringing otherwise.
 */
public class a_2 {
    private static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static boolean vibrateWhenRinging(Context context) {
        return Settings.System.getInt(context.getContentResolver(), VIBRATE_WHEN_RINGING, 0) != 0;
    }

    /** Toggles vibrate. */
    public static void b(Context context) {
        AudioManager am = audio(context);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            default:
                Settings.System.putInt(context.getContentResolver(), VIBRATE_WHEN_RINGING,
                        vibrateWhenRinging(context) ? 0 : 1);
                break;
        }
    }

    /** Whether vibrate is on. */
    public static boolean c(Context context) {
        int mode = audio(context).getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            return vibrateWhenRinging(context);
        }
        return mode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /** Toggles mute, keeping the vibrate choice. */
    public static void d(Context context) {
        AudioManager am = audio(context);
        int mode = am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            am.setRingerMode(vibrateWhenRinging(context)
                    ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        } else {
            Settings.System.putInt(context.getContentResolver(), VIBRATE_WHEN_RINGING,
                    mode == AudioManager.RINGER_MODE_VIBRATE ? 1 : 0);
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /** Whether the ringer is muted. */
    public static boolean e(Context context) {
        return audio(context).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
