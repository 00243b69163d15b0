/*
 * One square of the board: it knows its grid position and index, the piece on it, and the up to
 * six neighbours Board.onStarted links to it. setPiece moves a piece in a fixed order: empty the
 * piece's old cell, point the piece at this cell, which updates the hash, then mark this cell
 * selected. Presses, clicks and releases are passed on to the board's current player, if any.
 */
package com.eldabex.piazze.board2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Pool;
import com.eldabex.effects.EffectActor;
import com.eldabex.piazze.error.GameException;

public class Cell extends EffectActor implements Pool.Poolable {

	public int row, column, index;
	Board board;
	Piece piece;
	Cell upLeft, up, upRight;
	Cell downLeft, down, downRight;
	
	public final boolean isEmpty() {
		return piece == null;
	}
	
	public Cell() {}

	@Override
	public void reset() {
		// Detaches the cell and drops its piece and links, so a pooled cell keeps none of its old
		// board.
		remove();
		setPiece(null);
		setActive(false);
		upLeft = up = upRight = null;
		downLeft = down = downRight = null;
	}

	final void setPiece(Piece piece) {
		// Putting a piece on an occupied cell throws "106"; passing null clears the cell instead.
		if (this.piece != null) {
			if (piece != null) {
				throw new GameException("106");
			}
			this.piece.setCell(null);
		}
		if (piece != null) {
			// The old cell is emptied first, so a piece is never on two cells at once.
			if (piece.currentCell != null) {
				piece.currentCell.setPiece(null);
			}
			piece.setCell(this);
			// Every placement makes this the selected cell, which fixes the piece allowed to move
			// next.
			board.selectedCell = this;
		}
		this.piece = piece;
	}
	
	@Override
	public final void onClicked(final InputEvent event, final float x, final float y, final int pointer, final int button) {
		final Player player = (Player) board.current;
		if (player != null) {
			player.onCellTouched(this);
		}
	}
	
	@Override
	public boolean onTouchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
		// Only the first pointer is handled; other pointers return false.
		if (pointer != 0)		return false;
		final Player player = (Player) board.current;
		if (player != null) {
			player.onCellPressed(this);
		}
		return true;
	}
	
	@Override
	public void onTouchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
		final Player player = (Player) board.current;
		if (player != null) {
			player.onTouchCancelled();
		}
	}
}
