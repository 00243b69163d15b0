// Stand-in for Cloud Firestore's PatchMutation: each field of the mask takes its value from the
// data, or is deleted when the data has none.
package com.google.firebase.firestore.d.a;

import com.google.c.a.ah;
import com.google.firebase.firestore.d.f;

import java.util.Date;

public final class j extends e {
    private final com.google.firebase.firestore.d.m value;
    private final c mask;

    public j(f key, com.google.firebase.firestore.d.m value, c mask, k precondition) {
        super(key, precondition);
        this.value = value;
        this.mask = mask;
    }

    @Override
    public com.google.firebase.firestore.d.m apply(com.google.firebase.firestore.d.m document, Date now) {
        com.google.firebase.firestore.d.m.a_2 builder = document == null ? com.google.firebase.firestore.d.m.b() : document.toBuilder();

        for (com.google.firebase.firestore.d.j field : mask.a) {
            ah fieldValue = value.get(field);
            if (fieldValue != null)
                builder.a(field, fieldValue);
            else
                builder.delete(field);
        }

        return builder.a();
    }
}
