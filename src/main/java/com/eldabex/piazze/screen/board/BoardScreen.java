/*
 * Base class for computer-controlled players. A subclass supplies a search node through
 * pathSelector, and this class builds candidate moves for that node and plays each move edge by
 * simulating a touch on the target cell. While ready, it listens for edges added to that node and
 * for undo requests from the board view: onReady registers both and applies the path highlighter,
 * and onUnready removes them and clears it. Each move edge gets acceptEdge as its condition plus
 * enter and exit listeners, so highlighting and the timed press-and-release of the target cell
 * follow the search's progress through that edge.
 */
package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pools;
import com.eldabex.search.SearchMove;
import com.eldabex.search.SearchNode;
import com.eldabex.search.SearchBase;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.Timeout;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TouchUpEvent;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.MoveCommand;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.board3.GameScreen;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.ui.board3.DraggableTile;

public abstract class BoardScreen extends Player {
    private final GameScreen boardView;
    private final PathHighlighter highlighter;

    // User input
    private final TouchUpEvent touchUp = new TouchUpEvent();
    /**
     * Gap that acceptEdge waits out through advance() before it touches the target cell; onEnter
     * resets its elapsed time to 0 for each newly entered edge.
     */
    private final Timeout tapTimeout = new Timeout(.5f);

    // Listeners
    private final DualArgSignal.Listener<GameScreen, GameScreen.UndoState> undoListener = (g, u) -> BoardScreen.this.onUndoRequested(g, u);
    /**
     * Listeners are held in fields so the same instance passed to add in onReady is the one passed
     * to remove in onUnready; edgeCondition is the single condition shared by all move edges.
     */
    private final SearchMove.Condition<SearchMove<Player>> edgeCondition = (e) -> BoardScreen.this.acceptEdge(e);
    private final SingleArgSignal.Listener<SearchMove<Player>> exitListener = (e) -> BoardScreen.this.onExit(e);
    private final SingleArgSignal.Listener<SearchMove<Player>> enterListener = (e) -> BoardScreen.this.onEnter(e);
    private final DualArgSignal.Listener<SearchBase<Player>, SearchMove<Player>> edgeAddedListener = (t, e) -> attachEdge(t, e);

    public BoardScreen(com.eldabex.piazze.core.GameScreen src) {
        super(src.board);

        boardView = src.boardStage;
        // Tertiary, accent and primary become the highlighter's normal, drag and highlight colors;
        // TouchBoard passes a different set.
        highlighter = new PathHighlighter(this, boardView, SettingsScreen.tertiaryColor, SettingsScreen.accentColor, SettingsScreen.primaryColor);
    }

    /**
     * The node whose chooseMove picks this player's moves. It must return the same node on every
     * call, since onReady adds and onUnready removes the edge listener on whatever it returns.
     */
    public abstract SearchNode<Player> pathSelector();

    // Forward

    @Override
    public void onReady() {
        super.onReady();

        // Register listeners

        pathSelector().edgeAdded.add(edgeAddedListener);
        boardView.undoSignal.add(undoListener);

        highlighter.apply();
    }

    @Override
    public void onUnready() {
        super.onUnready();

        pathSelector().edgeAdded.remove(edgeAddedListener);
        boardView.undoSignal.remove(undoListener);

        highlighter.clear();
    }

    protected void onUndoRequested(GameScreen view, GameScreen.UndoState undoState) {
        if (!ready) return;

        // With fewer than two queued actions the request is ignored; otherwise the search node is
        // cleared before a single board.undo().
        if (board.actionQueue.size >= 2) {
            pathSelector().clear();
            board.undo();
        }
    }

    // Our method

    protected final SearchMove<Player> randomMove() {
        // Returns null rather than trying another piece, so callers need a fallback;
        // AutoPlayScreen uses selectedPieceMove.
        if (board.selectedCell != null) return null;
        // The bound pieces.size-1 must not be negative: MathUtils.random(int) returns a value from
        // 0 to its argument inclusive, so with 3 pieces it picks index 0, 1 or 2.
        if (pieces.size == 0) return null;

        // Pick a random piece
        Piece piece = getPiece(MathUtils.random(pieces.size-1));
        // There is no retry with another piece; a random piece without reachable cells ends the
        // attempt with null.
        if (piece.reachableCells.size == 0) return null;

        // Move it to a random reachable cell
        Cell to = piece.getReachableCell(MathUtils.random(piece.reachableCells.size - 1));
        MoveCommand move = createMove(piece, to);

        return pathSelector().wrap(move);
    }

    protected final SearchMove<Player> selectedPieceMove() {
        // Randomly choose between a random and the last reachable cell
        boolean random = Math.random() > .5f;

        // Continue from the selected piece
        Piece piece = getSelectedPiece();
        SearchMove<Player> edge = null;
        if (piece != null) {
            if (piece.reachableCells.size != 0) {
                // With 4 reachable cells, the random branch picks an index from 0 to 3 and the
                // other branch always picks 3, the last cell.
                Cell next = piece.getReachableCell(random ? MathUtils.random(piece.reachableCells.size - 1) : piece.reachableCells.size - 1);
                MoveCommand move = createMove(piece, next);

                edge = pathSelector().wrap(move);
            }
        }

        // edge is still null when no piece is selected or the selected piece has no reachable
        // cells, and a wrapped ready action from createReadyAction is returned instead.
        if (edge != null) return edge;

        // Fall back to the default move
        return pathSelector().wrap(createReadyAction());
    }

    protected void attachEdge(SearchBase<Player> tree, SearchMove<Player> edge) {
        // Only move edges get the condition; acceptEdge casts edge.action to MoveCommand and relies
        // on this filter.
        if (!(edge.action instanceof MoveCommand)) return;

        edge.condition = edgeCondition;
        edge.exited.add(exitListener);
        edge.entered.add(enterListener);
    }

    /**
     * Condition for move edges. It returns false only in the call where a held simulated touch on
     * the target cell is released. Every other case returns true: view busy, popups showing, gap
     * not yet over, press just started or still held.
     */
    protected boolean acceptEdge(SearchMove<Player> edge) {
        // Only press button when not moving
        if (!boardView.isBusy()) {
            if (boardView.collectPopups().isEmpty()) {
                // Highlight cells and pieces
                MoveCommand move = (MoveCommand) edge.action;
                highlighter.setHighlighted((DraggableTile) move.piece);

                // Wait between presses
                if (tapTimeout.advance()) {
                    // Press the move's button, release it once held long enough
                    TouchUpEvent touch = touchUp;
                    com.badlogic.gdx.scenes.scene2d.Actor button = move.targetCell;
                    // A touch left on a different target is fired before this cell is handled.
                    if (touch.target != button) {
                        touch.fire();
                    }

                    boolean released;
                    // With no target, the cell is pressed now and the method returns true. With a
                    // held target, it waits until tapTimer.advance() reports true, then fires the
                    // touch and counts it as released.
                    if (touch.target == null) {
                        touch.target = button;
                        // The touchDown event is taken from the libGDX pool at the touch's stored
                        // stage position, pointer and button, and is freed right after
                        // button.fire.
                        com.badlogic.gdx.scenes.scene2d.InputEvent event = Pools.obtain(com.badlogic.gdx.scenes.scene2d.InputEvent.class);
                        event.setType(com.badlogic.gdx.scenes.scene2d.InputEvent.Type.touchDown);
                        event.setStageX(touch.x);
                        event.setStageY(touch.y);
                        event.setPointer(touch.pointer);
                        event.setButton(touch.button);
                        button.fire(event);
                        Pools.free(event);
                        // Restarts the hold timer so the release waits a full interval from this
                        // press.
                        touch.tapTimer.elapsed = 0.0f;
                        released = false;
                    } else if (touch.tapTimer.advance()) {
                        touch.fire();
                        released = true;
                    } else {
                        released = false;
                    }

                    if (released) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Leaving an edge removes the piece and cell highlights that acceptEdge set.
     */
    protected void onExit(SearchMove<Player> edge) {
        highlighter.clear();
    }

    /**
     * Fires any pending touch and restarts the gap, so each entered edge starts its wait from
     * zero.
     */
    protected void onEnter(SearchMove<Player> edge) {
        touchUp.fire();
        tapTimeout.elapsed = 0.0f;
    }
}
