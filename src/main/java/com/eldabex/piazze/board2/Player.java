/*
 * One seat in the game, holding the pieces placed for it and its mobility, the sum of its pieces'
 * reachable cells after Board's last recount. getSelectedPiece uses the board's selected cell
 * index as a piece id, which is how the next piece to move is found. Moves are built as pooled
 * MoveCommands and run through the board; the touch handlers are empty hooks for subclasses.
 */
package com.eldabex.piazze.board2;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.eldabex.effects.Effect;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.piazze.error.GameException;
import com.eldabex.piazze.ui.board3.DraggableTile;

import java.util.Iterator;

public class Player extends Participant<Player> {
	/**
	 * Recomputed by computeMobility; zero or less means the player cannot move.
	 */
	int mobility;
	public final Array<Piece> pieces = new Array<Piece>();
	public final Board board;
	public ViewStyle style;
	public static class ViewStyle {
		public int id;
		public ImageButton.ImageButtonStyle buttonStyle;
		public DraggableTile.DraggableTileStyle[] frames;
		public Effect upImage, downImage;
	}

	public Player(Board board) {
		super(board);
		this.board = board;
	}

	public final Piece getPiece(int index) {
		return pieces.get(index);
	}
	
	public final Piece findPieceById(int id) {
		Iterator<Piece> iterator = pieces.iterator();
		while (iterator.hasNext()) {
			Piece piece = iterator.next();
			if (piece.id == id) {
				return piece;
			}
		}
		// An id that none of this player's pieces has throws "100".
		throw new GameException("100: "+id);
	}

	protected void onCellTouched(Cell cell) {
	}
	protected void onCellPressed(Cell cell) {
	}
	protected void onPieceTouched(Piece piece) {
	}
	protected void onTouchCancelled() {}
	
	public final Piece getSelectedPiece() {
		Cell cell = board.selectedCell;
		// Once the player has joined it holds ids 0-7, so any selected index finds a piece.
		return cell == null ? null : findPieceById(cell.index);
	}
	
	final void computeMobility(int index) {
		mobility = 0;
		Iterator<Piece> iterator = pieces.iterator();
		while (iterator.hasNext()) {
			mobility += iterator.next().countReachable(index);
		}
	}

	public final boolean movePiece(Piece piece, Cell cell) {
		// Returns the board's verdict on running the move.
		return board.performAction(createMove(piece, cell));
	}

	public final MoveCommand createMove(Piece piece, Cell cell) {
		// Taken from the MoveCommand pool Board registers, then filled with this player, the piece
		// and the target.
		final MoveCommand move = (MoveCommand) board.createAction(MoveCommand.class);
		move.participant = this;
		move.piece = piece;
		move.targetCell = cell;
		return move;
	}
	
	@Override
	public final GameEngine getGame() {
		return board;
	}
}
