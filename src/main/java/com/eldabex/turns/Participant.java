package com.eldabex.turns;

import com.eldabex.effects.EffectPanel;

public class Participant<P extends Participant<P>> extends EffectPanel {
    protected final GameEngine<P> game;
    private String name;
    public int index; // slot position in participantList, managed by GameEngine
    public int id;
    public long rating;
    public boolean ready; // true while it is this participant's turn
    boolean eliminated;  // skipped when the turn moves on
    public boolean enabled = true;  // if false, instant actions by this participant wait for a reply

    public Participant(GameEngine<P> game) {
        this.game = game;
    }

    public GameEngine<P> getGame() {
        return game;
    }

    /**
     * Changes only the flag; no hook runs here, unlike setReady.
     */
    final void setEliminated(boolean eliminated) {
        if (this.eliminated == eliminated) return;
        this.eliminated = eliminated;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Hooks fire only on a real change, so repeating the same value runs nothing.
     */
    final void setReady(boolean ready) {
        if (this.ready == ready) return;
        this.ready = ready;
        if (ready) {
            onReady();
        } else {
            onUnready();
        }
    }

    protected void onReady() {
    }

    protected void onUnready() {
    }

    /**
     * Returns false when the engine refuses the action, which by then is back in its pool.
     */
    public final boolean giveUp() {
        return game.performAction(createReadyAction());
    }

    public final ReadyAction<P> createReadyAction() {
        ReadyAction<P> action = game.createAction(ReadyAction.class);
        action.participant = (P) this;
        return action;
    }

    /**
     * Valid only while the engine awaits a reply to an instant action and this participant holds
     * the turn; otherwise the engine throws.
     */
    public final void leaveTurn() {
        game.confirmAction((P) this);
    }
}
