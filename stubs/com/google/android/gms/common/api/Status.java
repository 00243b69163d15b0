// Stand-in for Google Play services' Status: the code a call ended with.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0, SIGN_IN_CANCELLED = 12501;

    public final int code;

    public Status(int code) {
        this.code = code;
    }

    /** isSuccess */
    public boolean c() {
        return code == SUCCESS;
    }
}
