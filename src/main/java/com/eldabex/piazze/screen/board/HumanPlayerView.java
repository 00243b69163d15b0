package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.utils.g;
import com.eldabex.search.PlayerSearch;
import com.eldabex.search.SearchNode;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.screen.GameScreen;

/**
 * Human player view. pathSelector returns the PlayerSearch, and d() is forwarded to it.
 */
public final class HumanPlayerView extends BoardScreen implements g {
	public final PlayerSearch<Player> moveCache = new PlayerSearch<Player>(this);

	public HumanPlayerView(GameScreen screen) {
		super(screen);
	}

	@Override
	public final void d() {
		moveCache.d();
	}

	@Override
	public final SearchNode pathSelector() {
		return moveCache;
	}
	
}
