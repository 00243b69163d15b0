/*
 * Owns one interstitial ad: it initialises the mobile ads library on construction and tries to
 * reload the ad whenever it is closed. loadAd skips the request while a load is running, or when
 * the previous request started 60 seconds ago or less. It can ask for non-personalised ads.
 */
package com.eldabex.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public final class InterstitialAdManager {
    public void loadAd() {
        InterstitialAd ad = interstitialAd;

        if (ad.isLoading()) {
            return;
        }

        long timePassed;
        // The value is in nanoseconds. A close 30 s after the last load gives 30000000000, which
        // is not above the limit, so nothing is loaded.
        timePassed = System.nanoTime() - lastLoadTime;

        // Load at most once every 60 seconds
        if (timePassed <= 60000000000L) {
            return;
        }

        AdRequest.Builder builder;
        builder = new AdRequest.Builder();

        Bundle args;

        // When set, the request carries the npa extra with the value "1" for the AdMob adapter.
        if (nonPersonalizedAds) {
            args = new Bundle();
            args.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, args);
        }

        ad.loadAd(builder.build());
        // The time is taken right after loadAd is called, so the 60 s window starts from the
        // request, whether or not the load succeeds.
        lastLoadTime = System.nanoTime();
    }

    public InterstitialAdManager(Context context) {
        MobileAds.initialize(context);
        interstitialAd = new InterstitialAd(context);

        // noinspection Convert2Lambda
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        };

        interstitialAd.setAdListener(listener);
        startTime = System.nanoTime();
    }

    final InterstitialAd interstitialAd;
    private long lastLoadTime;

    long startTime, lastShownTime;
    boolean nonPersonalizedAds;
}
