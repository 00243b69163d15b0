// Stand-in for Cloud Firestore's SetMutation: replaces the whole document.
package com.google.firebase.firestore.d.a;

import com.google.firebase.firestore.d.f;

import java.util.Date;

public final class m extends e {
    private final com.google.firebase.firestore.d.m value;

    public m(f key, com.google.firebase.firestore.d.m value, k precondition) {
        super(key, precondition);
        this.value = value;
    }

    @Override
    public com.google.firebase.firestore.d.m apply(com.google.firebase.firestore.d.m document, Date now) {
        // Skips the precondition check that Firestore's SetMutation makes here.
        return value;
    }
}
