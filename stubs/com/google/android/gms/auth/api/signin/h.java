// Stand-in for Google Sign-In's switch map from sign-in mode to the kind of sign-in intent.
package com.google.android.gms.auth.api.signin;

public final class h {
    /** Mode 1, the standard one, takes the first kind of intent. */
    public static final int[] a = {1};
}
