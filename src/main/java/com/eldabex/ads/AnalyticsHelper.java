/*
 * Obtains the Firebase Analytics instance for the given Context at construction and holds it in a
 * private final field.
 */
package com.eldabex.ads;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This holds the Firebase Analytics instance.
 */
public final class AnalyticsHelper {
    private final FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }
}
