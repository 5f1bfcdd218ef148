// Stand-in for the ads SDK's interstitial (ads are not rebuilt here): loading succeeds at once,
// and showing it opens a plain dialog reading "Ad".
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.function.Consumer;

import ads.AdViewLoader;

public final class DialogHelper {
    public final String adUnit;

    public DialogHelper(String adUnit) {
        this.adUnit = adUnit;
    }

    public static void show(Context context, String adUnit, AdViewLoader request, Consumer<DialogHelper> callback) {
        callback.accept(new DialogHelper(adUnit));
    }

    public void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(adUnit)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
