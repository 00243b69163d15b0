// Stand-in for Cloud Firestore's FirebaseFirestore: one database in this process's memory, with the
// game server's stand-in working on it.
package com.google.firebase.firestore;

import com.eldabex.server.MatchServer;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Reads user data into document values. */
    public final w b = new w();
    /** Holds the documents and applies writes to them. */
    public final com.google.firebase.firestore.b.m c = new com.google.firebase.firestore.b.m(this);

    /** getInstance */
    public static synchronized FirebaseFirestore a() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            MatchServer.start(instance);
        }
        return instance;
    }

    /** document */
    public c_2 a(String path) {
        return new c_2(new com.google.firebase.firestore.d.f(path), this);
    }
}
