package com.eldabex.match;

import com.badlogic.gdx.utils.LongMap;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.LockedTypedPool;
import com.eldabex.util.PooledRunnable;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TimerException;
import com.eldabex.util.TimerScheduler;

/**
 * Drives the private-match/matchmaking lifecycle over a {@link MatchService}:
 * connecting with a timeout, room refreshes, and the signals fired for each
 * lifecycle event and room state.
 */
public final class MatchSession {

    /**
     * scheduler is the one the connection timeout runs on.
     */
    public MatchSession(MatchService service, TimerScheduler scheduler, long subprotocol) {
        this.service = service;
        this.scheduler = scheduler;
        this.subprotocol = subprotocol;
    }

    public final MatchService service;
    private final TimerScheduler scheduler;
    public final long subprotocol;

    /**
     * Room state as reported by the server. UNDEFINED until a room is known.
     */
    public enum MatchState {
        /**
         * Codes are the numbers read from the room record's state; fromCode maps any other number,
         * and -1 itself, to UNDEFINED.
         */
        UNDEFINED(   -1),
        IDLE(         0),
        CREATING_PRIVATE_MATCH(1),
        JOINING_PRIVATE_MATCH( 2),
        PUBLIC_MATCHMAKING(    3),
        PLAYING(               4),
        FINISHING_MATCH(       5);

        private static final LongMap<MatchState> codeIndex;

        static {
            // Enum constants are built before this block runs, so values() is complete here.
            codeIndex = new LongMap<MatchState>();
            for (MatchState state : MatchState.values()) {
                codeIndex.put(state.code, state);
            }
        }

        MatchState(long id) {
            code = id;
        }

        /** Unknown codes map to UNDEFINED. */
        public static MatchState fromCode(long code) {
            MatchState r = codeIndex.get(code);
            return (r != null) ? r : UNDEFINED;
        }

        /**
         * Identity comparison is enough, since each enum constant is a single instance.
         */
        public final boolean differsFrom(MatchState that) {
            return this != that;
        }

        private final long code;
    }

    /**
     * Connection phases stored in {@link #phase}.
     */
    public static final class SessionPhase {

        /**
         * Phases in order of progress: idle 1, connecting 2, connected 3.
         */
        public final static int  idle = 1,
        connected = 3, connecting = 2;

        private static final int[] allValues = {
            idle, connecting, connected
        };

        protected SessionPhase() {}
    }

    final SingleArgSignal<MatchSession> signInFailedEvents = new SingleArgSignal<MatchSession>(),
            timeoutEvents = new SingleArgSignal<MatchSession>(), abortEvents = new SingleArgSignal<MatchSession>(),
            startEvents = new SingleArgSignal<MatchSession>(),
            connectedEvents = new SingleArgSignal<MatchSession>(),
            disconnectedEvents = new SingleArgSignal<MatchSession>(),
            deleteFailedEvents = new SingleArgSignal<MatchSession>(), deletedEvents = new SingleArgSignal<MatchSession>();

    final MatchService.ResultCallback<UserRecord> matchCallback = new MatchService.ResultCallback<UserRecord>() {
        private final LockedTypedPool<RefreshTask> pool = new LockedTypedPool<RefreshTask>() {
            @Override
            public final RefreshTask newObject() {
                return new RefreshTask();
            }
        };

        @Override
        public void onResult(UserRecord match, boolean cached) {
            // The record is applied later by a pooled RefreshTask, not inside the callback.
            final RefreshTask task = pool.obtainTyped();
            task.match = match;
            task.schedule();
        }

        @Override
        public void onFailure() {
            final RefreshTask task = pool.obtainTyped();
            task.failed = true;
            task.schedule();
        }
    };

    /**
     * Resets the session and notifies timeout listeners when it runs out.
     */
    final TimerScheduler.CountdownTimer timeout = new TimerScheduler.CountdownTimer() {
        @Override
        public void onFinish() {
            // reset runs first, so timeout listeners see an idle session and disconnectedEvents
            // has already fired.
            MatchSession.this.reset();
            timeoutEvents.dispatch(MatchSession.this);
        }
    };

    /**
     * Fired after each room refresh, one signal per room state.
     */
    final DualArgSignal<MatchSession, UserRecord>
            creatingListeners = new DualArgSignal<MatchSession, UserRecord>(),
            joiningListeners = new DualArgSignal<MatchSession, UserRecord>(),
            matchmakingListeners = new DualArgSignal<MatchSession, UserRecord>(),
            playingListeners = new DualArgSignal<MatchSession, UserRecord>(),
            finishingListeners = new DualArgSignal<MatchSession, UserRecord>(),
            defaultListeners = new DualArgSignal<MatchSession, UserRecord>();

    /**
     * Set only while connected, together with roomId; reset clears them together.
     */
    String userId, displayName;

    /** Latest room record; null when the room doesn't exist. */
    UserRecord currentMatch;

    /**
     * Holds one of the SessionPhase constants.
     */
    public int phase = SessionPhase.idle;

    public MatchState state = MatchState.UNDEFINED;

    /**
     * Ignores both outcomes, so room creation and updates sent with it report nothing.
     */
    public final MatchService.MessageCallback ignoringCallback = new MatchService.MessageCallback() {
        @Override
        public void onSuccess() {}

        @Override
        public void onError(String message) {}
    };

    /** When set, the next successful connection deletes the room and resets. */
    public boolean deletePending;

    /**
     * Used only for deleting the room: success fires deletedEvents, error fires deleteFailedEvents.
     */
    final MatchService.MessageCallback deleteCallback = new MatchService.MessageCallback() {
        private final LockedTypedPool<SessionTask> pool
                = new LockedTypedPool<SessionTask>() {
            @Override
            public final SessionTask newObject() {
                return new SessionTask();
            }
        };

        @Override
        public void onSuccess() {
            pool.obtainTyped().schedule();
        }

        @Override
        public void onError(String err) {
            final SessionTask task = pool.obtainTyped();
            task.failed = true;
            task.schedule();
        }
    };

    /**
     * Applies a fetched room record: creates the room when it doesn't exist yet,
     * otherwise updates the state and notifies the matching listeners.
     */
    final class RefreshTask extends PooledRunnable {
        UserRecord match;

        @Override
        public void onSuccess() {
            // A non-null record breaks out of this block to the state switch; a null one means the
            // room does not exist.
            roomExists:
            {
                currentMatch = match;
                if (currentMatch != null) break roomExists;
                // A null record while no state is known creates the room with the initial record.
                // A null record after a state is known means the room is gone, so the session
                // aborts.
                if (state == MatchState.UNDEFINED) {
                    state = MatchState.IDLE;
                    // Runs after state is set to IDLE. If the session is not connected it throws,
                    // leaving state IDLE and no room created.
                    checkPhase();
                    service.createRoom(roomId, UserRecord.initialRecord(subprotocol), ignoringCallback);
                } else {
                    abort();
                }
                return;
            }
            // Unknown codes become UNDEFINED and, like IDLE, take the default branch.
            state = MatchState.fromCode(currentMatch.getState());
            switch (state) {
                case CREATING_PRIVATE_MATCH:
                    timeout.cancel();
                    creatingListeners.dispatch(MatchSession.this, currentMatch);
                    break;

                case JOINING_PRIVATE_MATCH:
                    timeout.cancel();
                    joiningListeners.dispatch(MatchSession.this, currentMatch);
                    break;

                case PUBLIC_MATCHMAKING:
                    timeout.cancel();
                    matchmakingListeners.dispatch(MatchSession.this, currentMatch);
                    break;

                case PLAYING:
                    timeout.cancel();
                    playingListeners.dispatch(MatchSession.this, currentMatch);
                    break;

                // Finishing re-arms the full timeout instead of cancelling it. If no other state
                // arrives in time, the session resets and fires timeoutEvents.
                case FINISHING_MATCH:
                    startTimeout();
                    finishingListeners.dispatch(MatchSession.this, currentMatch);
                    break;

                default:
                    timeout.cancel();
                    defaultListeners.dispatch(MatchSession.this, currentMatch);
                    break;
            }
        }

        @Override
        public final void onFailure() {
            abort();
        }

        @Override
        public void reset() {
            super.reset();
            // Drops the record so a pooled task keeps no reference to it.
            match = null;
        }
    }

    /** Reports the outcome of deleting the room. */
    final class SessionTask extends PooledRunnable {
        @Override
        public final void onSuccess() {
            deletedEvents.dispatch(MatchSession.this);
        }

        @Override
        public final void onFailure() {
            deleteFailedEvents.dispatch(MatchSession.this);
        }
    }

    /**
     * Starts connecting. Does nothing unless the session is idle.
     */
    public final void begin() {
        // Repeated calls while connecting or connected do not restart the timeout or fire
        // startEvents again.
        if (phase != SessionPhase.idle) {
            return;
        }
        phase = SessionPhase.connecting;
        // Armed before the service is asked, so a session that never gets a reply returns to idle
        // when the timer runs out.
        startTimeout();

        // The service answers through signInCallback.
        service.signIn(signInCallback);

        startEvents.dispatch(this);
    }

    final void startTimeout() {
        // Cancelling first keeps the timer from being scheduled twice. Each call restarts the full
        // count of 60 instead of adding to what is left.
        timeout.cancel();
        timeout.remaining = 60L;
        timeout.everySecond();
        scheduler.schedule(timeout);
    }

    /**
     * Returns to the idle phase and closes the room. Does nothing when already idle.
     */
    public final void reset() {
        // Makes reset idempotent, so disconnectedEvents fires at most once until the next begin.
        if (phase == SessionPhase.idle) return;
        phase = SessionPhase.idle;
        state = MatchState.UNDEFINED;
        timeout.cancel();
        deletePending = false;
        if (roomId != null) {
            // The room is closed with its id before the id is cleared; userId and displayName are
            // cleared only in this branch.
            service.closeRoom(roomId);
            roomId = null;
            userId = null;
            displayName = null;
        }
        disconnectedEvents.dispatch(this);
    }

    /**
     * Resets the session and notifies abort listeners.
     */
    final void abort() {
        // Listeners get disconnectedEvents before abortEvents.
        reset();
        abortEvents.dispatch(this);
    }

    public final void checkPhase() {
        // Precondition for every call that uses roomId: throws unless connected.
        if (phase != SessionPhase.connected) throw new TimerException("22");
    }

    /**
     * @return false if the match isn't being played, true once the update was sent.
     */
    public final boolean reportMatchOver(String matchId) {
        // Checked before the state, so a disconnected session throws rather than returning false.
        checkPhase();
        if (state.differsFrom(MatchState.PLAYING)) {
            return false;
        }
        service.updateRoom(roomId, UserRecord.matchOverUpdateFor(matchId, subprotocol), ignoringCallback);
        return true;
    }

    public String roomId;

    private final MatchService.PairCallback signInCallback = new MatchService.PairCallback() {
        private final LockedTypedPool<JoinTask> pool
                = new LockedTypedPool<JoinTask>() {
            @Override
            public final JoinTask newObject() {
                return new JoinTask();
            }
        };

        @Override
        public void onFailure() {
            final JoinTask task = pool.obtainTyped();
            task.failed = true;
            task.schedule();
        }

        @Override
        public void onSuccess(String displayName, String userId) {
            final JoinTask task = pool.obtainTyped();
            task.name = displayName;
            task.id = userId;
            task.schedule();
        }
    };

    /**
     * Completes the connection while still connecting and before the timeout fired,
     * then starts fetching the room.
     */
    final class JoinTask extends PooledRunnable {
        String name;
        String id;

        @Override
        public final void onFailure() {
            // A failed connection resets the session and then fires signInFailedEvents.
            MatchSession.this.reset();
            signInFailedEvents.dispatch(MatchSession.this);
        }

        @Override
        public final void onSuccess() {
            String joinedName = name;
            String joinedId = id;
            // A result that arrives outside the connecting phase, or once the timer has no
            // scheduler, is dropped without any event.
            if (phase == SessionPhase.connecting && timeout.owner != null) {
                timeout.cancel();
                phase = SessionPhase.connected;
                displayName = joinedName;
                userId = joinedId;
                // roomId is derived from the user id; userId keeps the id itself.
                roomId = UserRecord.userPath(joinedId);
                // A pending delete removes the room instead of fetching it. deleteRoom gets roomId
                // before reset clears it, and deleteCallback reports the outcome through
                // deletedEvents or deleteFailedEvents.
                if (deletePending) {
                    service.deleteRoom(roomId, deleteCallback);
                    deletePending = false;
                    MatchSession.this.reset();
                    return;
                }
                // The fetch is only requested here; its result arrives later in a RefreshTask, so
                // connected listeners still see state UNDEFINED.
                service.fetchData(roomId, UserRecord.class, matchCallback, false);
                connectedEvents.dispatch(MatchSession.this);
            }
        }

        @Override
        public final void reset() {
            // Clears the received name and id before the task goes back to the pool.
            super.reset();
            name = null;
            id = null;
        }
    }

}
