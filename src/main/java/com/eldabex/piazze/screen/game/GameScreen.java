package com.eldabex.piazze.screen.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.m;
import com.badlogic.gdx.scenes.scene2d.a.l;
import com.badlogic.gdx.scenes.scene2d.b.p;
import com.badlogic.gdx.scenes.scene2d.h;
import com.badlogic.gdx.scenes.scene2d.i;
import com.eldabex.common.ai.SearchEdge;
import com.eldabex.search.SearchNode;
import com.eldabex.common.text.TextBundle;
import com.eldabex.util.Signal;
import com.eldabex.piazze.model.Board;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.platform.RankingService;
import com.eldabex.piazze.screen.GameContext;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.screen.board.BoardScreen;
import com.eldabex.piazze.screen.board.TouchBoard;
import com.eldabex.piazze.view.board.BoardView;
import com.eldabex.piazze.view.widget.ImageActor;

/**
 * Scripted tutorial. Steps run in list order. A step that calls showText advances when its message
 * is dismissed; the others wait for a board event in ContactHandler or PlayHandler, which compare
 * stepIndex against fixed numbers.
 */
public final class GameScreen extends GameScreenBase {
    public final Signal<GameScreen> finished = new Signal<>();

    private final Board level;
    private final BoardView boardView;
    private final SettingsScreen boardScreen;
    private final RankingService rankingService;
    private final TextBundle bundle;

    int stepIndex;
    private PlayHandler autoPlay;
    private ContactHandler contactHandler;
    ImageActor startMarker;
    private ImageActor endMarker;

    private final Signal.Listener<BoardView> onStepDone = (it) -> GameScreen.this.onStepFinished(it);
    /**
     * The list order is part of the script. The handlers test stepIndex by number, so inserting or
     * removing a step shifts every check below.
     */
    private final com.badlogic.gdx.utils.a_2<Runnable> steps = new com.badlogic.gdx.utils.a_2<>();

    public GameScreen(GameContext src) {
        super(src);

        level = src.board;
        boardView = src.boardView;
        boardScreen = (SettingsScreen) src.screen;
        rankingService = src.rankingService;
        bundle = src.texts;

        // Add tutorial steps
        steps.a(() -> stepIntro());

        steps.a(() -> stepFlashEnd());
        steps.a(() -> stepFirstPath());
        steps.a(() -> stepClearPath());

        steps.a(() -> stepFreezeAuto());
        steps.a(() -> stepShowTip());
        steps.a(() -> stepUnfreezeAuto());
        steps.a(() -> stepSecondTip());

        steps.a(() -> stepLinkFive());
        steps.a(() -> stepLinkOne());
        steps.a(() -> stepLinkThree());

        steps.a(() -> stepShowOutro());
        steps.a(() -> stepEndMarker());
        steps.a(() -> stepClearEnd());
        // Does nothing but keep the indices aligned: forcedMove runs past it at stepIndex 14, so
        // ContactHandler sees 15 on its next turn start.
        steps.a(() -> stepNoop());
        steps.a(() -> stepFinalTip());
        steps.a(() -> stepReplay());
    }

    @Override
    public void onActivate() {
        rankingService.setEnabled(false);

        super.onActivate();

        // Reset on every activation so the script restarts from the first step.
        stepIndex = 0;

        // Run first step after slight delay
        h stage = boardView.stage;
        l sequence = com.badlogic.gdx.scenes.scene2d.a.a_2.a(com.badlogic.gdx.scenes.scene2d.a.a_2.a(0.5f),
                com.badlogic.gdx.scenes.scene2d.a.a_2.a(this::runNextStep));
        stage.d.a(sequence);
    }

    @Override
    public void beforeActivate() {
        // Both handlers are created once and reused on later activations; only their colors are
        // refreshed each time.
        if (autoPlay == null) {
            autoPlay = new PlayHandler(context);
            contactHandler = new ContactHandler(context);
        }

        contactHandler.color = boardScreen.leftColor;
        autoPlay.color = boardScreen.rightColor;
    }

    @Override
    public void showPage() {
        super.showPage();

        level.addPlayer(contactHandler);
        level.addPlayer(autoPlay);
    }

    @Override
    public void afterActivate() {
        super.afterActivate();

        // Markers are built once and reused across activations.
        if (startMarker == null) {
            p region = (p) ((Assets) context.assets).getSkin("textures/Game.json").c("circle");

            startMarker = new ImageActor(context);
            startMarker.a(region);
            startMarker.c(200f, 200f);
            startMarker.c(1);
            startMarker.a(new Color(0x1EA7E1FF));
            startMarker.d_4 = i.b;

            endMarker = new ImageActor(context);
            endMarker.a(region);
            endMarker.c(200f, 200f);
            endMarker.c(1);
            endMarker.a(new Color(0x999999FF));
            endMarker.d_4 = i.b;
        }

        // Paired with the removal in afterDeactivate, so dismissing a message advances the script
        // only while this screen is active.
        boardView.messageDismissed.add(onStepDone);
    }

    @Override
    public void afterDeactivate() {
        super.afterDeactivate();

        boardView.messageDismissed.remove(onStepDone);

        startMarker.b();
        endMarker.b();
    }

    /**
     * stepIndex is incremented before the step runs, so during and after step k it equals k + 1.
     * For example, after stepFirstPath (index 2) it is 3, the value ContactHandler waits for. Past
     * the last step, every call dispatches finished again.
     */
    final void runNextStep() {
        if (stepIndex >= steps.b) {
            finished.dispatch(this);
            return;
        }

        Runnable next = steps.a(stepIndex++);
        next.run();
    }

    /**
     * Shared scratch vector; its values are only read within a single highlight call.
     */
    private final m tmpVector = new m();
    private void highlight(int x, int y, ImageActor marker) {
        Cell cell = level.getCell(x, y);
        tmpVector.d = .5f * cell.i_3;
        tmpVector.e = .5f * cell.j_2;
        cell.d(tmpVector);

        marker.a(tmpVector.d, tmpVector.e, 1);
        boardView.stage.a(marker);
    }

    private void highlight(int x, int y) {
        highlight(x, y, startMarker);
    }

    private void onStepFinished(BoardView it) {
        runNextStep();
    }

    private void stepIntro() {
        showText(bundle.get("83"));
    }

    private void stepFlashEnd() {
        // Gives the first turn to the touch player before the next message.
        level.startTurn(contactHandler);
        showText(bundle.get("84"));
    }

    private void stepFirstPath() {
        highlight(0, 3);
    }

    private void stepClearPath() {
        startMarker.b();
        showText(bundle.get("85"));
    }

    private void stepFreezeAuto() {
        highlight(4, 3);
        // Stays disabled while the tip is shown; stepUnfreezeAuto at index 6 turns it back on.
        autoPlay.searchNode.setEnabled(false);
    }

    private void stepShowTip() {
        showText(bundle.get("86"));
    }

    private void stepUnfreezeAuto() {
        autoPlay.searchNode.setEnabled(true);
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
        highlight(5, 6);
        highlight(4, 3, endMarker);
    }

    private void stepClearEnd() {
        endMarker.b();
    }

    private void stepFinalTip() {
        showText(bundle.get("89"));
    }

    private void stepReplay() {
        // Undoes as many times as history held moves. After this message is dismissed, runNextStep
        // finds no steps left and dispatches finished.
        int contactCount = level.history.b;
        for (int i=0; i < contactCount; ++i) {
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
        public ContactHandler(GameContext src) {
            super(src);
        }

        @Override
        public final void onPieceTouched(Piece piece) {
            // Only the piece on row 3 may be used at step 3
            if (stepIndex != 3) return;
            if (piece.currentCell.row != 3) return;

            super.onPieceTouched(piece);

            // Touching the row-3 piece at stepIndex 3 runs stepClearPath.
            runNextStep();
        }

        @Override
        public final void onCellTouched(Cell cell) {
            // Each accepted cell is the one highlighted by the step just run: stepFreezeAuto for
            // 5, the three link steps for 9, 10 and 11. The touch itself does not advance the
            // script; the opponent's turn start (at 5 or 11) or turn end (at 9 or 10) does.
            if (stepIndex == 5) {
                if (cell.column != 4 || cell.row != 3) return;
            }
            else if (stepIndex == 9) {
                if (cell.column != 5 || cell.row != 4) return;
            }
            else if (stepIndex == 10) {
                if (cell.column != 1 || cell.row != 7) return;
            }
            else if (stepIndex == 11) {
                if (cell.column != 3 || cell.row != 2) return;
            }
            else {
                // Only accept certain cells at certain steps
                return;
            }

            // Remove start marker
            startMarker.b();

            super.onCellTouched(cell);
        }

        @Override
        public final void onTurnStarted() {
            super.onTurnStarted();

            int i = stepIndex;
            // At 15 this turn follows the opponent's forced move from stepIndex 14, and
            // stepFinalTip is shown.
            if (i == 7 || i == 15) {
                runNextStep();
            }
        }
    }

    final class PlayHandler extends BoardScreen {
        public PlayHandler(GameContext src) {
            super(src);
        }

        // Scripted moves of the opponent

        final SearchNode<Player> searchNode = new SearchNode<Player>(this) {
            @Override
            public final SearchEdge<Player> forcedMove() {
                // Opponent replies keyed by stepIndex: 7 follows stepUnfreezeAuto, and 9 and 10
                // answer the player's link moves.
                switch (stepIndex) {
                    case 7:
                        return moveTo(4, 0);

                    case 9: return moveTo(5, 2);
                    case 10: return moveTo(5, 3);

                    case 14:
                        // Advances first, so stepNoop has run and stepIndex is 15 before the move
                        // is made.
                        runNextStep();
                        return moveTo(6, 4);

                    default:
                        return null;
                }
            }

            private SearchEdge<Player> moveTo(int x, int y) {
                PlayHandler handler = PlayHandler.this;
                return addEdge(handler.createMove(handler.getSelectedPiece(), PlayHandler.this.board.getCell(x, y)));
            }
        };

        @Override
        public final SearchNode<Player> pathSelector() {
            return searchNode;
        }

        // Forward

        @Override
        public final void onTurnStarted() {
            super.onTurnStarted();

            int i = stepIndex;
            // The turn start after the player's scripted move shows the first tip at 5 and the
            // outro at 11.
            if (i == 5 || i == 11) {
                runNextStep();
            }
        }

        @Override
        public final void onTurnEnded() {
            super.onTurnEnded();

            int i = stepIndex;
            if (i == 7 || i == 9 || i == 10) {
                // Continue after this move
                runNextStep();
            }
        }

        @Override
        public final void onCellTouched(Cell cell) {
            super.onCellTouched(cell);

            if (stepIndex == 13) {
                if (cell.column == 5 && cell.row == 6) {
                    // Remove start marker
                    startMarker.b();
                    // Runs stepClearEnd before movePiece, so anything the move triggers, such as
                    // forcedMove, already sees stepIndex 14.
                    runNextStep();

                    // Move the selected piece onto this cell
                    movePiece(getSelectedPiece(), cell);
                }
            }
        }
    }
}
