// Stand-in for Google Play services' ApiException: a failed call with its status code.
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    private final int statusCode;

    public b_2(Status status) {
        super(status.code + ": ");
        statusCode = status.code;
    }

    /** getStatusCode */
    public int a() {
        return statusCode;
    }
}
