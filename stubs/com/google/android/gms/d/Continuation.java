// Stand-in for Google Play services' task Continuation: turns a finished task into the result of
// the task that follows it.
package com.google.android.gms.d;

public interface Continuation<T, R> {
    R then(i<T> task) throws Exception;
}
