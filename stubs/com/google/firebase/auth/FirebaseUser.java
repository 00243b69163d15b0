// Stand-in for Firebase Auth's FirebaseUser.
package com.google.firebase.auth;

/**
 * Concrete here; Firebase's FirebaseUser is abstract.
 */
public class FirebaseUser {
    private final String uid, displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    /** getDisplayName */
    public String d() {
        return displayName;
    }

    /** getUid */
    public String a() {
        return uid;
    }
}
