/*
 * Ends a match: running it deactivates the game, and undoing it reactivates the game. Saved as the
 * id 2, the participant id or -1, and the result code, and restored through Result.fromCode.
 */
package com.eldabex.turns;

import com.eldabex.util.TimerException;

import java.util.Arrays;

public class ResultAction<P extends Participant<P>> extends Action<P> {
    public Result result;

    public ResultAction(GameEngine<P> game) {
        super(game, ActionType.DEFERRED, 2, 3);
    }

    @Override
    public final void reset() {
        super.reset();
        this.result = null;
    }

    @Override
    public final boolean canRun() {
        return game.active;
    }

    @Override
    protected final void begin() {
        game.setActive(false);
    }

    @Override
    protected final void end() {
        game.setActive(true);
    }

    @Override
    public final int[] save() {
        data[1] = getParticipantId();
        // result must be non-null here.
        data[2] = result.code;
        return data;
    }

    @Override
    public final void restore(int[] data) {
        if (isStale(data)) {
            throw new TimerException("20: " + Arrays.toString(data));
        }
        setParticipant(data[1]);
        this.result = Result.fromCode(data[2]);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ResultAction)) return false;
        @SuppressWarnings("unchecked")
        ResultAction<P> other = (ResultAction<P>) obj;
        // Equal when both name the same participant instance and the same result.
        return other.participant == this.participant && other.result == this.result;
    }

    public enum Result {
        UNKNOWN(0),
        HAS_WINNER(1),
        DRAW(2),
        ALL_OPPONENTS_GAVE_UP(3);

        private final int code;

        Result(int code) {
            this.code = code;
        }

        /**
         * Codes outside 1 to 3, including 0, map to UNKNOWN; for example, 3 gives
         * ALL_OPPONENTS_GAVE_UP and 7 gives UNKNOWN.
         */
        public static Result fromCode(int code) {
            return switch (code) {
                case 1 -> HAS_WINNER;
                case 2 -> DRAW;
                case 3 -> ALL_OPPONENTS_GAVE_UP;
                default -> UNKNOWN;
            };
        }
    }
}
