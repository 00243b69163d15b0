// Stand-in for Google Play services' Task: a result or a failure that arrives once, handed to the
// listeners added before or after it arrived.
package com.google.android.gms.d;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class i<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<d<T>> listeners = new ArrayList<>();

    /** Completes the task once and calls the listeners waiting for it. */
    public final void complete(T result, Exception exception) {
        List<d<T>> waiting;
        synchronized (this) {
            if (complete)
                throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (d<T> listener : waiting)
            listener.a(this);
    }

    /** isSuccessful */
    public synchronized boolean b() {
        return complete && exception == null;
    }

    /** getResult */
    public synchronized T d() {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    /** getException */
    public synchronized Exception e() {
        return exception;
    }

    /** getResult, throwing a failure of the given type as it is. */
    public <X extends Throwable> T a(Class<X> type) throws X {
        Exception failure = e();
        if (type.isInstance(failure))
            throw type.cast(failure);
        return d();
    }

    /** addOnCompleteListener */
    public i<T> a(d<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.a(this);
        return this;
    }

    /** addOnCompleteListener for an activity: called at once when the task is already complete. */
    public i<T> a(Activity activity, d<T> listener) {
        return a(listener);
    }

    /** continueWith: the next task completes with what the continuation makes of this one. */
    public <R> i<R> a(Executor executor, Continuation<T, R> continuation) {
        i<R> next = new i<>();
        a(task -> executor.execute(() -> {
            R value;
            try {
                value = continuation.then(task);
            } catch (Exception e) {
                next.complete(null, e);
                return;
            }
            next.complete(value, null);
        }));
        return next;
    }
}
