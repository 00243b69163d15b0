/*
 * Runs a local match between the touch player and one computer player chosen from the difficulty
 * setting. beforeActivate must run first: it picks randomPlayer or aiPlayer as computerPlayer,
 * tunes it and sets both styles, and showPage, onGiveUp and beforeDeactivate all depend on that
 * choice. afterActivate subscribes to the starter choice and the flag button and shows the undo
 * button except at difficulty 2. onTurnResult shows one dialog for a result of localPlayer and
 * another for other participants, or pushes this state again when all opponents gave up.
 */
package com.eldabex.piazze.game;

import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.ResultAction;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.screen.board.AiPlayerView;
import com.eldabex.piazze.screen.board.AutoPlayScreen;
import com.eldabex.piazze.screen.board.BoardScreen;
import com.eldabex.piazze.screen.board.TouchBoard;

/**
 * localPlayer plays against computerPlayer, which beforeActivate picks from the difficulty
 * setting.
 */
public final class SinglePlayerScreen extends GameScreenBase {
    private final SettingsScreen settings;
    private final AutoPlayScreen randomPlayer;
    private final AiPlayerView aiPlayer;
    private final TouchBoard localPlayer;
    private final Board board;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final GameViewport strings;
    /**
     * This field is not final because each beforeActivate reassigns it from the difficulty
     * setting.
     */
    private BoardScreen computerPlayer;
    private final DualArgSignal.Listener<GameEngine<Player>, Action<Player>> turnListener;
    private final SingleArgSignal.Listener<com.eldabex.piazze.board3.GameScreen> giveUpListener;
    private final DualArgSignal.Listener<com.eldabex.piazze.board3.GameScreen, Player> starterListener;

    public SinglePlayerScreen(GameScreen state) {
        super(state);

        // The listeners are stored so that afterDeactivate and hidePage can remove the exact
        // instances that were added.
        starterListener = (r, p) -> onStarterChosen(r, p);
        giveUpListener = r -> onGiveUp(r);
        turnListener = (e, a) -> onTurnResult(e, a);

        settings = state.settings;
        randomPlayer = state.getRandomPlayer();
        aiPlayer = state.getComputerPlayer();
        localPlayer = state.getLocalPlayer();
        board = state.board;
        stage = state.boardStage;
        strings = state.strings;
    }

    @Override
    public final void beforeDeactivate() {
        // computerPlayer is set in beforeActivate, so this needs beforeActivate to have run first.
        computerPlayer.pathSelector().stop();
    }

    @Override
    public final void showPage() {
        super.showPage();

        // computerPlayer is set in beforeActivate and is null until that method has run.
        board.actionEndHandlers.add(turnListener);
        // localPlayer is added before computerPlayer, the same order passed to showPlayerChoice.
        board.addParticipant(localPlayer);
        board.addParticipant(computerPlayer);
    }

    @Override
    public final void hidePage() {
        super.hidePage();

        board.actionEndHandlers.remove(turnListener);
    }

    @Override
    public final void afterActivate() {
        stage.playerChosenSignal.add(starterListener);
        stage.flagSignal.add(giveUpListener);

        // At difficulty 2 the undo button is not shown. Values 0, 1 and any other value show it.
        if (settings.difficultySetting.value != 2) {
            stage.showUndoButton();
        }

        stage.showFlagButton();
        stage.showPlayerChoice(
            strings.get("67"),
            strings.get("46"),
            localPlayer,
            computerPlayer);
    }

    @Override
    public final void afterDeactivate() {
        stage.playerChosenSignal.remove(starterListener);
        stage.flagSignal.remove(giveUpListener);
    }

    private void onStarterChosen(com.eldabex.piazze.board3.GameScreen r, Player p) {
        board.requestTurn(p);
    }

    private void onGiveUp(com.eldabex.piazze.board3.GameScreen r) {
        // The flag press triggers localPlayer.giveUp only once computerPlayer is ready.
        if (computerPlayer.ready) {
            localPlayer.giveUp();
        }
    }

    private void onTurnResult(GameEngine<Player> e, Action<Player> a) {
        if (!(a instanceof ResultAction)) {
            return;
        }

        ResultAction result = (ResultAction)a;

        // When localPlayer is the participant of the result, the dialog shows the up image with
        // true.
        if (result.participant == localPlayer) {
            stage.showGameOver(
                strings.get("67"),
                strings.get("49"),
                localPlayer.style.upImage,
                true);

            return;
        }

        // This point is reached only when the result's participant is not localPlayer. If all
        // opponents gave up, this state is pushed again and no dialog is shown.
        if (result.result == ResultAction.Result.ALL_OPPONENTS_GAVE_UP) {
            screen.pushState(this);
            return;
        }

        // Any other result that does not belong to localPlayer shows the down image with false.
        stage.showGameOver(
            strings.get("67"),
            strings.get("50"),
            localPlayer.style.downImage,
            false);
    }

    @Override
    public final void beforeActivate() {
        // 0 uses randomPlayer. 2 uses aiPlayer with no random moves and an upper delay
        // of 6000. 1 and any unknown value use aiPlayer with a 0.05 random-move chance.
        switch (settings.difficultySetting.value) {
            case 0: {
                computerPlayer = randomPlayer;
                // randomPlayer's delay bounds are 500 and 0 here, while DuelScreen gives it 500
                // and 2000.
                randomPlayer.searchNode.setDelay(500L, 0L);
                break;
            }
            case 2: {
                computerPlayer = aiPlayer;
                // The chance, depth and delay are set again on every activation because aiPlayer
                // is the shared instance that DuelScreen also configures with its own values.
                aiPlayer.randomMoveChance = 0f;
                aiPlayer.search.setDepth(50);
                aiPlayer.search.setDelay(500L, 6000L);
                break;
            }
            case 1:
            default: {
                computerPlayer = aiPlayer;
                aiPlayer.randomMoveChance = 0.05f;
                aiPlayer.search.setDepth(50);
                aiPlayer.search.setDelay(500L, 2000L);
                break;
            }
        }

        // Whatever the difficulty, the computer side gets rightColor and localPlayer gets
        // leftColor.
        computerPlayer.style = settings.rightColor;
        // GameController disables this same shared player, so it has to be enabled again on each
        // activation.
        localPlayer.enabled = true;
        localPlayer.style = settings.leftColor;
    }
}
