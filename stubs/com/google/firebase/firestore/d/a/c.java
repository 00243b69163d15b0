// Stand-in for Cloud Firestore's FieldMask.
package com.google.firebase.firestore.d.a;

import com.google.firebase.firestore.d.j;

import java.util.Set;

public final class c {
    public final Set<j> a;

    private c(Set<j> fields) {
        a = fields;
    }

    /** fromSet */
    public static c a(Set<j> fields) {
        return new c(Set.copyOf(fields));
    }
}
