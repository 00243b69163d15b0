package com.eldabex.piazze.screen.board;

import com.eldabex.common.text.TextBundle;
import com.eldabex.common.util.BiSignal;
import com.eldabex.util.Signal;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.screen.GameContext;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.view.board.BoardView;
import com.eldabex.piazze.view.board.PieceView;

/**
 * Human player. Touches choose and move pieces, and the confirm, undo and flag buttons are
 * listened to only during its own turn.
 */
public class TouchBoard extends Player {
    private final BoardView boardView;
    private final PathHighlighter highlighter;
    private final TextBundle bundle;

    // Controller input
    private final Signal.Listener<BoardView> confirmListener = (b) -> TouchBoard.this.onConfirm(b);
    private final BiSignal.Listener<BoardView, BoardView.UndoState> undoListener = (b, u) -> TouchBoard.this.onUndo(b, u);
    private final Signal.Listener<BoardView> flagListener = (b) -> TouchBoard.this.onFlag(b);

    public TouchBoard(GameContext src) {
        super(src.board);

        boardView = src.boardView;
        bundle = src.texts;
        highlighter = new PathHighlighter(this, boardView, SettingsScreen.primaryColor, SettingsScreen.secondaryColor, SettingsScreen.tertiaryColor);
    }

    // Forward

    @Override
    public void onTurnStarted() {
        super.onTurnStarted();

        boardView.confirmPressed.add(confirmListener);
        boardView.undoPressed.add(undoListener);
        boardView.flagPressed.add(flagListener);

        highlighter.apply();
    }

    @Override
    public final void onTurnEnded() {
        super.onTurnEnded();

        boardView.confirmPressed.remove(confirmListener);
        boardView.undoPressed.remove(undoListener);
        boardView.flagPressed.remove(flagListener);

        highlighter.clear();
    }

    @Override
    public void onPieceTouched(Piece piece) {
        if (!active) return;

        // Highlight the touched piece's path unless a move is pending
        if (board.pendingMove == null) {
            highlighter.setHighlighted((PieceView) piece);
        }
    }

    @Override
    public void onCellTouched(Cell cell) {
        if (!active) return;

        // Drop the hovered piece
        highlighter.select(-1);

        // Move the highlighted piece to a selectable cell
        if (highlighter.hasHighlight() && cell.selectable) {
            // The highlight is cleared only when the move succeeds; a rejected move keeps the
            // piece highlighted for another try.
            if (movePiece(highlighter.highlighted, cell)) {
                highlighter.clear();
            }
        }
    }

    @Override
    public final void onCellReleased(Cell cell) {
        if (!active) return;

        if (highlighter.hasHighlight() && cell.selectable) {
            // Select new piece to highlight paths from
            highlighter.select(cell.index);
        }
    }

    @Override
    public final void onTouchCancelled() {
        if (!active) return;

        highlighter.select(-1);
    }

    // Our method

    private void onConfirm(BoardView it) {
        confirmMove();
    }

    private void onUndo(BoardView it, BoardView.UndoState e) {
        // Need at least two moves to undo
        if (board.history.b < 2) return;

        // The undo is only recorded with its press time in pendingUndos; it is not applied here.
        long timestamp = e.timestamp;
        pendingUndos.add(timestamp);
    }

    private void onFlag(BoardView it) {
        passTurn();
    }
}
