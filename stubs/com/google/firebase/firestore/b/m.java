// Stand-in for Cloud Firestore's FirestoreClient together with the backend it talks to: the
// documents are kept in memory, each batch of writes is applied at once, and the document's
// listeners and the write observers (the game server's stand-in) hear of every change.
package com.google.firebase.firestore.b;

import com.google.android.gms.d.i;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SnapshotMetadata;
import com.google.firebase.firestore.d.Document;
import com.google.firebase.firestore.d.a.e;
import com.google.firebase.firestore.d.f;
import com.google.firebase.firestore.e_2;
import com.google.firebase.firestore.f_2;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;
import com.google.firebase.firestore.x;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class m {
    private final FirebaseFirestore firestore;
    private final Map<String, com.google.firebase.firestore.d.m> documents = new HashMap<>();
    private final Map<String, List<f_2<e_2>>> listeners = new HashMap<>();
    private final List<BiConsumer<String, Map<String, Object>>> observers = new ArrayList<>();
    /** Writes made while another is being reported wait here, so everyone hears of them in order. */
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean writing;
    private long lastTime;

    public m(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /** write: applies the mutations together, or none of them when a precondition fails. */
    public synchronized i<Void> a(List<e> mutations) {
        i<Void> task = new i<>();
        pending.add(() -> commit(mutations, task));

        if (!writing) {
            writing = true;
            try {
                while (!pending.isEmpty())
                    pending.poll().run();
            } finally {
                writing = false;
            }
        }

        return task;
    }

    private void commit(List<e> mutations, i<Void> task) {
        lastTime = Math.max(lastTime, System.currentTimeMillis());
        Date now = new Date(lastTime);
        Map<String, com.google.firebase.firestore.d.m> changed = new LinkedHashMap<>();

        for (e mutation : mutations) {
            String path = mutation.key.path;
            com.google.firebase.firestore.d.m current = changed.containsKey(path) ? changed.get(path) : documents.get(path);

            if (mutation.precondition.exists != null && mutation.precondition.exists != (current != null)) {
                task.complete(null, new j((current == null ? "NOT_FOUND: No document to update: "
                        : "ALREADY_EXISTS: Document already exists: ") + path));
                return;
            }

            changed.put(path, mutation.apply(current, now));
        }

        for (Map.Entry<String, com.google.firebase.firestore.d.m> entry : changed.entrySet()) {
            if (entry.getValue() == null)
                documents.remove(entry.getKey());
            else
                documents.put(entry.getKey(), entry.getValue());
        }

        for (String path : changed.keySet()) {
            for (f_2<e_2> listener : new ArrayList<>(listeners.getOrDefault(path, List.of())))
                listener.a(snapshot(new f(path)), null);

            com.google.firebase.firestore.d.m document = documents.get(path);
            Map<String, Object> data = document == null ? null : new x(firestore, e_2.a_2.d).a(document.c());
            for (BiConsumer<String, Map<String, Object>> observer : new ArrayList<>(observers))
                observer.accept(path, data);
        }

        task.complete(null, null);
    }

    private e_2 snapshot(f key) {
        com.google.firebase.firestore.d.m document = documents.get(key.path);
        return new e_2(firestore, key, document == null ? null : new Document(document), new SnapshotMetadata(false));
    }

    /** Adds a snapshot listener, which gets the document at once. */
    public synchronized p listen(f key, f_2<e_2> listener) {
        listeners.computeIfAbsent(key.path, path -> new ArrayList<>()).add(listener);
        listener.a(snapshot(key), null);

        return () -> {
            synchronized (m.this) {
                listeners.get(key.path).remove(listener);
            }
        };
    }

    /** Lets the observer hear of every document written from now on, with its data or null. */
    public synchronized void observe(BiConsumer<String, Map<String, Object>> observer) {
        observers.add(observer);
    }
}
