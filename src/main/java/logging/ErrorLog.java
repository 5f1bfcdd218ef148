package logging;

import android.util.Log;

/**
 * Writes evaluation failures to the Android log.
 */
public final class ErrorLog {
    public static void log(String message) {
        Log.e("NorreRix", message);
    }
}
