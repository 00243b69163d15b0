/*
 * Human player driven by touches on the board view. Touching a piece shows its reachable cells,
 * pressing an active cell passes that cell's index to the highlighter, and touching an active cell
 * moves the highlighted piece there. The board view's confirm, undo and flag signals end the turn,
 * undo to a saved state or give up. These signals are connected only between onReady and
 * onUnready, and all four touch handlers ignore input while not ready.
 */
package com.eldabex.piazze.screen.board;

import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.board3.GameScreen;
import com.eldabex.piazze.ui.board3.DraggableTile;

public class TouchBoard extends Player {
    private final GameScreen boardView;
    private final PathHighlighter highlighter;
    private final GameViewport bundle;

    // Controller input
    private final SingleArgSignal.Listener<GameScreen> confirmListener = (b) -> TouchBoard.this.onConfirm(b);
    private final DualArgSignal.Listener<GameScreen, GameScreen.UndoState> undoListener = (b, u) -> TouchBoard.this.onUndo(b, u);
    private final SingleArgSignal.Listener<GameScreen> flagListener = (b) -> TouchBoard.this.onFlag(b);

    public TouchBoard(com.eldabex.piazze.core.GameScreen src) {
        super(src.board);

        boardView = src.boardStage;
        bundle = src.strings;
        highlighter = new PathHighlighter(this, boardView, SettingsScreen.primaryColor, SettingsScreen.secondaryColor, SettingsScreen.tertiaryColor);
    }

    // Forward

    @Override
    public void onReady() {
        super.onReady();

        boardView.confirmSignal.add(confirmListener);
        boardView.undoSignal.add(undoListener);
        boardView.flagSignal.add(flagListener);

        highlighter.apply();
    }

    @Override
    public final void onUnready() {
        super.onUnready();

        boardView.confirmSignal.remove(confirmListener);
        boardView.undoSignal.remove(undoListener);
        boardView.flagSignal.remove(flagListener);

        highlighter.clear();
    }

    @Override
    public void onPieceTouched(Piece piece) {
        if (!ready) return;

        // Highlight the touched piece's path unless a move is pending
        if (board.selectedCell == null) {
            // While the board has a selected cell, touches on pieces leave the current highlight
            // unchanged.
            highlighter.setHighlighted((DraggableTile) piece);
        }
    }

    @Override
    public void onCellTouched(Cell cell) {
        if (!ready) return;

        // Drop the hovered piece
        highlighter.select(-1);

        // Move the highlighted piece to a selectable cell
        if (highlighter.hasHighlight() && cell.active) {
            // Highlights are cleared only when movePiece reports success; after a refused move the
            // piece stays highlighted, so another cell can be tried.
            if (movePiece(highlighter.highlighted, cell)) {
                highlighter.clear();
            }
        }
    }

    @Override
    public final void onCellPressed(Cell cell) {
        if (!ready) return;

        // cell.index is passed as a piece id; PathHighlighter.select looks it up among the
        // opponent's pieces and gives it the highlight color.
        if (highlighter.hasHighlight() && cell.active) {
            // Select new piece to highlight paths from
            highlighter.select(cell.index);
        }
    }

    @Override
    public final void onTouchCancelled() {
        if (!ready) return;

        highlighter.select(-1);
    }

    // Our method

    private void onConfirm(GameScreen it) {
        leaveTurn();
    }

    /**
     * Fewer than two queued actions makes this a no-op; otherwise undoAt receives the hash stored
     * in the undo state.
     */
    private void onUndo(GameScreen it, GameScreen.UndoState undoState) {
        // Need at least two moves to undo
        if (board.actionQueue.size < 2) return;

        // A timestamp of 0 undoes at once; a saved engine hash undoes only while it still matches.
        board.undoAt(undoState.hash);
    }

    private void onFlag(GameScreen it) {
        giveUp();
    }
}
