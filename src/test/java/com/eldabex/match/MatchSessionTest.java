/*
 * Drives MatchSession, and MatchController's invitation handling, against a fake MatchService that
 * logs each request as "verb path" and keeps each callback for the test to answer by hand. Gdx.app
 * is replaced by a proxy that only queues posted runnables, so answers take effect only when
 * runPending drains the queue, as a render frame would. Timers move only when tick is called.
 * Signals are logged into events by name, with the room state for record signals, so each test
 * compares the exact sequence of phases and room states.
 */
package com.eldabex.match;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.GameEngine;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TimerException;
import com.eldabex.util.TimerScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * MatchSession's connection phases and room states against a service that records each request
 * and lets the test answer it.
 */
public class MatchSessionTest {

    /** Records each request as "verb path" and keeps the callbacks for the test to answer. */
    static final class Service implements MatchService {
        /**
         * Order matters: the tests compare the whole list or pick entries by index.
         */
        final List<String> log = new ArrayList<>();
        String invitationCode;
        PairCallback signIn;
        /**
         * Only the last fetch's callback is kept; deliver answers through it.
         */
        ResultCallback<UserRecord> room;
        MessageCallback deleteCallback;
        /**
         * Whichever of createRoom or updateRoom ran last leaves its map here for the field checks.
         */
        Map<String, Object> sent;

        @Override public String getInvitationCode() { return invitationCode; }
        @Override public void openStorePage() {}
        @Override public long currentTime() { return 0L; }
        @Override public void shareInvitation(String title, String code, Runnable onShared) {}
        @Override public void showInterstitial() {}

        @Override
        public void signIn(PairCallback callback) {
            // Kept so the test answers sign-in itself, with success or failure.
            signIn = callback;
        }

        @Override
        public void deleteRoom(String roomId, MessageCallback callback) {
            log.add("delete " + roomId);
            deleteCallback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> void fetchData(String path, Class<T> clazz, ResultCallback<T> callback, boolean withMetadata) {
            log.add("fetch " + path + " " + clazz.getSimpleName() + " " + withMetadata);
            // The cast holds because the session fetches rooms as UserRecord, which the logged
            // class name confirms.
            room = (ResultCallback<UserRecord>) callback;
        }

        @Override
        public void createRoom(String roomId, Map<String, Object> initialState, MessageCallback callback) {
            log.add("create " + roomId);
            sent = initialState;
        }

        @Override
        public void closeRoom(String roomId) {
            log.add("close " + roomId);
        }

        @Override
        public void updateRoom(String roomId, Map<String, Object> updates, MessageCallback callback) {
            log.add("update " + roomId);
            sent = updates;
        }
    }

    /** The least a MatchController needs to run its session. */
    @SuppressWarnings("rawtypes")
    static final class Controller extends MatchController {
        /**
         * Set by onInvalidInvitation, so a test can see that a code was rejected.
         */
        boolean invalidCode;

        Controller(MatchService service) { super(service); }

        @Override protected Settings createSettings() { return null; }
        @Override protected GameViewport createStrings() { return null; }
        @Override protected GameAssets createAssets() { return null; }
        @Override public GameEngine getCurrentPage() { return null; }
        @Override public BaseStage createStage() { return null; }
        @Override protected void onInvalidInvitation() { invalidCode = true; }
    }

    /** Stands in for the render thread: posted runnables wait here until runPending. */
    private final List<Runnable> posted = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Application previousApp;
    private Service service;
    private TimerScheduler timers;
    private MatchSession session;

    @Before
    public void setUp() {
        previousApp = Gdx.app;
        // Every Application call except postRunnable does nothing and returns null; postRunnable
        // queues its runnable instead of running it.
        Gdx.app = (Application) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) posted.add((Runnable) args[0]);
                    return null;
                });
        service = new Service();
        timers = new TimerScheduler(service);
        session = new MatchSession(service, timers, 1L);
        // Every session signal is logged, so an unexpected event breaks an equality check on
        // events.
        listen(session.startEvents, "start");
        listen(session.connectedEvents, "connected");
        listen(session.signInFailedEvents, "signInFailed");
        listen(session.disconnectedEvents, "disconnected");
        listen(session.abortEvents, "abort");
        listen(session.timeoutEvents, "timeout");
        listen(session.deleteFailedEvents, "deleteFailed");
        listen(session.deletedEvents, "deleted");
        listen(session.creatingListeners, "creating");
        listen(session.joiningListeners, "joining");
        listen(session.matchmakingListeners, "matchmaking");
        listen(session.playingListeners, "playing");
        listen(session.finishingListeners, "finishing");
        listen(session.defaultListeners, "default");
    }

    @After
    public void tearDown() {
        // Restores the real Gdx.app, so the proxy does not leak into other tests.
        Gdx.app = previousApp;
    }

    private void listen(SingleArgSignal<MatchSession> signal, String name) {
        signal.add(s -> events.add(name));
    }

    private void listen(DualArgSignal<MatchSession, UserRecord> signal, String name) {
        // Record signals log the name together with the record's state, for example "finishing 5".
        signal.add((s, record) -> events.add(name + " " + record.getState()));
    }

    /**
     * Runs queued work in posting order. Runnables posted while the queue drains are run too,
     * because the loop continues until the queue is empty.
     */
    private void runPending() {
        while (!posted.isEmpty()) posted.remove(0).run();
    }

    /** Advances the timers as GameScreen.render does. */
    private void tick(long millis) {
        // While processing is set, timers asked to stop are gathered in pendingTimers; they are
        // cancelled below, once the loop is done.
        timers.processing = true;
        // Walking backwards lets cancel(i) remove the current timer without shifting the ones not
        // yet updated. update returns true once a timer is done.
        for (int i = timers.timers.size - 1; i >= 0; i--) {
            if (timers.timers.get(i).update(millis)) timers.cancel(i);
        }
        timers.processing = false;
        for (TimerScheduler.TimerTask t : timers.pendingTimers) {
            // Found by identity; a timer already gone from the list gives -1 and is skipped.
            int index = timers.timers.indexOf(t, true);
            if (index != -1) timers.cancel(index);
        }
        // Emptied so the next tick does not cancel these timers again.
        timers.pendingTimers.clear();
    }

    /**
     * Connects as the given user, then clears events so a test sees only what follows; the fetch
     * stays in the log at index 0.
     */
    private void connect(String userId) {
        session.begin();
        service.signIn.onSuccess("Ann", userId);
        runPending();
        events.clear();
    }

    private void deliver(long state) {
        UserRecord record = new UserRecord();
        record.setState(state);
        // Always a fresh, uncached record with only its state set, answered through the last
        // fetch's callback.
        service.room.onResult(record, false);
        runPending();
    }

    @Test
    public void signInConnectsOnceAndFetchesTheUsersRoom() {
        // A second begin while connecting starts nothing more: only one start event and one fetch
        // follow.
        session.begin();
        session.begin();
        assertEquals(MatchSession.SessionPhase.connecting, session.phase);
        // A pending timeout has an owner; a cancelled one has none.
        assertNotNull(session.timeout.owner);

        service.signIn.onSuccess("Ann", "u1");
        // The sign-in answer is posted, so the phase changes only once the queue runs.
        assertEquals(MatchSession.SessionPhase.connecting, session.phase);
        runPending();
        assertEquals(MatchSession.SessionPhase.connected, session.phase);
        assertEquals("u1", session.userId);
        // The room path is built from the user id.
        assertEquals("users/u1", session.roomId);
        assertNull(session.timeout.owner);
        assertEquals(Arrays.asList("fetch users/u1 UserRecord false"), service.log);
        assertEquals(Arrays.asList("start", "connected"), events);

        // A second answer is dropped once connected.
        service.signIn.onSuccess("Bob", "u2");
        runPending();
        assertEquals("users/u1", session.roomId);
        assertEquals(1, service.log.size());
    }

    @Test
    public void failedSignInOrNoAnswerReturnsToIdle() {
        session.begin();
        service.signIn.onFailure();
        runPending();
        assertEquals(MatchSession.SessionPhase.idle, session.phase);
        assertEquals(Arrays.asList("start", "disconnected", "signInFailed"), events);

        events.clear();
        session.begin();
        // 59 seconds is short of the connect timeout; the next second brings the total to 60
        // seconds and fires it.
        tick(59_000);
        assertEquals(MatchSession.SessionPhase.connecting, session.phase);
        tick(1_000);
        assertEquals(MatchSession.SessionPhase.idle, session.phase);
        assertEquals(Arrays.asList("start", "disconnected", "timeout"), events);
        // An answer after the timeout is dropped.
        service.signIn.onSuccess("Ann", "u1");
        runPending();
        assertEquals(MatchSession.SessionPhase.idle, session.phase);
        // No fetch was made, so the late answer was dropped.
        assertTrue(service.log.isEmpty());
    }

    @Test
    public void missingRoomIsCreatedFirstAndAbortsOnceKnown() {
        connect("u1");
        // There is no room yet, so the session creates one and raises no event.
        service.room.onResult(null, false);
        runPending();
        assertEquals(MatchSession.MatchState.IDLE, session.state);
        assertEquals("create users/u1", service.log.get(1));
        assertEquals(0L, service.sent.get("state"));
        assertEquals(1500L, service.sent.get("rating"));
        // The created room's defaults are state 0, rating 1500, protocol 2 and a server-side
        // timestamp.
        assertEquals(2L, service.sent.get("protocol"));
        assertEquals(TimestampKeys.TimestampKey.SERVER_TIMESTAMP, service.sent.get("lastUpdated"));

        deliver(0);
        // Once a record has been seen, a null answer aborts: the session closes the room listener,
        // returns to idle and clears roomId.
        service.room.onResult(null, false);
        runPending();
        assertEquals(Arrays.asList("default 0", "disconnected", "abort"), events);
        assertEquals("close users/u1", service.log.get(2));
        assertEquals(MatchSession.SessionPhase.idle, session.phase);
        assertNull(session.roomId);
    }

    @Test
    public void roomStatesDispatchToTheirSignals() {
        connect("u1");
        // Each state follows a 5, so every transition out of finishing is checked. 0 and 9 both go
        // to the default signal, and 9 leaves the state UNDEFINED.
        long[] states = {1, 2, 3, 4, 0, 9};
        for (long state : states) {
            // Finishing arms the timeout; every other state cancels it.
            deliver(5);
            assertNotNull(session.timeout.owner);
            deliver(state);
            assertNull(session.timeout.owner);
        }
        assertEquals(MatchSession.MatchState.UNDEFINED, session.state);
        assertEquals(Arrays.asList(
                "finishing 5", "creating 1", "finishing 5", "joining 2", "finishing 5", "matchmaking 3",
                "finishing 5", "playing 4", "finishing 5", "default 0", "finishing 5", "default 9"), events);

        // A finishing room with no further state times out.
        events.clear();
        deliver(5);
        // 60 seconds in finishing with no new state fires the timeout, which disconnects and
        // closes the room.
        tick(60_000);
        assertEquals(Arrays.asList("finishing 5", "disconnected", "timeout"), events);
        assertEquals("close users/u1", service.log.get(service.log.size() - 1));
    }

    @Test
    public void matchOverIsReportedOnlyWhilePlaying() {
        try {
            // With no connected session, the call throws TimerException.
            session.reportMatchOver("matches/m1");
            fail("reportMatchOver needs a connected session");
        } catch (TimerException expected) {
        }
        connect("u1");
        deliver(0);
        // Outside playing, here in state 0, nothing is sent and false is returned.
        assertFalse(session.reportMatchOver("matches/m1"));
        assertEquals(1, service.log.size());

        deliver(4);
        // While playing, the room is moved to state 5 with the match id and a server timestamp.
        assertTrue(session.reportMatchOver("matches/m1"));
        assertEquals("update users/u1", service.log.get(1));
        assertEquals(5L, service.sent.get("state"));
        assertEquals("matches/m1", service.sent.get("matchId"));
        assertEquals(TimestampKeys.TimestampKey.SERVER_TIMESTAMP, service.sent.get("lastUpdated"));
    }

    @Test
    public void pendingDeleteDeletesTheRoomInsteadOfFetchingIt() {
        // With a delete pending, a successful sign-in deletes and closes the room instead of
        // fetching it, goes idle and clears the flag.
        session.deletePending = true;
        session.begin();
        service.signIn.onSuccess("Ann", "u1");
        runPending();
        assertEquals(Arrays.asList("delete users/u1", "close users/u1"), service.log);
        assertEquals(MatchSession.SessionPhase.idle, session.phase);
        assertFalse(session.deletePending);

        service.deleteCallback.onSuccess();
        runPending();
        // Both answers on the one callback are delivered: success fires deleted and error fires
        // deleteFailed.
        service.deleteCallback.onError("offline");
        runPending();
        assertEquals(Arrays.asList("start", "disconnected", "deleted", "deleteFailed"), events);
    }

    @Test
    public void invitationCodesAreSentToAnIdleRoom() {
        Controller controller = new Controller(service);
        // The controller shares the test's scheduler.
        controller.scheduler = timers;
        controller.loadResources();
        service.invitationCode = "abcdefghijklmnopqrsT";
        // This code is rejected: onInvalidInvitation runs and the session stays idle.
        controller.acceptInvitationLink();
        assertTrue(controller.invalidCode);
        assertEquals(MatchSession.SessionPhase.idle, controller.session.phase);

        // A code from an invitation link is accepted as soon as the session connects.
        service.invitationCode = "abcdefghijklmnopqrst";
        // A valid code starts sign-in. Once connected, the session fetches the room and then sends
        // state 2 with the code.
        controller.acceptInvitationLink();
        service.signIn.onSuccess("Ann", "u1");
        runPending();
        assertEquals(Arrays.asList("fetch users/u1 UserRecord false", "update users/u1"), service.log);
        assertEquals(2L, service.sent.get("state"));
        assertEquals("abcdefghijklmnopqrst", service.sent.get("invitation"));

        // An invitation is sent from an idle room only.
        deliver(0);
        controller.pendingJoinCode = "zyxwvutsrqponmlkjihg";
        // In an idle room, the pending code is sent as an invitation with state 1.
        controller.sendPendingInvitation();
        assertEquals("update users/u1", service.log.get(2));
        assertEquals(1L, service.sent.get("state"));
        assertEquals("zyxwvutsrqponmlkjihg", service.sent.get("invitation"));
        deliver(4);
        controller.pendingJoinCode = "zyxwvutsrqponmlkjihg";
        // In a playing room nothing is sent, and the pending code is still cleared.
        controller.sendPendingInvitation();
        assertEquals(3, service.log.size());
        assertNull(controller.pendingJoinCode);
    }
}
