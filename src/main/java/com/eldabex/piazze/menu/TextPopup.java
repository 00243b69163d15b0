/*
 * A panel that shows a message label above a single cancel button. The label and the button are
 * created in the constructor, so setText and setDisabled work before the panel is first shown. The
 * layout table is added only in onFirstShow. Both setters return this, so calls can be chained,
 * and the back action is ignored while this panel is active.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;

public final class TextPopup extends MenuStage.MenuPanel<GameScreen, MenuScreen> {

    public final SingleArgSignal<TextPopup> cancelSignal = new SingleArgSignal<>();
    private final Skin skin;
    private final GameViewport strings;
    private Label messageLabel;
    private Button cancelButton;

    public TextPopup(MenuScreen menu) {
        super(menu);

        GameScreen game = menu.getGame();
        skin = game.assets.getSkin("textures/Game.json");
        strings = game.strings;

        messageLabel = new Label("", skin);
        // A disabled touchable means the label gets no touch events, so it cannot catch input
        // meant for the button.
        messageLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        cancelButton = new TextButton(strings.get("33"), skin);
        cancelButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // While the flag set through setDisabled is on, clicks do not dispatch
                // cancelSignal.
                if (cancelButton.isDisabled()) return;
                cancelSignal.dispatch(TextPopup.this);
            }
        });
    }

    @Override
    public final void onBack() {
        // Back does nothing while this popup is shown.
    }

    /**
     * Can be called at any time, because the label already exists and only its text changes.
     */
    public final TextPopup setText(String text) {
        messageLabel.setText(text);
        return this;
    }

    public final TextPopup setDisabled(boolean disabled) {
        cancelButton.setDisabled(disabled);
        return this;
    }

    @Override
    public final void onFirstShow() {
        // The message goes above the cancel button.
        Table table = new Table();
        table.setFillParent(true);
        table.add(messageLabel);
        table.row();
        // padTop puts one spacing gap between the message and the button.
        table.add(cancelButton).padTop(MenuScreen.spacing);
        addActor(table);
    }

}
