// Stand-in for Cloud Firestore's DeleteMutation.
package com.google.firebase.firestore.d.a;

import com.google.firebase.firestore.d.f;

import java.util.Date;

public final class b_2 extends e {
    public b_2(f key, k precondition) {
        super(key, precondition);
    }

    @Override
    public com.google.firebase.firestore.d.m apply(com.google.firebase.firestore.d.m document, Date now) {
        // Null means deleted, whereas Firestore returns a NoDocument.
        return null;
    }
}
