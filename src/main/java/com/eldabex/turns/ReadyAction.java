/*
 * Marks its participant eliminated when performed and clears the mark when undone;
 * Participant.giveUp performs one. Saved as the id 1 followed by the participant id.
 */
package com.eldabex.turns;

import com.eldabex.util.TimerException;

import java.util.Arrays;

public class ReadyAction<P extends Participant<P>> extends Action<P> {
    public ReadyAction(GameEngine<P> game) {
        super(game, ActionType.SELECT, 1, 2);
    }

    @Override
    public final boolean canRun() {
        // Refused once the participant is already eliminated, so a participant cannot give up
        // twice.
        return game.active && !participant.eliminated;
    }

    @Override
    protected final void begin() {
        participant.setEliminated(true);
    }

    @Override
    protected final void end() {
        participant.setEliminated(false);
    }

    @Override
    public final int[] save() {
        // Unlike the other actions, this writes participant.id directly, so participant must be
        // set before save.
        data[1] = participant.id;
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
        if (!(obj instanceof ReadyAction)) return false;
        @SuppressWarnings("unchecked")
        ReadyAction<P> other = (ReadyAction<P>) obj;
        return other.participant == this.participant;
    }
}
