package com.eldabex.search;

import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;

/**
 * This tracks the opposing participant's state while the engine is active.
 *
 * @see PlayerSearch
 */
public class SearchNode<P extends Participant<P>> extends SearchBase<P> {
    P opponent;

    public SearchNode(P perspective) {
        super(perspective);
    }

    @Override
    protected void onUpdate(GameEngine<P> context) {
        super.onUpdate(context);

        if (context.active && !context.processing)
            opponent = context.getParticipantAt(root.index ^ 1);
    }
}
