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

    private final Label nameLabel;
    private final ImageButton firstButton;
    private final ImageButton secondButton;

    public PlayerChoicePanel(GameScreen game)
    {
        super("", game);

        Skin uiSkin = getSkin();

        nameLabel = new Label(null, uiSkin);
        text(nameLabel);

        firstButton = new ImageButton(uiSkin);
        // Both buttons are added with no value; setChoices fills them in for each player.
        button(firstButton, null);

        secondButton = new ImageButton(uiSkin);
        button(secondButton, null);
    }

    public final void setChoices(String title, String name, Player first, Player second, Stage next)
    {
        getTitleLabel().setText(title);
        nameLabel.setText(name);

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

        // Shown only after both buttons are updated.
        show(next);
    }

    @Override
    protected final void result(Object event)
    {
        // Listeners receive the Player attached to the pressed button.
        dispatcher.dispatch(this, (Player) event);
    }
}
