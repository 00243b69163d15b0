// Stand-in for Cloud Firestore's TransformMutation: sets fields of an existing document to the
// server's time.
package com.google.firebase.firestore.d.a;

import com.google.c.a.ah;
import com.google.firebase.firestore.d.f;

import java.util.Date;
import java.util.List;

public final class n extends e {
    private final List<d> transforms;

    public n(f key, List<d> transforms) {
        super(key, k.a(true));
        this.transforms = transforms;
    }

    @Override
    public com.google.firebase.firestore.d.m apply(com.google.firebase.firestore.d.m document, Date now) {
        com.google.firebase.firestore.d.m.a_2 builder = document.toBuilder();

        for (d transform : transforms)
            builder.a(transform.a, new ah(now));

        return builder.a();
    }
}
