/*
 * Shows a message label inside a transparent scroll pane with a single button. Any result,
 * whatever its value, dispatches only the panel to dispatcher. The three constructors differ only
 * in title, message and label style, the first two use the skin's default label style, and all of
 * them go through build.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;

public final class MessagePanel extends PaddedPanel
{
    public final SingleArgSignal<MessagePanel> dispatcher = new SingleArgSignal<MessagePanel>();

    public Label label;

    public MessagePanel(GameScreen game)
    {
        super("", game);
        // No message is passed here, so the label starts with no text.
        build(null, getSkin().get("default", Label.LabelStyle.class));
    }

    public MessagePanel(String title, String message, GameScreen game)
    {
        super(title, game);
        build(message, getSkin().get("default", Label.LabelStyle.class));
    }

    public MessagePanel(String title, String message, Label.LabelStyle style, GameScreen game)
    {
        super(title, game);
        build(message, style);
    }

    private void build(String message, Label.LabelStyle style)
    {
        label = new Label(message, style);
        addScrollPane(label, getSkin().get("transparent", ScrollPane.ScrollPaneStyle.class));

        // The button carries a null value, so it only closes the panel through result and
        // passes nothing on.
        button(game.getStrings().get("32"), null);
    }

    @Override
    protected final void result(Object event)
    {
        dispatcher.dispatch(this);
    }
}
