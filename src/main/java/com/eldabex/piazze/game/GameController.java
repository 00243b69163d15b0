/*
 * Drives an online match between the local touch player and a remote player through the MatchSync
 * base. applyConfig decodes the round config as a JSON array of style indices and checks that it
 * is a permutation of the colour suffixes. It then applies that order, starts the board and seats
 * the local player and then the remote one. Protocol and timer failures while handling data pop
 * this state and show a message in the menu. Countdown ticks show the last seconds, remote moves
 * are mirrored onto this board, and join and result actions open the score and end dialogs.
 */
package com.eldabex.piazze.game;

import com.eldabex.match.MatchSync;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.JoinAction;
import com.eldabex.piazze.board2.Player;
import com.eldabex.turns.ResultAction;
import com.eldabex.effects.Effect;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.util.TimerException;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.MoveCommand;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.screen.board.HumanPlayerView;
import com.eldabex.piazze.screen.board.TouchBoard;
import com.eldabex.piazze.error.GameException;
import com.eldabex.piazze.menus.BoardOptionsPanel;
import com.eldabex.piazze.menu.MenuScreen;

/**
 * Networked match. localPlayer and remotePlayer are the players that getLocalPlayer and
 * getRemotePlayer return.
 */
public final class GameController extends MatchSync<Player, GameScreen, RoundConfig> {
    private final Board board;
    private final MenuScreen menu;
    private final com.eldabex.piazze.board3.GameScreen stage;
    private final GameViewport strings;
    private final SettingsScreen settings;
    private final com.eldabex.piazze.board.Board styles;
    private final SingleArgSignal.Listener<com.eldabex.piazze.board3.GameScreen> giveUpListener;
    private final TouchBoard localPlayer;
    private final HumanPlayerView remotePlayer;

    public GameController(GameScreen state) {
        super(state, RoundConfig.class);

        // Kept in a field so that afterDeactivate removes the same listener that afterActivate
        // added.
        giveUpListener = r -> onGiveUp(r);

        localPlayer = state.getLocalPlayer();
        // The remote player is created once and stored on the state, so later matches reuse it.
        if (state.remotePlayer == null) {
            state.remotePlayer = new HumanPlayerView(state);
        }

        remotePlayer = state.remotePlayer;
        stage = state.boardStage;
        board = state.board;
        menu = state.menu;
        strings = state.strings;
        settings = state.settings;
        styles = state.styles;
    }

    @Override
    public final void applyConfig(RoundConfig roundConfig) {
        long[] roster;

        // Any parse failure is wrapped in a TimerException, the same type that handleData catches
        // and reports with the exception message appended.
        try {
            roster = json.fromJson(long[].class, roundConfig.getConfig());
        } catch (Exception e) {
            throw new TimerException("20", e);
        }

        if (roster == null) {
            throw new GameException("102");
        }

        // The roster must hold exactly one entry for each colour suffix. For example, if there
        // were four suffixes, a three-element array would be rejected with 3 in the message.
        if (roster.length != com.eldabex.piazze.board.Board.COLOR_SUFFIXES.length) {
            throw new GameException("103: " + roster.length);
        }

        // Clearing selected first means the duplicate check below starts this round with no index
        // marked.
        for (int i = 0; i < com.eldabex.piazze.board.Board.COLOR_SUFFIXES.length; ++i) {
            styles.selected[i] = false;
        }

        styles.order.setSize(com.eldabex.piazze.board.Board.COLOR_SUFFIXES.length);

        // Each entry must be an in-range index not seen earlier, so the roster must be a
        // permutation. With three suffixes, [2,0,1] passes and sets the order to 2,0,1. [2,2,1]
        // fails on the second 2, and [0,3,1] fails on 3.
        for (int i = 0, c = com.eldabex.piazze.board.Board.COLOR_SUFFIXES.length; i < c; ++i) {
            int index = (int)roster[i];

            if (index < 0 || index >= c) {
                throw new GameException("104: " + index);
            }

            if (styles.selected[index]) {
                throw new GameException("105: " + index);
            }

            styles.selected[index] = true;
            styles.order.set(i, index);
        }

        styles.applyOrder();

        // The board is started before the participants are added, and the local player is seated
        // before the remote one.
        board.start();
        board.addParticipant(localPlayer);
        board.addParticipant(remotePlayer);
    }

    @Override
    public final void handleData(DataTask task, RoundConfig roundConfig) {
        try {
            super.handleData(task, roundConfig);
        } catch (ProtocolError e) {
            // For both kinds of failure, this state is popped off the screen before the message
            // appears in the menu.
            screen.popState();
            menu.showMessage(strings.get("66"), strings.get("80"));
        } catch (TimerException e) {
            screen.popState();
            menu.showMessage(strings.get("66"), strings.get("58") + " (" + e.getMessage() + ")");
        }
    }

    @Override
    public final void beforeActivate() {
        // The local modes enable the same shared local player in their beforeActivate, but here it
        // starts disabled.
        localPlayer.enabled = false;
        // The local player gets leftColor and the remote player gets rightColor. The remote
        // player's search reports to this controller until beforeDeactivate clears it.
        localPlayer.style = settings.leftColor;
        remotePlayer.enabled = true;
        remotePlayer.style = settings.rightColor;
        remotePlayer.search.session = this;
    }

    @Override
    public final void beforeDeactivate() {
        remotePlayer.search.session = null;
    }

    @Override
    public final void afterActivate() {
        stage.flagSignal.add(giveUpListener);
        stage.showFlagButton();
    }

    @Override
    public final void afterDeactivate() {
        stage.flagSignal.remove(giveUpListener);
    }

    private void onGiveUp(com.eldabex.piazze.board3.GameScreen r) {
        // A flag press gives up only while the board is active and the local player is not ready.
        // Otherwise the press is ignored.
        if (board.active && !localPlayer.ready) {
            localPlayer.giveUp();
        }
    }

    @Override
    public final void onTick(long seconds) {
        // only the last seconds of the countdown are shown
        if (seconds >= 30L) {
            return;
        }

        // For example, a tick of 45 changes nothing, while a tick of 29 sets the label to "29".
        stage.statusLabel.setText(Long.toString(seconds));

        // The status scroll is added only when the button bar is not already its parent, so
        // repeated ticks do not add it again.
        if (stage.statusScroll.getParent() != stage.buttonBar) {
            stage.buttonBar.addActor(stage.statusScroll);
        }
    }

    @Override
    public final void onTimeout() {
        stage.hideStatus();
    }

    @Override
    public final void onTimerStopped() {
        stage.hideStatus();
    }

    @Override
    public final void onEvent(Action a) {
        if (a.participant == remotePlayer
            && a instanceof MoveCommand
        ) {
            // The command's own target cell is replaced by the mirrored cell on an 8 by 8 grid. A
            // remote target at row 0, column 2 becomes cells[7][5].
            MoveCommand m = (MoveCommand)a;

            // the remote player sees the board turned around
            m.targetCell = board.cells[8 - m.targetCell.row - 1][8 - m.targetCell.column - 1];
        }
    }

    @Override
    public final void onSynced() {
        GameEngine.Tally gameScore = board.tally;
        // With nothing undone or pushed, no moves have happened yet and no dialog is shown.
        boolean empty = gameScore.undone == 0 && gameScore.pushed == 0;

        if (empty) {
            return;
        }

        // A board that is still active drops onlineEndDialog, and a finished one drops resultsDialog.
        if (board.active) {
            stage.onlineEndDialog.remove();
            return;
        }

        stage.resultsDialog.remove();
    }

    @Override
    public final void handleEvent(GameEngine engine, Action a) {
        super.handleEvent(engine, a);

        // Join and result actions are handled here only after the base class has processed the
        // event.
        if (a instanceof JoinAction) {
            String title = strings.get("66");
            // Both scores come from each actor's rating field.
            long myScore = localPlayer.rating;
            long hisScore = remotePlayer.rating;

            stage.audio.playSound("sfx/Intro.ogg");
            stage.resultsDialog.showResults(
                title,
                myScore,
                hisScore,
                stage.stage);
            // Without any input, the results dialog fades out over 0.4 seconds after a 5 second
            // delay.
            stage.resultsDialog.hide(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(5.0F),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.4F, com.badlogic.gdx.math.Interpolation.fade)));
        } else if (a instanceof ResultAction) {
            ResultAction result = (ResultAction)a;
            boolean myAction = result.participant == localPlayer;
            // If another participant produced the result, the dialog shows the local style's down
            // image instead of its up image.
            Effect avatar = myAction
                ? localPlayer.style.upImage
                : localPlayer.style.downImage;
            // A result from another participant gives key 50. A local result where all opponents
            // gave up gives 51, and any other local result gives 49.
            String messageKey =
                !myAction ? "50"
                : result.result == ResultAction.Result.ALL_OPPONENTS_GAVE_UP
                ? "51" : "49";
            String title = strings.get("66");
            String message = strings.get(messageKey);

            stage.playResultSound(myAction);
            BoardOptionsPanel resultDialog = stage.onlineEndDialog;
            resultDialog.getTitleLabel().setText(title);
            resultDialog.messageLabel.setText(message);
            resultDialog.image.setDrawable(avatar);
            resultDialog.show(stage.stage);
        }
    }

    @Override
    public final Player getRemotePlayer() {
        return remotePlayer;
    }

    @Override
    public final Player getLocalPlayer() {
        return localPlayer;
    }

    @Override
    public final BaseStage createStage() {
        // Returns the shared board stage instead of building a new one.
        return stage;
    }
}
