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
 * opponent plays against activeStage, which beforeActivate picks from the difficulty setting.
 */
public final class SinglePlayerScreen extends GameScreenBase {
    private final SettingsScreen settings;
    private final AutoPlayScreen tutorial;
    private final AiPlayerView singlePlayer;
    private final TouchBoard opponent;
    private final Board board;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final GameViewport strings;
    private BoardScreen activeStage;
    private final DualArgSignal.Listener<GameEngine<Player>, Action<Player>> turnListener;
    private final SingleArgSignal.Listener<com.eldabex.piazze.board3.GameScreen> resultListener;
    private final DualArgSignal.Listener<com.eldabex.piazze.board3.GameScreen, Player> boardListener;

    public SinglePlayerScreen(GameScreen state) {
        super(state);

        boardListener = (r, p) -> onPieceSelected(r, p);
        resultListener = r -> onReadyChanged(r);
        turnListener = (e, a) -> onTurnResult(e, a);

        settings = (SettingsScreen)state.state;
        tutorial = state.onEnterScreen();
        singlePlayer = state.getTutorialView();
        opponent = state.getNewsView();
        board = state.ratingPanel;
        stage = state.lobby;
        strings = state.viewport;
    }

    @Override
    public final void beforeDeactivate() {
        // activeStage is set in beforeActivate, so this needs beforeActivate to have run first.
        activeStage.pathSelector().stop();
    }

    @Override
    public final void showPage() {
        super.showPage();

        board.actionEndHandlers.add(turnListener);
        // opponent is added before activeStage, the same order passed to showDetails.
        board.addParticipant(opponent);
        board.addParticipant(activeStage);
    }

    @Override
    public final void hidePage() {
        super.hidePage();

        board.actionEndHandlers.remove(turnListener);
    }

    @Override
    public final void afterActivate() {
        stage.tileSelectedSignal.add(boardListener);
        stage.flagSignal.add(resultListener);

        // Undo is hidden only at difficulty 2.
        if (settings.difficultySetting.value != 2) {
            stage.showUndoButton();
        }

        stage.showFlagButton();
        stage.showDetails(
            strings.get("67"),
            strings.get("46"),
            opponent,
            activeStage);
    }

    @Override
    public final void afterDeactivate() {
        stage.tileSelectedSignal.remove(boardListener);
        stage.flagSignal.remove(resultListener);
    }

    private void onPieceSelected(com.eldabex.piazze.board3.GameScreen r, Player p) {
        board.requestTurn(p);
    }

    private void onReadyChanged(com.eldabex.piazze.board3.GameScreen r) {
        // The flag press triggers opponent.tryAct only once activeStage is ready.
        if (activeStage.ready) {
            opponent.tryAct();
        }
    }

    private void onTurnResult(GameEngine<Player> e, Action<Player> a) {
        if (!(a instanceof ResultAction)) {
            return;
        }

        ResultAction result = (ResultAction)a;

        // When opponent is the participant of the result, the dialog shows the up image with true.
        if (result.participant == opponent) {
            stage.showChoiceDialog(
                strings.get("67"),
                strings.get("49"),
                opponent.lastCell.upImage,
                true);

            return;
        }

        // A result where all opponents gave up pushes this state again instead of showing a
        // dialog. Any other result shows the down image with false.
        if (result.result == ResultAction.Result.ALL_OPPONENTS_GAVE_UP) {
            ((GameScreen)screen).pushState(this);
            return;
        }

        stage.showChoiceDialog(
            strings.get("67"),
            strings.get("50"),
            opponent.lastCell.downImage,
            false);
    }

    @Override
    public final void beforeActivate() {
        // 0 uses the tutorial player. 2 uses singlePlayer with no random moves and an upper delay
        // of 6000. 1 and any unknown value use singlePlayer with a 0.05 random-move chance.
        switch (settings.difficultySetting.value) {
            case 0: {
                activeStage = tutorial;
                tutorial.searchNode.setDelay(500L, 0L);
                break;
            }
            case 2: {
                activeStage = singlePlayer;
                singlePlayer.randomMoveChance = 0f;
                singlePlayer.search.setDepth(50);
                singlePlayer.search.setDelay(500L, 6000L);
                break;
            }
            case 1:
            default: {
                activeStage = singlePlayer;
                singlePlayer.randomMoveChance = 0.05f;
                singlePlayer.search.setDepth(50);
                singlePlayer.search.setDelay(500L, 2000L);
                break;
            }
        }

        // Whatever the difficulty, the computer side gets rightColor and opponent gets leftColor.
        activeStage.lastCell = settings.rightColor;
        opponent.enabled = true;
        opponent.lastCell = settings.leftColor;
    }
}
