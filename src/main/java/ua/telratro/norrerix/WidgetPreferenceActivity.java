package ua.telratro.norrerix;

import ua.telratro.norrerix.core.WidgetPreferencesCore;

/**
 * WidgetPreferenceActivity.java
 * The widget's configuration screen, opened when a calculator is placed.
 */
public final class WidgetPreferenceActivity extends WidgetPreferencesCore
{
    @Override
    public void initSettings()
    {
        //the widget is redrawn through this context when OK is pressed
        context = getApplicationContext();
    }
}
