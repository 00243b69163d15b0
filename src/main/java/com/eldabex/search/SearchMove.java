package com.eldabex.search;

import com.eldabex.turns.Action;
import com.eldabex.turns.Participant;
import com.eldabex.util.SingleArgSignal;

/**
 * A move chosen by a {@link SearchBase}. Once handed back it is entered, held while its condition
 * holds, then exited and performed.
 *
 * @param <P> The player type.
 */
public class SearchMove<P extends Participant<P>> {
    /**
     * The action performed when the move is let go.
     */
    public Action<P> action;

    /**
     * Tested once a frame while the move is held; null or false lets the move go.
     */
    public Condition<SearchMove<P>> condition;

    public final SingleArgSignal<SearchMove<P>> entered = new SingleArgSignal<>();
    public final SingleArgSignal<SearchMove<P>> exited = new SingleArgSignal<>();

    @FunctionalInterface
    public interface Condition<E> {
        /**
         * @return true to keep holding the move.
         */
        boolean test(E e);
    }
}
