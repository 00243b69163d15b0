// Stand-in for Google Play services' Preconditions.
package com.google.android.gms.common.internal;

public final class s {
    private s() {
    }

    /** checkNotEmpty */
    public static String a(String string) {
        if (string == null || string.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
        return string;
    }

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null)
            throw new NullPointerException("null reference");
        return reference;
    }

    /** checkState */
    public static void b(boolean expression, Object message) {
        if (!expression)
            throw new IllegalStateException(String.valueOf(message));
    }
}
