// Stand-in for Firebase Auth's GoogleAuthProvider.
package com.google.firebase.auth;

public final class n {
    private n() {
    }

    /** getCredential */
    public static AuthCredential a(String idToken) {
        return new AuthCredential(idToken);
    }
}
