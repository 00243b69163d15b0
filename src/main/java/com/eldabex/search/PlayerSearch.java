package com.eldabex.search;

import com.eldabex.match.MatchSync;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TimerException;

/**
 * This listens for player actions and switches whether this search node
 * is active.
 */
public final class PlayerSearch<P extends Participant<P>> extends SearchNode<P> {
    /**
     * Kept in fields so onDetach removes the same instances that onAttach added.
     */
    private final SingleArgSignal.Listener<GameEngine<P>>
    updateListener = this::onPlayerChange;

    private final DualArgSignal.Listener<GameEngine<P>, GameEngine.Tally>
    moveAppliedListener;

    /**
     * Holds the pending move to search from.
     */
    public MatchSync<P, ?, ?> session;                                          // nullable

    public PlayerSearch(P perspective) {
        super(perspective);

        moveAppliedListener = (context, tally) -> onMoveApplied(context, tally);
    }

    /**
     * Takes the session's pending move and clears it.
     */
    private Action<P> takePendingMove() {
        // Throws TimerException when there is no session. Returns null when no move is pending.
        // Each pending move is handed out only once.
        final Action<P> result;

        if (session != null) {
            result = session.pendingMove;
            session.pendingMove = null;
        }
        else
            throw new TimerException("29");

        return result;
    }

    @Override
    protected final void onAttach(GameEngine<P> context) {
        super.onAttach(context);
        context.pendingStartListeners.add(updateListener);
        context.pendingFinishListeners.add(moveAppliedListener);
    }

    @Override
    protected final void onDetach(GameEngine<P> context) {
        super.onDetach(context);
        context.pendingStartListeners.remove(updateListener);
        context.pendingFinishListeners.remove(moveAppliedListener);
    }

    /**
     * Searches from the session's pending move.
     */
    @Override
    protected final SearchMove<P> chooseMove() {
        return wrap(takePendingMove());
    }

    /**
     * Performs the pending move when the perspective isn't ready
     * and the game is active.
     */
    @Override
    protected final void beforeSearch() {
        super.beforeSearch();

        // The pending move is performed only when the root is not ready and the game is active. A
        // null session throws here too.
        if (!root.ready) {
            GameEngine<P> context = root.getGame();
            Action<P> pendingMove;

            if (context.active && null != (pendingMove = takePendingMove()))
                context.performAction(pendingMove);
        }
    }

    /**
     * Deactivates the search when the engine signals a change.
     */
    protected final void onPlayerChange(GameEngine<P> context) {
        // Any engine change deactivates the search until the next action is applied.
        setActive(false);
    }

    /**
     * Activates the search once an action is applied.
     */
    private void onMoveApplied(GameEngine<P> context, GameEngine.Tally tally) {
        setActive(true);
    }
}
