// Stand-in for Cloud Firestore's EventListener.
package com.google.firebase.firestore;

public interface f_2<T> {
    void a(T value, j error);
}
