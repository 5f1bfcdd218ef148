/*
 * Inflates a fragment that holds a banner ad, starts the Mobile Ads SDK with the fragment's
 * context, then loads an ad into the view found in the layout. Every onCreateView call requests
 * initialisation before the load and keeps the view in adView.
 */
package app.ui;

import adrequest.AdRequestConfig;
import ads.AdViewHelper;
import ads.AdViewLoader;
import kotlin.jvm.internal.Intrinsics;
import app.widget.calculator.AdsInitCallback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ua.telratro.norrerix.R;

public final class AdFragment extends Fragment {

    public static final int AD_KEY = 0;

    public AdView adView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View fragmentView = inflater.inflate(R.layout.fragment_ads, container, false);

        Context fragmentContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(fragmentContext, "requireContext(...)");
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // initialisation only runs with a live context.
        MobileAds.initialize(fragmentContext, new AdsInitCallback(1));

        View adViewObject = fragmentView.findViewById(R.id.ll_adView);
        Intrinsics.checkNotNullExpressionValue(adViewObject, "findViewById(...)");
        this.adView = (AdView) adViewObject;

        AdRequestConfig adRequestConfig = new AdRequestConfig(0);
        AdViewLoader adViewLoader = new AdViewLoader(adRequestConfig);

        AdViewHelper adViewHelper = this.adView;
        // Kotlin's throwUninitializedPropertyAccessException always throws, so the throw null
        // after it never runs and only ends the branch.
        if (adViewHelper != null) {
            adViewHelper.loadAd(adViewLoader);
            return fragmentView;
        }

        Intrinsics.throwUninitializedPropertyAccessException("mAdViewHelp");
        throw null;
    }
}
