// Stand-in for the ads SDK's start-up call (ads are not rebuilt here): it only tells the listener
// that the ads are ready.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, Runnable listener) {
        listener.run();
    }
}
