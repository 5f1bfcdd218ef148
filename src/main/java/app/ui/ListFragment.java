/*
 * Shows a swipeable list of logs with a banner ad. onCreateView takes the database and preferences
 * from the application's component and sets up the RecyclerView with a linear layout, the default
 * animator and a left-swipe callback, then starts the ad. onStart then builds a new LogsAdapter
 * and attaches it. Fields set in onCreateView are read in onStart, and adapter is read by
 * SwipeBackgroundDecoration. So onCreateView must run first, and the adapter exists only once
 * onStart has run with an activity.
 */
package app.ui;

import adrequest.AdRequestConfig;
import ads.AdViewHelper;
import ads.AdViewLoader;
import kotlin.jvm.internal.Intrinsics;
import app.widget.calculator.AdsInitCallback;
import di.AppComponent;
import app.logs.LogsAdapter;
import app.preferences.AppPreferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ua.telratro.norrerix.R;
import ua.telratro.norrerix.database.AppDatabase;
import ua.telratro.norrerix.dugger.TestApplication;

public final class ListFragment extends Fragment {

    public static final int ZERO_INDEX = 0;

    public AdView adView;

    /**
     * Set in onStart and read by SwipeBackgroundDecoration.onSwiped to delete a swiped row. It
     * stays null until onStart runs with an activity.
     */
    public LogsAdapter adapter;

    public RecyclerView recyclerView;

    public Context context;

    public AppDatabase appDatabase;

    public AppPreferences appPreferences;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View fragmentView = inflater.inflate(R.layout.frag_list, container, false);

        // Dependencies come from the static component on TestApplication, so the application must
        // have created it before any view of this fragment is built.
        AppComponent appComponent = TestApplication.appComponent;
        appDatabase = appComponent.appDatabaseProvider.get();
        appPreferences = appComponent.appPreferencesProvider.get();

        Context fragmentContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(fragmentContext, "requireContext(...)");
        this.context = fragmentContext;

        View recyclerViewObject = fragmentView.findViewById(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue(recyclerViewObject, "findViewById(...)");
        RecyclerView temporaryRecyclerView = (RecyclerView) recyclerViewObject;
        recyclerView = temporaryRecyclerView;
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of itself when items change.
        temporaryRecyclerView.setHasFixedSize(true);

        Context currentContext = this.context;
        // A null field ends in Intrinsics.throwUninitializedPropertyAccessException followed by
        // throw null, so this path always ends in an exception. The same pattern repeats below.
        if (currentContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            throw null;
        }
        // The SDK is started before the ad view is looked up and loaded, as in AdFragment. This
        // fragment passes 2 to the callback where AdFragment passes 1.
        MobileAds.initialize(currentContext, new AdsInitCallback(2));

        View adViewObject = fragmentView.findViewById(R.id.adView);
        Intrinsics.checkNotNullExpressionValue(adViewObject, "findViewById(...)");
        this.adView = (AdView) adViewObject;

        AdRequestConfig adRequestConfig = new AdRequestConfig(0);
        AdViewLoader adViewLoader = new AdViewLoader(adRequestConfig);

        AdViewHelper adViewHelper = this.adView;
        if (adViewHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdViewLogs");
            throw null;
        }
        adViewHelper.loadAd(adViewLoader);

        // LinearLayoutManager built from just a context lays rows out vertically, top to bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            throw null;
        }
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        Context context2 = this.context;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            throw null;
        }
        // The swipe callback keeps this fragment so it can reach adapter when a swipe ends. That
        // works only after onStart has set the adapter.
        SwipeBackgroundDecoration deleteDecorator = new SwipeBackgroundDecoration(this, context2);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(deleteDecorator);

        RecyclerView currentRecyclerView = this.recyclerView;
        if (currentRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            throw null;
        }

        // Attach the swipe helper to the list, first detaching it from any previous one
        itemTouchHelper.attachToRecyclerView(currentRecyclerView);

        return fragmentView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // getActivity is null when the fragment is not attached. In that case no adapter is built
        // and the list keeps whatever adapter it already had.
        FragmentActivity currentActivity = getActivity();

        if (currentActivity != null) {
            FragmentManager supportFragmentManager = currentActivity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");

            // Both fields are set in onCreateView. If onStart ran before it, these checks throw.
            AppDatabase appDatabase = this.appDatabase;
            if (appDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAppDatabase");
                throw null;
            }

            AppPreferences appPreferences = this.appPreferences;
            if (appPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAppPreferences");
                throw null;
            }

            // Each onStart replaces the list's adapter with a new instance, so a fragment that
            // becomes visible again gets a fresh LogsAdapter rather than the earlier one.
            LogsAdapter newAdapter = new LogsAdapter(currentActivity, supportFragmentManager, appDatabase, appPreferences);
            adapter = newAdapter;

            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(newAdapter);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            }
        }
    }
}
