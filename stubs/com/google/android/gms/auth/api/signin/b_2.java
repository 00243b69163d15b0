// Stand-in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.r;

public class b_2 {
    /** Turns a successful sign-in result into its account. */
    public static final com.google.android.gms.common.internal.r.Converter<GoogleSignInAccount> a = result -> result.b;

    /** The client's context, options and the sign-in store it works on. */
    public final Context b;
    public final GoogleSignInOptions d;
    public final r h;

    public b_2(Context context, GoogleSignInOptions options) {
        b = context;
        d = options;
        h = r.a(context);
    }

    /** The sign-in mode, an index from 1 into h.a: this device has one, the standard one. */
    public int a() {
        return 1;
    }

    /** Sign-in modes */
    public static final class a_2 {
        /** the fallback mode, which this device does not use */
        public static final int c = 3;
    }
}
