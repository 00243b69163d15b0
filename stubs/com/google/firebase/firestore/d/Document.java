// Stand-in for Cloud Firestore's Document: a document that exists, with its fields.
package com.google.firebase.firestore.d;

public final class Document {
    public final m a;

    public Document(m fields) {
        a = fields;
    }
}
