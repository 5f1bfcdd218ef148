package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import norrerix.engine.WidgetCalculatorEngine;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * Redraws the widget from the stored settings when a network comes up.
 */
public final class NetworkCallbackHandler extends ConnectivityManager.NetworkCallback {
    //who registered it; 3 is the widget provider
    public final int source;

    public final Context context;

    public NetworkCallbackHandler(int source, Context context) {
        this.source = source;
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        WidgetCalculatorEngine.updateWidget(context, TestApplication.appComponent.appPreferencesProvider.get());
    }
}
