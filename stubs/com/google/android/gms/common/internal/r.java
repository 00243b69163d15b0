// Stand-in for Google Play services' PendingResultUtil: a sign-in result as a task.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.c;
import com.google.android.gms.d.i;
import com.google.android.gms.d.l;

public final class r {
    private r() {
    }

    /** ResultConverter */
    public interface Converter<T> {
        T convert(c result);
    }

    /** toTask */
    public static <T> i<T> a(c result, Converter<T> converter) {
        if (result.a.c())
            return l.a(converter.convert(result));
        return l.a(b_2.a(result.a));
    }
}
