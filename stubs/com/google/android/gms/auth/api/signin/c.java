// Stand-in for Google Sign-In's GoogleSignInResult: a status and, on success, the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class c {
    public final Status a;
    public final GoogleSignInAccount b;

    public c(Status status, GoogleSignInAccount account) {
        a = status;
        b = account;
    }
}
