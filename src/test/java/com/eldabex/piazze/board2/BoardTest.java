package com.eldabex.piazze.board2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.eldabex.piazze.error.GameException;
import com.eldabex.turns.ResultAction;
import com.eldabex.util.TimerException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules through a started board with two real players and the game's own cells and pieces.
 * Player 0 starts on row 0, player 1 on row 7.
 */
public class BoardTest {
	private Board board;
	private Player first, second;

	/** The cells' tap listeners need an application to exist; none of its methods is called. */
	@BeforeClass
	public static void setApplication() {
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (proxy, method, args) -> null);
	}

	@Before
	public void startGame() throws Exception {
		com.eldabex.piazze.board.Board factory = com.eldabex.piazze.board.BoardTest.createFactory();
		board = new Board(factory);
		board.start();
		first = new Player(board);
		second = new Player(board);
		first.style = factory.ballPlayer;
		second.style = factory.cubePlayer;
		// As a match sets them, so a saved move names its player.
		second.id = 1;
		board.addParticipant(first);
		board.addParticipant(second);
		board.requestTurn(first);
		board.resumePending();
	}

	/**
	 * Moves the piece on one square to another, then plays the frames: the piece glides, and once
	 * it is there the turn passes on.
	 */
	private boolean move(Player player, int fromRow, int fromColumn, int toRow, int toColumn) {
		Piece piece = board.getCell(fromRow, fromColumn).piece;
		boolean moved = player.movePiece(piece, board.getCell(toRow, toColumn));
		do {
			board.resumePending();
			piece.act(1f);
		} while (piece.hasActions());
		board.resumePending();
		return moved;
	}

	private Piece pieceAt(int row, int column) {
		return board.getCell(row, column).piece;
	}

	private static Set<String> squares(Piece piece) {
		Set<String> squares = new HashSet<>();
		for (Cell cell : piece.reachableCells) {
			squares.add(cell.row + "," + cell.column);
		}
		return squares;
	}

	private void assertResult(Player winner) {
		ResultAction<?> result = (ResultAction<?>) board.actionQueue.peek();
		assertSame(winner, result.participant);
		assertEquals(ResultAction.Result.HAS_WINNER, result.result);
		assertFalse(board.active);
	}

	@Test
	public void everyRowAndColumnHoldsEachColourOnce() {
		Set<Integer> colours = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7));
		for (int i = 0; i < 8; i++) {
			Set<Integer> row = new HashSet<>(), column = new HashSet<>();
			for (int j = 0; j < 8; j++) {
				row.add(board.getCell(i, j).index);
				column.add(board.getCell(j, i).index);
			}
			assertEquals(colours, row);
			assertEquals(colours, column);
		}
		assertThrows(GameException.class, () -> board.getCell(8, 0));
	}

	@Test
	public void pieceMovesForwardOverEmptySquaresAndStopsAtTheFirstOccupied() {
		// From the middle of row 0: straight up to row 6, left to the edge, right to the edge.
		assertEquals(new HashSet<>(Arrays.asList("1,3", "2,3", "3,3", "4,3", "5,3", "6,3",
			"1,2", "2,1", "3,0", "1,4", "2,5", "3,6", "4,7")), squares(pieceAt(0, 3)));
		assertTrue(move(first, 0, 3, 3, 3));
		// Player 1 moves down the board; its diagonal stops before the piece on 3,3.
		assertEquals(new HashSet<>(Arrays.asList("6,7", "5,7", "4,7", "3,7", "2,7", "1,7",
			"6,6", "5,5", "4,4")), squares(pieceAt(7, 7)));
	}

	@Test
	public void opponentMustMoveHisPieceOfTheLandedColour() {
		assertTrue(move(first, 0, 3, 3, 3));
		assertEquals(0, board.selectedCell.index);
		assertSame(pieceAt(7, 7), second.getSelectedPiece());

		assertFalse("not his turn", move(first, 0, 4, 1, 4));
		assertFalse("another colour", move(second, 7, 6, 6, 6));
		assertFalse("out of reach", move(second, 7, 7, 2, 2));
		assertTrue(move(second, 7, 7, 5, 7));
		assertSame(pieceAt(0, 6), first.getSelectedPiece());
		assertSame(first, board.current);
	}

	@Test
	public void reachingTheFarRowWins() {
		assertTrue(move(first, 0, 1, 5, 1));
		assertTrue(move(second, 7, 3, 6, 3));
		assertTrue(move(first, 5, 1, 7, 3));
		assertResult(first);
	}

	@Test
	public void blockedPlayerPassesAndTheGameGoesOn() {
		final List<Player> passed = new ArrayList<>();
		board.passSignal.add((b, player) -> passed.add(player));
		assertTrue(move(first, 0, 6, 6, 0));
		// Lands on colour 6: the first player's piece 6 on 6,0 is hemmed in by row 7.
		assertTrue(move(second, 7, 5, 4, 2));

		assertEquals(Arrays.asList(first), passed);
		assertTrue(board.active);
		assertSame(second, board.current);
		assertSame(pieceAt(7, 1), second.getSelectedPiece());
		assertTrue(move(second, 7, 1, 6, 1));
	}

	@Test
	public void moverLosesWhenNeitherCanMove() {
		assertTrue(move(first, 0, 7, 6, 7));
		// The first player's piece 7 is stuck on 6,7, so he passes.
		assertTrue(move(second, 7, 2, 5, 2));
		assertTrue(move(second, 7, 0, 1, 0));
		// Colour 7 again: now both pieces 7 are stuck.
		assertTrue(move(first, 0, 5, 1, 6));
		assertResult(second);
	}

	@Test
	public void undoPutsBackPieceColourAndHash() {
		long start = board.hash;
		Piece piece = pieceAt(7, 7);
		assertTrue(move(first, 0, 3, 3, 3));
		long afterFirst = board.hash;
		assertNotEquals(start, afterFirst);
		Cell forced = board.selectedCell;
		assertTrue(move(second, 7, 7, 5, 7));

		board.undo();
		assertSame(piece, pieceAt(7, 7));
		assertTrue(board.getCell(5, 7).isEmpty());
		assertSame(forced, board.selectedCell);
		assertEquals(afterFirst, board.hash);
		assertSame(second, board.current);

		board.undo();
		assertTrue(board.getCell(3, 3).isEmpty());
		assertNull(board.selectedCell);
		assertEquals(start, board.hash);
		assertSame(first, board.current);
	}

	@Test
	public void moveCommandSurvivesSaveAndRestore() {
		assertTrue(move(first, 0, 3, 3, 3));
		Piece piece = pieceAt(7, 7);
		assertTrue(move(second, 7, 7, 5, 7));
		long moved = board.hash;
		int[] data = ((MoveCommand) board.actionQueue.peek()).save().clone();
		board.undo();

		MoveCommand replay = (MoveCommand) board.createAction(MoveCommand.class);
		replay.restore(data);
		assertSame(second, replay.participant);
		assertSame(piece, replay.piece);
		assertSame(board.getCell(5, 7), replay.targetCell);
		assertTrue(board.performAction(replay));
		assertEquals(moved, board.hash);

		// A record of another action's shape is refused with a message, as a TimerException.
		TimerException error = assertThrows(TimerException.class, () -> replay.restore(new int[] {2, 0, 0}));
		assertTrue(error.getMessage().startsWith("20"));
	}
}
