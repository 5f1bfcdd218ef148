/*
 * Runs the app by hand from a test: it places a widget, types keys and prints both display lines,
 * with system properties choosing the path. With configure set, the configuration activity is
 * built for the host's widget id and its OK button is pressed. Otherwise an update-options
 * broadcast draws the widget. The keys then come from the keys property, or a default expression
 * when it is absent.
 */
package ua.telratro.norrerix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): places a calculator widget, taps the keys given in -Dkeys and prints the
 * widget's two display lines. -Dconfigure=true places it through the configuration screen's OK,
 * -Dsettings=true then opens AllSettings through the widget's settings key.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        WidgetHost home = new WidgetHost();
        if (Boolean.getBoolean("configure")) {
            // The widget id extra tells the configuration screen which placed widget it is setting
            // up.
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setClass(home.app, WidgetPreferenceActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, home.widgetId);
            WidgetPreferenceActivity screen = Robolectric.buildActivity(WidgetPreferenceActivity.class, configure).setup().get();
            screen.findViewById(R.id.buttonOK).performClick();
            // Printing the result code lets the output show whether OK accepted the configuration.
            System.out.println("configuration screen: result " + shadowOf(screen).getResultCode());
        } else {
            home.send("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS");
        }
        home.tap(System.getProperty("keys", "1 2 + 3 × 4 ="));
        System.out.println("top:    " + home.top());
        System.out.println("bottom: " + home.bottom());
        if (Boolean.getBoolean("settings")) {
            home.view().findViewById(R.id.button_settings).performClick();
            // The intent the settings key started is taken from the shadow application and used to
            // build AllSettings, so the screen opens exactly as the widget asked.
            Intent opened = shadowOf(home.app).getNextStartedActivity();
            AllSettings settings = Robolectric.buildActivity(AllSettings.class, opened).setup().get();
            shadowOf(getMainLooper()).idle();
            // The looper was idled first so that the mediator has set the tab titles; one line is
            // printed for each tab.
            for (int i = 0; i < settings.tabLayout.getTabCount(); i++) {
                System.out.println("AllSettings tab: " + settings.tabLayout.getTabAt(i).getText());
            }
        }
    }
}
