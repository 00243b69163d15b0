package com.eldabex.piazze.game;

import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.ResultAction;
import com.eldabex.effects.Effect;
import com.eldabex.util.DualArgSignal;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.screen.board.AiPlayerView;
import com.eldabex.piazze.screen.board.AutoPlayScreen;

/**
 * Two computer players play each other. Which one goes first is drawn again on every activation.
 */
public final class DuelScreen extends GameScreenBase {
    private final AiPlayerView playerOne;
    private final AutoPlayScreen playerTwo;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final Board board;
    private final GameViewport strings;
    private final SettingsScreen settings;
    private final DualArgSignal.Listener<GameEngine<Player>, Action<Player>> resultListener;
    private final DualArgSignal.Listener<com.eldabex.piazze.board3.GameScreen, Player> boardListener;
    private Player firstPlayer;
    private Player secondPlayer;

    public DuelScreen(GameScreen gameScreen) {
        super(gameScreen);

        boardListener = (r, p) -> onPieceSelected(r, p);
        resultListener = (e, a) -> onTurnResult(e, a);

        playerOne = gameScreen.getTutorialView();
        playerTwo = gameScreen.onEnterScreen();
        board = gameScreen.ratingPanel;
        stage = gameScreen.lobby;
        strings = gameScreen.viewport;
        settings = (SettingsScreen)gameScreen.state;
    }

    @Override
    public final void beforeActivate() {
        playerTwo.searchNode.setDelay(500L, 2000L);

        // 0.1 is double the 0.05 chance SinglePlayerScreen uses at the default difficulty.
        playerOne.randomMoveChance = 0.1f;
        playerOne.search.setDepth(50);
        playerOne.search.setDelay(500L, 2000L);

        // Each ordering has about even odds. Colours follow turn order: the first player always
        // gets rightColor.
        if (Math.random() > 0.5) {
            firstPlayer = playerOne;
            secondPlayer = playerTwo;
        } else {
            firstPlayer = playerTwo;
            secondPlayer = playerOne;
        }

        firstPlayer.lastCell = settings.rightColor;
        secondPlayer.lastCell = settings.leftColor;
    }

    @Override
    public final void beforeDeactivate() {
        // Stops both players' pending work so nothing runs after the screen is left.
        playerOne.search.stop();
        playerTwo.searchNode.stop();
    }

    @Override
    public final void showPage() {
        super.showPage();

        board.actionEndHandlers.add(resultListener);
        // Participants go in second-then-first order, the same order passed to showDetails.
        board.addParticipant(secondPlayer);
        board.addParticipant(firstPlayer);
    }

    @Override
    public final void hidePage() {
        super.hidePage();

        // Only the listener is removed here. The participants are left on the board.
        board.actionEndHandlers.remove(resultListener);
    }

    @Override
    public final void afterActivate() {
        stage.tileSelectedSignal.add(boardListener);
        stage.showDetails(
            strings.get("65"),
            strings.get("46"),
            secondPlayer,
            firstPlayer);
    }

    @Override
    public final void afterDeactivate() {
        stage.tileSelectedSignal.remove(boardListener);
    }

    private void onPieceSelected(com.eldabex.piazze.board3.GameScreen r, Player p) {
        board.requestTurn(p);
    }

    private void onTurnResult(GameEngine<Player> e, Action<Player> a) {
        if (a instanceof ResultAction) {
            ResultAction result = (ResultAction)a;
            Player player = (Player)result.participant;
            // A result with no participant still shows the dialog, just without an effect.
            Effect effect = player == null ? null : player.lastCell.upImage;
            stage.showChoiceDialog(strings.get("65"), strings.get("44"), effect, true);
        }
    }
}
