package app.ui;

import adrequest.AdRequestConfig;
import ads.AdViewHelper;
import ads.AdViewLoader;
import b2.GestureDetectorWrapper;
import b2.d_2;
import app.widget.calculator.AdsInitCallback;
import di.AppComponent;
import gesture.TouchGestureDetector;
import app.logs.LogsAdapter;
import preferences.AppPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.u_2;
import androidx.recyclerview.widget.v_2;
import androidx.recyclerview.widget.w_2;
import androidx.recyclerview.widget.x_2;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dagger.internal.Provider;

import ua.telratro.norrerix.R;
import ua.telratro.norrerix.database.AppDatabase;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * Shows the log list under a banner ad. Items can be swiped through an ItemTouchHelper driven by
 * SwipeBackgroundDecoration.
 */
public final class ListFragment extends Fragment {

    public static final int ZERO_INDEX = 0;

    public AdView adView;

    public LogsAdapter adapter;

    public RecyclerView recyclerView;

    public Context context;

    public AppDatabase appDatabase;

    public AppPreferences appPreferences;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        d_2.q(inflater, "inflater");
        View fragmentView = inflater.inflate(R.layout.frag_list, container, false);

        // Dependencies come from the static TestApplication.appComponent. It must be set before
        // this view is created, or the field reads throw NullPointerException.
        AppComponent appComponent = TestApplication.appComponent;
        appDatabase = (AppDatabase) ((Provider) appComponent.appDatabaseProvider).get();
        appPreferences = (AppPreferences) ((Provider) appComponent.appPreferencesProvider).get();

        Context fragmentContext = requireContext();
        d_2.p(fragmentContext, "requireContext(...)");
        this.context = fragmentContext;

        View recyclerViewObject = fragmentView.findViewById(R.id.recyclerview);
        d_2.p(recyclerViewObject, "findViewById(...)");
        RecyclerView temporaryRecyclerView = (RecyclerView) recyclerViewObject;
        recyclerView = temporaryRecyclerView;
        // Tells RecyclerView that adapter changes do not change its own size.
        temporaryRecyclerView.setHasFixedSize(true);

        Context currentContext = this.context;
        // A null field ends in d_2.V followed by throw null, so this path always ends in an
        // exception. The same pattern repeats below.
        if (currentContext == null) {
            d_2.V("mContext");
            throw null;
        }
        MobileAds.a(currentContext, new AdsInitCallback(2));

        View adViewObject = fragmentView.findViewById(R.id.adView);
        d_2.p(adViewObject, "findViewById(...)");
        this.adView = (AdView) adViewObject;

        AdRequestConfig adRequestConfig = new AdRequestConfig(0);
        AdViewLoader adViewLoader = new AdViewLoader(adRequestConfig);

        AdViewHelper ads_logs = this.adView;
        if (ads_logs == null) {
            d_2.V("mAdViewLogs");
            throw null;
        }
        ads_logs.loadAd(adViewLoader);

        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager();

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            d_2.V("mRecyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            d_2.V("mRecyclerView");
            throw null;
        }
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        Context context2 = this.context;
        if (context2 == null) {
            d_2.V("mContext");
            throw null;
        }
        // The fragment is passed as owner so the swipe callback can refer back to this list's
        // fragment.
        SwipeBackgroundDecoration deleteDecorator = new SwipeBackgroundDecoration(this, context2);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(deleteDecorator);

        RecyclerView currentRecyclerView = this.recyclerView;
        if (currentRecyclerView == null) {
            d_2.V("mRecyclerView");
            throw null;
        }

        // Attach the swipe helper to the list, first detaching it from any previous one
        RecyclerView recyclerViewAttached = itemTouchHelper.r;
        // If the helper is already attached to this list, nothing is done.
        if (recyclerViewAttached != currentRecyclerView) {
            u_2 listener = itemTouchHelper.A;
            if (recyclerViewAttached != null) {
                recyclerViewAttached.removeItemDecoration(itemTouchHelper);
                itemTouchHelper.r.removeOnItemTouchListener(listener);
                itemTouchHelper.r.removeOnChildAttachStateChangeListener(itemTouchHelper);

                int i = itemTouchHelper.p.size() - 1;
                while (i >= 0) {
                    v_2 recoverAnimation = (v_2) itemTouchHelper.p.get(0);
                    w_2 touchCallback = itemTouchHelper.m;
                    RecyclerView.ViewHolder viewHolder = recoverAnimation.e;
                    touchCallback.getClass();
                    w_2.a(viewHolder);
                    i--;
                }

                // State tied to the previous list is cleared before the new list is attached.
                itemTouchHelper.p.clear();
                itemTouchHelper.w = null;
                itemTouchHelper.x = -1;

                // A recycled VelocityTracker must not be used again, so the reference is dropped
                // right after recycle.
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    itemTouchHelper.t = null;
                }

                x_2 callback = itemTouchHelper.z;
                if (callback != null) {
                    callback.a = false;
                    itemTouchHelper.z = null;
                }

                if (itemTouchHelper.y != null) {
                    itemTouchHelper.y = null;
                }
            }
            // The new list is stored first, because every registration below goes through this
            // field.
            itemTouchHelper.r = currentRecyclerView;

            Resources resources = currentRecyclerView.getResources();
            // Both velocities are read from the list's own Resources, so they are in pixels for
            // its density.
            itemTouchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
            itemTouchHelper.g = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
            // Touch slop is the distance in pixels a pointer must move before the movement counts
            // as a drag.
            itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r.getContext()).getScaledTouchSlop();
            itemTouchHelper.r.addItemDecoration(itemTouchHelper);
            itemTouchHelper.r.addOnItemTouchListener(listener);
            itemTouchHelper.r.addOnChildAttachStateChangeListener(itemTouchHelper);

            // z is assigned before the gesture detector because the detector is built around it.
            itemTouchHelper.z = new x_2(itemTouchHelper);

            Context contextRecycler = itemTouchHelper.r.getContext();
            x_2 callback = itemTouchHelper.z;

            GestureDetectorWrapper gestureDetector = new GestureDetectorWrapper();
            gestureDetector.impl = new TouchGestureDetector(contextRecycler, callback);
            itemTouchHelper.y = gestureDetector;
        }

        return fragmentView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        FragmentActivity currentActivity = getActivity();

        if (currentActivity != null) {
            FragmentManager supportFragmentManager = currentActivity.x.a();
            d_2.p(supportFragmentManager, "getSupportFragmentManager(...)");

            // Both fields are set in onCreateView, which runs before onStart. These checks fail
            // only if that setup did not finish.
            AppDatabase appDatabase = this.appDatabase;
            if (appDatabase == null) {
                d_2.V("mAppDatabase");
                throw null;
            }

            AppPreferences appPreferences = this.appPreferences;
            if (appPreferences == null) {
                d_2.V("mAppPreferences");
                throw null;
            }

            LogsAdapter newAdapter = new LogsAdapter(currentActivity, supportFragmentManager, appDatabase, appPreferences);
            adapter = newAdapter;

            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(newAdapter);
            } else {
                d_2.V("mRecyclerView");
                throw null;
            }
        }
    }
}
