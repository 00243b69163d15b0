// Stand-in for Cloud Firestore's public FieldPath.
package com.google.firebase.firestore;

import java.util.Arrays;

public final class h {
    public final com.google.firebase.firestore.d.j a;

    private h(com.google.firebase.firestore.d.j path) {
        a = path;
    }

    /** fromDotSeparatedPath */
    public static h a(String path) {
        // Unlike Firestore, invalid segments pass unchecked.
        return new h(new com.google.firebase.firestore.d.j(Arrays.asList(path.split("\\."))));
    }
}
