// Stand-in for Cloud Firestore's UserDataWriter: turns document values back into plain Java, with
// timestamps as java.util.Date.
package com.google.firebase.firestore;

import com.google.c.a.ah;

import java.util.HashMap;
import java.util.Map;

public final class x {
    /** Server timestamps are resolved as they are written here, so none is ever pending. */
    public x(FirebaseFirestore firestore, e_2.a_2 serverTimestampBehavior) {
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> a(Map<String, ah> fields) {
        Map<String, Object> result = new HashMap<>();

        for (Map.Entry<String, ah> entry : fields.entrySet()) {
            Object value = entry.getValue().value;
            result.put(entry.getKey(), value instanceof Map ? a((Map<String, ah>) value) : value);
        }

        return result;
    }
}
