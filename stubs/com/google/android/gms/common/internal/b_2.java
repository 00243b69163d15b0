// Stand-in for Google Play services' ApiExceptionUtil.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Status;

public final class b_2 {
    private b_2() {
    }

    /** fromStatus */
    public static Exception a(Status status) {
        return new com.google.android.gms.common.api.b_2(status);
    }
}
