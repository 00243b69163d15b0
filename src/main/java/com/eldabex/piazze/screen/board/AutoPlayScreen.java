package com.eldabex.piazze.screen.board;

import com.badlogic.gdx.utils.Disposable;
import com.eldabex.search.SearchMove;
import com.eldabex.search.SearchNode;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;

/**
 * Computer player whose moves come from its own search node: randomMove first, then
 * selectedPieceMove with its default-move fallback.
 */
public final class AutoPlayScreen extends BoardScreen implements Disposable {
    public AutoPlayScreen(GameScreen src) {
        super(src);
    }

    public final SearchNode<Player> searchNode = new SearchNode<Player>(this) {
        @Override
        public final SearchMove<Player> chooseMove() {
            // Try a random piece first, then the selected one
            SearchMove<Player> edge = AutoPlayScreen.this.randomMove();
            if (edge != null) return edge;

            return AutoPlayScreen.this.selectedPieceMove();
        }
    };

    // Forward

    @Override
    public SearchNode<Player> pathSelector() {
        return searchNode;
    }

    @Override
    public void dispose() {
        // The search node is owned by this player and released with it.
        searchNode.dispose();
    }
}
