// Stand-in for Cloud Firestore's UserData: what parsing the written data collects.
package com.google.firebase.firestore.b;

import com.google.firebase.firestore.d.j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class al {
    private al() {
    }

    /** Source: the kind of write the data is parsed for. */
    public enum e {
        MergeSet, Set, Update
    }

    /** ParseAccumulator */
    public static final class a_2 {
        /** The field paths written, the mask of a merge or an update. */
        public final Set<j> b = new LinkedHashSet<>();
        /** The server timestamps to set. */
        public final List<com.google.firebase.firestore.d.a.d> c = new ArrayList<>();

        /** Every kind of write collects the same; a plain set does not read the mask. */
        public a_2(e source) {
        }

        /** rootContext */
        public b_2 a() {
            return new b_2(this, j.EMPTY, false);
        }

        /** toMergeData: the transforms that the mask covers. */
        public c a(com.google.firebase.firestore.d.m data, com.google.firebase.firestore.d.a.c fieldMask) {
            List<com.google.firebase.firestore.d.a.d> transforms = new ArrayList<>();

            for (com.google.firebase.firestore.d.a.d transform : c) {
                for (j field : fieldMask.a) {
                    if (field.c(transform.a)) {
                        transforms.add(transform);
                        break;
                    }
                }
            }

            return new c(data, fieldMask, Collections.unmodifiableList(transforms));
        }
    }

    /** ParseContext: where in the data a value lies. */
    public static final class b_2 {
        public final a_2 a;
        public final j b;

        /** No arrays are written here, so an array element is parsed as any other value. */
        public b_2(a_2 accumulator, j path, boolean arrayElement) {
            a = accumulator;
            b = path;
        }

        /** addToFieldMask */
        public void a(j field) {
            a.b.add(field);
        }

        /** validatePathSegment */
        public void c(String segment) {
            if (segment.startsWith("__") && segment.endsWith("__"))
                throw new IllegalArgumentException("Document fields cannot begin and end with \"__\"");
        }
    }

    /** ParsedSetData */
    public static final class c {
        public final com.google.firebase.firestore.d.m a;
        public final com.google.firebase.firestore.d.a.c b;
        public final List<com.google.firebase.firestore.d.a.d> c;

        public c(com.google.firebase.firestore.d.m data, com.google.firebase.firestore.d.a.c fieldMask,
                List<com.google.firebase.firestore.d.a.d> transforms) {
            a = data;
            b = fieldMask;
            c = transforms;
        }
    }

    /** ParsedUpdateData */
    public static final class d {
        public final com.google.firebase.firestore.d.m a;
        public final com.google.firebase.firestore.d.a.c b;
        public final List<com.google.firebase.firestore.d.a.d> c;

        public d(com.google.firebase.firestore.d.m data, com.google.firebase.firestore.d.a.c fieldMask,
                List<com.google.firebase.firestore.d.a.d> transforms) {
            a = data;
            b = fieldMask;
            c = transforms;
        }
    }
}
