/*
 * Human-played side of the board screen; it owns one PlayerSearch built with this view and hands
 * it out as this side's search node.
 */
package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.utils.Disposable;
import com.eldabex.search.PlayerSearch;
import com.eldabex.search.SearchNode;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;

/**
 * Human player view. pathSelector returns the PlayerSearch, and dispose() is forwarded to it.
 */
public final class HumanPlayerView extends BoardScreen implements Disposable {
	public final PlayerSearch<Player> search = new PlayerSearch<Player>(this);

	public HumanPlayerView(GameScreen screen) {
		super(screen);
	}

	@Override
	public final void dispose() {
		search.dispose();
	}

	@Override
	public final SearchNode<Player> pathSelector() {
		return search;
	}
	
}
