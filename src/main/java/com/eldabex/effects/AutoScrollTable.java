package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.eldabex.match.ScreenContext;

/**
 * Dialog whose scroll panes size themselves from their label text each time the dialog is shown.
 */
public class AutoScrollTable extends Dialog {

    protected float scrollWidth;
    protected float scrollHeight;
    protected boolean flickScroll;
    final protected ScreenContext game;

    private final Array<Cell<ScrollPane>> scrollPanes = new Array<>();

    public AutoScrollTable(String skinName, ScreenContext game) {
        // Every instance uses the skin loaded from textures/Game.json, whatever skinName selects
        // within it.
        super(skinName, game.getAssets().getSkin("textures/Game.json"));
        this.game = game;
    }

    public final Dialog addScrollPane(Label label,
        ScrollPane.ScrollPaneStyle style) {
        ScrollPane scrollPane = new ScrollPane(label, style);
        scrollPanes.add(getContentTable().add(scrollPane));
        // Returns the dialog for chaining.
        return this;
    }

    // Labels whose text fits on one line keep their own size; longer ones wrap inside the scroll pane.
    @Override
    public final Dialog show(Stage stage, Action action) {
        // Measurement repeats on every show, so text changed between shows is re-measured. Each
        // pane must wrap a Label or the cast throws.
        for (Cell<ScrollPane> cell : scrollPanes) {
            ScrollPane pane = cell.getActor();
            Label label = (Label) pane.getActor();
            GlyphLayout textBounds = label.getGlyphLayout();
            BitmapFont font = label.getStyle().font;
            float areaX = scrollWidth;
            float areaY = scrollHeight;
            textBounds.setText(font, label.getText());
            // Text wider than scrollWidth, or taller than one line, gets the fixed scrollWidth by
            // scrollHeight area.
            if (textBounds.width > scrollWidth
                || textBounds.height > font.getLineHeight()
            ) {
                label.setWrap(true);
                pane.setScrollingDisabled(false, false);
                pane.setFlickScroll(flickScroll);
            }
            else {
                label.setWrap(false);
                areaX = label.getPrefWidth();
                areaY = label.getPrefHeight();
                pane.setScrollingDisabled(true, true);
            }
            cell.size(areaX, areaY);
        }
        return super.show(stage, action);
    }
}
