// Stand-in for Cloud Firestore's UserDataReader: turns the values written into document values.
package com.google.firebase.firestore;

import com.google.c.a.ah;
import com.google.firebase.firestore.b.al;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class w {
    /**
     * One value. A server timestamp adds a transform for its field and gives null; a map becomes
     * a nested map; every other value is a field of the mask.
     */
    public ah a(Object value, al.b_2 context) {
        if (value instanceof i.ServerTimestamp) {
            context.a.c.add(new com.google.firebase.firestore.d.a.d(context.b));
            return null;
        }

        if (value instanceof Map)
            return new ah(b(value, context).c());

        if (value instanceof Integer)
            value = ((Integer) value).longValue();

        if (value != null && !(value instanceof Boolean || value instanceof Long || value instanceof Double
                || value instanceof String || value instanceof Date))
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getName()
                    + " (found in field " + context.b + ")");

        context.a(context.b);
        return new ah(value);
    }

    /** A map of values. */
    public com.google.firebase.firestore.d.m b(Object data, al.b_2 context) {
        Map<String, ah> fields = new HashMap<>();

        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            String key = (String) entry.getKey();
            context.c(key);
            ah value = a(entry.getValue(), new al.b_2(context.a, context.b.append(key), false));

            if (value != null)
                fields.put(key, value);
        }

        return new com.google.firebase.firestore.d.m(fields);
    }
}
