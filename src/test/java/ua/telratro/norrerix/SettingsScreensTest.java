/*
 * Drives the widget's configuration activity and the AllSettings activity through their views. It
 * checks that stored preferences load into the controls, that colour picks and other edits are
 * saved, and that the placed widget then shows them. Each test places its own widget through a
 * WidgetHost and shares the app's AppPreferences. The pick helper runs the whole picker dialog and
 * returns the swatch's background, so the hue given decides the expected pure colour: 0 red, 60
 * yellow, 120 green, 240 blue.
 */
package ua.telratro.norrerix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.preferences.AppPreferences;
import app.ui.AdFragment;
import app.ui.ListFragment;
import app.ui.SettingsFragment;
import colorpicker.ColorPickerDialog;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * The settings screens (jobs 9, 10, 11, 15, 16): the widget's configuration screen, AllSettings
 * with its pages, and the colour picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final WidgetHost home = new WidgetHost();

    private final AppPreferences preferences = TestApplication.appComponent.appPreferencesProvider.get();

    @Test
    public void theConfigurationScreenLoadsPicksAndPlacesTheWidget() {
        // commit writes synchronously, so the activity built next already sees these values;
        // opacity 2 is expected to read as 50% and the space separator to check the space radio
        // button.
        preferences.editor.putInt("Calc_color", 0xFF112233).putInt("Opacity", 2).putBoolean("Vibration", true)
                .putString("ThousandsSeparator", " ").commit();
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, home.widgetId);
        // setup runs the activity through create, start and resume, so its views are filled from
        // the preferences before the checks below.
        WidgetPreferenceActivity screen = Robolectric.buildActivity(WidgetPreferenceActivity.class, configure).setup().get();
        assertEquals(0xFF112233, color(screen.findViewById(R.id.calcColorImageButton)));
        assertEquals(2, ((SeekBar) screen.findViewById(R.id.seekBarOpacity)).getProgress());
        assertEquals("50%", text(screen, R.id.opacityTextView));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxVibration)).isChecked());
        assertEquals(R.id.radioButtonSpace, ((RadioGroup) screen.findViewById(R.id.separatorRadioGroup)).getCheckedRadioButtonId());

        // Hue 120 gives pure green; the first pick on this screen is followed by the interstitial,
        // which is then the latest dialog.
        assertEquals("the picked colour shows", 0xFF00FF00, pick(screen.findViewById(R.id.calcColorImageButton), 120));
        assertEquals("the interstitial follows the pick", "Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // A frame pick shows on the frameBottom preview as well as on its own swatch.
        assertEquals(0xFFFF0000, pick(screen.findViewById(R.id.frameColorImageButton), 0));
        assertEquals(0xFFFF0000, color(screen.findViewById(R.id.frameBottom)));
        // The negative button is the listener the builder was handed by the screen, so cancelling
        // never runs the picker's positive callback.
        screen.findViewById(R.id.textColorImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("leaving the picker changes nothing", preferences.defaultTextColor, screen.textColor);

        ((SeekBar) screen.findViewById(R.id.seekBarOpacity)).setProgress(3);
        // The label follows the seek bar at once, before OK: 3 reads as 75% just as 2 read as 50%.
        assertEquals("75%", text(screen, R.id.opacityTextView));
        screen.findViewById(R.id.radioButtonApostrophe).performClick();
        // OK saves the edits and returns RESULT_OK with the widget id, which the widget framework
        // needs before it keeps a configured widget.
        screen.findViewById(R.id.buttonOK).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(home.widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
        assertEquals(0xFF00FF00, preferences.preferences.getInt("Calc_color", 0));
        assertEquals(3, preferences.preferences.getInt("Opacity", 0));
        // The placed widget now follows the saved settings: the apostrophe separator groups 1234
        // as 1'234.
        home.tap("CC 1 2 3 4");
        assertEquals("1'234", home.bottom());
        // Opacity 3 becomes alpha 0xBF, which is 191, three quarters of 255 rounded down, over the
        // picked green; the frame keeps the red picked earlier.
        assertEquals(0xBF00FF00, color(home.view().findViewById(R.id.calc_background)));
        assertEquals(0xFFFF0000, color(home.view().findViewById(R.id.top_0)));
    }

    @Test
    public void allSettingsHasATabForEachPage() {
        AllSettings settings = openSettings();
        assertEquals(3, settings.tabLayout.getTabCount());
        assertEquals("History", settings.tabLayout.getTabAt(1).getText());
        Class<?>[] pages = {SettingsFragment.class, ListFragment.class, AdFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // Each page is looked up only after its tab is selected and the main looper idled, so
            // the pager has attached it by then.
            settings.tabLayout.getTabAt(i).select();
            shadowOf(getMainLooper()).idle();
            assertSame(pages[i], page(settings, i).getClass());
        }
        // The third page's adView is expected to have loaded its banner already, leaving a text
        // view as its first child.
        AdFragment ads = (AdFragment) page(settings, 2);
        assertEquals("the ad page shows its banner", "Ad", ((TextView) ads.adView.getChildAt(0)).getText());
    }

    @Test
    public void theSettingsPagePicksColoursCountsDownAndSaves() {
        AllSettings settings = openSettings();
        SettingsFragment page = (SettingsFragment) page(settings, 0);
        View calcSwatch = page.getView().findViewById(R.id.layoutCalcColor);

        // The page counts picks down between interstitials: the first pick shows one, the second
        // only counts, the third shows one again.
        assertEquals(0xFF0000FF, pick(calcSwatch, 240));
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("count-down at 0: the interstitial shows", "Ad", shadowOf(ad).getTitle());
        pick(page.getView().findViewById(R.id.layoutTextColor), 60);
        assertTrue("at 1 it only counts down", ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        assertEquals(0xFFFFFF00, page.textPreview.getCurrentTextColor());
        pick(page.getView().findViewById(R.id.layoutFrameColor), 0);
        // assertNotSame proves a new ad dialog opened rather than the first one still being the
        // latest.
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertEquals("Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // These edits are only saved by the button below, which also finishes AllSettings and
        // redraws the placed widget.
        page.getView().findViewById(R.id.radiobutton_apostrophe).performClick();
        ((CheckBox) page.getView().findViewById(R.id.checkboxParentheses)).setChecked(false);
        page.getView().findViewById(R.id.button_layout).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(0xFF0000FF, preferences.preferences.getInt("Calc_color", 0));
        assertEquals(0xFFFFFF00, preferences.preferences.getInt("Text_color", 0));
        assertEquals("'", preferences.preferences.getString("ThousandsSeparator", ""));
        assertFalse(preferences.preferences.getBoolean("Parentheses", true));
        assertEquals("the widget is redrawn", View.GONE, home.view().findViewById(R.id.cell_open).getVisibility());
    }

    private AllSettings openSettings() {
        // An update broadcast draws the widget with its click intents before its settings button
        // is clicked.
        home.send("update_all_widgets");
        home.view().findViewById(R.id.button_settings).performClick();
        // Under Robolectric the click only records the started intent, so the activity is built
        // from that intent by hand.
        Intent opened = shadowOf(home.app).getNextStartedActivity();
        assertEquals("StartActivity", opened.getAction());
        AllSettings settings = Robolectric.buildActivity(AllSettings.class, opened).setup().get();
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    /**
     * Pages are found by the tag "f" followed by the position; a page not yet created gives null,
     * and the caller's cast or getClass then fails.
     */
    private static Fragment page(AllSettings settings, int position) {
        return settings.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** Opens the swatch's picker, sets the hue, touches the box's top right corner and presses OK. */
    private static int pick(View swatch, int hue) {
        swatch.performClick();
        shadowOf(getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.hueBar.setProgress(hue);
        // The box takes its hue from the bar, so the first of its colour components must equal the
        // hue just set.
        assertEquals(hue, picker.box.getColor()[0], 0f);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x equal to the width and y = 0 is the top right corner; the expected
        // pure colours assume that corner means full saturation and full value.
        picker.box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.box.getWidth(), 0, 0));
        // OK runs the builder's positive listener with the picked colour; idling lets the app's
        // handling, including any interstitial, finish before the swatch is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return color(swatch);
    }

    /**
     * Swatches and widget cells must carry a plain colour background; any other drawable fails
     * here with a ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
