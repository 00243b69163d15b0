/*
 * Builds a panel with a message label, an image and three buttons, and passes the chosen
 * ResultAction with the panel to dispatcher. Unlike the board options panel, the image cell has no
 * set size or scaling, so it follows the image's own size.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.DualArgSignal;
import com.eldabex.piazze.core.GameScreen;

public final class GameOverPanel extends PaddedPanel
{
    public enum ResultAction { EXIT_TO_MENU, VIEW_BOARD, RETRY }

    public final DualArgSignal<GameOverPanel, ResultAction> dispatcher =
        new DualArgSignal<GameOverPanel, ResultAction>();

    public final Label messageLabel;
    public final Image image;

    public GameOverPanel(GameScreen game)
    {
        super("", game);

        messageLabel = new Label(null, getSkin(), "middle");
        text(messageLabel);

        image = new Image();
        // row() starts a new row, so the image sits on its own line below the message.
        getContentTable().row();
        getContentTable().add(image);

        GameViewport strings = game.strings;

        // Each button's value is the ResultAction that result passes on.
        button(strings.get("38"), ResultAction.EXIT_TO_MENU);
        button(strings.get("36"), ResultAction.VIEW_BOARD);
        button(strings.get("37"), ResultAction.RETRY);
    }

    @Override
    protected final void result(Object event)
    {
        dispatcher.dispatch(this, (ResultAction) event);
    }
}
