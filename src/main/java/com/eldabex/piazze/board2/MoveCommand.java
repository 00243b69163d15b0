/*
 * Moves one piece to a target cell as a pooled engine action. canRun checks the owner, whose turn
 * it is, and that the target was among the piece's last computed reachable cells. begin applies
 * the move and end undoes it by moving the piece back and restoring the earlier selection. save
 * and restore carry the move as ints: participant id, piece id, target row and column.
 */
package com.eldabex.piazze.board2;

import com.eldabex.turns.Action;
import com.eldabex.piazze.error.GameException;

import java.util.Arrays;

public class MoveCommand extends Action<Player> {
	public Piece piece;
	public Cell targetCell;
	private Cell sourceCell, savedSelection;
	private final Board board;
		
	public MoveCommand(Board board) {
		super(board, ActionType.INSTANT, 9, 5);
		this.board = board;
	}

	@Override
	public final boolean isSkippable() {
		return piece.getActions().size <= 0;
	}
	

	@Override
	public final void reset() {
		super.reset();

		// Clears every reference so a pooled command cannot reuse a piece or cell from an earlier
		// move.
		savedSelection = sourceCell = null;
		piece = null;
		targetCell = null;
	}
	
	@Override
	public final boolean canRun() {
		final Player player = participant;
		if (player == null || !player.ready) {
			return false;
		}
		if (piece == null || piece.owner != player) {
			return false;
		}
		// When a cell is selected, only the piece whose id equals its index may move.
		final Cell selected = piece.board.selectedCell;
		if (selected != null && piece.id != selected.index) {
			return false;
		}
		// Identity contains on reachableCells, so the target must be a cell found by the last
		// countReachable.
		if (this.targetCell == null || !piece.reachableCells.contains(targetCell, true)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final void begin() {
		// Both are read before setPiece changes the piece's cell and the board selection.
		savedSelection = board.selectedCell;
		sourceCell = piece.currentCell;
		targetCell.setPiece(piece);
	}

	@Override
	public final void end() {
		// Moving back sets the selection to the source cell, so savedSelection is put back
		// afterwards.
		sourceCell.setPiece(piece);
		board.selectedCell = savedSelection;
		board.refreshMobility();
	}

	@Override
	public final int[] save() {
		data[1] = this.getParticipantId();
		data[2] = piece.id;
		data[3] = targetCell.row;
		data[4] = targetCell.column;
		return data;
	}

	@Override
	public final void restore(int[] data) {
		// Stale data throws "20" with the array contents.
		if (isStale(data)) {
			throw new GameException("20: "+Arrays.toString(data));
		}
		// findPieceById and getCell throw on ids or coordinates that do not match this board.
		final Player player = (Player) board.findParticipantById(data[1]);
		participant = player;
		piece = player.findPieceById(data[2]);
		targetCell = board.getCell(data[3], data[4]);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MoveCommand)) {
			return false;
		}
		MoveCommand other = (MoveCommand) o;
		return other.participant == this.participant && other.piece == this.piece && other.targetCell == this.targetCell;
	}

}
