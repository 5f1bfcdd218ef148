/*
 * Checks what the widget keeps and redraws: results written to the history database, redraws from
 * stored preferences on update and package-replaced broadcasts, vibration on key presses, and the
 * refresh job and network callback set up when the widget is placed. Each test places its own
 * widget through a WidgetHost and writes preferences directly before triggering the redraw it
 * checks.
 */
package ua.telratro.norrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.preferences.AppPreferences;
import app.widget.calculator.NorreRixProvider;
import sun.misc.Unsafe;
import ua.telratro.norrerix.dugger.TestApplication;
import ua.telratro.norrerix.tables.Logs;

/**
 * History, redraws and refreshes of the widget (jobs 5 to 8).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRedrawTest {
    private final WidgetHost home = new WidgetHost();

    private final AppPreferences preferences = TestApplication.appComponent.appPreferencesProvider.get();

    @Test
    public void everyResultIsStoredInTheHistory() {
        // One session types a valid sum and then a malformed one; the history is read straight
        // from the app's database.
        home.send("update_all_widgets").tap("CC 1 2 + 3 × 4 = 5 + =");
        List<Logs> logs = TestApplication.appComponent.appDatabaseProvider.get().logsDao().getListAll();
        assertEquals("the malformed one is not stored", 1, logs.size());
        assertEquals("12+3×4 = 24", logs.get(0).description);
        assertEquals("", logs.get(0).entry);
        // date is in milliseconds since the epoch and must fall within the last minute.
        assertTrue(System.currentTimeMillis() - logs.get(0).date < 60_000);
    }

    @Test
    public void aRedrawShowsTheStoredSettings() {
        // Opacity 3 draws the background with alpha 0xBF over the stored colour, Parentheses false
        // swaps the open and close cells for cell_no_parentheses, and Top_screen and Bottom_screen
        // come back as the display lines.
        preferences.editor.putInt("Calc_color", 0xFF112233).putInt("Opacity", 3).putInt("Text_color", 0xFFFFEE00)
                .putInt("Frame_color", 0xFF00FF00).putBoolean("Parentheses", false).putString("Fn", "green")
                .putString("Top_screen", "12+3=").putString("Bottom_screen", "15")
                .commit();
        home.send("update_all_widgets");
        View widget = home.view();
        assertEquals(0xBF112233, background(widget, R.id.calc_background));
        assertEquals(0xFF00FF00, background(widget, R.id.left_0));
        assertEquals(0xFFFFEE00, ((TextView) widget.findViewById(R.id.label_0)).getCurrentTextColor());
        assertEquals(home.app.getColor(R.color.colorKeyFnGreen), background(widget, R.id.previous_Math_Action));
        assertEquals("12+3=", home.top());
        assertEquals("15", home.bottom());
        assertEquals(View.GONE, widget.findViewById(R.id.cell_open).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.cell_close).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.cell_no_parentheses).getVisibility());

        preferences.editor.putBoolean("Parentheses", true).putString("Bottom_screen", "7").commit();
        // A package-replaced broadcast redraws too, picking up both changed values.
        home.send("android.intent.action.MY_PACKAGE_REPLACED");
        assertEquals(View.VISIBLE, home.view().findViewById(R.id.cell_open).getVisibility());
        assertEquals("7", home.bottom());
    }

    @Test
    public void aKeyVibratesOnlyWhenVibrationIsOn() {
        // The vibrator is Robolectric's shadow, so isVibrating reports whether a key press asked
        // it to vibrate.
        Vibrator vibrator = (Vibrator) home.app.getSystemService(Context.VIBRATOR_SERVICE);
        home.send("update_all_widgets").tap("1");
        assertFalse(shadowOf(vibrator).isVibrating());
        preferences.editor.putBoolean("Vibration", true).commit();
        home.tap("2");
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void placingSchedulesTheRefreshAndWatchesTheNetwork() {
        JobScheduler jobs = (JobScheduler) home.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // No broadcast is sent here: placing the widget alone must have scheduled the persisted
        // job with id 1001 for MJobScheduler.
        JobInfo job = jobs.getPendingJob(1001);
        assertEquals(MJobScheduler.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());

        ConnectivityManager connectivity = (ConnectivityManager) home.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(NorreRixProvider.Companion.getNetworkCallback()));
        preferences.editor.putString("Bottom_screen", "42").commit();
        // The callback is the provider's shared one; calling it with a null network is enough to
        // redraw from the stored Bottom_screen.
        NorreRixProvider.Companion.getNetworkCallback().onAvailable(null);
        assertEquals("a network coming up redraws", "42", home.bottom());

        // APPWIDGET_DISABLED is the broadcast for the provider's last widget going away, and it
        // must unregister that callback.
        home.send("android.appwidget.action.APPWIDGET_DISABLED");
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void theRefreshJobRedrawsTheWidget() throws Exception {
        // The service is created but the job is started by hand, with parameters the job does not
        // read.
        MJobScheduler service = Robolectric.buildService(MJobScheduler.class).create().get();
        preferences.editor.putString("Bottom_screen", "42").commit();
        assertFalse("the job is done when it returns", service.onStartJob(jobParameters()));
        assertEquals("42", home.bottom());

        preferences.editor.putString("Bottom_screen", "43").commit();
        // A configuration change on the service redraws the widget as well.
        service.onConfigurationChanged(new Configuration());
        assertEquals("43", home.bottom());
    }

    private static int background(View widget, int id) {
        return ((ColorDrawable) widget.findViewById(id).getBackground()).getColor();
    }

    // JobParameters has no public constructor; the job reads nothing from it.
    private static JobParameters jobParameters() throws Exception {
        // Unsafe.allocateInstance makes the object without running any constructor, so every field
        // of these parameters stays null or zero.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (JobParameters) ((Unsafe) field.get(null)).allocateInstance(JobParameters.class);
    }
}
