/*
 * Runs an 8x8 race game on top of GameEngine, where each player tries to land a piece on the row
 * opposite its start. onStarted builds the cells through the factory and links each to its
 * neighbours, and notifyJoined then lines up a player's eight pieces on its start row. Every move
 * goes through Cell.setPiece, which updates the hash and makes the landing cell the selected one.
 * The selected cell's index decides which piece may move next, and mobility is recounted from it
 * after every action. pushHash and popHash save and restore that selection alongside the engine's
 * hash stack.
 */
package com.eldabex.piazze.board2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.turns.ResultAction;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.TypedPool;
import com.eldabex.piazze.error.GameException;

public final class Board extends GameEngine {

	/**
	 * Row 7 for player index 0, row 0 for any other index; player 0 starts on row 0, so this is
	 * always the row across the board, and hasWon uses it as the goal.
	 */
	public static int getBackRank(Player player) {
		return player.index == 0 ? 7 : 0;
	}

	/**
	 * Dispatched by notifyActivated when the activated player has no reachable cell but its
	 * opponent still has at least one.
	 */
	public final DualArgSignal<Board, Player> passSignal = new DualArgSignal<Board, Player>();
	/**
	 * Dispatched by Piece.setCell when a piece lands on a cell outside nested (search) moves.
	 */
	final DualArgSignal<Board, Piece> pieceMovedSignal = new DualArgSignal<Board, Piece>();

	public final Cell cells[][] = new Cell[8][8];
	/**
	 * Cell index for each row and column; every row and every column holds each of 0-7 once, and
	 * pieces take the index of their starting cell as their id.
	 */
	private final static int[][] squareIndices = {
		{0, 1, 2, 3, 4,  5, 6, 7},
		{5, 0, 3, 6, 1,  4, 7, 2},
		{6, 3, 0, 5, 2,  7, 4, 1},
		{3, 2, 1, 0, 7,  6, 5, 4},
		{4, 5, 6, 7, 0,  1, 2, 3},
		{1, 4, 7, 2, 5,  0, 3, 6},
		{2, 7, 4, 1, 6,  3, 0, 5},
		{7, 6, 5, 4, 3,  2, 1, 0}
	};
	/**
	 * One key per piece slot, row and column: two players with eight pieces each fill the 16
	 * slots.
	 */
	private final long[][][] zobristKeys = new long[16][8][8];
	/**
	 * Next unused slot in zobristKeys; notifyJoined advances it by eight and notifyLeft rewinds it
	 * by the number of pieces freed.
	 */
	private int zobristIndex;
	/**
	 * Runs parallel to the engine's hash stack so popHash can bring back the selection that
	 * pushHash saw.
	 */
	private final Array<Cell> selectionStack = new Array<Cell>();
	private final BoardFactory factory;

	public Board(BoardFactory factory) {
		this.factory = factory;
		// Set of keys drawn so far; drawing again until a key is unseen keeps all 1024 keys
		// distinct.
		final ObjectSet<Long> codes = new ObjectSet<Long>(1024);
		
		// A distinct random hash key for every piece slot and square
		for (int k = 0; k < 16; k++) {
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					long code;
					do {
						code = MathUtils.random.nextLong();
					} while (codes.contains(code));
					codes.add(code);
					zobristKeys[k][i][j] = code;
				}
			}
		}
		// MoveCommand instances come from this pool, each bound to this board.
		registerFactory(MoveCommand.class, 9, new TypedPool() {
			@Override
			public final Object newObject() {
				return new MoveCommand(Board.this);
			}
		});
	}

	@Override
	public final void notifyJoined(Participant participant) {
		final Player player = (Player) participant;
		// Player 0 starts on row 0, every other player on row 7.
		final int rowIndex = player.index == 0 ? 0: 7;

		for (int i = 0; i < 8; i++) {
			final Cell cell = cells[rowIndex][i];
			// The piece id is the index of its starting cell, so each row gives its owner the ids
			// 0-7 once each.
			final int index = cell.index;
			final Piece piece = factory.createPiece(player, index);
			piece.id = index;
			// board and zobristCodes must be set before setPiece, because setCell mixes a key
			// through the board.
			piece.board = this;
			piece.zobristCodes = zobristKeys[zobristIndex++];
			cell.setPiece(piece);
			piece.owner = player;
			player.pieces.add(piece);
		}
		super.notifyJoined(player);
	}
	
	@Override
	public final void notifyActivated(Participant participant) {
		final Player player = (Player) participant;
		// With no reachable cell, the turn is passed without calling super; if the opponent is
		// stuck as well, the game ends in a draw.
		if (player.mobility <= 0) {
			if (getOpponent(player).mobility <= 0) {
				finishWith(player, ResultAction.Result.DRAW);
				return;
			}
			passSignal.dispatch(this, player);
			decideTurn();
		}
		else super.notifyActivated(player);
	}
	@Override
	public final void notifyLeft(Participant participant) {
		final Player player = (Player) participant;
		// The count is read before the list is cleared so zobristIndex can be rewound by the same
		// amount.
		final int count = player.pieces.size;
		for (int i = 0; i < count; i++) {
			factory.freePiece(player.getPiece(i));
		}

		player.pieces.clear();
		zobristIndex -= count;
		super.notifyLeft(player);
	}
	
	@Override
	public final boolean hasWon(Participant participant) {
		final Player player = (Player) participant;
		// False with no selected cell. If the selected cell holds this player's piece, the player
		// has won when that cell is on its goal row; otherwise it counts only when neither player
		// can move.
		return selectedCell != null && (selectedCell.piece != null && selectedCell.piece.owner == player ?
			selectedCell.row == Board.getBackRank(player) :
			player.mobility <= 0 && this.getOpponent(player).mobility <= 0);
	}

	public final Cell getCell(int row, int column) {
		// Rows and columns outside 0-7 throw GameException instead of reaching the array.
		if (row < 0 || row >= 8 || column < 0 || column >= 8) {
			throw new GameException("101: "+row+","+column);
		}
		return cells[row][column];
	}
	public final Player getOpponent(Player player) {
		// Flips index 0 to 1 and 1 to 0.
		return (Player) this.getParticipantAt(player.index ^ 1);
	}
	
	@Override
	public final void onStarted() {
		// For example cells[1][0] gets index 5 from squareIndices.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				final int index = squareIndices[i][j];
				final Cell cell = factory.createCell(index);
				cell.board = this;
				cell.row = i;
				cell.column = j;
				cell.index = index;
				cells[i][j] = cell;
			}
		}
		// Row r - 1 is up and r + 1 is down; links that would leave the board stay null.
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				Cell cell = cells[r][c];
				if (r > 0) {
					if (c > 0) {
						cell.upLeft = cells[r - 1][c - 1];
					}
					cell.up = cells[r - 1][c];
					if (c < 7) {
						cell.upRight = cells[r - 1][c + 1];
					}
				}
				if (r < 7) {
					if (c > 0) {
						cell.downLeft = cells[r + 1][c - 1];
					}
					cell.down = cells[r + 1][c];
					if (c < 7) {
						cell.downRight = cells[r + 1][c + 1];
					}
				}
			}
		}
	}
	
	@Override
	public final void reset() {
		super.reset();

		// super.reset runs first; the cells are then freed and must be rebuilt by onStarted.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				final Cell cell = cells[i][j];
				if (cell != null) {
					factory.freeCell(cell);
				}
				cells[i][j] = null;
			}
		}
		selectedCell = null;
	}

	@Override
	public final void notifyActiveChanged() {
		// Outside action processing, activating the board clears the selection, so mobility is
		// counted over every piece.
		if (active && !processing) {
			selectedCell = null;
			refreshMobility();
		}
		super.notifyActiveChanged();
	}
	@Override
	public final void notifyActionEnded(Action action) {
		refreshMobility();

		super.notifyActionEnded(action);
	}
	/**
	 * With a selected cell, only the piece whose id equals its index gets reachable cells; -1 lets
	 * every piece count.
	 */
	final void refreshMobility() {
		updateMobility(selectedCell != null ? selectedCell.index: -1);
	}
	private void updateMobility(int index) {
		for (int i = 0, n = participantList.size; i < n; i++) {
			Player player = (Player) getParticipantAt(i);
			player.computeMobility(index);			
		}
	}
	@Override
	public final void pushHash() {
		super.pushHash();
		selectionStack.add(selectedCell);
	}
	@Override
	public final void popHash() {
		// The selection is restored before mobility is recounted, because the recount depends on
		// it.
		super.popHash();
		selectedCell = selectionStack.pop();
		refreshMobility();
	}

	/**
	 * Moves a piece during search; counts with -1, so every piece of both players is recounted.
	 */
	public final void placePiece(Piece piece, Cell cell) {
		cell.setPiece(piece);
		updateMobility(-1);
	}
	@Override
	public final void mixHash(long code) {
		super.mixHash(code);
	}
	
	/**
	 * Cell where a piece last landed; Cell.setPiece sets it, and reset and notifyActiveChanged
	 * clear it.
	 */
	public Cell selectedCell;
}
