// Stand-in for Cloud Firestore's DocumentKey: the path of a document.
package com.google.firebase.firestore.d;

public final class f {
    public final String path;

    public f(String path) {
        this.path = path;
    }
}
