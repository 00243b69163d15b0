package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.graphics.Color;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.view.board.BoardView;
import com.eldabex.piazze.view.board.CellView;
import com.eldabex.piazze.view.board.PieceView;

public final class PathHighlighter {
    private final Player player;
    private final BoardView boardView;

    private final Color normalColor;
    private final Color dragColor;
    private final Color highlightColor;

    PieceView highlighted;
    private PieceView lastPiece;

    public PathHighlighter(Player player, BoardView boardView, Color normalColor, Color dragColor, Color highlightColor) {
        this.player = player;
        this.boardView = boardView;

        this.normalColor = normalColor;
        this.dragColor = dragColor;
        this.highlightColor = highlightColor;
    }

    public boolean hasHighlight() {
        return highlighted != null;
    }

    /**
     * With a selected piece, only that piece is recolored and highlighted. Otherwise every piece
     * is recolored and nothing is highlighted.
     */
    public void apply() {
        // If a specific piece is selected
        PieceView piece = (PieceView) player.getSelectedPiece();
        if (piece != null) {
            // Ensure only this piece will be highlighted
            piece.setFillColor(normalColor);
            piece.setOutlineColor(dragColor);
            boardView.bringToFront(piece);
            setHighlighted(piece);
        }
        else {
            // If no piece is selected (default state)
            int pieceCount = player.pieces.b;
            for (int i =0; i < pieceCount; ++i) {
                // Change color of all pieces
                PieceView pathPiece = (PieceView) player.getPiece(i);
                pathPiece.setFillColor(normalColor);
                pathPiece.setOutlineColor(dragColor);
                boardView.bringToFront(pathPiece);
            }
        }
    }

    public void setHighlighted(PieceView piece) {
        // The early return keeps repeated calls for the same piece from clearing board highlights.
        // Passing null deactivates the current piece and clears all highlights.
        if (highlighted == piece) return;
        if (highlighted != null) highlighted.setActive(false);
        highlighted = piece;

        // Clear previous highlights
        boardView.clearHighlights();

        // Update path color (and cells) if piece wasn't removed
        if (piece != null) {
            piece.setActive(true);

            // Color path
            int count = piece.reachableCells.b;
            for (int i =0; i < count; ++i) {
                CellView cell = (CellView) piece.getCell(i);
                cell.setFillColor(normalColor);
                cell.setOutlineColor(dragColor);

                boardView.bringToFront(cell);
            }
        }
    }

    public void select(int index) {
        // Deselect last piece
        Piece last = lastPiece;
        if (last != null) {
            BoardView view = boardView;
            last.setSelected(false);

            // Reorder piece
            view.pieceLayer.c(last);
        }

        if (index == -1) return;

        // Select new piece
        Player owner = player;
        // index is a position in the opponent's pieces, not in this player's.
        lastPiece = (PieceView) owner.board.getOpponent(owner).getPieceAt(index);

        // Change to bright color
        lastPiece.setFillColor(highlightColor);

        // Reorder piece
        boardView.bringToFront(lastPiece);
    }

    public void clear() {
        boardView.resetHighlights();
        setHighlighted(null);
    }
}
