/*
 * Checks, for the one- and three-argument signals, that a listener removing itself from its own
 * handler lets the later listeners run in that dispatch and is not called in the next.
 */
package com.eldabex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalTest {
    /**
     * Log of handler calls shared by both halves of the test, so it is cleared in between.
     */
    private final StringBuilder calls = new StringBuilder();

    /** A listener that removes itself while a dispatch runs leaves the later ones called once. */
    @Test
    public void listenerRemovedDuringDispatchLeavesTheOthersCalled() {
        SingleArgSignal<String> single = new SingleArgSignal<>();
        // An anonymous class rather than a lambda, so that this is the listener itself and can be
        // passed to remove.
        single.add(new SingleArgSignal.Listener<String>() {
            @Override
            public void handle(String arg) {
                calls.append(arg);
                single.remove(this);
            }
        });
        single.add(arg -> calls.append('b'));
        single.add(arg -> calls.append('c'));
        single.dispatch("a");
        single.dispatch("a");
        // The first dispatch gives a, b, c; the second, with the first listener gone, gives only b
        // and c.
        assertEquals("abcbc", calls.toString());

        calls.setLength(0);
        TripleArgSignal<String, String, String> triple = new TripleArgSignal<>();
        triple.add(new TripleArgSignal.Listener<String, String, String>() {
            @Override
            public void handle(String first, String second, String third) {
                calls.append(first);
                triple.remove(this);
            }
        });
        triple.add((first, second, third) -> calls.append(second));
        triple.add((first, second, third) -> calls.append(third));
        triple.dispatch("a", "b", "c");
        triple.dispatch("a", "b", "c");
        assertEquals("abcbc", calls.toString());
    }
}
