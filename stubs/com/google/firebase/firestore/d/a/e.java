// Stand-in for Cloud Firestore's Mutation: one change to one document.
package com.google.firebase.firestore.d.a;

import com.google.firebase.firestore.d.f;

import java.util.Date;

public abstract class e {
    public final f key;
    public final k precondition;

    e(f key, k precondition) {
        this.key = key;
        this.precondition = precondition;
    }

    /** The document after this change, or null when it is gone; now is the server's time. */
    public abstract com.google.firebase.firestore.d.m apply(com.google.firebase.firestore.d.m document, Date now);
}
