/*
 * Simulates a home screen holding one placed calculator widget, so tests can press its keys and
 * read its two display lines. Keys are clicked on the widget view Robolectric inflated, and those
 * clicks send the broadcasts the widget bound. Each step idles the main looper, so the widget's
 * handling has finished before the next key or read.
 */
package ua.telratro.norrerix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A home screen with one calculator widget on it. Keys are tapped by the first word of their
 * label ("7", "+", "Fn", "CC", "BACK" ...), through the click intents the widget itself binds.
 */
public final class WidgetHost {
    public final Application app = RuntimeEnvironment.getApplication();

    public final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * createWidget inflates the layout under a new widget id for the WidgetCalculator provider, so
     * each WidgetHost places a widget of its own.
     */
    public final int widgetId = manager.createWidget(WidgetCalculator.class, R.layout.widget_layout);

    /** Sends a broadcast to the widget, as the system does, and lets it run. */
    public WidgetHost send(String action) {
        // The intent is explicit and carries the widget id, as the system's widget broadcasts do.
        app.sendBroadcast(new Intent(action).setClass(app, WidgetCalculator.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(getMainLooper()).idle();
        return this;
    }

    public WidgetHost tap(String keys) {
        // A label with no matching key throws, but only after the keys before it have already
        // taken effect.
        for (String label : keys.trim().split("\\s+")) {
            View key = find(view(), label);
            if (key == null) {
                throw new IllegalArgumentException("no key " + label);
            }
            key.performClick();
            shadowOf(getMainLooper()).idle();
        }
        return this;
    }

    public View view() {
        return manager.getViewFor(widgetId);
    }

    public String top() {
        return ((TextView) view().findViewById(R.id.word_top)).getText().toString();
    }

    public String bottom() {
        return ((TextView) view().findViewById(R.id.word)).getText().toString();
    }

    /**
     * A key is the clickable parent of a text view whose first word equals the label; the search
     * is depth first, so of two keys sharing a first word the earlier child wins.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && view.getParent() instanceof View && ((View) view.getParent()).hasOnClickListeners()
                && ((TextView) view).getText().toString().split("\\s+")[0].equals(label)) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View key = find(((ViewGroup) view).getChildAt(i), label);
                if (key != null) {
                    return key;
                }
            }
        }
        return null;
    }
}
