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
import com.eldabex.framework.assets.LocalizedStrings;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.ui.widgets.ScoreWidget;

public final class ResultsPanel extends PaddedPanel
{
    private final RangeTree rewardTable;

    private final ScoreWidget firstBoard;
    private final Label firstLabel;
    private final ScoreWidget secondBoard;
    private final Label secondLabel;

    private final Label firstScoreLabel;
    private final Label secondScoreLabel;

    private final Table rowTable;

    public ResultsPanel(GameScreen game)
    {
        super("", game);

        rewardTable = game.ranks;

        Skin uiSkin = getSkin();
        LocalizedStrings viewport = game.viewport;

        // Boards start with an empty range until showResults sets the real one.
        firstBoard = new ScoreWidget(RangeTree.EMPTY, uiSkin);
        firstBoard.setSize(400, 580);
        firstLabel = new Label(viewport.get("42"), uiSkin, "small");

        secondBoard = new ScoreWidget(RangeTree.EMPTY, uiSkin);
        secondBoard.setSize(400, 580);
        secondLabel = new Label(viewport.get("43"), uiSkin, "small");

        firstScoreLabel = new Label(viewport.get("41"), uiSkin, "large");
        firstScoreLabel.setAlignment(Align.center);
        secondScoreLabel = new Label(viewport.get("63"), uiSkin, "large");
        secondScoreLabel.setAlignment(Align.center);

        rowTable = new Table(uiSkin);
        // All three layers fill the same group, so they overlap exactly.
        rowTable.setFillParent(true);

        Table boardTable = rowTable;
        boardTable.add(firstBoard).padRight(100);
        boardTable.add(secondBoard).padLeft(100);
        boardTable.row();
        boardTable.add(firstLabel).padRight(100);
        boardTable.add(secondLabel).padLeft(100);

        Container<Label> firstWrapper = new Container<Label>(firstScoreLabel);
        firstWrapper.setFillParent(true);
        Container<Label> secondWrapper = new Container<Label>(secondScoreLabel);
        secondWrapper.setFillParent(true);

        // The three layers overlap; their visibility is staged by showResults.
        WidgetGroup contentTable = new WidgetGroup();
        contentTable.addActor(rowTable);
        contentTable.addActor(firstWrapper);
        contentTable.addActor(secondWrapper);

        getContentTable().add(contentTable).size(1200, 650);
    }

    public final void showResults(String title, long firstScore, long secondScore, Stage next)
    {
        getTitleLabel().setText(title);

        // Clear old actions so a repeated call restarts the timeline instead of stacking
        // sequences.
        secondScoreLabel.clearActions();
        // The second score shows at once, holds for 1s, then fades out and is gone at 1.4s.
        secondScoreLabel.addAction(Actions.sequence(Actions.alpha(1, 0, null), Actions.delay(1), Actions.fadeOut(0.4f, Interpolation.fade)));

        firstScoreLabel.clearActions();
        // The first score starts hidden and fades in from 1.4s, as the second finishes, fully
        // shown at 1.8s.
        firstScoreLabel.addAction(Actions.sequence(Actions.alpha(0, 0, null), Actions.delay(1.4f), Actions.fadeIn(0.4f, Interpolation.fade)));

        // Each board's range comes from the reward table for its own score.
        firstBoard.setRange(rewardTable.rangeFor(firstScore));
        firstBoard.setScore(firstScore);
        firstBoard.clearActions();

        secondBoard.setRange(rewardTable.rangeFor(secondScore));
        secondBoard.setScore(secondScore);
        secondBoard.clearActions();

        rowTable.clearActions();
        // The boards row stays hidden until 2.4s and is fully shown at 2.8s, after both score
        // reveals.
        rowTable.addAction(Actions.sequence(Actions.alpha(0, 0, null), Actions.delay(2.4f), Actions.fadeIn(0.4f, Interpolation.fade)));

        // Shown last, so text, ranges and actions are already in place when the panel appears.
        super.show(next);
    }
}
