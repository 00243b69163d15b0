// Stand-in for Firebase Auth: signs in the user that a Google ID token names, with the Google
// account's id as the Firebase user id.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.d.i;
import com.google.android.gms.d.l;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /** The current user, or null. */
    public volatile FirebaseUser c;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** signInWithCredential */
    public i<AuthResult> a(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.fromToken(credential.idToken);

        if (account == null || account.a())
            return l.a(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));

        c = new FirebaseUser(account.id, account.name);
        return l.a(new AuthResult() {});
    }
}
