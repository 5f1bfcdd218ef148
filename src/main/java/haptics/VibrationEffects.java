package haptics;

import android.os.VibrationEffect;

/**
 * Haptic feedback of a key press.
 */
public final class VibrationEffects {
    public static VibrationEffect tapEffect() {
        return VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
