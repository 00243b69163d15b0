package com.eldabex.ads;

import com.eldabex.util.DualArgSignal;

/**
 * Runs callback when an activity result with request code 9003 arrives.
 */
public final class ActivityResultRunner {
    public ActivityResultRunner(MainActivity host, String tag, String label,
            String detail) {
        this.host = host;
        this.tag = tag;
        this.label = label;
        this.detail = detail;

        ActivityResultRunner self = this;
        // noinspection Convert2Lambda
        DualArgSignal.Listener<MainActivity, MainActivity.ActivityResult> resultListener
                = new DualArgSignal.Listener<>() {
            @Override
            public void handle(MainActivity activity, MainActivity.ActivityResult result) {
                self.onResult(activity, result);
            }
        };

        host.activityResults.add(resultListener);
    }

    private void onResult(MainActivity activity, MainActivity.ActivityResult result) {
        if (result.requestCode != 9003) {
            return;
        }

        // callback is used without a null check, so it must be set before a 9003 result can
        // arrive.
        callback.run();
    }

    final MainActivity host;
    final String tag, label, detail;

    Runnable callback;
    String message;
}
