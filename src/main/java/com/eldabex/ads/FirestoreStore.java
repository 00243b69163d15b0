/*
 * Wraps one Firestore instance for the activity and hands out snapshot listeners and per-path
 * writers, tying every registration to the activity's start and stop signals. DocumentListener
 * turns each snapshot into a typed object, or a failure, for a MatchService.ResultCallback.
 * DocumentWriter reports a write task's outcome to a MatchService.MessageCallback. The
 * registrations map is the one record of what is live: registerAll adds to it through register,
 * and unregisterAll drains it.
 */
package com.eldabex.ads;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.eldabex.match.MatchService;
import com.eldabex.match.TimestampKeys;
import com.eldabex.util.SingleArgSignal;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.e_2;
import com.google.firebase.firestore.f.l;
import com.google.firebase.firestore.f.t;
import com.google.firebase.firestore.f_2;
import com.google.firebase.firestore.i;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;
import com.google.firebase.firestore.q;
import com.google.firebase.firestore.x;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps Firestore snapshot listeners registered only while the activity is started. Stop removes
 * the registrations and parks their listeners in parkedListeners; the next start registers them
 * again. Writers are cached per path.
 */
@SuppressWarnings("Convert2Diamond")
public final class FirestoreStore {
    public FirestoreStore(MainActivity activity) {
        host = activity;
        firestore = FirebaseFirestore.a();

        // noinspection Convert2Lambda
        SingleArgSignal.Listener<MainActivity> startListener =
                new SingleArgSignal.Listener<MainActivity>() {
                    @Override
                    public void handle(MainActivity activity) {
                        registerAll(activity);
                    }
                };

        // noinspection Convert2Lambda
        SingleArgSignal.Listener<MainActivity> stopListener =
                new SingleArgSignal.Listener<MainActivity>() {
                    @Override
                    public void handle(MainActivity activity) {
                        unregisterAll(activity);
                    }
                };

        // Start re-registers parked listeners and stop parks live ones, so a listener passed to
        // register directly while stopped is live at once and stays live until the next stop.
        activity.startListeners.add(startListener);
        activity.stopListeners.add(stopListener);
    }

    final MainActivity host;
    final FirebaseFirestore firestore;
    final ObjectMap<String, DocumentListener<?>>
            listeners = new ObjectMap<String, DocumentListener<?>>();
    final Array<DocumentListener<?>> parkedListeners =
            new Array<DocumentListener<?>>();
    /**
     * Maps each live listener to the handle its listen call returned. The presence of a key is
     * what register checks to skip duplicates, and the handle is what unregisterAll uses to
     * detach.
     */
    final ObjectMap<DocumentListener<?>, p>
            registrations = new ObjectMap<DocumentListener<?>, p>();
    private final ObjectMap<String, Object> cachedTypes = new ObjectMap<String, Object>();
    /**
     * One writer per document path, created on the first request and reused afterwards.
     */
    private final ObjectMap<String, DocumentWriter> writers =
            new ObjectMap<String, DocumentWriter>();

    @SuppressWarnings("unchecked")
    final void register(DocumentListener<?> listener) {
        // Registering the same listener twice is a no-op, so registerAll cannot double-subscribe a
        // listener that was also registered directly.
        if (registrations.containsKey(listener)) {
            return;
        }

        q preference;

        // The listener's includeMetadata flag picks which of the two options is passed to the
        // listen call below.
        if (listener.includeMetadata) {
            preference = q.INCLUDE;
        } else {
            preference = q.EXCLUDE;
        }

        p registration;
        // The listener object itself receives the snapshots through its a(Object, j) method.
        registration = listener.reference.a(preference, listener);

        registrations.put(listener, registration);
    }

    final DocumentWriter getWriter(String path, MatchService.MessageCallback callback) {
        DocumentWriter writer;
        writer = writers.get(path);

        // Only the first call for a path creates a writer, so its callback is fixed. For example,
        // getWriter("games/1", A) followed by getWriter("games/1", B) returns the same writer,
        // which keeps reporting to A.
        if (writer == null) {
            c_2 reference;
            reference = firestore.a(path);
            writer = new DocumentWriter(reference, callback);
            writers.put(path, writer);
        }

        return writer;
    }

    /**
     * Rewrites the map in place. Each entry whose value is the SERVER_TIMESTAMP sentinel, compared
     * by identity, gets the value returned by i.b(), and every other entry is left as it is.
     * setValue is used on the entry, so no keys are added or removed during iteration.
     */
    static void resolveServerTimestamps(Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() != TimestampKeys.TimestampKey.SERVER_TIMESTAMP) {
                continue;
            }

            entry.setValue(i.b());
        }
    }

    // Registers the pending listeners again, then empties the pending list
    private void registerAll(MainActivity activity) {
        Iterator iterator = parkedListeners.iterator();

        while (iterator.hasNext()) {
            register((DocumentListener<?>) iterator.next());
        }

        // Cleared only after the loop so the list is not modified while it is being iterated;
        // meanwhile register has moved each listener into registrations.
        parkedListeners.clear();
    }

    // Removes every registration and keeps its listener for a later
    // registerAll
    private void unregisterAll(MainActivity activity) {
        Iterator iterator = registrations.entries();

        while (iterator.hasNext()) {
            ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
            ((p) entry.value).a();
            parkedListeners.add((DocumentListener<?>) entry.key);
        }

        // Emptied after the loop for the same iteration reason. Until the next start, register
        // treats every parked listener as not registered.
        registrations.clear();
    }

    final class DocumentWriter implements com.google.android.gms.d.d<Void> {
        public DocumentWriter(c_2 reference, MatchService.MessageCallback callback) {
            this.reference = reference;
            this.callback = callback;
        }

        public final c_2 reference;
        public final MatchService.MessageCallback callback;

        /**
         * A successful task calls onSuccess. A failed task calls onError with the exception
         * message only when the task carries an exception; otherwise the callback hears nothing.
         */
        @Override
        public final void a(com.google.android.gms.d.i<Void> task) {
            // Report success, or the error message when an exception is
            // present
            if (task.b()) {
                callback.onSuccess();
                return;
            }

            Exception exception;
            exception = task.e();

            if (exception != null) {
                callback.onError(exception.getMessage());
            }
        }
    }

    final class DocumentListener<T> implements f_2 {
        public DocumentListener(c_2 reference,
                Class<T> type, MatchService.ResultCallback<T> callback,
                boolean includeMetadata) {
            this.reference = reference;
            this.type = type;
            this.callback = callback;
            this.includeMetadata = includeMetadata;
        }

        public final c_2 reference;
        public final Class<T> type;
        public final MatchService.ResultCallback<T> callback;
        public final boolean includeMetadata;

        // noinspection unchecked
        @Override
        public final void a(Object documentObject, j error) {
            e_2 document = (e_2) documentObject;

            // A listener error takes precedence over any document passed alongside it.
            if (error != null) {
                callback.onFailure();

                return;
            }

            // A missing snapshot, or one without document data, is reported as a null result with
            // the flag false rather than as a failure.
            if ((document == null) || (document.c == null)) {
                callback.onResult(null, false);

                return;
            }

            Class<T> type = this.type;

            e_2.a_2 behavior = e_2.a_2.d;

            t.a(type, "Provided POJO type must not be null.");
            t.a(behavior, "Provided serverTimestampBehavior value must not be" +
                    " null.");
            t.a(behavior, "Provided serverTimestampBehavior value must not be" +
                    " null.");

            // The data is converted with the behavior chosen above, then mapped onto the requested
            // type using a reference built from the snapshot's own fields.
            x dataWriter = new x(document.a,
                    behavior);

            Map<String, Object> value = document.c == null ?
                    null : dataWriter.a(document.c.a.c());

            T result = value == null ? null : l.a(value, type,
                    new c_2(document.b,
                            document.a));

            // The second argument is the snapshot's document.d.a flag, passed through unchanged.
            callback.onResult(result, document.d.a);
        }
    }
}
