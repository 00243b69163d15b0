/*
 * Offers two players as image buttons and dispatches the chosen Player with the panel. Both
 * buttons start with no value. setChoices retitles the panel, sets the message, gives each button
 * its player and that player's button style, and then shows the panel on the stage, so the buttons
 * only carry players once setChoices has run.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.eldabex.util.DualArgSignal;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;

public final class PlayerChoicePanel extends PaddedPanel
{
    public final DualArgSignal<PlayerChoicePanel, Player> dispatcher =
        new DualArgSignal<PlayerChoicePanel, Player>();

    private final Label messageLabel;
    private final ImageButton firstButton;
    private final ImageButton secondButton;

    public PlayerChoicePanel(GameScreen game)
    {
        super("", game);

        Skin uiSkin = getSkin();

        messageLabel = new Label(null, uiSkin);
        text(messageLabel);

        firstButton = new ImageButton(uiSkin);
        button(firstButton, null);

        secondButton = new ImageButton(uiSkin);
        button(secondButton, null);
    }

    public final void setChoices(String title, String message, Player first, Player second, Stage stage)
    {
        getTitleLabel().setText(title);
        messageLabel.setText(message);

        // first and second must not be null, because their style is read directly.
        Player.ViewStyle style = first.style;
        // If a player has no style, that button gets no new value or style and keeps whatever
        // it had before.
        if (style != null) {
            setObject(firstButton, first);
            firstButton.setStyle(style.buttonStyle);
        }

        style = second.style;
        if (style != null) {
            setObject(secondButton, second);
            secondButton.setStyle(style.buttonStyle);
        }

        show(stage);
    }

    @Override
    protected final void result(Object event)
    {
        // A button that was never given a player still holds null, so the dispatched player can be
        // null.
        dispatcher.dispatch(this, (Player) event);
    }
}
