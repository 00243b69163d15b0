package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.math.g;
import com.badlogic.gdx.utils.ad;
import com.eldabex.common.ai.SearchEdge;
import com.eldabex.search.SearchNode;
import com.eldabex.common.ai.SearchTree;
import com.eldabex.common.util.BiSignal;
import com.eldabex.common.util.Cooldown;
import com.eldabex.util.Signal;
import com.eldabex.common.util.TouchSimulator;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.MoveCommand;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.screen.GameContext;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.view.board.BoardView;
import com.eldabex.piazze.view.board.PieceView;

/**
 * Player whose moves come from the search node returned by pathSelector(). An accepted move is
 * played out by simulating a press and release on the move's button. Listeners are attached only
 * for the duration of a turn.
 */
public abstract class BoardScreen extends Player {
    private final BoardView boardView;
    private final PathHighlighter highlighter;

    // User input
    private final TouchSimulator touchUp = new TouchSimulator();
    private final Cooldown tapTimeout = new Cooldown(.5f);

    // Listeners
    private final BiSignal.Listener<BoardView, BoardView.UndoState> undoListener = (g, u) -> BoardScreen.this.onUndoRequested(g, u);
    private final SearchEdge.Condition<SearchEdge<Player>> edgeCondition = (e) -> BoardScreen.this.acceptEdge(e);
    private final Signal.Listener<SearchEdge<Player>> exitListener = (e) -> BoardScreen.this.onExit(e);
    private final Signal.Listener<SearchEdge<Player>> enterListener = (e) -> BoardScreen.this.onEnter(e);
    private final BiSignal.Listener<SearchTree<Player>, SearchEdge<Player>> expandListener = (t, e) -> attachEdge(t, e);

    public BoardScreen(GameContext src) {
        super(src.board);

        boardView = src.boardView;
        highlighter = new PathHighlighter(this, boardView, SettingsScreen.tertiaryColor, SettingsScreen.accentColor, SettingsScreen.primaryColor);
    }

    public abstract SearchNode<Player> pathSelector();

    // Forward

    @Override
    public void onTurnStarted() {
        super.onTurnStarted();

        // Register listeners

        pathSelector().edgeAdded.add(expandListener);
        boardView.undoPressed.add(undoListener);

        highlighter.apply();
    }

    @Override
    public void onTurnEnded() {
        super.onTurnEnded();

        pathSelector().edgeAdded.remove(expandListener);
        boardView.undoPressed.remove(undoListener);

        highlighter.clear();
    }

    protected void onUndoRequested(BoardView view, BoardView.UndoState undoState) {
        if (!active) return;

        // Needs two moves in history. The search node is cleared before undoing so no edge built
        // for the undone position remains.
        if (board.history.b >= 2) {
            pathSelector().clear();
            board.undo();
        }
    }

    // Our method

    protected final SearchEdge<Player> nextPrevCell() {
        // Returns null rather than trying another piece, so callers need a fallback;
        // AutoPlayScreen uses nextCell.
        if (board.pendingMove != null) return null;
        if (pieces.b == 0) return null;

        // Pick a random piece
        Piece piece = getPiece(g.a(pieces.b-1));
        if (piece.reachableCells.b == 0) return null;

        // Move it to a random reachable cell
        Cell to = piece.getCell(g.a(piece.reachableCells.b - 1));
        MoveCommand move = createMove(piece, to);

        return pathSelector().addEdge(move);
    }

    protected final SearchEdge<Player> nextCell() {
        // Randomly choose between a random and the last reachable cell
        boolean random = Math.random() > .5f;

        // Continue from the selected piece
        Piece piece = getSelectedPiece();
        SearchEdge<Player> edge = null;
        if (piece != null) {
            if (piece.reachableCells.b != 0) {
                Cell next = piece.getCell(random ? g.a(piece.reachableCells.b - 1) : piece.reachableCells.b - 1);
                MoveCommand move = createMove(piece, next);

                edge = pathSelector().addEdge(move);
            }
        }

        // The default move is also used when no piece is selected or it has no reachable cells.
        if (edge != null) return edge;

        // Fall back to the default move
        return pathSelector().addEdge(createDefaultMove());
    }

    protected void attachEdge(SearchTree<Player> tree, SearchEdge<Player> edge) {
        // Only move edges get the condition; acceptEdge casts edge.data to MoveCommand and relies
        // on this filter.
        if (!(edge.data instanceof MoveCommand)) return;

        edge.condition = edgeCondition;
        edge.exited.add(exitListener);
        edge.entered.add(enterListener);
    }

    /**
     * Returns false only on the call that releases a press held long enough. While animations run,
     * a dialog is open or the tap cooldown has not elapsed, it returns true without pressing.
     */
    protected boolean acceptEdge(SearchEdge<Player> edge) {
        // Only press button when not moving
        if (!boardView.animator.isBusy()) {
            if (!boardView.getDialog().isOpen()) {
                // Highlight cells and pieces
                MoveCommand out = (MoveCommand) edge.data;
                highlighter.setHighlighted((PieceView) out.piece);

                // Wait between presses
                if (tapTimeout.tick()) {
                    // Press the move's button, release it once held long enough
                    TouchSimulator touch = touchUp;
                    com.badlogic.gdx.scenes.scene2d.b_2 button = out.button;
                    // A press still held on a different button is released before the new button
                    // is pressed.
                    if (touch.target != button) {
                        touch.release();
                    }

                    boolean released;
                    if (touch.target == null) {
                        touch.target = button;
                        com.badlogic.gdx.scenes.scene2d.f event = ad.b(com.badlogic.gdx.scenes.scene2d.f.class);
                        event.i = com.badlogic.gdx.scenes.scene2d.f.a_2.touchDown;
                        event.n = touch.stageX;
                        event.o = touch.stageY;
                        event.j = touch.pointer;
                        event.k = touch.button;
                        button.a(event);
                        ad.a(event);
                        // Restarts the hold timer so the press lasts a full hold before it is
                        // released.
                        touch.holdTimer.elapsed = 0.0f;
                        released = false;
                    } else if (touch.holdTimer.tick()) {
                        touch.release();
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

    protected void onExit(SearchEdge<Player> edge) {
        highlighter.clear();
    }

    protected void onEnter(SearchEdge<Player> edge) {
        // Entering an edge drops any simulated press and restarts the cooldown, so the next press
        // waits the full interval.
        touchUp.release();
        tapTimeout.elapsed = 0.0f;
    }
}
