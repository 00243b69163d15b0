// Stand-in for Google Play services' Tasks: makes tasks that are already complete.
package com.google.android.gms.d;

public final class l {
    private l() {
    }

    /** forResult */
    public static <T> i<T> a(T result) {
        i<T> task = new i<>();
        task.complete(result, null);
        return task;
    }

    /** forException */
    public static <T> i<T> a(Exception exception) {
        i<T> task = new i<>();
        task.complete(null, exception);
        return task;
    }
}
