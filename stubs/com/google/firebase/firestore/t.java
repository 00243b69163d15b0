// Stand-in for Cloud Firestore's SetOptions.
package com.google.firebase.firestore;

public final class t {
    /** OVERWRITE */
    public static final t a = new t(false, null);

    /** merge */
    public final boolean b;
    /** the fields to merge, or null for all */
    public final com.google.firebase.firestore.d.a.c c;

    private t(boolean merge, com.google.firebase.firestore.d.a.c fieldMask) {
        b = merge;
        c = fieldMask;
    }
}
