package di;

import android.content.Context;

import androidx.room.Room;

import app.preferences.AppPreferences;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import ua.telratro.norrerix.MJobScheduler;
import ua.telratro.norrerix.database.AppDatabase;

/**
 * Holds one database and one preferences object for the whole process; each is built on its
 * first get().
 */
public final class AppComponent {
    public final Provider<AppDatabase> appDatabaseProvider;

    public final Provider<AppPreferences> appPreferencesProvider;

    public AppComponent(Context context) {
        Context application = context.getApplicationContext();
        // The widget and the history list read and write on the main thread.
        appDatabaseProvider = DoubleCheck.provider(() -> Room.databaseBuilder(application, AppDatabase.class, "norrerix.db")
                .allowMainThreadQueries()
                .build());
        appPreferencesProvider = DoubleCheck.provider(() -> new AppPreferences(application));
    }

    public void inject(MJobScheduler service) {
        service.config = appPreferencesProvider.get();
    }
}
