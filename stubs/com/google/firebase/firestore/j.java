// Stand-in for Cloud Firestore's FirebaseFirestoreException.
package com.google.firebase.firestore;

public class j extends Exception {
    public j(String message) {
        super(message);
    }
}
