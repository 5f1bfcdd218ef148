package app.callback;

import java.util.function.Consumer;

import app.dialog.DialogHelper;
import app.logs.LogsAdapter;
import app.ui.SettingsFragment;
import ua.telratro.norrerix.core.WidgetPreferencesCore;

/**
 * Receives a loaded interstitial and keeps it in its owner until the count-down shows it. kind 1
 * is WidgetPreferencesCore, 2 SettingsFragment and any other value LogsAdapter.
 */
public final class ActionCallback implements Consumer<DialogHelper> {
    public final int kind;

    public final Object owner;

    public ActionCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(DialogHelper interstitial) {
        switch (kind) {
            case 1:
                ((WidgetPreferencesCore) owner).dialogHelper = interstitial;
                return;
            case 2:
                ((SettingsFragment) owner).dialogHelper = interstitial;
                return;
            default:
                ((LogsAdapter) owner).setDeleteCallback(interstitial);
        }
    }
}
