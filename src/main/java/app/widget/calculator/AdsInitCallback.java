package app.widget.calculator;

import android.util.Log;

/**
 * Told when the ads are ready on a screen: 0 widget configuration, 1 ad page, 2 history, 3
 * settings.
 */
public final class AdsInitCallback implements Runnable {
    public final int screen;

    public AdsInitCallback(int screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Log.i("NorreRixAds", "ads ready on screen " + screen);
    }
}
