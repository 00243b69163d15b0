/*
 * Tests AlphaBetaSearch on a game of one pile of four stones from which each move takes one or
 * two, and whoever takes the last stone wins. Pile keeps the stone count, the last mover and a
 * keyed hash. Take is the engine action that a chosen move becomes. NimSearch tries moves directly
 * on the pile and undoes them. Each test requests the computer's turn, runs frames through
 * TestApplication, and checks the pile and the hooks placed on the held move through edgeAdded.
 */
package com.eldabex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.util.TestApplication;
import com.eldabex.util.TypedPool;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlphaBetaSearchTest {
    static final class Seat extends Participant<Seat> {
        Seat(Pile pile) {
            super(pile);
        }
    }

    /** Players take one or two stones in turn; who takes the last one wins. */
    static final class Pile extends GameEngine<Seat> {
        /**
         * Hash keys are indexed by the stone count after a take and by the count taken. The seed 1
         * gives the same keys on every run.
         */
        final long[][] keys = new long[8][3];
        int stones = 4;
        Seat lastMover;

        Pile() {
            Random random = new Random(1);
            for (long[] row : keys)
                for (int i = 0; i < row.length; i++)
                    row[i] = random.nextLong();
            // The 9 given here is the same value Take passes to its super constructor.
            registerFactory(Take.class, 9, new TypedPool<Take>() {
                @Override
                public Take newObject() {
                    return new Take(Pile.this);
                }
            });
        }

        @Override
        public boolean hasWon(Seat seat) {
            // Only an empty pile counts as a win, and only for the seat that emptied it.
            return stones == 0 && lastMover == seat;
        }

        /** Returns the previous mover, for undoing. */
        Seat take(Seat seat, int count) {
            // The hash value is built from the count left and the count taken, xored with the
            // mover's index. putBack mixes the same value before the stones are put back, while
            // lastMover is still that mover. For example, taking 1 from 4 mixes keys[3][1] ^
            // index, and putBack mixes keys[3][1] ^ index again.
            Seat previous = lastMover;
            stones -= count;
            lastMover = seat;
            mixHash(keys[stones][count] ^ seat.index);
            return previous;
        }

        void putBack(Seat previous, int count) {
            mixHash(keys[stones][count] ^ lastMover.index);
            stones += count;
            lastMover = previous;
        }
    }

    static final class Take extends Action<Seat> {
        int count;
        private Seat previous;

        Take(Pile pile) {
            super(pile, ActionType.INSTANT, 9, 3);
        }

        @Override
        public boolean canRun() {
            // The move is refused when the seat is not ready or asks for more stones than are
            // left.
            return participant.ready && count <= ((Pile) game).stones;
        }

        @Override
        protected void begin() {
            // The previous mover is kept so that end can give it back through putBack.
            previous = ((Pile) game).take(participant, count);
        }

        @Override
        protected void end() {
            ((Pile) game).putBack(previous, count);
        }

        @Override
        public int[] save() {
            return data;
        }

        @Override
        public void restore(int[] data) {
        }
    }

    /** Knows the rules only; every unfinished position looks even. */
    static final class NimSearch extends AlphaBetaSearch<Seat> {
        private final Pile pile;

        NimSearch(Seat seat) {
            super(seat);
            pile = (Pile) seat.getGame();
        }

        @Override
        protected MoveSource<Seat> moveSource(Seat seat, int depth) {
            // The counter counts down from the largest legal take, so with four stones the source
            // gives 2, then 1, then null. With one stone it gives 1, then null.
            int[] next = {Math.min(2, pile.stones)};
            return () -> next[0] == 0 ? null : move(seat, next[0]--);
        }

        private Move<Seat> move(Seat seat, int count) {
            return new Move<Seat>() {
                Seat previous;

                @Override
                public boolean tryApply() {
                    // During the search, moves change the real pile and are undone through revert
                    // with the saved previous mover.
                    previous = pile.take(seat, count);
                    return true;
                }

                @Override
                public void revert() {
                    pile.putBack(previous, count);
                }

                @Override
                public SearchMove<Seat> snapshot() {
                    // Only the chosen move becomes a real Take, taken from the engine's pool and
                    // set to this seat and count.
                    Take take = pile.createAction(Take.class);
                    take.participant = seat;
                    take.count = count;
                    return wrap(take);
                }
            };
        }

        @Override
        protected Evaluator<Seat> createEvaluator() {
            // Every position scores 0, so only a won position found through hasWon separates the
            // moves.
            return seat -> 0;
        }
    }

    private Pile pile;
    private Seat computer;
    private NimSearch search;

    @Before
    public void setUp() {
        TestApplication.install();
        pile = new Pile();
        computer = new Seat(pile);
        search = new NimSearch(computer);
        // Four plies cover every complete game from four stones, the longest being four takes of
        // one.
        search.setDepth(4);
        // The engine is started before the two seats are added; the computer is the first seat.
        pile.start();
        pile.addParticipant(computer);
        pile.addParticipant(new Seat(pile));
    }

    @After
    public void tearDown() {
        search.dispose();
    }

    /** Runs frames until the pile changes or a few seconds have passed. */
    private void runFramesWhile(int stones) throws InterruptedException {
        // At most 500 frames with a 10 ms sleep each, about five seconds.
        for (int i = 0; i < 500 && pile.stones == stones; i++) {
            TestApplication.runFrame();
            Thread.sleep(10);
        }
    }

    @Test
    public void computerTakesTheWinningMoveAfterItsDelay() throws InterruptedException {
        int[] signals = new int[3];
        long[] answered = new long[1];
        search.edgeAdded.add((tree, move) -> {
            // The time is taken when the chosen move is added to the tree, to check the delay
            // against the start of the turn.
            answered[0] = System.currentTimeMillis();
            // Held for two frames, then let go.
            move.condition = m -> ++signals[0] < 3;
            move.entered.add(m -> signals[1]++);
            move.exited.add(m -> signals[2]++);
        });
        // With 300 as the first delay value, the move may be added no sooner than 300 ms after the
        // turn begins.
        search.setDelay(300, 5000);

        pile.requestTurn(computer);
        long start = System.currentTimeMillis();
        pile.resumePending();
        runFramesWhile(4);

        // Taking two would leave two for the opponent to take.
        assertEquals(3, pile.stones);
        assertSame(computer, pile.lastMover);
        assertTrue(answered[0] - start >= 300);
        assertEquals(3, signals[0]);
        assertEquals(1, signals[1]);
        assertEquals(1, signals[2]);
    }

    @Test
    public void clearDropsTheHeldMoveAndASearchSwitchedOnAgainPlays() throws InterruptedException {
        boolean[] held = new boolean[1];
        int[] exits = new int[1];
        search.edgeAdded.add((tree, move) -> {
            held[0] = true;
            // A condition that always returns true keeps the move held until something else drops
            // it.
            move.condition = m -> true;
            move.exited.add(m -> exits[0]++);
        });
        search.setDelay(0, 5000);

        pile.requestTurn(computer);
        pile.resumePending();
        for (int i = 0; i < 500 && !held[0]; i++) {
            TestApplication.runFrame();
            Thread.sleep(10);
        }
        // clear drops the held move. The two frames let its exit run once, and the pile is left at
        // four stones.
        search.clear();
        TestApplication.runFrame();
        TestApplication.runFrame();
        assertEquals(1, exits[0]);
        assertEquals(4, pile.stones);

        // With the listener removed, the next move is not held. Switching the search off and on
        // starts it again, and it takes one stone.
        search.edgeAdded.clear();
        search.setActive(false);
        search.setActive(true);
        runFramesWhile(4);
        assertEquals(3, pile.stones);
    }
}
