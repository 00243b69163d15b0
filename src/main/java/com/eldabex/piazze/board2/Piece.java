/*
 * A movable piece on the board; its id is the index of its starting cell, and zobristCodes holds
 * its own key for each row and column. setCell mixes out the key of the old square and mixes in
 * the key of the new one, so the board hash follows where the piece stands. Outside nested moves
 * it also dispatches pieceMovedSignal and calls onCellChanged so subclasses can update the view.
 * countReachable fills reachableCells along the three lines ahead of the piece, which Player sums
 * into its mobility.
 */
package com.eldabex.piazze.board2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.eldabex.effects.EffectActor;

public abstract class Piece extends EffectActor implements Pool.Poolable {
	Board board;
	int id;
	/**
	 * Filled by countReachable, with at most 14 cells on this board.
	 */
	public final Array<Cell> reachableCells = new Array<Cell>(false, 32);
	Player owner;
	public Cell currentCell;
	long[][] zobristCodes;
	
	public Piece() {}
	
	@Override
	public void reset() {
		remove();
		setActive(false);
		setSelected(false);
		this.reachableCells.clear();
		this.owner = null;
		currentCell = null;
	}

	final void setCell(Cell cell) {
		// Setting the same cell again returns early, so its key is not mixed twice.
		if (this.currentCell == cell) {
			return;
		}
		if (this.currentCell != null) {
			this.board.mixHash(zobristCodes[this.currentCell.row][currentCell.column]);
		}
		this.currentCell = cell;
		if (cell != null) {
			this.board.mixHash(zobristCodes[cell.row][cell.column]);
		}
		// Nested moves skip the signal and view update.
		if (!this.board.isNested()) {
			if (this.currentCell != null) {
				this.board.pieceMovedSignal.dispatch(this.board, this);
			}
			this.onCellChanged();
		}
	}

	@Override
	public final void sizeChanged() {
		super.sizeChanged();
		this.onCellChanged();
	}

	protected abstract void onCellChanged();
	protected boolean selected;

	public final Cell getReachableCell(int index) {
		return reachableCells.get(index);
	}
	public final void setSelected(boolean isSelected) {
		if (this.selected == isSelected)		return;
		this.selected = isSelected;
		onSelectionChanged();
	}
	protected void onSelectionChanged() {}

	/**
	 * Collects the empty cells reachable along the three forward lines and returns their count
	 */
	final int countReachable(int index) {
		reachableCells.clear();
		// Only the piece whose id matches the index, or every piece when it is -1, gets cells; all
		// others end with an empty list and 0.
		if (this.id == index || index == -1) {
			Player owner = this.owner;
			if (owner == null) {
				return 0;
			}
			Cell forwardLeft, forward, forwardRight;

			// Player 0 moves toward higher rows, other players toward lower rows.
			if (owner.index == 0) {
				forwardLeft = currentCell.downLeft;
				forward = currentCell.down;
				forwardRight  = currentCell.downRight;
			}
			else {
				forwardLeft = currentCell.upLeft;
				forward = currentCell.up;
				forwardRight  = currentCell.upRight;
			}
			// The three lines advance one step each per pass, and each stops at the first occupied
			// cell or the board edge. From row 0, column 3 on an empty board that gives 3 + 7 + 4
			// = 14 cells.
			while (forwardLeft != null || forward != null  || forwardRight != null) {
				if (forwardLeft != null) {
					if (forwardLeft.isEmpty()) {
						this.reachableCells.add(forwardLeft);
						forwardLeft = owner.index == 0 ? forwardLeft.downLeft : forwardLeft.upLeft;
					}
					else		forwardLeft = null;
				}
				
				if (forward != null) {
					if (forward.isEmpty()) {
						this.reachableCells.add(forward);
						forward = owner.index == 0 ? forward.down : forward.up;
					}
					else		forward = null;
				}
				if (forwardRight  != null) {
					if (forwardRight.isEmpty()) {
						this.reachableCells.add(forwardRight);
						forwardRight = owner.index == 0 ? forwardRight.downRight : forwardRight.upRight;
					}
					else		forwardRight = null;
				}
			}
		}
		return this.reachableCells.size;
	}
	@Override
	public final void onClicked(InputEvent event, float x, float y, int pointer, int button) {
		super.onClicked(event, x, y, pointer, button);
		final Player owner = this.owner;
		if (owner != null) {
			owner.onPieceTouched(this);
		}
	}
}
