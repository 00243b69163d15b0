// Stand-in for Cloud Firestore's SnapshotMetadata.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    /** isFromCache */
    public final boolean a;

    public SnapshotMetadata(boolean fromCache) {
        a = fromCache;
    }
}
