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
		// Returning early on the same cell keeps a key from being mixed in twice.
		if (this.currentCell == cell) {
			return;
		}
		if (this.currentCell != null) {
			// The old square's key and then the new square's key are mixed into the board hash, so
			// the hash tracks the piece's square.
			this.board.mixHash(zobristCodes[this.currentCell.row][currentCell.column]);
		}
		this.currentCell = cell;
		if (cell != null) {
			this.board.mixHash(zobristCodes[cell.row][cell.column]);
		}
		// While the board is nested, no listener or onCellChanged runs, so search moves stay
		// silent.
		if (!this.board.isNested()) {
			if (this.currentCell != null) {
				this.board.boardToPieceMap.dispatch(this.board, this);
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
		// Only the piece whose id matches index, or every piece for -1, fills its list. Other
		// pieces return 0 with an empty list.
		if (this.id == index || index == -1) {
			Player owner = (Player) this.owner;
			if (owner == null) {
				return 0;
			}
			Cell backLeft, back, backRight;

			// Player 0 advances toward row 7 and player 1 toward row 0.
			if (owner.index == 0) {
				backLeft = currentCell.downLeft;
				back = currentCell.down;
				backRight  = currentCell.downRight;
			}
			else {
				backLeft = currentCell.diagonalUp;
				back = currentCell.up;
				backRight  = currentCell.upRight;
			}
			// Each pass advances all three lines by one cell. A line stops at the first occupied
			// cell or the board edge.
			while (backLeft != null || back != null  || backRight != null) {
				if (backLeft != null) {
					if (backLeft.isEmpty()) {
						this.reachableCells.add(backLeft);
						backLeft = owner.index == 0 ? backLeft.downLeft : backLeft.diagonalUp;
					}
					else		backLeft = null;
				}
				
				if (back != null) {
					if (back.isEmpty()) {
						this.reachableCells.add(back);
						back = owner.index == 0 ? back.down : back.up;
					}
					else		back = null;
				}
				if (backRight  != null) {
					if (backRight.isEmpty()) {
						this.reachableCells.add(backRight);
						backRight = owner.index == 0 ? backRight.downRight : backRight.upRight;
					}
					else		backRight = null;
				}
			}
		}
		return this.reachableCells.size;
	}
	@Override
	public final void onClicked(InputEvent event, float x, float y, int pointer, int button) {
		super.onClicked(event, x, y, pointer, button);
		final Player owner = (Player) this.owner;
		if (owner != null) {
			owner.onPieceTouched(this);
		}
	}
}
