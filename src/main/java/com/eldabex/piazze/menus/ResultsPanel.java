/*
 * Shows two scores side by side with a timed reveal: first an opponent-found text, then a versus
 * text, then the row of score boards with their labels. The three layers are stacked in one group
 * and differ only in how their alpha changes over time, driven by the actions that showResults
 * adds. showResults also looks up each score's range in the game's RangeTree before showing the
 * panel, so it can be called again for a new pair of scores.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.ui.widgets.ScoreWidget;

public final class ResultsPanel extends PaddedPanel
{
    /**
     * The game's RangeTree, used only to look up the range for each score.
     */
    private final RangeTree ranks;

    private final ScoreWidget firstBoard;
    private final Label firstLabel;
    private final ScoreWidget secondBoard;
    private final Label secondLabel;

    private final Label versusLabel;
    private final Label opponentFoundLabel;

    private final Table rowTable;

    public ResultsPanel(GameScreen game)
    {
        super("", game);

        ranks = game.ranks;

        Skin uiSkin = getSkin();
        GameViewport strings = game.strings;

        // Both boards start with the EMPTY range until showResults sets a real one.
        firstBoard = new ScoreWidget(RangeTree.EMPTY, uiSkin);
        firstBoard.setSize(400, 580);
        firstLabel = new Label(strings.get("42"), uiSkin, "small");

        secondBoard = new ScoreWidget(RangeTree.EMPTY, uiSkin);
        secondBoard.setSize(400, 580);
        secondLabel = new Label(strings.get("43"), uiSkin, "small");

        versusLabel = new Label(strings.get("41"), uiSkin, "large");
        versusLabel.setAlignment(Align.center);
        opponentFoundLabel = new Label(strings.get("63"), uiSkin, "large");
        opponentFoundLabel.setAlignment(Align.center);

        rowTable = new Table(uiSkin);
        rowTable.setFillParent(true);

        // The 100-unit pads on each side leave a 200-unit gap between the boards, and the labels
        // below use the same pads so each label lines up under its board.
        rowTable.add(firstBoard).padRight(100);
        rowTable.add(secondBoard).padLeft(100);
        rowTable.row();
        rowTable.add(firstLabel).padRight(100);
        rowTable.add(secondLabel).padLeft(100);

        // Each label is wrapped in a Container that fills the group, so it can be centred over the
        // whole layer area rather than sitting at its own size in a corner.
        Container<Label> versusWrapper = new Container<Label>(versusLabel);
        versusWrapper.setFillParent(true);
        Container<Label> opponentFoundWrapper = new Container<Label>(opponentFoundLabel);
        opponentFoundWrapper.setFillParent(true);

        // The three layers overlap; their visibility is staged by showResults.
        WidgetGroup layers = new WidgetGroup();
        layers.addActor(rowTable);
        layers.addActor(versusWrapper);
        layers.addActor(opponentFoundWrapper);

        getContentTable().add(layers).size(1200, 650);
    }

    public final void showResults(String title, long firstScore, long secondScore, Stage stage)
    {
        getTitleLabel().setText(title);

        // Clearing first means a repeated call restarts the timeline instead of running the old
        // and new actions together.
        opponentFoundLabel.clearActions();
        // The opponent-found text shows at once, holds for 1s, then fades out and is gone at 1.4s.
        opponentFoundLabel.addAction(Actions.sequence(Actions.alpha(1, 0, null), Actions.delay(1), Actions.fadeOut(0.4f, Interpolation.fade)));

        versusLabel.clearActions();
        // The versus text starts hidden and fades in from 1.4s, as the opponent-found text
        // finishes, fully shown at 1.8s.
        versusLabel.addAction(Actions.sequence(Actions.alpha(0, 0, null), Actions.delay(1.4f), Actions.fadeIn(0.4f, Interpolation.fade)));

        // Each board gets its range before its score, and the board actions are only cleared, not
        // replaced.
        firstBoard.setRange(ranks.rangeFor(firstScore));
        firstBoard.setScore(firstScore);
        firstBoard.clearActions();

        secondBoard.setRange(ranks.rangeFor(secondScore));
        secondBoard.setScore(secondScore);
        secondBoard.clearActions();

        rowTable.clearActions();
        // The boards row stays hidden until 2.4s and is fully shown at 2.8s, after both text
        // reveals.
        rowTable.addAction(Actions.sequence(Actions.alpha(0, 0, null), Actions.delay(2.4f), Actions.fadeIn(0.4f, Interpolation.fade)));

        super.show(stage);
    }
}
