/*
 * Subscribes to the host activity's result signal when constructed. When a result arrives with
 * request code 9003, it runs whichever Runnable is stored in callback at that moment, and results
 * with any other code pass through untouched. The link scheme, host and path prefix are stored
 * exactly as given.
 */
package com.eldabex.ads;

import com.eldabex.util.DualArgSignal;

public final class ActivityResultRunner {
    public ActivityResultRunner(MainActivity host, String scheme, String linkHost,
            String pathPrefix) {
        this.host = host;
        this.scheme = scheme;
        this.linkHost = linkHost;
        this.pathPrefix = pathPrefix;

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

        // callback is read when the result arrives, so it must be assigned before any 9003 result
        // is delivered.
        callback.run();
    }

    final MainActivity host;
    final String scheme, linkHost, pathPrefix;

    Runnable callback;
    String invitationCode;
}
