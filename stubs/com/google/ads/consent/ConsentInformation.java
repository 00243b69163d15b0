// Stand-in for the Consent SDK's ConsentInformation. It cannot tell where the request comes from,
// so the location counts as unknown, and no consent has been given yet.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    /** Answers the listener once, on the main thread, as the answer of a request would come. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds.length == 0)
                listener.onFailedToUpdateConsentInfo("No publisher ids");
            else
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
