/*
 * Runs a scripted tutorial: a list of steps runs one at a time, and while each step runs,
 * stepIndex already points at the step after it. Steps that show text resume when the dialog is
 * dismissed. Other steps wait until one of two scripted participants sees the expected stepIndex
 * in a touch, turn or move hook and calls runNextStep. ContactHandler handles the player's
 * touches, and PlayHandler makes the opponent's scripted moves. Circle markers placed over cells
 * show where to touch, and once the index passes the last step, finished is dispatched.
 */
package com.eldabex.piazze.screen.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.eldabex.search.SearchMove;
import com.eldabex.search.SearchNode;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.game.GameScreenBase;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.screen.board.BoardScreen;
import com.eldabex.piazze.screen.board.TouchBoard;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public final class GameScreen extends GameScreenBase {
    /**
     * Dispatched when runNextStep is called with stepIndex past the last step, which happens after
     * stepReplay's dialog is dismissed.
     */
    public final SingleArgSignal<GameScreen> finished = new SingleArgSignal<>();

    private final Board level;
    private final com.eldabex.piazze.board3.GameScreen boardView;
    private final SettingsScreen settings;
    private final com.eldabex.piazze.board.Board styles;
    private final GameViewport bundle;

    /**
     * Index of the next step to run. runNextStep increments it before running the step, so while
     * step k runs it already holds k+1, and the handlers' checks compare against that value. For
     * example, stepIndex 3 means steps 0 to 2 are done and stepClearPath is next.
     */
    int stepIndex;
    private PlayHandler autoPlay;
    private ContactHandler contactHandler;
    Image startMarker;
    private Image endMarker;

    private final SingleArgSignal.Listener<com.eldabex.piazze.board3.GameScreen> onStepDone = (it) -> GameScreen.this.onStepFinished(it);
    /**
     * Holds 17 steps, indices 0 to 16. The numbers checked in ContactHandler and PlayHandler refer
     * to these positions, so inserting or removing a step shifts every check.
     */
    private final com.badlogic.gdx.utils.Array<Runnable> steps = new com.badlogic.gdx.utils.Array<>();

    public GameScreen(com.eldabex.piazze.core.GameScreen src) {
        super(src);

        level = src.board;
        boardView = src.boardStage;
        settings = src.settings;
        styles = src.styles;
        bundle = src.strings;

        // Add tutorial steps
        steps.add(() -> stepIntro());

        steps.add(() -> stepFirstTurn());
        steps.add(() -> stepFirstPath());
        steps.add(() -> stepClearPath());

        steps.add(() -> stepFreezeAuto());
        steps.add(() -> stepShowTip());
        steps.add(() -> stepUnfreezeAuto());
        steps.add(() -> stepSecondTip());

        steps.add(() -> stepLinkFive());
        steps.add(() -> stepLinkOne());
        steps.add(() -> stepLinkThree());

        steps.add(() -> stepShowOutro());
        steps.add(() -> stepEndMarker());
        steps.add(() -> stepClearEnd());
        // Does nothing but keep the indices aligned: chooseMove runs past it at stepIndex 14, so
        // ContactHandler sees 15 on its next turn start.
        steps.add(() -> stepNoop());
        steps.add(() -> stepFinalTip());
        steps.add(() -> stepReplay());
    }

    @Override
    public void onActivate() {
        styles.resetOrder(false);

        super.onActivate();

        stepIndex = 0;

        // Run first step after slight delay
        Stage stage = boardView.stage;
        // The first step runs from a stage action after a 0.5 second delay, during the stage's
        // update rather than inside onActivate.
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(this::runNextStep));
        stage.getRoot().addAction(sequence);
    }

    @Override
    public void beforeActivate() {
        // Handlers are created on the first activation only and reused afterwards; their styles
        // are reassigned on every activation.
        if (autoPlay == null) {
            autoPlay = new PlayHandler(screen);
            contactHandler = new ContactHandler(screen);
        }

        contactHandler.style = settings.leftColor;
        autoPlay.style = settings.rightColor;
    }

    @Override
    public void showPage() {
        super.showPage();

        level.addParticipant(contactHandler);
        level.addParticipant(autoPlay);
    }

    @Override
    public void afterActivate() {
        super.afterActivate();

        // Both markers share the circle drawable from the skin, measure 200 by 200 with a centered
        // origin, and ignore touches so the cells beneath still receive them; colors are given as
        // RGBA8888 ints.
        if (startMarker == null) {
            TextureRegionDrawable region = (TextureRegionDrawable) screen.assets.getSkin("textures/Game.json").getDrawable("circle");

            startMarker = new Image();
            startMarker.setDrawable(region);
            startMarker.setSize(200f, 200f);
            startMarker.setOrigin(Align.center);
            startMarker.setColor(new Color(0x1EA7E1FF));
            startMarker.setTouchable(Touchable.disabled);

            endMarker = new Image();
            endMarker.setDrawable(region);
            endMarker.setSize(200f, 200f);
            endMarker.setOrigin(Align.center);
            endMarker.setColor(new Color(0x999999FF));
            endMarker.setTouchable(Touchable.disabled);
        }

        // Every dialog dismissal advances the script, which is how text steps resume.
        boardView.dialogDismissedSignal.add(onStepDone);
    }

    @Override
    public void afterDeactivate() {
        super.afterDeactivate();

        boardView.dialogDismissedSignal.remove(onStepDone);

        // Relies on afterActivate having created both markers.
        startMarker.remove();
        endMarker.remove();
    }

    final void runNextStep() {
        // With 17 steps, a call at stepIndex 17 dispatches finished instead of running a step; the
        // index is reset only in onActivate.
        if (stepIndex >= steps.size) {
            finished.dispatch(this);
            return;
        }

        steps.get(stepIndex++).run();
    }

    private final Vector2 tmpVector = new Vector2();
    /**
     * Centers marker on cell (x, y): half the cell's width and height gives its center in local
     * coordinates, which are then converted to stage coordinates. Adding an actor that already has
     * a parent moves it, so reusing startMarker relocates it.
     */
    private void highlight(int x, int y, Image marker) {
        Cell cell = level.getCell(x, y);
        tmpVector.x = .5f * cell.getWidth();
        tmpVector.y = .5f * cell.getHeight();
        cell.localToStageCoordinates(tmpVector);

        marker.setPosition(tmpVector.x, tmpVector.y, Align.center);
        boardView.stage.addActor(marker);
    }

    private void highlight(int x, int y) {
        highlight(x, y, startMarker);
    }

    private void onStepFinished(com.eldabex.piazze.board3.GameScreen it) {
        runNextStep();
    }

    private void stepIntro() {
        showText(bundle.get("83"));
    }

    private void stepFirstTurn() {
        level.requestTurn(contactHandler);
        showText(bundle.get("84"));
    }

    private void stepFirstPath() {
        highlight(0, 3);
    }

    private void stepClearPath() {
        startMarker.remove();
        showText(bundle.get("85"));
    }

    /**
     * Turns off the opponent's search node until stepUnfreezeAuto, two steps later.
     */
    private void stepFreezeAuto() {
        highlight(4, 3);
        autoPlay.searchNode.setActive(false);
    }

    private void stepShowTip() {
        showText(bundle.get("86"));
    }

    private void stepUnfreezeAuto() {
        autoPlay.searchNode.setActive(true);
    }

    private void stepSecondTip() {
        showText(bundle.get("87"));
    }

    private void stepLinkFive() {
        highlight(5, 4);
    }

    private void stepLinkOne() {
        highlight(1, 7);
    }

    private void stepLinkThree() {
        highlight(3, 2);
    }

    private void stepShowOutro() {
        showText(bundle.get("88"));
    }

    private void stepEndMarker() {
        // Puts the start marker over (5, 6), the cell that PlayHandler.onCellTouched waits for
        // (row 5, column 6) at stepIndex 13, and the end marker over (4, 3).
        highlight(5, 6);
        highlight(4, 3, endMarker);
    }

    private void stepClearEnd() {
        endMarker.remove();
    }

    private void stepFinalTip() {
        showText(bundle.get("89"));
    }

    private void stepReplay() {
        // Size is read once, so the loop calls undo as many times as there were queued actions at
        // the start.
        int moveCount = level.actionQueue.size;
        for (int i=0; i < moveCount; ++i) {
            level.undo();
        }

        showText(bundle.get("90"));
    }

    // Little helpers

    private void showText(String text) {
        boardView.showMessage(bundle.get("82"), text);
    }

    private void stepNoop() { }

    // Listeners

    final class ContactHandler extends TouchBoard {
        /**
         * The player's touch handler during the tutorial; it passes touches on only at the step
         * that expects them.
         */
        public ContactHandler(com.eldabex.piazze.core.GameScreen src) {
            super(src);
        }

        @Override
        public final void onPieceTouched(Piece piece) {
            // Only the piece on column 3 may be used at step 3
            if (stepIndex != 3) return;
            // At stepIndex 3, only a piece whose current cell is in column 3 is accepted; other
            // pieces are ignored without advancing.
            if (piece.currentCell.column != 3) return;

            super.onPieceTouched(piece);

            // Touching the column-3 piece at stepIndex 3 runs stepClearPath.
            runNextStep();
        }

        @Override
        public final void onCellTouched(Cell cell) {
            // Allowed cells by stepIndex are: 5 needs row 4, column 3; 9 needs row 5, column 4; 10
            // needs row 1, column 7; 11 needs row 3, column 2. Each matches the marker placed by
            // the step that ran just before, and any other index drops the touch.
            if (stepIndex == 5) {
                if (cell.row != 4 || cell.column != 3) return;
            }
            else if (stepIndex == 9) {
                if (cell.row != 5 || cell.column != 4) return;
            }
            else if (stepIndex == 10) {
                if (cell.row != 1 || cell.column != 7) return;
            }
            else if (stepIndex == 11) {
                if (cell.row != 3 || cell.column != 2) return;
            }
            else {
                // Only accept certain cells at certain steps
                return;
            }

            // Remove start marker
            startMarker.remove();

            super.onCellTouched(cell);
        }

        @Override
        public final void onReady() {
            super.onReady();

            int i = stepIndex;
            // At 7 this runs stepSecondTip, unless PlayHandler.onUnready has already moved the
            // index to 8. At 15, reached through chooseMove's case 14, it runs stepFinalTip.
            if (i == 7 || i == 15) {
                runNextStep();
            }
        }
    }

    final class PlayHandler extends BoardScreen {
        /**
         * The opponent during the tutorial. Its search node returns fixed moves keyed on
         * stepIndex, and its ready, unready and cell hooks advance the script.
         */
        public PlayHandler(com.eldabex.piazze.core.GameScreen src) {
            super(src);
        }

        // Scripted moves of the opponent

        final SearchNode<Player> searchNode = new SearchNode<Player>(this) {
            @Override
            public final SearchMove<Player> chooseMove() {
                // Moves exist only at indices 7, 9, 10 and 14, and any other index yields null;
                // each one moves the selected piece.
                switch (stepIndex) {
                    case 7:
                        return moveTo(4, 0);

                    case 9: return moveTo(5, 2);
                    case 10: return moveTo(5, 3);

                    case 14:
                        runNextStep();
                        return moveTo(6, 4);

                    default:
                        return null;
                }
            }

            private SearchMove<Player> moveTo(int x, int y) {
                PlayHandler handler = PlayHandler.this;
                // Moves whatever piece getSelectedPiece returns to the cell that board.getCell
                // gives for (x, y).
                return wrap(handler.createMove(handler.getSelectedPiece(), PlayHandler.this.board.getCell(x, y)));
            }
        };

        @Override
        public final SearchNode<Player> pathSelector() {
            return searchNode;
        }

        // Forward

        @Override
        public final void onReady() {
            super.onReady();

            int i = stepIndex;
            // At 5 this runs stepShowTip; at 11 it runs stepShowOutro.
            if (i == 5 || i == 11) {
                runNextStep();
            }
        }

        @Override
        public final void onUnready() {
            super.onUnready();

            int i = stepIndex;
            // After the scripted moves at 7, 9 and 10, losing readiness runs stepSecondTip,
            // stepLinkOne and stepLinkThree respectively.
            if (i == 7 || i == 9 || i == 10) {
                // Continue after this move
                runNextStep();
            }
        }

        @Override
        public final void onCellTouched(Cell cell) {
            // The parent's handling runs first and for every cell. Only at stepIndex 13, on row 5,
            // column 6, does this class also advance the script and move the piece.
            super.onCellTouched(cell);

            if (stepIndex == 13) {
                if (cell.row == 5 && cell.column == 6) {
                    // Remove start marker
                    startMarker.remove();
                    // Runs stepClearEnd before movePiece, so anything the move triggers, such as
                    // chooseMove, already sees stepIndex 14.
                    runNextStep();

                    // Move the selected piece onto this cell
                    movePiece(getSelectedPiece(), cell);
                }
            }
        }
    }
}
