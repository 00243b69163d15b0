package com.eldabex.search;

import com.badlogic.gdx.utils.LongMap;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;

/**
 * This forms the basis for a depth-limited turn-based search.
 * Each depth is searched with zero-window probes, and the bounds found
 * for each position are cached by hash until that depth completes.
 */
public abstract class AlphaBetaSearch<P extends Participant<P>> extends SearchNode<P> {
    /**
     * Lower limit for every depth passed to setDepth; reset returns the depth to this value.
     */
    public static int minDepth = 1;

    /**
     * This provides an evaluation function in order to determine the state
     * of a board from the given perspective.
     *
     * @param <P> The player type.
     */
    @FunctionalInterface
    public interface Evaluator<P extends Participant<P>> {
        /**
         * Determines the value of the current board state.
         *
         * @return Higher values present better states.
         */
        int evaluate(P perspective);
    }

    /**
     * This represents possible moves in a given state.
     *
     * @param <P> The player type.
     */
    public static interface Move<P extends Participant<P>> {
        /**
         * Applies this move to the state.
         */
        boolean tryApply();

        /**
         * After searching this move, the state is reverted.
         * See {@link AlphaBetaSearch#searchNode}.
         */
        void revert();

        /**
         * Obtains a copy of this move to return as a result.
         */
        SearchMove<P> snapshot();
    }

    /**
     * This iterates over possible moves for a given state.
     */
    public static interface MoveSource<P extends Participant<P>> {
        /**
         * Obtains a {@link Move} to be considered.
         * When null, no moves remain.
         */
        Move<P> next();
    }

    /**
     * This stores a node's known upper/lower bounds.
     */
    static final class Bounds {
        /**
         * Each flag says whether the matching value holds a proven bound; the value means nothing
         * while its flag is false.
         */
        public boolean hasUpper;
        public boolean hasLower;
        public int upper;
        public int lower;
    }

    /**
     * A stack of reusable Bounds: obtain hands out slots in order, and setting top back to zero
     * recycles every slot at once without allocating.
     */
    static final class BoundsPool {
        private Bounds[] pool;
        int top; // equals count

        /**
         * Initializes the pool with a default stack size.
         */
        public BoundsPool() {
            grow(1000);
        }

        /**
         * Obtains an object from the stack.
         */
        public final Bounds obtain() {
            // Grows by 75% when full, so 1000 slots become 1750.
            if (top >= pool.length)
                grow((int) (pool.length * 1.75f));

            return pool[top++];
        }

        /**
         * Inflates the stack size.
         */
        private void grow(int newCount) {
            Bounds[] newStack = new Bounds[newCount];

            if (pool != null)
                System.arraycopy(pool, 0, newStack, 0, pool.length);

            // Slots below top already hold copied objects; every slot from top up gets a new one,
            // so obtain never returns null.
            for (int i = top; i < newCount; ++i) // Fill the new slots
                newStack[i] = new Bounds();

            pool = newStack;
        }
    }

    /**
     * Bounds keyed by position hash. Bounds from one depth do not hold at another, so findBestMove
     * clears this after each depth.
     */
    private final LongMap<Bounds> boundsByKey = new LongMap<>();
    private final BoundsPool boundsPool = new BoundsPool();
    private final GameEngine<P> context;
    // Results assigned here are reused rather than allocated per search.
    private final SearchResult<P> depthResult = new SearchResult<>();
    private final SearchResult<P> probeResult = new SearchResult<>();
    private Evaluator<P> evaluator;
    protected int maxDepth = minDepth;

    public AlphaBetaSearch(P perspective) {
        super(perspective);
        context = perspective.getGame();
    }

    /**
     * The depth should be set before searching.
     */
    @Override
    public final void reset() {
        super.reset();
        setDepth(minDepth);
    }

    /** Sets the default depth of the search tree. */
    public final void setDepth(int value) {
        // Depths below minDepth are raised to it, and onDepthChanged runs only when the depth
        // actually changes.
        value = Math.max(minDepth, value);

        if (maxDepth == value)
            return;

        this.maxDepth = value;
        onDepthChanged();
    }

    @Override
    protected void onUpdate(GameEngine<P> context) {
        super.onUpdate(context);

        // searchNode calls the evaluator at depth zero, so an update with the engine active and
        // not processing must happen before searching.
        if (context.active && !context.processing)
            evaluator = createEvaluator();
    }

    @Override
    protected SearchMove<P> chooseMove() {
        return findBestMove();
    }

    /** Subtypes must be able to set a new depth. */
    protected void onDepthChanged() {
    }

    /** Obtain move iterators unique to each state, and for this subtype. */
    protected abstract MoveSource<P> moveSource(P state, int depth);

    /** Obtain evaluates unique to each initialization, and for this subtype. */
    protected abstract Evaluator<P> createEvaluator();

    /**
     * Runs an iterative-deepening search. Each depth converges on its value
     * through repeated zero-window searches (MTD(f)), starting from the value
     * found at the previous depth.
     */
    protected SearchMove<P> findBestMove() {
        Move<P> bestMove = null;
        int value = 0; // guess of the value, carried between depths

        for (int i = 1; i <= maxDepth; ++i)
        {
            int upperBound = Integer.MAX_VALUE;
            int lowerBound = Integer.MIN_VALUE;
            Move<P> iterationMove = null;
            int probeValue;

            while (true)
            {
                // The probe window is (value - 1, value). If the guess equals the known lower
                // bound it is raised by one, so the probe tests above that bound. This also keeps
                // value - 1 from overflowing when value is MIN_VALUE. A guess of 0 probes (-1, 0).
                if (value == lowerBound)
                    ++value;

                // Perform the search with a window of one.
                SearchResult<P> result = boundedSearch(value - 1, value, i);
                // A result below value fails low and caps the true value; anything else fails high
                // and raises the floor.
                probeValue = result.value;

                if (result.move != null)
                    iterationMove = result.move;

                if (probeValue < value)
                    upperBound = probeValue;
                else
                    lowerBound = probeValue;

                // Exit the loop once the bounds meet.
                if (lowerBound >= upperBound || cancelled || timedOut())
                    break;

                // The next probe is centred on the last result.
                value = probeValue;
            }

            SearchResult<P> iteration = depthResult.set(probeValue, iterationMove);

            // The cached bounds only hold for the depth just searched.
            boundsByKey.clear();
            // Resetting top hands the same Bounds out again; the map was just cleared, so no entry
            // still refers to them.
            boundsPool.top = 0;

            // A depth that found no move or was cut short is discarded, so bestMove keeps the
            // answer of the last completed depth.
            if (iteration.move == null || cancelled || timedOut())
                break;

            value = iteration.value;
            bestMove = iteration.move;
        }

        return bestMove != null ? bestMove.snapshot() : null;
    }

    /**
     * Searches the root's moves within the given window.
     */
    private SearchResult<P> boundedSearch(int alpha, int beta, int depth) {
        // Cached bounds from earlier probes at this depth may settle the window before any move is
        // tried.
        Bounds nodeCache = boundsByKey.get(context.hash);                      // what can be guaranteed for this node
        Move<P> nextMove = null;

        if (nodeCache != null) {
            if (nodeCache.hasLower) {
                if (nodeCache.lower >= beta) {
                    // A cutoff from the cache reports no move; findBestMove then keeps the move
                    // from an earlier probe.
                    return probeResult.set(nodeCache.lower, null);
                }

                alpha = Math.max(alpha, nodeCache.lower);
            }
            if (nodeCache.hasUpper) {
                if (nodeCache.upper <= alpha) {
                    return probeResult.set(nodeCache.upper, null);
                }

                beta = Math.min(beta, nodeCache.upper);
            }
        }

        int value = Integer.MIN_VALUE;

        // When root has won the value is MAX_VALUE; when opponent has won it stays MIN_VALUE
        // and no moves are tried.
        if (context.hasWon(root)) {
            value = Integer.MAX_VALUE;
        }
        else if (!context.hasWon(opponent)) {
            int childDepth = depth - 1;

            MoveSource<P> moves = moveSource(root, 0);
            Move<P> move;

            // The hash is popped in finally, so the cache store below uses the same key that was
            // looked up on entry.
            context.pushHash();
            int alpha2 = alpha;
            try {
                while ((move = moves.next()) != null) {

                    // Bail early during a time-out
                    if (value >= beta || cancelled || timedOut())
                        break;

                    move.tryApply();
                    // Each child is searched with alpha raised to the best value found so far.
                    int childValue = searchNode(opponent, alpha2, beta, childDepth);

                    if (childValue > value) {
                        nextMove = move;
                        value = childValue;
                    }

                    alpha2 = Math.max(alpha2, value);

                    move.revert();
                }
            }
            finally {
                context.popHash();
            }
        }

        if (nodeCache == null) {
            nodeCache = boundsPool.obtain();
            boundsByKey.put(context.hash, nodeCache);
        }

        // A value at or below alpha is only an upper bound, one at or above beta only a lower
        // bound, and one in between is exact. With window (4, 5), a value of 3 stores upper = 3.
        if (value <= alpha) {
            nodeCache.hasLower = false;
            nodeCache.hasUpper = true;
            nodeCache.upper = value;
        }
        else if (value < beta) {
            nodeCache.hasLower = true;
            nodeCache.hasUpper = true;
            nodeCache.lower = nodeCache.upper = value;
        }
        else {
            nodeCache.hasUpper = false;
            nodeCache.hasLower = true;
            nodeCache.lower = value;
        }

        return probeResult.set(value, nextMove);
    }

    /**
     * Searches a node below the root, maximizing for the root and minimizing otherwise.
     */
    private int searchNode(P state, int alpha, int beta, int depth) {
        Bounds nodeCache = boundsByKey.get(context.hash);

        if (nodeCache != null) {
            if (nodeCache.hasLower) {
                if (nodeCache.lower >= beta)
                    return nodeCache.lower;

                alpha = Math.max(alpha, nodeCache.lower);
            }
            if (nodeCache.hasUpper) {
                if (nodeCache.upper <= alpha)
                    return nodeCache.upper;

                beta = Math.min(beta, nodeCache.upper);
            }
        }

        int score = Integer.MIN_VALUE;

        if (context.hasWon(root)) {
            score = Integer.MAX_VALUE;
        }
        else if (!context.hasWon(opponent)) {
            // At depth zero the passed state is evaluated and no moves are generated.
            if (depth == 0)
                score = evaluator.evaluate(state);
            else if (state == root) {
                int childDepth = depth - 1;

                MoveSource<P> moves = moveSource(state, depth);
                Move<P> move;
                int alpha2 = alpha;

                context.pushHash();
                try {
                    while ((move = moves.next()) != null) {

                        // Beta cutoff: no later move can lower a score that has already reached
                        // beta.
                        if (score >= beta || cancelled)
                            break;

                        move.tryApply();
                        score = Math.max(score, searchNode(opponent, alpha2, beta, childDepth));
                        alpha2 = Math.max(alpha2, score);

                        move.revert();
                    }
                }
                finally {
                    context.popHash();
                }
            }
            else
            {
                int childDepth = depth - 1;

                MoveSource<P> moves = moveSource(state, depth);
                Move<P> move;
                int childScore, beta2 = beta;
                // A minimizing node starts at MAX_VALUE, so a node with no moves scores MAX_VALUE.
                // A maximizing node with no moves scores MIN_VALUE.
                score = Integer.MAX_VALUE;

                context.pushHash();
                try {
                    while ((move = moves.next()) != null) {

                        // Alpha cutoff: the maximizing parent will not pick a score at or below
                        // alpha.
                        if (score <= alpha || cancelled)
                            break;

                        move.tryApply();
                        childScore = searchNode(root, alpha, beta2, childDepth);
                        score = Math.min(score, childScore);
                        // Later children are searched with beta lowered to the smallest score
                        // seen.
                        beta2 = Math.min(beta2, childScore);

                        move.revert();
                    }
                }
                finally {
                    context.popHash();
                }
            }
        }

        if (nodeCache == null)
        {
            nodeCache = boundsPool.obtain();
            boundsByKey.put(context.hash, nodeCache);
        }

        // Same bound classification as in boundedSearch.
        if (score <= alpha) {
            nodeCache.hasLower = false;
            nodeCache.hasUpper = true;
            nodeCache.upper = score;
        }
        else if (score < beta) {
            nodeCache.hasLower = true;
            nodeCache.hasUpper = true;
            nodeCache.upper = nodeCache.lower = score;
        }
        else {
            nodeCache.hasUpper = false;
            nodeCache.hasLower = true;
            nodeCache.lower = score;
        }

        return score;
    }

    /**
     * Stores a result of a search; instances are reused.
     */
    static final class SearchResult<P extends Participant<P>> {
        public int value;
        public Move<P> move;

        public final SearchResult<P> set(int value, Move<P> move) {
            this.value = value;
            this.move = move;
            return this;
        }
    }
}
