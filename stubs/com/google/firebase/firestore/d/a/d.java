// Stand-in for Cloud Firestore's FieldTransform; the only transform written here sets the field
// to the server's time.
package com.google.firebase.firestore.d.a;

import com.google.firebase.firestore.d.j;

public final class d {
    public final j a;

    public d(j field) {
        a = field;
    }
}
