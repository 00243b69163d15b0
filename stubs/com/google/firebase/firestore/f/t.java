// Stand-in for Cloud Firestore's Preconditions.
package com.google.firebase.firestore.f;

public final class t {
    private t() {
    }

    /** checkNotNull */
    public static <T> T a(T reference, Object message) {
        if (reference == null)
            throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
