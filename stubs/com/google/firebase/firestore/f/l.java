// Stand-in for Cloud Firestore's CustomClassMapper: fills a record class from a document's data
// through its no-argument constructor and its setters.
package com.google.firebase.firestore.f;

import com.google.firebase.firestore.c_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class l {
    private l() {
    }

    /** convertToCustomClass; a key without a setter is left out. */
    public static <T> T a(Object data, Class<T> type, c_2 reference) {
        T record;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            record = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        }

        // Only setters are used; public fields, which Firestore's mapper also fills, stay
        // untouched.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            String key = (String) entry.getKey();
            String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);

            for (Method setter : type.getMethods()) {
                if (!setter.getName().equals(name) || setter.getParameterCount() != 1)
                    continue;

                try {
                    setter.invoke(record, convert(entry.getValue(), setter.getParameterTypes()[0], key));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Could not deserialize object. Failed to set field '" + key + "'", e);
                }
                break;
            }
        }

        return record;
    }

    private static Object convert(Object value, Class<?> type, String key) {
        if (value == null && !type.isPrimitive())
            return null;
        if ((type == long.class || type == Long.class) && value instanceof Number)
            return ((Number) value).longValue();
        // Out-of-range longs are truncated here; Firestore's mapper throws.
        if ((type == int.class || type == Integer.class) && value instanceof Number)
            return ((Number) value).intValue();
        if ((type == double.class || type == Double.class) && value instanceof Number)
            return ((Number) value).doubleValue();
        // Nested records, lists and enums are not converted, unlike in Firestore's mapper.
        if ((type == boolean.class && value instanceof Boolean) || type.isInstance(value))
            return value;
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + (value == null ? "null" : value.getClass().getName()) + " to " + type.getName()
                + " (found in field '" + key + "')");
    }
}
