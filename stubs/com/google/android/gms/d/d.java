// Stand-in for Google Play services' task completion listener (OnCompleteListener), under the
// name the project calls.
package com.google.android.gms.d;

public interface d<T> {
    void a(i<T> task);
}
