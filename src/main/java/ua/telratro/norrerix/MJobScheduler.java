/*
 * Redraws the app's widgets through WidgetCalculatorEngine when JobScheduler starts this job and
 * when the device configuration changes. Each redraw first injects preferences from the
 * application component, then passes them with the application context to the engine.
 */
package ua.telratro.norrerix;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.res.Configuration;

import norrerix.engine.WidgetCalculatorEngine;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import ua.telratro.norrerix.dugger.TestApplication;

public final class MJobScheduler extends JobService {
    /**
     * Filled by the inject call in updateWidgets, and null before the first redraw.
     */
    public AppPreferences config;

    public MJobScheduler() {
        new androidx.work.Configuration.Builder().setJobSchedulerJobIdRange(0, 1000).build();
    }

    private final void updateWidgets() {
        // Injection must run before config is read, or the null check below throws.
        TestApplication.appComponent.inject(this);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        AppPreferences widgetConfig = this.config;
        Intrinsics.checkNotNull(widgetConfig);
        WidgetCalculatorEngine.updateWidget(applicationContext, widgetConfig);
    }

    @Override // android.app.Service, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        updateWidgets();
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "params");
        updateWidgets();
        // The redraw is done by now, so returning false tells JobScheduler the job has finished.
        return false;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "params");
        return false;
    }
}
