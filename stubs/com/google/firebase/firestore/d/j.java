// Stand-in for Cloud Firestore's model FieldPath: the names leading to a field of a document.
package com.google.firebase.firestore.d;

import java.util.ArrayList;
import java.util.List;

public final class j {
    public static final j EMPTY = new j(List.of());

    private final List<String> segments;

    public j(List<String> segments) {
        this.segments = List.copyOf(segments);
    }

    /** The path of a field of this one's. */
    public j append(String segment) {
        List<String> path = new ArrayList<>(segments);
        path.add(segment);
        return new j(path);
    }

    /** append */
    public j a(j path) {
        List<String> joined = new ArrayList<>(segments);
        joined.addAll(path.segments);
        return new j(joined);
    }

    /** getSegment */
    public String a(int index) {
        return segments.get(index);
    }

    /** length */
    public int f() {
        return segments.size();
    }

    /** isPrefixOf */
    public boolean c(j path) {
        return segments.size() <= path.segments.size() && path.segments.subList(0, segments.size()).equals(segments);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof j && ((j) other).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
