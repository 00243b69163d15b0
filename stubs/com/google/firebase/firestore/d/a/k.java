// Stand-in for Cloud Firestore's Precondition.
package com.google.firebase.firestore.d.a;

public final class k {
    /** NONE */
    public static final k a = new k(null);

    /** Whether the document must exist, or null for no condition. */
    public final Boolean exists;

    private k(Boolean exists) {
        this.exists = exists;
    }

    /** exists */
    public static k a(boolean exists) {
        return new k(exists);
    }
}
