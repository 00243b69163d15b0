/*
 * Wraps the consent SDK's ConsentInformation and turns both of its update callbacks into one
 * signal that carries this manager and a Boolean. A successful update sends whether the request is
 * in the EEA or of unknown location, and a failed update sends false. Callers subscribe to
 * listeners and then pass updateListener to requestConsentInfoUpdate.
 */
package com.eldabex.ads;

import com.eldabex.util.DualArgSignal;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * This handles GDPR consent information.
 */
public final class ConsentManager {
    final ConsentInfoUpdateListener
    updateListener = new ConsentInfoUpdateListener() {
        @Override
        public final void onConsentInfoUpdated(ConsentStatus status) {
            listeners.dispatch(ConsentManager.this,
            consentInfo.isRequestLocationInEeaOrUnknown());
        }

        @Override
        public final void onFailedToUpdateConsentInfo(String reason) {
            // The failure reason is dropped, so listeners get the same false as for a request
            // known to be outside the EEA.
            listeners.dispatch(ConsentManager.this, false);
        }
    };

    private final MainActivity activity;
    final ConsentInformation consentInfo;

    /**
     * Notified with whether the request is in the EEA or of unknown location.
     *
     * @see InterstitialAdManager#nonPersonalizedAds
     */
    final DualArgSignal<ConsentManager, Boolean> listeners = new DualArgSignal<>();

    public ConsentManager(MainActivity activity) {
        this.activity = activity;
        consentInfo = ConsentInformation.getInstance(activity);
    }
}
