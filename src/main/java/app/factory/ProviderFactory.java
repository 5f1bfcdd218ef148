/*
 * Builds one of two objects on each get call, choosing by a case index fixed at construction and
 * taking every dependency from four injected providers. Index 0 yields a WidgetUpdater from a
 * context, data store and widget config; any other index yields a BackgroundTask from an executor,
 * data store, callback and scheduler. The same four providers serve both cases, so what each must
 * supply depends on the index, and a provider returning the wrong type fails with
 * ClassCastException at the cast.
 */
package app.factory;

import analytics.Analytics;
import inject.ComponentProvider;
import scheduler.TaskScheduler;
import storage.DataStore;
import tasks.BackgroundTask;
import tasks.TaskCallback;
import tasks.WidgetConfig;
import tasks.WidgetUpdater;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Provider that builds one of two objects, chosen by caseIndex.
 */
public final class ProviderFactory implements ComponentProvider {
    public final int caseIndex;

    public final Provider firstProvider;

    public final Provider secondProvider;

    public final Provider thirdProvider;

    public final Provider fourthProvider;

    public ProviderFactory(Provider first, Provider second, ComponentProvider third, Provider fourth, int caseIndex) {
        this.caseIndex = caseIndex;
        this.firstProvider = first;
        this.secondProvider = second;
        this.thirdProvider = third;
        this.fourthProvider = fourth;
    }

    @Override
    public final Object get() {
        int i = this.caseIndex;
        Provider fourth = this.fourthProvider;
        Provider third = this.thirdProvider;
        Provider second = this.secondProvider;
        Provider first = this.firstProvider;
        // Every get asks the providers again, so whether callers share one instance or get fresh
        // ones depends on those providers, not on this class.
        switch (i) {
            case 0:
                {
                    Context context = (Context) first.get();
                    DataStore dataStore = (DataStore) second.get();
                    WidgetConfig widgetConfig = (WidgetConfig) third.get();
                    Analytics analytics = (Analytics) fourth.get();
                    return new WidgetUpdater(context, dataStore, widgetConfig);
                }
            default:
                {
                    Executor executor = (Executor) first.get();
                    DataStore dataStore = (DataStore) second.get();
                    TaskCallback taskCallback = (TaskCallback) third.get();
                    TaskScheduler taskScheduler = (TaskScheduler) fourth.get();
                    return new BackgroundTask(executor, dataStore, taskCallback, taskScheduler);
                }
        }
    }
}
