// Stand-in for Google Sign-In's Storage: the last signed-in account, kept by the device's Play
// services for as long as the process runs.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class r {
    private static final r device = new r();

    private GoogleSignInAccount account;

    public static r a(Context context) {
        return device;
    }

    /** The last signed-in account, or null. */
    public synchronized GoogleSignInAccount b() {
        return account;
    }

    synchronized void save(GoogleSignInAccount account) {
        this.account = account;
    }
}
