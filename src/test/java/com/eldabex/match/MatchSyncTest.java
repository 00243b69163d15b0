/*
 * Tests that MatchSync replays the event log of a delivered match record onto a small turn game
 * and sends local moves back. A dynamic proxy implements MatchService: it keeps the result
 * callback passed to fetchData, records or fails each updateRoom call, and answers currentTime
 * with 0. Records come in through deliver and local moves through add. The assertions then read
 * the table's queue and tallies, the seats' totals and the sent maps.
 */
package com.eldabex.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.util.TestApplication;
import com.eldabex.util.TimerScheduler;
import com.eldabex.util.TypedPool;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * MatchSync's replay of the event log of a match record onto its game.
 */
public class MatchSyncTest {
    /**
     * A seat's total is the sum of the amounts of its Add actions that have begun and not yet
     * ended.
     */
    static final class Seat extends Participant<Seat> {
        int total;

        Seat(GameEngine<Seat> game) {
            super(game);
        }
    }

    /** Seats take turns adding to their totals; nobody wins. */
    static final class Table extends GameEngine<Seat> {
        Table() {
            // Registers Add under 9, the number Add also passes to its super constructor, so
            // createAction(Add.class) hands out pooled Add instances bound to this table.
            registerFactory(Add.class, 9, new TypedPool<Add>() {
                @Override
                public Add newObject() {
                    return new Add(Table.this);
                }
            });
        }

        @Override
        public boolean hasWon(Seat seat) {
            // No seat ever wins, so the game never ends by itself while moves are replayed.
            return false;
        }
    }

    static final class Add extends Action<Seat> {
        int amount;

        Add(Table table) {
            super(table, ActionType.INSTANT, 9, 3);
        }

        @Override
        public boolean canRun() {
            return participant.ready;
        }

        @Override
        protected void begin() {
            participant.total += amount;
        }

        /**
         * end reverses begin, so undoing an Add during a replay puts the seat's total back, which
         * the last part of the first test relies on.
         */
        @Override
        protected void end() {
            participant.total -= amount;
        }

        /**
         * Slots 1 and 2 carry the participant id and the amount, so a log entry [9,1,5] reads back
         * as remote's Add of 5.
         */
        @Override
        public int[] save() {
            data[1] = getParticipantId();
            data[2] = amount;
            return data;
        }

        @Override
        public void restore(int[] data) {
            setParticipant(data[1]);
            amount = data[2];
        }

        @Override
        public boolean equals(Object o) {
            // Two Adds are equal when seat and amount match, whichever pooled instance each is.
            return o instanceof Add && ((Add) o).participant == participant && ((Add) o).amount == amount;
        }
    }

    enum Key { none }

    /**
     * Only getCurrentPage, which returns the table, and refresh, which counts its calls, matter
     * here; the other factories return null.
     */
    final class Controller extends MatchController<Seat, Key, Settings<Key>, GameAssets> {
        Controller() {
            super(MatchSyncTest.this.service);
        }

        @Override protected Settings<Key> createSettings() { return null; }
        @Override protected GameViewport createStrings() { return null; }
        @Override protected GameAssets createAssets() { return null; }
        @Override public GameEngine<Seat> getCurrentPage() { return table; }
        @Override public BaseStage<?> createStage() { return null; }
        @Override protected void refresh() { refreshed++; }
    }

    final class Sync extends MatchSync<Seat, Controller, MatchRecord> {
        Sync(Controller controller) {
            super(controller, MatchRecord.class);
        }

        @Override
        protected void applyConfig(MatchRecord data) {
            // Local is added before remote, which is why local's moves are logged with participant
            // 0 and remote's with 1.
            table.start();
            table.addParticipant(local);
            table.addParticipant(remote);
        }

        @Override protected Seat getLocalPlayer() { return local; }
        @Override protected Seat getRemotePlayer() { return remote; }
        @Override public BaseStage<?> createStage() { return null; }
    }

    private MatchService.ResultCallback<MatchRecord> listener;
    private String sendError;
    private int refreshed;
    private final List<Map<String, Object>> sent = new ArrayList<>();
    @SuppressWarnings("unchecked")
    private final MatchService service = (MatchService) Proxy.newProxyInstance(
            MatchService.class.getClassLoader(), new Class<?>[] {MatchService.class}, (proxy, method, args) -> {
                if (method.getName().equals("fetchData"))
                    listener = (MatchService.ResultCallback<MatchRecord>) args[2];
                else if (method.getName().equals("updateRoom") && sendError != null)
                    ((MatchService.MessageCallback) args[2]).onError(sendError);
                else if (method.getName().equals("updateRoom"))
                    sent.add((Map<String, Object>) args[1]);
                return method.getName().equals("currentTime") ? 0L : null;
            });
    private Table table;
    private Seat local, remote;
    private Sync sync;
    private long time;

    @Before
    public void setUp() {
        TestApplication.install();
        table = new Table();
        local = new Seat(table);
        remote = new Seat(table);
        Controller controller = new Controller();
        controller.scheduler = new TimerScheduler(service);
        controller.loadResources();
        // Matches userId1 of each delivered record, so the local seat is the record's first user.
        controller.session.userId = "me";
        sync = new Sync(controller);
        sync.matchId = "matches/m";
        // deliver calls the callback the proxy kept from fetchData, so that call must have
        // happened by the end of setUp.
        sync.activate();
    }

    /** The match record arrives with the event log, as written by the other device. */
    private void deliver(String events) {
        MatchRecord record = new MatchRecord();
        // The pre-increment makes each record newer than the one before: the first delivery
        // carries sequence 1, the second 2, and so on.
        record.setLastUpdated(new Date(++time));
        record.setProtocol(2);
        record.setSubprotocol(1);
        record.setUserId1("me");
        record.setUserId2("you");
        record.setEvents(events);
        record.setSequence(time);
        record.setTimeLimit(60);
        listener.onResult(record, false);
        TestApplication.runFrame();
        table.resumePending();
    }

    private void add(Seat seat, int amount) {
        // The Add comes from the pool registered in Table; its seat and amount must be set before
        // it is performed.
        Add add = table.createAction(Add.class);
        add.participant = seat;
        add.amount = amount;
        table.performAction(add);
        table.resumePending();
    }

    @Test
    public void replaysTheLogKeepingTheCommonPrefixAndHoldingBackTheLastRemoteMove() {
        deliver("[[0,0]]");
        assertSame(local, table.current);
        add(local, 1);
        // The sent log is the delivered [[0,0]] plus local's Add of 1, and its sequence 2 is one
        // past the delivered record's 1.
        assertEquals("[[0,0],[9,0,1]]", sent.get(0).get("events"));
        assertEquals(2L, sent.get(0).get("sequence"));

        // The remote move is held back for the remote player to play.
        deliver("[[0,0],[9,0,1],[9,1,5]]");
        // Only [0,0] and local's Add of 1 are queued; remote's 5 sits in pendingMove without being
        // performed, so remote.total stays 0.
        assertEquals(2, table.actionQueue.size);
        assertEquals(0, remote.total);
        Action<Seat> held = sync.pendingMove;
        assertEquals(remote, held.participant);
        // pendingMove is cleared before the held move is performed by hand, as the remote player
        // playing it.
        sync.pendingMove = null;
        table.performAction(held);
        table.resumePending();
        add(local, 2);
        assertEquals(2, sent.size());
        assertEquals("[[0,0],[9,0,1],[9,1,5],[9,0,2]]", sent.get(1).get("events"));

        // A log that parts after the first move: the rest is undone, the log's moves replayed
        // up to its last remote one, and nothing is sent again.
        deliver("[[0,0],[9,0,1],[9,1,7],[9,0,3],[9,1,4]]");
        // The table holds [0,0],[9,0,1],[9,1,5],[9,0,2] and the new log shares its first two
        // entries. So 5 and 2 are undone and 7 and 3 pushed, leaving four queued actions, local at
        // 1+3=4, remote at 7 and on turn, and remote's 4 held back.
        assertEquals(2, table.tally.undone);
        assertEquals(2, table.tally.pushed);
        assertEquals(4, table.actionQueue.size);
        assertEquals(4, local.total);
        assertEquals(7, remote.total);
        assertSame(remote, table.current);
        assertEquals(4, ((Add) sync.pendingMove).amount);
        assertEquals(2, sent.size());
    }

    @Test
    public void aFailedSendOfALocalMoveRefreshesTheController() {
        deliver("[[0,0]]");
        // From here on each updateRoom call reports this error through its callback instead of
        // recording the map.
        sendError = "NOT_FOUND";
        add(local, 1);
        TestApplication.runFrame();
        assertEquals(1, refreshed);
    }
}
