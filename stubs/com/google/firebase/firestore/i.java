// Stand-in for Cloud Firestore's FieldValue: the sentinels written in place of a value.
package com.google.firebase.firestore;

public abstract class i {
    private static final i serverTimestamp = new ServerTimestamp();

    /** serverTimestamp */
    public static i b() {
        return serverTimestamp;
    }

    /** DeleteFieldValue */
    public static final class c extends i {
    }

    static final class ServerTimestamp extends i {
    }
}
