/*
 * Runs a match between the players that GameScreen returns from getComputerPlayer and
 * getRandomPlayer, with no touch player seated. beforeActivate sets their delays and search depth
 * and then picks at random which one is firstPlayer. showPage seats both players and listens for
 * results, and afterActivate offers the starter choice. Any result action opens the game-over
 * dialog. beforeDeactivate stops both searches.
 */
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

public final class DuelScreen extends GameScreenBase {
    private final AiPlayerView aiPlayer;
    private final AutoPlayScreen randomPlayer;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final Board board;
    private final GameViewport strings;
    private final SettingsScreen settings;
    private final DualArgSignal.Listener<GameEngine<Player>, Action<Player>> resultListener;
    private final DualArgSignal.Listener<com.eldabex.piazze.board3.GameScreen, Player> starterListener;
    private Player firstPlayer;
    private Player secondPlayer;

    public DuelScreen(GameScreen gameScreen) {
        super(gameScreen);

        starterListener = (r, p) -> onStarterChosen(r, p);
        resultListener = (e, a) -> onTurnResult(e, a);

        aiPlayer = gameScreen.getComputerPlayer();
        randomPlayer = gameScreen.getRandomPlayer();
        board = gameScreen.board;
        stage = gameScreen.boardStage;
        strings = gameScreen.strings;
        settings = gameScreen.settings;
    }

    @Override
    public final void beforeActivate() {
        // Both sides get delay bounds of 500 and 2000, the same values SinglePlayerScreen uses for
        // difficulty 1.
        randomPlayer.searchNode.setDelay(500L, 2000L);

        // The random-move chance here is 0.1, twice the 0.05 that SinglePlayerScreen sets for
        // difficulty 1 on the same shared aiPlayer.
        aiPlayer.randomMoveChance = 0.1f;
        aiPlayer.search.setDepth(50);
        aiPlayer.search.setDelay(500L, 2000L);

        // Math.random returns a value in [0, 1), so aiPlayer becomes firstPlayer whenever the draw
        // exceeds 0.5, about half the time.
        if (Math.random() > 0.5) {
            firstPlayer = aiPlayer;
            secondPlayer = randomPlayer;
        } else {
            firstPlayer = randomPlayer;
            secondPlayer = aiPlayer;
        }

        // The colours follow the seat rather than the player type: whichever player is firstPlayer
        // gets rightColor.
        firstPlayer.style = settings.rightColor;
        secondPlayer.style = settings.leftColor;
    }

    @Override
    public final void beforeDeactivate() {
        aiPlayer.search.stop();
        randomPlayer.searchNode.stop();
    }

    @Override
    public final void showPage() {
        super.showPage();

        // firstPlayer and secondPlayer are assigned in beforeActivate, which has to run before
        // this method.
        board.actionEndHandlers.add(resultListener);
        // Participants go in second-then-first order, the same order passed to showPlayerChoice.
        board.addParticipant(secondPlayer);
        board.addParticipant(firstPlayer);
    }

    @Override
    public final void hidePage() {
        super.hidePage();

        board.actionEndHandlers.remove(resultListener);
    }

    @Override
    public final void afterActivate() {
        stage.playerChosenSignal.add(starterListener);
        stage.showPlayerChoice(
            strings.get("65"),
            strings.get("46"),
            secondPlayer,
            firstPlayer);
    }

    @Override
    public final void afterDeactivate() {
        stage.playerChosenSignal.remove(starterListener);
    }

    private void onStarterChosen(com.eldabex.piazze.board3.GameScreen r, Player p) {
        board.requestTurn(p);
    }

    private void onTurnResult(GameEngine<Player> e, Action<Player> a) {
        // Unlike ComputerScreen, this screen shows the game-over dialog for every result,
        // including when all opponents gave up.
        if (a instanceof ResultAction) {
            ResultAction result = (ResultAction)a;
            Player player = (Player)result.participant;
            Effect effect = player == null ? null : player.style.upImage;
            stage.showGameOver(strings.get("65"), strings.get("44"), effect, true);
        }
    }
}
