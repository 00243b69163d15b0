/*
 * Lets the computer play one side with an alpha-beta search. The evaluator counts reachable cells
 * that lie on the evaluated player's goal row, positive for the root player and negative for the
 * other. Moves at each ply come only from the piece the current selection points to: a reused
 * PieceMoveSource per ply records that piece's cell and reachable targets, applies a target with
 * Board.placePiece and reverts to the recorded cell. Before searching, findBestMove may return
 * randomMove's result or, with chance randomMoveChance, selectedPieceMove.
 */
package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.eldabex.search.AlphaBetaSearch;
import com.eldabex.search.SearchNode;
import com.eldabex.search.SearchMove;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;

public final class AiPlayerView extends BoardScreen implements Disposable {
	/**
	 * Chance that the AI takes the alternative move instead of searching for the best one
	 */
	public float randomMoveChance;
	public final AlphaBetaSearch<Player> search = new AlphaBetaSearch<Player>(this) {
		private final Array<PieceMoveSource> moveSources = new Array<PieceMoveSource>();
		private final AlphaBetaSearch.Evaluator<Player> evaluator = new AlphaBetaSearch.Evaluator<Player>() {
			
			@Override
			public final int evaluate(Player player) {
				int score = 0;
				int row = board.getBackRank(player);

				// Counts every reachable cell on the player's back rank
				for (int i = 0, pieceCount = player.pieces.size; i < pieceCount; i++) {
					Piece piece = player.getPiece(i);
					for (int j = 0, count = piece.reachableCells.size; j < count; j++) {
						if (piece.getReachableCell(j).row == row) {
							score++;
						}
					}
				}
				// Scores are from the root player's side, so the opponent's goal-row cells count
				// against it.
				return player == root ? score : -score;
			}
		};

		{
			moveSources.add(new PieceMoveSource());
		}
		
		@Override 
		public final Evaluator<Player> createEvaluator() {
			return this.evaluator;
		}
		
		@Override
		public final SearchMove<Player> findBestMove() {
			// Whenever randomMove gives a move, no search or chance roll takes place.
			SearchMove<Player> move = randomMove();
			if (move != null) {
				return move;
			}
			// Math.random() is always below 1, so a chance of 1 or more always takes
			// selectedPieceMove.
			if (Math.random() <= randomMoveChance) {
				return selectedPieceMove();
			}
			return super.findBestMove();
		}
		
		@Override
		public final void onDepthChanged() {
			int depth = maxDepth;
			// Keeps at least one move source per ply up to maxDepth, since moveSource indexes by
			// ply.
			while (moveSources.size < depth) {
				moveSources.add(new PieceMoveSource());
			}
		}
		
		@Override
		public final MoveSource<Player> moveSource(Player player, int ply) {
			PieceMoveSource src = moveSources.get(ply);
			src.piece = player.getSelectedPiece();
			// With no selected piece the source yields no moves.
			if (src.piece == null) {
				src.cell = null;
				src.count = 0;
			} 
			else {
				// The starting cell is kept so every CellMove can revert to it.
				src.cell = src.piece.currentCell;
				src.count = src.piece.reachableCells.size;

				// Up to 14 cells reach this loop, within the 24 slots of moves.
				for (int i = src.count - 1; i >= 0; --i) {
					src.moves[i].cell = src.piece.getReachableCell(i);
				}
			}
			
			return src;
		}
		
		final class PieceMoveSource implements MoveSource<Player> {
			Piece piece;
			Cell cell;
			int count;

			public PieceMoveSource() {
				for (int i = 0, n = moves.length; i < n; i++) {
					moves[i] = new CellMove();
				}
			}
			
			final class CellMove implements AlphaBetaSearch.Move<Player> {
				Cell cell;
				
				CellMove() {}
				
				@Override
				public final boolean tryApply() {
					// Moves the piece, makes the target the selected cell and recounts both
					// players' mobility.
					board.placePiece(piece, cell);
					return true;
				}
				
				@Override
				public final SearchMove<Player> snapshot() {
					return search.wrap(createMove(piece, cell));
				}
				
				@Override
				public final void revert() {
					// Returns the piece to the cell recorded when this source was filled.
					board.placePiece(piece, PieceMoveSource.this.cell);
				}
			}

			final CellMove[] moves = new CellMove[24];
			@Override
			public final AlphaBetaSearch.Move<Player> next() {
				if (count > 0) {
					// Hands out slots from the highest index down, so the last reachable cell is
					// tried first.
					return moves[--count];
				}
				return null;
			}
		}
	};

	public AiPlayerView(GameScreen screen) {
		super(screen);
		
	}

	@Override
	public final SearchNode<Player> pathSelector() {
		return search;
	}

	@Override
	public final void dispose() {
		search.dispose();
	}
	
}
