package com.eldabex.match;

import com.eldabex.framework.assets.GameAssets;
import com.eldabex.turns.Participant;
import com.eldabex.util.LockedTypedPool;
import com.eldabex.util.PooledRunnable;

/**
 * Screen base that owns a {@link MatchSession}, wires its signals to overridable hooks
 * and starts the session from the code the service provides.
 */
public abstract class MatchController<
        P extends Participant<P>,
        E extends Enum<E>,
        S extends Settings<E>,
        A extends GameAssets
        >
        extends GameScreen<P, E, S, A> {

    protected MatchSession session;

    public MatchController(MatchService service) {
        super(service);
        // Every controller uses subprotocol 1.
        subprotocol = 1L;
    }

    /**
     * Creates the session and wires each of its signals to a hook method.
     */
    @Override
    protected void loadResources() {
        // The session exists only after loadResources. The hooks, sendPendingInvitation and
        // acceptPendingInvitation all need it.
        final MatchSession sess = new MatchSession(service, scheduler, subprotocol);

        sess.timeoutEvents.add(this::onTimeout);
        sess.abortEvents.add(this::onAbort);
        sess.startEvents.add(this::onStart);
        sess.signInFailedEvents.add(this::onSignInFailed);
        // Connecting sends the pending code through acceptPendingInvitation.
        sess.connectedEvents.add(this::acceptPendingInvitation);
        sess.disconnectedEvents.add(this::onDisconnected);
        sess.deleteFailedEvents.add(this::onDeleteFailed);
        sess.deletedEvents.add(this::onDeleted);

        sess.defaultListeners.add(this::onDefaultState);
        sess.joiningListeners.add(this::onJoiningMatch);
        sess.creatingListeners.add(this::onCreatingMatch);
        sess.matchmakingListeners.add(this::onMatchmaking);
        sess.playingListeners.add(this::onPlaying);
        sess.finishingListeners.add(this::onFinishing);

        session = sess;
    }

    protected void onPlaying(MatchSession session, UserRecord match) {}

    /**
     * Sends the pending join code if the room is idle, then drops it.
     */
    protected final void sendPendingInvitation() {
        if (pendingJoinCode != null) {
            // A throw here leaves pendingJoinCode set. When connected but the room is not IDLE,
            // the code is dropped unsent.
            session.checkPhase();
            if (!session.state.differsFrom(MatchSession.MatchState.IDLE))
                session.service.updateRoom(
                        session.roomId,
                        UserRecord.inviteSentUpdateFor(pendingJoinCode, session.subprotocol),
                        session.ignoringCallback
                );
            pendingJoinCode = null;
        }
    }

    protected String pendingJoinCode;

    /**
     * Schedules {@link #sendPendingInvitation()} through a pooled task.
     */
    protected final Runnable sendInvitationRunnable = new Runnable() {
        private final LockedTypedPool<PollTask> pool
                = new LockedTypedPool<PollTask>() {
            @Override
            public final PollTask newObject() {
                return new PollTask();
            }
        };

        @Override
        public final void run() {
            // sendPendingInvitation runs when the pooled task runs, not inside run().
            pool.obtainTyped().schedule();
        }
    };

    public final class PollTask extends PooledRunnable {
        @Override
        public final void onSuccess() {
            sendPendingInvitation();
        }
    }

    /**
     * Reads the code from the service and begins the session if it is valid.
     */
    protected final void acceptInvitationLink() {
        final String code = service.getInvitationCode();

        // Stored before validation so acceptPendingInvitation can send it once the session
        // connects; cleared again when invalid.
        pendingLinkCode = code;

        // A null code leaves the session idle without calling onInvalidInvitation.
        if (code == null) {
            return;
        }

        // A valid code is exactly 20 lowercase ASCII letters.
        boolean isValidCode = false;
        // The labelled break leaves the if at the first character outside 'a' to 'z', so
        // isValidCode stays false. "abcdefghijklmnopqrst" passes; a 19-letter or uppercase code
        // does not.
        check:
        if (code != null && code.length() == 20) {
            int len = code.length();
            for (int i = 0; i < len; i++) {
                char c = code.charAt(i);
                if (c < 'a' || c > 'z') {
                    break check;
                }
            }
            isValidCode = true;
        }

        if (isValidCode) {
            // Ignored unless the session is idle; the code stays pending either way.
            session.begin();
        } else {
            pendingLinkCode = null;
            onInvalidInvitation();
        }
    }

    protected void onDefaultState(MatchSession session, UserRecord match) {}

    /**
     * By default the joining, matchmaking and creating states pop the screen state, and so does a
     * disconnect.
     */
    protected void onJoiningMatch(MatchSession session, UserRecord match) { popState(); }

    protected void onMatchmaking(MatchSession session, UserRecord match) { popState(); }

    protected void onCreatingMatch(MatchSession session, UserRecord match) { popState(); }

    protected void onStart(MatchSession session) {}

    protected void onSignInFailed(MatchSession session) {}

    protected void onFinishing(MatchSession session, UserRecord match) {}

    protected void onDeleteFailed(MatchSession session) {}


    protected void onTimeout(MatchSession session) {}

    protected void onDisconnected(MatchSession session) { popState(); }

    /**
     * Called by a {@link MatchSync} when its match record is gone or could not be fetched; leaves
     * the match state.
     */
    protected void refresh() { popState(); }

    protected void onDeleted(MatchSession session) {}

    /**
     * Once connected, sends the pending code if the room is undefined or idle, then drops it.
     */
    protected void acceptPendingInvitation(MatchSession session) {
        // Reads the field, not the parameter that shadows it. The code is sent while state is
        // still UNDEFINED as well as IDLE, because connectedEvents fires before the first room
        // refresh.
        String code = pendingLinkCode;
        if (code != null) {
            MatchSession current = this.session;
            // Throws before pendingLinkCode is cleared, so the code stays pending for a later call.
            current.checkPhase();
            MatchSession.MatchState state = current.state;
            if (state == MatchSession.MatchState.UNDEFINED || state == MatchSession.MatchState.IDLE) {
                current.service.updateRoom(current.roomId, UserRecord.acceptUpdateFor(code, current.subprotocol), current.ignoringCallback);
            }
            pendingLinkCode = null;
        }
    }

    /** Called when the service's code is not valid. */
    protected void onInvalidInvitation() {}

    private final long subprotocol;
    private String pendingLinkCode;

    protected void onAbort(MatchSession session) {}
}
