package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.utils.g;
import com.eldabex.common.ai.SearchEdge;
import com.eldabex.search.SearchNode;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.screen.GameContext;

/**
 * Computer player whose moves come from its own search node: nextPrevCell first, then nextCell
 * with its default-move fallback.
 */
public final class AutoPlayScreen extends BoardScreen implements g {
    public AutoPlayScreen(GameContext src) {
        super(src);
    }

    public final SearchNode<Player> searchNode = new SearchNode<Player>(this) {
        @Override
        public final SearchEdge<Player> nextMove() {
            // Try a random piece first, then the selected one
            SearchEdge<Player> edge = AutoPlayScreen.this.nextPrevCell();
            if (edge != null) return edge;

            return AutoPlayScreen.this.nextCell();
        }
    };

    // Forward

    @Override
    public SearchNode<Player> pathSelector() {
        return searchNode;
    }

    @Override
    public void d() {
        // The search node is owned by this player and released with it.
        searchNode.dispose();
    }
}
