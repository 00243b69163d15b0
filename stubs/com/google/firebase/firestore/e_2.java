// Stand-in for Cloud Firestore's DocumentSnapshot.
package com.google.firebase.firestore;

import com.google.firebase.firestore.d.Document;

public class e_2 {
    public final FirebaseFirestore a;
    public final com.google.firebase.firestore.d.f b;
    /** The document, or null when it does not exist. */
    public final Document c;
    public final SnapshotMetadata d;

    public e_2(FirebaseFirestore firestore, com.google.firebase.firestore.d.f key, Document document, SnapshotMetadata metadata) {
        a = firestore;
        b = key;
        c = document;
        d = metadata;
    }

    /** ServerTimestampBehavior */
    public enum a_2 {
        d
    }
}
