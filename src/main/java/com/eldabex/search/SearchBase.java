package com.eldabex.search;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.util.BackgroundExecutor;
import com.eldabex.util.DualArgSignal;

/**
 * This drives one participant's move choice. While the participant is in its engine's game, each
 * of its turns starts a search: chooseMove works out the move on a worker thread, and the move
 * is handed back on the render thread through edgeAdded, then entered, held while its condition
 * holds, exited and performed.
 *
 * @param <P> The player type.
 */
public class SearchBase<P extends Participant<P>> implements Disposable {
    /**
     * The participant whose moves are searched.
     */
    protected final P root;

    /**
     * Set by stop, so a running search bails out.
     */
    protected volatile boolean cancelled;

    /**
     * Fires on the render thread for each move handed back, before the move is entered.
     */
    public final DualArgSignal<SearchBase<P>, SearchMove<P>> edgeAdded = new DualArgSignal<>();

    private final GameEngine<P> context;
    private final BackgroundExecutor worker = new BackgroundExecutor();

    /**
     * The worker holds it while it searches, so stop returns only once the search has unwound and
     * the engine is left as it was.
     */
    private final Object lock = new Object();

    /**
     * Counts the searches started and stopped; a search or move of an older count is dropped.
     */
    private int serial;
    private long startTime;
    private long minDelay;
    private long maxDelay;
    private boolean active = true;
    private boolean attached;
    private boolean starting;                                                   // a start waits for the next frame
    private MoveTask current;                                                   // held on the render thread, nullable

    private final DualArgSignal.Listener<GameEngine<P>, P>
    joinListener = (context, participant) -> onJoined(context, participant),
    leaveListener = (context, participant) -> onLeft(context, participant),
    turnStartListener = (context, participant) -> onTurnStarted(participant),
    turnEndListener = (context, participant) -> onTurnEnded(participant);

    private final Runnable startTask = this::start;

    public SearchBase(P perspective) {
        root = perspective;
        context = perspective.getGame();

        context.joinHandlers.add(joinListener);
        context.leaveHandlers.add(leaveListener);
        // The worker only ever waits for work, so it need not keep the program running.
        worker.thread.setDaemon(true);
        worker.thread.start();
    }

    /**
     * Stops the search and switches it back on. Runs when the participant leaves the game.
     */
    public void reset() {
        stop();
        active = true;
    }

    /**
     * A move is answered no sooner than min ms after its search starts, and the search may run
     * until max ms have passed (until min, when max is smaller, as 0 is).
     */
    public void setDelay(long min, long max) {
        minDelay = min;
        maxDelay = max;
    }

    /**
     * An inactive search starts nothing; switching it on starts one on the next frame.
     */
    public void setActive(boolean active) {
        if (this.active == active)
            return;

        this.active = active;

        if (active)
            requestStart();
        else
            stop();
    }

    /**
     * Stops the running search and drops the move being held.
     */
    public void stop() {
        cancelled = true;

        synchronized (lock) {
            serial++;
            // Wakes a worker that waits out minDelay.
            lock.notify();
        }

        if (current != null) {
            SearchMove<P> move = current.move;

            current = null;
            move.exited.dispatch(move);
            move.action.free();
        }
    }

    /**
     * Drops the search and its move before the engine is undone. Unlike reset, the settings stay.
     */
    public void clear() {
        stop();
    }

    @Override
    public void dispose() {
        stop();

        if (attached) {
            attached = false;
            onDetach(context);
        }

        context.joinHandlers.remove(joinListener);
        context.leaveHandlers.remove(leaveListener);
        worker.dispose();
    }

    /**
     * Wraps an action as a move; edgeAdded fires for it once it is handed back. No action gives no
     * move.
     */
    public SearchMove<P> wrap(Action<P> action) {
        if (action == null)
            return null;

        SearchMove<P> move = new SearchMove<>();
        move.action = action;
        return move;
    }

    /**
     * True once the search has used up its time.
     */
    protected boolean timedOut() {
        return System.currentTimeMillis() - startTime >= Math.max(minDelay, maxDelay);
    }

    /**
     * Runs on the render thread before each search.
     */
    protected void onUpdate(GameEngine<P> context) {
    }

    /**
     * Runs on the render thread whenever a search may start, also when it is not the
     * participant's turn.
     */
    protected void beforeSearch() {
    }

    /**
     * Runs on the worker thread and works out the participant's move.
     *
     * @return null for no move.
     */
    protected SearchMove<P> chooseMove() {
        return null;
    }

    /**
     * The participant joined the game: its turns are followed from now on.
     */
    protected void onAttach(GameEngine<P> context) {
        context.activateHandlers.add(turnStartListener);
        context.deactivateHandlers.add(turnEndListener);
    }

    protected void onDetach(GameEngine<P> context) {
        context.activateHandlers.remove(turnStartListener);
        context.deactivateHandlers.remove(turnEndListener);
    }

    private void onJoined(GameEngine<P> context, P participant) {
        if (participant != root)
            return;

        attached = true;
        onAttach(context);
    }

    private void onLeft(GameEngine<P> context, P participant) {
        if (participant != root)
            return;

        attached = false;
        onDetach(context);
        reset();
    }

    private void onTurnStarted(P participant) {
        if (participant == root)
            requestStart();
    }

    private void onTurnEnded(P participant) {
        if (participant == root)
            stop();
    }

    /**
     * The start waits for the next frame, so the engine has finished the change that asked for it,
     * and a turn taken away and given back within one change starts a single search.
     */
    private void requestStart() {
        if (starting)
            return;

        starting = true;
        Gdx.app.postRunnable(startTask);
    }

    private void start() {
        starting = false;

        if (!active || !attached)
            return;

        onUpdate(context);
        beforeSearch();

        if (!root.ready)
            return;

        stop();

        final int id;

        synchronized (lock) {
            id = ++serial;
            cancelled = false;
            startTime = System.currentTimeMillis();
        }

        worker.post(() -> work(id));
    }

    /**
     * Runs on the worker thread. The move goes to the render thread, which drops it if the search
     * was stopped meanwhile.
     */
    private void work(int id) {
        synchronized (lock) {
            // A search stopped before the worker reached it does nothing.
            if (id != serial)
                return;

            SearchMove<P> move = chooseMove();

            try {
                long wait;

                while (id == serial && (wait = startTime + minDelay - System.currentTimeMillis()) > 0)
                    lock.wait(wait);
            }
            catch (InterruptedException e) {
                // dispose interrupts the worker; the flag is set again so the worker exits.
                Thread.currentThread().interrupt();
            }

            if (move != null)
                Gdx.app.postRunnable(new MoveTask(id, move));
        }
    }

    /**
     * Holds a move on the render thread, testing its condition once a frame, then performs it.
     */
    private final class MoveTask implements Runnable {
        final int id;
        final SearchMove<P> move;

        MoveTask(int id, SearchMove<P> move) {
            this.id = id;
            this.move = move;
        }

        @Override
        public void run() {
            if (current != this) {
                // stop has run since the search started, or since the move was entered.
                if (id != serial) {
                    move.action.free();
                    return;
                }

                current = this;
                edgeAdded.dispatch(SearchBase.this, move);
                move.entered.dispatch(move);
            }

            if (move.condition != null && move.condition.test(move)) {
                Gdx.app.postRunnable(this);
                return;
            }

            current = null;
            move.exited.dispatch(move);
            context.performAction(move.action);
        }
    }
}
