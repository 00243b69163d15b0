/*
 * Supplies Board with the Cell and Piece objects it creates in onStarted and notifyJoined, and
 * takes them back in reset and notifyLeft.
 */
package com.eldabex.piazze.board2;

public interface BoardFactory {
	
	public Cell createCell(int index);

	public void freeCell(Cell cell);

	public Piece createPiece(Player player, int index);

	public void freePiece(Piece piece);
}
