/*
 * Runs a local match between two touch players on one device. The constructor reuses the
 * GameScreen's shared board, stage and local player, and creates the second touch player only if
 * there is none yet. beforeActivate enables both players and styles them, showPage subscribes to
 * turn results and seats the players, and afterActivate shows the starter choice. The chosen
 * player gets the first turn. A result action then either pushes this state again or shows the
 * game-over dialog.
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
import com.eldabex.piazze.screen.board.TouchBoard;

public final class ComputerScreen extends GameScreenBase {
    private final TouchBoard playerOne;
    private final TouchBoard playerTwo;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final Board board;
    private final GameViewport strings;
    private final SettingsScreen settings;
    private final DualArgSignal.Listener<GameEngine<Player>, Action<Player>> turnListener;
    private final DualArgSignal.Listener<com.eldabex.piazze.board3.GameScreen, Player> starterListener;

    public ComputerScreen(GameScreen gameScreen) {
        super(gameScreen);

        // The listeners are kept in fields so that hidePage and afterDeactivate remove the same
        // instances that showPage and afterActivate added.
        starterListener = (r, p) -> onStarterChosen(r, p);
        turnListener = (e, a) -> onTurnResult(e, a);

        playerOne = gameScreen.getLocalPlayer();
        if (gameScreen.secondLocalPlayer == null) {
            // The new player is stored on gameScreen, so later constructions reuse the same
            // instance.
            gameScreen.secondLocalPlayer = new TouchBoard(gameScreen);
        }
        playerTwo = gameScreen.secondLocalPlayer;
        board = gameScreen.board;
        stage = gameScreen.boardStage;
        strings = gameScreen.strings;
        settings = gameScreen.settings;
    }

    @Override
    public final void beforeActivate() {
        playerOne.enabled = true;
        playerOne.style = settings.leftColor;
        playerTwo.enabled = true;
        playerTwo.style = settings.rightColor;
    }

    @Override
    public final void showPage() {
        super.showPage();

        board.actionEndHandlers.add(turnListener);
        // playerOne is added first, the same order passed to showPlayerChoice.
        board.addParticipant(playerOne);
        board.addParticipant(playerTwo);
    }

    @Override
    public final void hidePage() {
        super.hidePage();

        board.actionEndHandlers.remove(turnListener);
    }

    @Override
    public final void afterActivate() {
        stage.playerChosenSignal.add(starterListener);
        stage.showUndoButton();
        stage.showFlagButton();
        stage.showPlayerChoice(
            strings.get("68"),
            strings.get("46"),
            playerOne,
            playerTwo);
    }

    @Override
    public final void afterDeactivate() {
        stage.playerChosenSignal.remove(starterListener);
    }

    private void onStarterChosen(com.eldabex.piazze.board3.GameScreen r, Player p) {
        board.requestTurn(p);
    }

    private void onTurnResult(GameEngine<Player> e, Action<Player> a) {
        if (!(a instanceof ResultAction)) {
            return;
        }

        ResultAction result = (ResultAction)a;

        if (result.result == ResultAction.Result.ALL_OPPONENTS_GAVE_UP) {
            // When every opponent gave up, this state is pushed again and no game-over dialog is
            // shown.
            screen.pushState(this);
            return;
        }

        Player player = (Player)result.participant;
        // A result with no participant passes a null image to the dialog. Otherwise the
        // participant's up image is shown.
        Effect effect = player == null ? null : player.style.upImage;
        stage.showGameOver(strings.get("68"), strings.get("44"), effect, true);
    }
}
