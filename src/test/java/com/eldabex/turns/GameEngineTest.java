/*
 * Tests GameEngine on a two-seat table where each Point action gives the mover a point and three
 * points win. requestTurn queues a join that resumePending applies. performAction runs a Point
 * only in the mover's turn, and the following resumePending passes the turn on. The ResultAction
 * that ends a game is caught by an action-end handler into result. Further tests cover undo and
 * undoAt by hash, saving and restoring the built-in actions, a pending batch closed by finish, and
 * nested hash sections.
 */
package com.eldabex.turns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.util.TestApplication;
import com.eldabex.util.TimerException;
import com.eldabex.util.TypedPool;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameEngineTest {
    static final class Seat extends Participant<Seat> {
        int score;

        Seat(Table table, int id) {
            super(table);
            // The id is the number written into saved action data and mixed into the hash.
            this.id = id;
        }
    }

    /** The first to three points wins. */
    static final class Table extends GameEngine<Seat> {
        Table() {
            registerFactory(Point.class, 9, new TypedPool<Point>() {
                @Override
                public Point newObject() {
                    return new Point(Table.this);
                }
            });
        }

        @Override
        public boolean hasWon(Seat seat) {
            return seat.score >= 3;
        }
    }

    /** The mover scores a point. */
    static final class Point extends Action<Seat> {
        Point(Table table) {
            // 9 is the same value the table registers the Point factory under.
            super(table, ActionType.INSTANT, 9, 2);
        }

        @Override
        public boolean canRun() {
            return participant.ready;
        }

        @Override
        protected void begin() {
            participant.score++;
            // The value mixed is id * 100 + the new score, so seat 10 reaching one point mixes
            // 1001. end mixes the same value before it lowers the score, so the two calls use one
            // value.
            game.mixHash(participant.id * 100L + participant.score);
        }

        @Override
        protected void end() {
            game.mixHash(participant.id * 100L + participant.score);
            participant.score--;
        }

        @Override
        public int[] save() {
            // Slot 1 carries the participant id, and restore turns it back into a participant.
            data[1] = getParticipantId();
            return data;
        }

        @Override
        public void restore(int[] data) {
            setParticipant(data[1]);
        }
    }

    @BeforeClass
    public static void installApplication() {
        // Participants are scene2d groups, whose gesture listener needs an application.
        TestApplication.install();
    }

    private final Table table = new Table();
    /**
     * The ids 10 and 20 appear in the saved data checked in actionsSaveAndRestore.
     */
    private final Seat a = new Seat(table, 10);
    private final Seat b = new Seat(table, 20);
    private ResultAction<Seat> result;

    @Before
    public void setUp() {
        table.start();
        table.addParticipant(a);
        table.addParticipant(b);
        // Keeps the last ResultAction that ended, so that tests can read the winner and the
        // reason.
        table.actionEndHandlers.add((g, action) -> {
            if (action instanceof ResultAction)
                result = (ResultAction<Seat>) action;
        });
    }

    private Point pointFor(Seat seat) {
        Point point = table.createAction(Point.class);
        point.participant = seat;
        return point;
    }

    /** Scores for the seat, then lets the engine pass the turn on as a frame would. */
    private void score(Seat seat) {
        assertTrue(table.performAction(pointFor(seat)));
        // performAction alone leaves the turn unchanged; resumePending passes it on, as a frame
        // would.
        table.resumePending();
    }

    private void join() {
        assertTrue(table.requestTurn(a));
        table.resumePending();
    }

    @Test
    public void joinMovesAndWinner() {
        // The table becomes active as soon as the join is requested, but no seat is current before
        // resumePending.
        assertTrue(table.requestTurn(a));
        // The joiner becomes current on the next resume.
        assertTrue(table.active);
        assertNull(table.current);
        table.resumePending();
        assertSame(a, table.current);
        assertTrue(a.ready);

        // Out of turn, a move is refused.
        assertFalse(table.performAction(pointFor(b)));

        score(a);
        assertSame(b, table.current);
        assertFalse(a.ready);
        score(b);
        score(a);
        score(b);
        // a's third point wins: the table goes inactive, no seat is current, and the result names
        // a as the winner.
        score(a);

        assertFalse(table.active);
        assertNull(table.current);
        assertSame(a, result.participant);
        assertEquals(ResultAction.Result.HAS_WINNER, result.result);
    }

    @Test
    public void lastPlayerStandingWins() {
        join();
        // When a gives up, b is the only seat left and wins by ALL_OPPONENTS_GAVE_UP.
        assertTrue(a.giveUp());

        assertFalse(table.active);
        assertSame(b, result.participant);
        assertEquals(ResultAction.Result.ALL_OPPONENTS_GAVE_UP, result.result);
    }

    @Test
    public void undoUnwindsDeferredChainAndRestoresTurn() {
        join();
        score(a);
        score(b);
        score(a);
        score(b);
        score(a);
        assertFalse(table.active);

        // The result is deferred, so the winning point goes with it.
        table.undo();
        assertTrue(table.active);
        assertEquals(2, a.score);
        assertSame(a, table.current);
        // Five entries remain in the action queue after the result and the winning point are
        // undone.
        assertEquals(5, table.actionQueue.size);

        // Only a matching hash undoes.
        table.undoAt(table.hash ^ 1);
        assertEquals(5, table.actionQueue.size);
        table.undoAt(table.hash);
        assertEquals(1, b.score);
        assertSame(b, table.current);

        // Three more undos leave one entry, and the last undo empties the queue. The hash returns
        // to 0 and the table goes inactive.
        table.undo();
        table.undo();
        table.undo();
        assertEquals(1, table.actionQueue.size);
        table.undo();
        assertFalse(table.active);
        assertNull(table.current);
        assertEquals(0, table.actionQueue.size);
        assertEquals(0L, table.hash);
    }

    @Test
    public void actionsSaveAndRestore() {
        JoinAction<Seat> join = table.createAction(JoinAction.class);
        join.participant = b;
        JoinAction<Seat> joinCopy = table.createAction(JoinAction.class);
        joinCopy.restore(join.save().clone());
        // Slot 0 differs by action kind, 0 for join, 1 for ready and 2 for result. Slot 1 holds
        // the participant id, 20 for b, 10 for a and -1 when there is none.
        assertArrayEquals(new int[] {0, 20}, join.save());
        assertEquals(join, joinCopy);

        ReadyAction<Seat> ready = a.createReadyAction();
        ReadyAction<Seat> readyCopy = table.createAction(ReadyAction.class);
        readyCopy.restore(ready.save().clone());
        assertArrayEquals(new int[] {1, 10}, ready.save());
        assertEquals(ready, readyCopy);

        ResultAction<Seat> draw = table.createAction(ResultAction.class);
        draw.result = ResultAction.Result.DRAW;
        ResultAction<Seat> drawCopy = table.createAction(ResultAction.class);
        drawCopy.restore(draw.save().clone());
        assertArrayEquals(new int[] {2, -1, 2}, draw.save());
        assertNull(drawCopy.participant);
        assertEquals(draw, drawCopy);

        // Another action's data, and an unknown participant, are refused.
        assertEquals("20: [1, 10]", assertThrows(TimerException.class, () -> joinCopy.restore(new int[] {1, 10})).getMessage());
        assertEquals("19: 99", assertThrows(TimerException.class, () -> readyCopy.restore(new int[] {1, 99})).getMessage());
    }

    @Test
    public void pendingBatchIsClosedByFinish() {
        int[] tally = new int[2];
        // Records the pushed and undone counts that finish reports.
        table.pendingFinishListeners.add((g, t) -> {
            tally[0] = t.pushed;
            tally[1] = t.undone;
        });

        // With pending set, moves are collected in a batch, and turns are decided lazily until
        // finish.
        table.pending = true;
        assertTrue(table.requestTurn(a));
        // The queued joiner takes the turn before the first move.
        assertTrue(table.performAction(pointFor(a)));
        // The turn left open by that move is decided before the next one.
        assertTrue(table.performAction(pointFor(b)));
        table.undo();
        assertSame(b, table.current);
        table.finish();

        assertFalse(table.pending);
        // The batch counts three pushed actions and one undone, and b is still current after the
        // undo.
        assertArrayEquals(new int[] {3, 1}, tally);
        assertSame(b, table.current);
        // A second finish with no batch open throws.
        assertEquals("16", assertThrows(TimerException.class, table::finish).getMessage());
    }

    @Test
    public void aWinLeftOpenWhilePendingIsDecidedOnce() {
        table.pending = true;
        assertTrue(table.requestTurn(a));
        for (int i = 0; i < 3; i++) {
            assertTrue(table.performAction(pointFor(a)));
            if (i < 2)
                assertTrue(table.performAction(pointFor(b)));
        }
        // The next move first decides the turn that a's third point left open: a has won.
        assertEquals("3", assertThrows(TimerException.class, () -> table.performAction(pointFor(b))).getMessage());
        assertSame(a, result.participant);
        assertEquals(ResultAction.Result.HAS_WINNER, result.result);
    }

    @Test
    public void hashIsRestoredAfterNestedSections() {
        // Twenty sections are pushed, each mixing i * 31 once. Each is closed by mixing the same
        // value again before popHash, and the hash ends back at 5.
        table.mixHash(5);
        for (int i = 1; i <= 20; i++) {
            table.pushHash();
            table.mixHash(i * 31L);
        }
        for (int i = 20; i >= 1; i--) {
            table.mixHash(i * 31L);
            table.popHash();
        }
        assertFalse(table.isNested());
        assertEquals(5L, table.hash);

        // popHash with no section open throws "11". A pop after mixing 7 into a newly pushed
        // section throws "13", so a pop is refused unless the hash has come back to its value at
        // the push.
        assertEquals("11", assertThrows(TimerException.class, table::popHash).getMessage());
        table.pushHash();
        table.mixHash(7);
        assertEquals("13", assertThrows(TimerException.class, table::popHash).getMessage());
    }
}
