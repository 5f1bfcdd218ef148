package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import ua.telratro.norrerix.R;

/**
 * The stored settings of the calculator widget and the defaults used while a key is absent.
 */
public final class AppPreferences {
    public final SharedPreferences preferences;

    public final SharedPreferences.Editor editor;

    public final int defaultCalcColor;

    public final int defaultTextColor;

    public final int defaultFrameColor;

    public final String defaultThousandsSeparator = "";

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("norrerix_settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
        defaultCalcColor = ContextCompat.getColor(context, R.color.defaultCalcColor);
        defaultTextColor = ContextCompat.getColor(context, R.color.defaultTextColor);
        defaultFrameColor = ContextCompat.getColor(context, R.color.defaultFrameColor);
    }

    // Interstitial count-down shared by the settings screens and the history list.
    public int getAdCounter() {
        return preferences.getInt("AdCounter", 0);
    }

    public void setAdCounter(int counter) {
        editor.putInt("AdCounter", counter).commit();
    }
}
