package ua.telratro.norrerix.dugger;

import android.app.Application;

import di.AppComponent;

/**
 * The application: it builds the component that hands out the database and the preferences.
 */
public class TestApplication extends Application
{
    public static AppComponent appComponent;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appComponent = new AppComponent(this);
    }
}
