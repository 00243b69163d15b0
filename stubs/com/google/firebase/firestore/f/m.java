// Stand-in for Cloud Firestore's Executors.
package com.google.firebase.firestore.f;

import java.util.concurrent.Executor;

public final class m {
    private m() {
    }

    /** DIRECT_EXECUTOR */
    public static final Executor b = Runnable::run;
}
