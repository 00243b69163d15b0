/*
 * Runs a turn-based match over a participant list and an undo stack of pooled actions. Callers
 * call start, add participants while the game is inactive, then call requestTurn. performAction
 * snapshots the current participant, runs the action's begin, pushes the action and signals
 * listeners; undo and undoAt pop actions and call end to reverse them. In pending mode, finished
 * actions collect in pendingActions, and dirty defers choosing the next turn until the next
 * performAction, resumePending or finish. pushHash and popHash check that nested work leaves hash
 * unchanged.
 */
package com.eldabex.turns;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TimerException;
import com.eldabex.util.TypedPool;

import java.util.Iterator;

public abstract class GameEngine<P extends Participant<P>> {
    /**
     * Within this class, changed only by makeCurrent and clearCurrent.
     */
    public P current;
    /**
     * Change it through setActive, so the current participant is cleared and listeners fire.
     */
    public boolean active;
    /**
     * Pending mode is switched on from outside and off by finish. In this mode actions are counted
     * in tally, a canRun refusal throws instead of returning false, and the next turn is decided
     * later through dirty.
     */
    public boolean pending;
    /**
     * Set by finishAction in pending mode; the next performAction then decides the turn. Outside
     * pending mode, a still-dirty engine makes performAction throw.
     */
    public boolean dirty;
    /**
     * Blocks reentry into processQueue; performAction also refuses to run while it is set.
     */
    public boolean processing;
    /**
     * False after an action is pushed, true after one is undone.
     */
    public boolean resolved;
    /**
     * Combined by XOR in mixHash and zeroed by reset; undoAt undoes only when it equals the given
     * sync point.
     */
    public long hash;
    protected final Array<P> participantList = new Array<>();
    /**
     * Undo stack kept in order, newest action last.
     */
    public final Array<Action<P>> actionQueue = new Array<>(true, 128);
    /**
     * Unordered, so removeIndex moves the last element into the gap; resumePending allows for
     * this.
     */
    public final Array<Action<P>> pendingActions = new Array<>(false, 16);
    private final SingleArgSignal<GameEngine<P>> beforeStartListeners = new SingleArgSignal<>();
    public final SingleArgSignal<GameEngine<P>> startListeners = new SingleArgSignal<>();
    public final SingleArgSignal<GameEngine<P>> pendingStartListeners = new SingleArgSignal<>();
    public final DualArgSignal<GameEngine<P>, Tally> pendingFinishListeners = new DualArgSignal<>();
    /**
     * Hash values saved by pushHash, checked by popHash in last-in, first-out order.
     */
    private final LongArray historyStack = new LongArray();
    public final Tally tally = new Tally();
    public final SingleArgSignal<GameEngine<P>> activeChangeListeners = new SingleArgSignal<>();
    private final DualArgSignal<GameEngine<P>, P> beforeJoinHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, P> joinHandlers = new DualArgSignal<>();
    private final DualArgSignal<GameEngine<P>, P> beforeLeaveHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, P> leaveHandlers = new DualArgSignal<>();
    private final DualArgSignal<GameEngine<P>, P> beforeActivateHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, P> activateHandlers = new DualArgSignal<>();
    private final DualArgSignal<GameEngine<P>, P> beforeDeactivateHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, P> deactivateHandlers = new DualArgSignal<>();
    private final DualArgSignal<GameEngine<P>, Action<P>> beforeExecuteHandlers = new DualArgSignal<>();
    private final DualArgSignal<GameEngine<P>, Action<P>> executeHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, Action<P>> awaitReplyHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, Action<P>> actionEndHandlers = new DualArgSignal<>();
    public final DualArgSignal<GameEngine<P>, Action<P>> actionRemoveHandlers = new DualArgSignal<>();
    public final SingleArgSignal<GameEngine<P>> resetListeners = new SingleArgSignal<>();
    /**
     * Filled only by registerFactory. This map is keyed by class for createAction; factoryById is
     * keyed by the id each action stores in data[0].
     */
    private final ObjectMap<Class<? extends Action>, TypedPool<? extends Action<P>>> actionFactories = new ObjectMap<>();
    public final IntMap<TypedPool<? extends Action<P>>> factoryById = new IntMap<>();
    /**
     * Participant queued by JoinAction; promotePending moves it into current.
     */
    P pendingParticipant;
    boolean started;  // true once start() has been called
    private boolean awaitingReply; // true while an instant action waits for its participant's reply
    private int nestDepth; // 0 = not nested, incremented by pushHash, decremented by popHash
    public abstract boolean hasWon(P person);

    /**
     * Ids 0, 1 and 2 match the ids these actions pass to the Action constructor, so a saved
     * data[0] names the pool that builds that action.
     */
    public GameEngine() {
        registerFactory(JoinAction.class, 0, new TypedPool<JoinAction<P>>() {
            @Override
            public final JoinAction<P> newObject() {
                return new JoinAction<>(GameEngine.this);
            }
        });
        registerFactory(ReadyAction.class, 1, new TypedPool<ReadyAction<P>>() {
            @Override
            public final ReadyAction<P> newObject() {
                return new ReadyAction<>(GameEngine.this);
            }
        });
        registerFactory(ResultAction.class, 2, new TypedPool<ResultAction<P>>() {
            @Override
            public final ResultAction<P> newObject() {
                return new ResultAction<>(GameEngine.this);
            }
        });
    }

    /**
     * Deactivating first clears current. Participants are removed from the last slot down, so each
     * participant.index still equals its list position when removeIndex uses it. Each queued
     * action is freed back to its pool before the queue is cleared.
     */
    public void reset() {
        setActive(false);
        for (int i = participantList.size - 1; i >= 0; i--) {
            P participant = participantList.get(i);
            beforeLeaveHandlers.dispatch(this, participant);
            participantList.removeIndex(participant.index);
            participant.setReady(false);
            participant.setEliminated(false);
            participant.clear();
            notifyLeft(participant);
        }
        Iterator<Action<P>> iter = actionQueue.iterator();
        while (iter.hasNext()) {
            iter.next().free();
        }
        actionQueue.clear();
        pendingActions.clear();
        pendingParticipant = null;
        current = null;
        started = false;
        hash = 0L;
        awaitingReply = false;
        processing = false;
        resolved = false;
        dirty = false;
        resetListeners.dispatch(this);
    }

    /**
     * A repeated id throws; a repeated class only replaces the earlier entry in actionFactories.
     */
    protected final void registerFactory(Class<? extends Action> clazz, int id, TypedPool<? extends Action<P>> factory) {
        if (factoryById.containsKey(id)) {
            throw new TimerException("0");
        }
        factoryById.put(id, factory);
        actionFactories.put(clazz, factory);
    }

    /**
     * Throws when no pool was registered for the class. The instance comes from a pool, so callers
     * set participant and any other fields before performing it.
     */
    public final <A extends Action<P>> A createAction(Class<A> clazz) {
        TypedPool<? extends Action<P>> factory = actionFactories.get(clazz);
        if (factory == null) {
            throw new TimerException("1: " + clazz.getName());
        }
        return (A) factory.obtainTyped();
    }

    private void ensureActive() {
        if (!active) {
            throw new TimerException("3");
        }
    }

    private void ensureInactive() {
        if (active) {
            throw new TimerException("4");
        }
    }

    private void ensureCurrent() {
        if (current == null) {
            throw new TimerException("5");
        }
    }

    private void ensureNoCurrent() {
        if (current != null) {
            throw new TimerException("7");
        }
    }

    private void ensureNotNested() {
        if (isNested()) {
            throw new TimerException("12");
        }
    }

    private void ensureStarted() {
        if (!started) {
            throw new TimerException("14");
        }
    }

    private void ensureNotProcessing() {
        if (processing) {
            throw new TimerException("18");
        }
    }

    protected void onStarted() {
    }

    protected void notifyJoined(P person) {
        joinHandlers.dispatch(this, person);
    }

    protected void notifyActiveChanged() {
        activeChangeListeners.dispatch(this);
    }

    private void notifyActivate(P person) {
        beforeActivateHandlers.dispatch(this, person);
    }

    protected void notifyActivated(P person) {
        activateHandlers.dispatch(this, person);
    }

    private void notifyDeactivate(P person) {
        beforeDeactivateHandlers.dispatch(this, person);
    }

    private void notifyDeactivated(P person) {
        deactivateHandlers.dispatch(this, person);
    }

    protected void notifyLeft(P person) {
        leaveHandlers.dispatch(this, person);
    }

    private void notifyExecuting(Action<P> action) {
        beforeExecuteHandlers.dispatch(this, action);
    }

    private void notifyExecuted(Action<P> action) {
        executeHandlers.dispatch(this, action);
    }

    protected void notifyActionEnded(Action<P> action) {
        actionEndHandlers.dispatch(this, action);
    }

    private void notifyActionRemoved(Action<P> action) {
        actionRemoveHandlers.dispatch(this, action);
    }

    /**
     * Returns early when unchanged, so activeChangeListeners fire only on a real change. On
     * deactivation the current participant is cleared while active is still true.
     */
    protected final void setActive(boolean active) {
        if (this.active == active) return;
        if (!active) {
            takeCurrent();
        }
        this.active = active;
        notifyActiveChanged();
    }

    public final boolean isNested() {
        return nestDepth > 0;
    }

    /**
     * Each push must be matched by a popHash that finds hash unchanged. While nested, instant
     * actions, confirmAction and undo throw.
     */
    public void pushHash() {
        nestDepth++;
        historyStack.add(hash);
    }

    public void popHash() {
        if (!isNested()) {
            throw new TimerException("11");
        }
        long saved = historyStack.pop();
        // Throws when work done since pushHash left hash different.
        if (hash != saved) {
            throw new TimerException("13");
        }
        nestDepth--;
    }

    /**
     * Ends pending mode and hands the tally to listeners; the counters are not zeroed here.
     */
    public final void finish() {
        if (!pending) {
            throw new TimerException("16");
        }
        pending = false;
        dirty = false;
        pendingFinishListeners.dispatch(this, tally);
        // With nothing left waiting, the same participant is cleared and made current again, so
        // deactivate and activate handlers fire for it after pending mode. clearCurrent throws if
        // no one is current.
        if (active && !hasPendingParticipant() && !pendingActions.notEmpty()) {
            P player = current;
            clearCurrent();
            makeCurrent(player);
        }
    }

    /**
     * XOR lets the same value mixed in twice cancel out: 5 ^ 3 = 6, then 6 ^ 3 = 5.
     */
    protected void mixHash(long data) {
        hash ^= data;
    }

    /**
     * Allowed once per engine until reset sets started back to false; participants can be added
     * only after it.
     */
    public final void start() {
        if (started) {
            throw new TimerException("15");
        }
        started = true;
        beforeStartListeners.dispatch(this);
        onStarted();
        startListeners.dispatch(this);
    }

    public final P getParticipantAt(int index) {
        return participantList.get(index);
    }

    /**
     * Linear search; an unknown id throws rather than returning null.
     */
    public final P findParticipantById(int id) {
        for (P participant : participantList.iterator()) {
            if (participant.id == id) return participant;
        }
        throw new TimerException("19: ".concat(String.valueOf(id)));
    }

    /**
     * Allowed only after start and while inactive. index records the slot taken, which
     * nextParticipant and reset rely on.
     */
    public final void addParticipant(P person) {
        ensureStarted();
        ensureInactive();
        beforeJoinHandlers.dispatch(this, person);
        person.index = participantList.size;
        participantList.add(person);
        notifyJoined(person);
    }

    /**
     * beforeActivateHandlers run before current is set, and activateHandlers run after the
     * participant is ready.
     */
    private void makeCurrent(P player) {
        ensureNoCurrent();
        notifyActivate(player);
        current = player;
        player.setReady(true);
        notifyActivated(player);
    }

    /**
     * Mirror of makeCurrent: before-deactivate handlers still see the participant as current, and
     * deactivate handlers run after it is cleared.
     */
    private void clearCurrent() {
        ensureCurrent();
        P player = current;
        notifyDeactivate(player);
        player.setReady(false);
        current = null;
        notifyDeactivated(player);
    }

    /**
     * Null-tolerant form of clearCurrent that returns the removed participant so callers can
     * restore it.
     */
    private P takeCurrent() {
        P player = current;
        if (player == null) return null;
        clearCurrent();
        return player;
    }

    /**
     * next links each action to the one below it; resolved turns false because the queue grew.
     */
    private void registerAction(Action<P> action) {
        if (actionQueue.notEmpty()) {
            action.next = actionQueue.peek();
        }
        actionQueue.add(action);
        resolved = false;
    }

    /**
     * Entry point for every action. It returns true only when the action ran, and a canRun refusal
     * has already freed the action back to its pool.
     */
    public final boolean performAction(Action<P> action) {
        ensureStarted();
        ensureNotProcessing();
        // In pending mode, a queued joiner becomes current first. Otherwise a turn left dirty is
        // decided now, before previousCurrent is taken.
        if (pending) {
            if (!promotePending() && dirty) {
                // Cleared first: a decided winner's result comes back through performAction.
                dirty = false;
                decideTurn();
            }
            dirty = false;
        } else {
            // Outside pending mode, a queued joiner must first be made current through
            // resumePending, and a dirty turn must be settled; otherwise the call throws.
            if (hasPendingParticipant()) {
                throw new TimerException("27");
            }
            if (dirty) {
                throw new TimerException("28");
            }
        }
        action.previousCurrent = current; // snapshot of whose turn it is right now
        // ReadyAction is SELECT and needs an active game. JoinAction and ResultAction are DEFERRED
        // and skip that check, since a join runs while inactive.
        switch (action.type) {
            case Action.ActionType.SELECT:
                ensureActive();
                return performSimple(action);
            case Action.ActionType.DEFERRED:
                return performSimple(action);
            case Action.ActionType.INSTANT:
                ensureActive();
                ensureNotNested();
                // Only one instant action can wait for a reply at a time.
                if (awaitingReply) {
                    throw new TimerException("8");
                }
                ensureCurrent();
                if (action.participant == null) {
                    throw new TimerException("10");
                }
                if (action.canRun()) {
                    executeAction(action);
                    // A reply is awaited only outside pending mode and only for a disabled
                    // participant. Until confirmAction or an undo clears it, further instant
                    // actions throw.
                    awaitingReply = !pending && !action.participant.enabled;
                    if (awaitingReply) {
                        awaitReplyHandlers.dispatch(this, action); // blocks pipeline until reply
                    } else {
                        notifyActionEnded(action);
                        finishAction(action);
                    }
                    return true;
                } else {
                    // A refused instant action returns to the pool; in pending mode the refusal is
                    // an error instead of a false result.
                    action.free();
                    if (pending) {
                        throw new TimerException("26");
                    }
                    return false;
                }
        }
        return false;
    }

    /**
     * Takes the current participant off, runs the action, and gives the turn back to the same
     * participant if the game is still active. A ResultAction that deactivates the game therefore
     * leaves no one current.
     */
    private boolean performSimple(Action<P> action) {
        // the current participant is taken off while the action runs
        P player = takeCurrent();
        if (awaitingReply) {
            // an action still waiting for its reply is undone first
            processQueue(0L, false);
        }
        boolean result = action.canRun();
        if (result) {
            executeAction(action);
            notifyActionEnded(action);
            if (active) {
                // May recursively perform a ResultAction through finishWith before the turn is
                // given back.
                checkLastStanding();
            }
        } else {
            action.free();
            if (pending) {
                throw new TimerException("26");
            }
        }
        if (active && player != null) {
            makeCurrent(player);
        }
        return result;
    }

    /**
     * begin runs before the push, so while begin runs the queue top is still the previous action.
     */
    private void executeAction(Action<P> action) {
        notifyExecuting(action);
        action.begin();
        registerAction(action);
        if (pending) {
            tally.pushed++;
        }
        notifyExecuted(action);
    }

    /**
     * Returns as soon as a second non-eliminated participant is found. Otherwise the match ends
     * with the lone survivor as the result's participant, or with null when every participant is
     * eliminated. Example: of three participants two are eliminated, so the third is used.
     */
    private void checkLastStanding() {
        P candidate = null;
        for (P participant : participantList.iterator()) {
            if (!participant.eliminated) {
                if (candidate != null) return;
                candidate = participant;
            }
        }
        finishWith(candidate, ResultAction.Result.ALL_OPPONENTS_GAVE_UP);
    }

    /**
     * The confirming participant must be ready, that is, made current. performSimple undoes a
     * waiting action before pushing anything, and another instant action throws, so the queue top
     * is still the action awaiting this reply.
     */
    public final void confirmAction(P person) {
        ensureActive();
        if (!awaitingReply) {
            throw new TimerException("9");
        }
        ensureNotNested();
        if (!person.ready) {
            throw new TimerException("6");
        }
        awaitingReply = false;
        Action<P> reply = actionQueue.peek();
        notifyActionEnded(reply);
        finishAction(reply);
    }

    /**
     * If the game is still active, the ended action waits in pendingActions; in pending mode,
     * dirty asks the next performAction to decide the turn.
     */
    private void finishAction(Action<P> action) {
        checkLastStanding();
        if (!active) return;
        pendingActions.add(action);
        dirty = pending;
    }

    /**
     * With nothing pending, this only promotes a queued joiner. Otherwise skippable actions are
     * dropped, and once none remain and no joiner was promoted, the turn is decided.
     */
    public final void resumePending() {
        if (!active) return;
        if (!pendingActions.notEmpty()) {
            promotePending();
            return;
        }
        for (int i = 0; i < pendingActions.size; ++i) {
            if (pendingActions.get(i).isSkippable()) {
                // Example: removing index 0 from [A, B, C] gives [C, B], and stepping i back
                // checks C.
                pendingActions.removeIndex(i);
                i--;
            }
        }
        if (!pendingActions.notEmpty() && !promotePending()) {
            decideTurn();
        }
    }

    private boolean hasPendingParticipant() {
        return pendingParticipant != null;
    }

    /**
     * Returns whether a joiner was made current. The field is cleared first, so activate handlers
     * see no pending participant.
     */
    private boolean promotePending() {
        if (!hasPendingParticipant()) return false;
        P person = pendingParticipant;
        pendingParticipant = null;
        makeCurrent(person);
        return true;
    }

    /**
     * A participant accepted by hasWon wins. Otherwise the turn moves on, even back to the
     * current participant.
     */
    protected final void decideTurn() {
        // nextParticipant starts from current's index, so a current participant is required.
        ensureCurrent();
        P player = findWinner();
        if (player != null) {
            finishWith(player, ResultAction.Result.HAS_WINNER);
        } else {
            player = nextParticipant();
            clearCurrent();
            makeCurrent(player);
        }
    }

    public final P findWinner() {
        for (P participant : participantList.iterator()) {
            if (hasWon(participant)) return participant;
        }
        return null;
    }

    /**
     * Walks forward with wrap-around, skipping eliminated participants, and stops on current if
     * all others are eliminated. Example: with three participants, current at index 2 and index 0
     * eliminated, index 0 is skipped and index 1 is returned.
     */
    private P nextParticipant() {
        P next = current;
        do {
            next = participantList.get((next.index + 1) % participantList.size);
        } while (next != current && next.eliminated);
        return next;
    }

    public final void undo() {
        processQueue(0L, true);
    }

    /**
     * A syncPointHash of 0 skips the hash check and behaves like undo.
     */
    public final void undoAt(long syncPointHash) {
        processQueue(syncPointHash, true);
    }

    /**
     * Pops at least one action and keeps popping while the last popped action was DEFERRED and the
     * queue is not empty. Example: for a queue of join, ready, result, undo pops result
     * (DEFERRED), then ready (SELECT), and stops; the turn returns to ready's previousCurrent.
     */
    private void processQueue(long syncPointHash, boolean restoreCurrent) {
        ensureNotProcessing();
        ensureNotNested();
        if (!actionQueue.notEmpty() || hash != syncPointHash && syncPointHash != 0L) return;
        processing = true;
        P player = null;
        try {
            // The turn, the queued joiner and the waiting actions are dropped first, because end
            // may change active, and the turn is rebuilt afterwards from the last popped action.
            takeCurrent();
            pendingParticipant = null;
            pendingActions.clear();
            dirty = false;
            int type;
            do {
                Action<P> action = actionQueue.pop();
                action.end();
                resolved = true;
                awaitingReply = false;
                notifyActionRemoved(action);
                type = action.getType();
                player = action.previousCurrent;
                action.free();
                if (pending) {
                    tally.undone++;
                }
            } while (actionQueue.notEmpty() && type == Action.ActionType.DEFERRED);
        } finally {
            // Cleared even when an end call throws, so later calls are not blocked.
            processing = false;
        }
        if (restoreCurrent && player != null) {
            makeCurrent(player);
        }
    }

    /**
     * The game becomes active and the participant waits as pendingParticipant until it is
     * promoted. If fewer than two participants are not eliminated, the last-standing check ends
     * the match at once. Undoing the join also undoes the action below it.
     */
    public final boolean requestTurn(P person) {
        ensureStarted();
        ensureInactive();
        JoinAction<P> action = createAction(JoinAction.class);
        action.participant = person;
        return performAction(action);
    }

    /**
     * The ResultAction deactivates the game when it begins. Undoing it reactivates the game and,
     * because it is DEFERRED, also undoes the action below it.
     */
    protected final boolean finishWith(P person, ResultAction.Result result) {
        ensureActive();
        ResultAction<P> action = createAction(ResultAction.class);
        action.participant = person;
        action.result = result;
        return performAction(action);
    }

    /**
     * reset does not zero these counters.
     */
    public static final class Tally {
        public int undone;  // incremented for each action undone while pending
        public int pushed;    // incremented when an action is pushed in pending state
    }
}
