package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.graphics.Color;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.board3.GameScreen;
import com.eldabex.piazze.ui.board3.DraggableTile;

public final class PathHighlighter {
    private final Player player;
    private final GameScreen boardView;

    private final Color normalColor;
    private final Color dragColor;
    private final Color highlightColor;

    DraggableTile highlighted;
    private DraggableTile lastPiece;

    public PathHighlighter(Player player, GameScreen boardView, Color normalColor, Color dragColor, Color highlightColor) {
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
        DraggableTile piece = (DraggableTile) player.getSelectedPiece();
        if (piece != null) {
            // Ensure only this piece will be highlighted
            piece.setNormalColor(normalColor);
            piece.setDragColor(dragColor);
            boardView.highlightPiece(piece);
            setHighlighted(piece);
        }
        else {
            // If no piece is selected (default state)
            int pieceCount = player.pieces.size;
            for (int i =0; i < pieceCount; ++i) {
                // Change color of all pieces
                DraggableTile pathPiece = (DraggableTile) player.getPiece(i);
                pathPiece.setNormalColor(normalColor);
                pathPiece.setDragColor(dragColor);
                boardView.highlightPiece(pathPiece);
            }
        }
    }

    public void setHighlighted(DraggableTile piece) {
        // The early return keeps repeated calls for the same piece from clearing board highlights.
        // Passing null deactivates the current piece and clears all highlights.
        if (highlighted == piece) return;
        if (highlighted != null) highlighted.setActive(false);
        highlighted = piece;

        // Clear previous highlights
        boardView.clearCellHighlights();

        // Update path color (and cells) if piece wasn't removed
        if (piece != null) {
            piece.setActive(true);

            // Color path
            int count = piece.reachableCells.size;
            for (int i =0; i < count; ++i) {
                com.eldabex.piazze.ui.board3.BoardScreen cell = (com.eldabex.piazze.ui.board3.BoardScreen) piece.getReachableCell(i);
                cell.setBoardColor(normalColor);
                cell.setTileColor(dragColor);

                boardView.highlightCell(cell);
            }
        }
    }

    public void select(int pieceId) {
        // Deselect last piece
        Piece last = lastPiece;
        if (last != null) {
            last.setSelected(false);

            // Reorder piece
            boardView.boardGroup.addActor(last);
        }

        if (pieceId == -1) return;

        // Select new piece
        Player owner = player;
        // pieceId is the id of the opponent's piece that a move onto the cell would force.
        lastPiece = (DraggableTile) owner.board.getOpponent(owner).findPieceById(pieceId);

        // Change to bright color
        lastPiece.setNormalColor(highlightColor);

        // Reorder piece
        boardView.highlightPiece(lastPiece);
    }

    public void clear() {
        boardView.clearPieceHighlights();
        setHighlighted(null);
    }
}
