// Stand-in for Cloud Firestore's DocumentReference.
package com.google.firebase.firestore;

public class c_2 {
    public final com.google.firebase.firestore.d.f a;
    public final FirebaseFirestore b;

    public c_2(com.google.firebase.firestore.d.f key, FirebaseFirestore firestore) {
        a = key;
        b = firestore;
    }

    /**
     * addSnapshotListener: the listener gets the document now, then after each write to it.
     * Snapshots here never change in their metadata alone, so both kinds of metadata changes
     * deliver the same.
     */
    public p a(q metadataChanges, f_2<e_2> listener) {
        return b.c.listen(a, listener);
    }
}
