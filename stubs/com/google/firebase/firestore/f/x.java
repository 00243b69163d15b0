// Stand-in for Cloud Firestore's Util: the continuation that ends a write.
package com.google.firebase.firestore.f;

import com.google.android.gms.d.Continuation;

public final class x {
    private x() {
    }

    /** voidErrorTransformer: keeps a failure, drops the result. */
    public static Continuation<Void, Void> b() {
        return task -> {
            if (!task.b())
                throw task.e();
            return null;
        };
    }
}
