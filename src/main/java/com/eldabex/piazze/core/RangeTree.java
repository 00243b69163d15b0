/*
 * Keeps an ordered chain of labelled, non-overlapping ranges of long values, each with a drawable,
 * and finds the range that holds a value. add appends each node after the last one and links the
 * two both ways. rangeFor walks the chain from root and clamps values before the first range or
 * past the last one to the end nodes.
 */
package com.eldabex.piazze.core;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class RangeTree {
    /**
     * rangeFor returns this shared node when the chain is empty or when a value falls in a gap
     * between ranges.
     */
    public static final Node EMPTY = new Node(0, 0, "", null);

    public Node root;

    private Node last;

    public final void add(long start, long end, String label, Drawable style) {
        // Each range must be non-empty and must start after the previous range ends. With a last
        // range of [0,10], adding [10,20] throws because 10 >= 10, while [11,20] is accepted.
        if (start >= end || last != null && last.end >= start) {
            throw new IllegalArgumentException();
        }

        Node node = new Node(start, end, label, style);

        if (last == null) {
            root = node;
        } else {
            last.next = node;
            node.previous = last;
        }

        last = node;
    }

    /**
     * For ranges [0,10] and [20,30]: rangeFor(-5) gives the first node, rangeFor(40) gives the last,
     * and rangeFor(15) falls in the gap and gives EMPTY.
     */
    public final Node rangeFor(long value) {
        Node node;
        if (root == null) {
            node = EMPTY;
        } else if (value <= root.start) {
            node = root;
        } else if (value >= last.end) {
            node = last;
        } else {
            for (node = root;; node = node.next) {
                if (node.contains(value)) {
                    break;
                }

                if (node.next == null) {
                    node = EMPTY;
                    break;
                }
            }
        }

        return node;
    }

    public static final class Node {
        public final long start;
        public final long end;
        public final String label;
        public final Drawable style;
        public Node next;
        Node previous;

        public Node(long start, long end, String label, Drawable style) {
            this.start = start;
            this.end = end;
            this.label = label;
            this.style = style;
        }

        public final boolean contains(long value) {
            // Besides its closed interval, the first node also matches every value below it and
            // the last node every value above it.
            return value >= start && value <= end
                || previous == null && value < start
                || next == null && value > end;
        }
    }
}
