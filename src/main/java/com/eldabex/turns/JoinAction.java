/*
 * Join step of a match: running it activates the game and queues its participant to become
 * current, and undoing it deactivates the game again. Saved as the id 0 followed by the
 * participant id.
 */
package com.eldabex.turns;

import com.eldabex.util.TimerException;

import java.util.Arrays;

public class JoinAction<P extends Participant<P>> extends Action<P> {
    public JoinAction(GameEngine<P> game) {
        super(game, ActionType.DEFERRED, 0, 2);
    }

    @Override
    public final boolean canRun() {
        return game.started && !game.active;
    }

    @Override
    protected final void begin() {
        game.setActive(true);
        game.pendingParticipant = participant;
    }

    @Override
    protected final void end() {
        game.setActive(false);
    }

    @Override
    public final int[] save() {
        // -1 stands for no participant, and setParticipant maps it back to null on restore.
        data[1] = getParticipantId();
        return data;
    }

    @Override
    public final void restore(int[] data) {
        if (isStale(data)) {
            throw new TimerException("20: " + Arrays.toString(data));
        }
        setParticipant(data[1]);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof JoinAction)) return false;
        @SuppressWarnings("unchecked")
        JoinAction<P> other = (JoinAction<P>) obj;
        // Equal when both name the same participant instance.
        return other.participant == this.participant;
    }
}
