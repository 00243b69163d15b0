// Stand-in for Cloud Firestore's ObjectValue: the fields of a document, nested maps included.
package com.google.firebase.firestore.d;

import com.google.c.a.ah;

import java.util.HashMap;
import java.util.Map;

public final class m {
    private final Map<String, ah> fields;

    public m(Map<String, ah> fields) {
        this.fields = fields;
    }

    /** newBuilder */
    public static a_2 b() {
        return new a_2(new HashMap<>());
    }

    /** The fields by name. */
    public Map<String, ah> c() {
        return fields;
    }

    /** The value at the path, or null when there is none. */
    @SuppressWarnings("unchecked")
    public ah get(j path) {
        // An empty path gives null here, whereas Firestore's ObjectValue returns the whole object
        // for it.
        ah value = null;
        Map<String, ah> map = fields;

        for (int index = 0; index < path.f(); index++) {
            if (map == null)
                return null;
            value = map.get(path.a(index));
            map = value != null && value.value instanceof Map ? (Map<String, ah>) value.value : null;
        }

        return value;
    }

    /** A builder that starts from these fields. */
    public a_2 toBuilder() {
        return new a_2(copy(fields));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ah> copy(Map<String, ah> fields) {
        Map<String, ah> copy = new HashMap<>();
        for (Map.Entry<String, ah> entry : fields.entrySet()) {
            Object value = entry.getValue().value;
            copy.put(entry.getKey(), value instanceof Map ? new ah(copy((Map<String, ah>) value)) : entry.getValue());
        }
        return copy;
    }

    /** Builder */
    public static final class a_2 {
        private final Map<String, ah> fields;

        a_2(Map<String, ah> fields) {
            this.fields = fields;
        }

        /** set: puts the value at the path, making the maps on the way. */
        public a_2 a(j path, ah value) {
            parent(path, true).put(path.a(path.f() - 1), value);
            return this;
        }

        /** delete */
        public a_2 delete(j path) {
            Map<String, ah> parent = parent(path, false);
            if (parent != null)
                parent.remove(path.a(path.f() - 1));
            return this;
        }

        @SuppressWarnings("unchecked")
        private Map<String, ah> parent(j path, boolean make) {
            Map<String, ah> map = fields;

            for (int index = 0; index < path.f() - 1; index++) {
                ah value = map.get(path.a(index));

                if (value == null || !(value.value instanceof Map)) {
                    if (!make)
                        return null;
                    value = new ah(new HashMap<String, ah>());
                    map.put(path.a(index), value);
                }

                map = (Map<String, ah>) value.value;
            }

            return map;
        }

        /** build */
        public m a() {
            // The built fields share this builder's map, so later sets change them too, unlike
            // Firestore's immutable ObjectValue.
            return new m(fields);
        }
    }
}
