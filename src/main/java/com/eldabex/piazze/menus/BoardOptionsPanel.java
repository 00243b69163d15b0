/*
 * Builds a panel with a message label, a fixed-size image slot and two buttons, and passes the
 * pressed button's BoardAction, together with the panel itself, to dispatcher. The label and image
 * are public so their content can be set from outside.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Scaling;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.DualArgSignal;
import com.eldabex.piazze.core.GameScreen;

public final class BoardOptionsPanel extends PaddedPanel
{
    public enum BoardAction { EXIT_TO_MENU, VIEW_BOARD }

    public final DualArgSignal<BoardOptionsPanel, BoardAction> dispatcher =
        new DualArgSignal<BoardOptionsPanel, BoardAction>();

    public final Label messageLabel;
    public final Image image;

    public BoardOptionsPanel(GameScreen game)
    {
        super("", game);

        messageLabel = new Label(null, getSkin(), "middle");
        text(messageLabel);

        image = new Image();
        // Scaling.none draws the image at its own size inside the 700 by 300 cell instead of
        // stretching it to fit.
        image.setScaling(Scaling.none);
        getContentTable().row();
        getContentTable().add(image).size(700, 300);

        GameViewport strings = game.strings;

        button(strings.get("36"), BoardAction.VIEW_BOARD);
        button(strings.get("38"), BoardAction.EXIT_TO_MENU);
    }

    @Override
    protected final void result(Object event)
    {
        dispatcher.dispatch(this, (BoardAction) event);
    }
}
