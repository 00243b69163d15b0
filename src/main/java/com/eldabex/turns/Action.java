/*
 * Base for pooled, undoable actions that GameEngine performs and undoes: begin applies an action,
 * end reverses it, and canRun decides whether it may run. save and restore carry an action's state
 * in an int array whose first slot is the action's id. reset clears the links and the participant
 * so a pooled instance can be reused.
 */
package com.eldabex.turns;

import com.eldabex.util.PoolItem;

public abstract class Action<P extends Participant<P>> extends PoolItem {
    /**
     * The action that was on top of the engine's queue when this one was pushed.
     */
    public Action<P> next;
    public P participant;
    P previousCurrent; // current participant when the action was performed; made current again when it is undone
    public boolean active;
    protected final int type;
    protected final GameEngine<P> game;
    /**
     * Slot 0 holds the id; subclasses fill the remaining slots in save and read them back in
     * restore.
     */
    protected final int[] data;

    public Action(GameEngine<P> game, int type, int id, int dataLength) {
        this.type = type;
        this.game = game;
        this.data = new int[dataLength];
        this.data[0] = id;
    }

    @Override
    public void reset() {
        this.participant = null;
        this.previousCurrent = null;
        this.next = null;
        this.active = false;
    }

    public final int getType() {
        return type;
    }

    public final void setParticipant(int id) {
        this.participant = id != -1 ? game.findParticipantById(id) : null;
    }

    public final int getParticipantId() {
        return participant != null ? participant.id : -1;
    }

    /**
     * Each subclass's restore throws when this is true, so data saved by another kind of action is
     * never applied.
     */
    public final boolean isStale(int[] data) {
        return data == null || data.length != this.data.length || data[0] != this.data[0];
    }

    public abstract int[] save();

    public abstract void restore(int[] data);

    public abstract boolean canRun();

    protected abstract void begin();

    public boolean isSkippable() { return true; }

    protected abstract void end();

    public static final class ActionType {
        public static final int SELECT = 1;
        public static final int INSTANT = 2;
        public static final int DEFERRED = 3; // undoing it also undoes the action before it

        protected ActionType() {
        }

        private static final int[] VALUES = {SELECT, INSTANT, DEFERRED};

        /**
         * Hands out a copy, so callers cannot alter VALUES.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }
}
