// Stand-in for Firestore's Value: one field value of a document.
package com.google.c.a;

public final class ah {
    /** null, Boolean, Long, Double, String, java.util.Date, or a Map<String, ah> for a nested map. */
    public final Object value;

    public ah(Object value) {
        this.value = value;
    }
}
