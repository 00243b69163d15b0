/*
 * Shows a prompt with two buttons and reports the choice as a Boolean: the no option carries false
 * and the yes option carries true, and result passes that value with the panel to dispatcher. One
 * constructor takes both button labels from the game strings and the other takes them from the
 * caller, and both build the same layout through buildOptions.
 */
package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.DualArgSignal;
import com.eldabex.piazze.core.GameScreen;

public final class ConfirmPanel extends PaddedPanel
{
    private Label promptLabel;

    public final DualArgSignal<ConfirmPanel, Boolean> dispatcher =
        new DualArgSignal<ConfirmPanel, Boolean>();

    public ConfirmPanel(String title, String prompt, GameScreen game)
    {
        super(title, game);

        GameViewport strings = game.strings;

        buildOptions(prompt, strings.get("35"), strings.get("34"));
    }

    public ConfirmPanel(String title, String prompt, String noOption, String yesOption, GameScreen game)
    {
        super(title, game);
        buildOptions(prompt, noOption, yesOption);
    }

    private void buildOptions(String prompt, String noOption, String yesOption)
    {
        promptLabel = new Label(prompt, getSkin());
        text(promptLabel);

        button(noOption, false);
        button(yesOption, true);
    }

    @Override
    protected final void result(Object event)
    {
        dispatcher.dispatch(this, (Boolean) event);
    }
}
