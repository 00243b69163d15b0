package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.LocalizedStrings;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.ConfirmPanel;

/**
 * Leaving takes two confirmations before dismissSignal fires, while ok and cancel go straight to
 * their own signals.
 */
public final class OptionsPanel extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen> {

    public final SingleArgSignal<OptionsPanel> okSignal = new SingleArgSignal<>();
    public final SingleArgSignal<OptionsPanel> cancelSignal = new SingleArgSignal<>();
    public final SingleArgSignal<OptionsPanel> dismissSignal = new SingleArgSignal<>();
    private final GameScreen game;
    private final LocalizedStrings strings;
    private final Skin skin;
    private Button okButton;
    private Button cancelButton;
    public Button backButton2;
    private ConfirmPanel confirmDialog;
    private ConfirmPanel quitDialog;
    private float maxButtonWidth;

    public OptionsPanel(MenuScreen menu) {
        super(menu, MenuScreen.buttonWidth, MenuScreen.padding);

        game = menu.getGame();
        strings = game.viewport;
        skin = ((Assets) game.assets).getSkin("textures/Game.json");

        backButton2 = new TextButton(strings.get("18"), skin);
        // Counted here in the constructor. The ok and cancel widths are added in onFirstShow
        // before widthFor is applied.
        maxButtonWidth = Math.max(maxButtonWidth, backButton2.getPrefWidth());

        backButton2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Clicks are ignored while this button is disabled.
                if (backButton2.isDisabled()) return;

                // Created on the first click and then reused, so its listener is added only once.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmPanel(strings.get("70"), strings.get("19"), game);
                    confirmDialog.dispatcher.add((dialog, confirmed) -> onDialogResult(dialog, confirmed));
                }

                confirmDialog.show(menu.stage);
            }
        });
    }

    /**
     * Shared by both dialogs. A yes from any dialog other than quitDialog opens quitDialog, and a
     * yes from quitDialog dispatches dismissSignal. A no does nothing. confirmed is unboxed, so
     * null throws NullPointerException.
     */
    public final void onDialogResult(ConfirmPanel dialog, Boolean confirmed) {
        if (!confirmed) {
            return;
        }

        if (dialog == quitDialog) {
            dismissSignal.dispatch(this);
        }
        else {
            if (quitDialog == null) {
                quitDialog = new ConfirmPanel(strings.get("70"), strings.get("20"), game);
                quitDialog.dispatcher.add(this::onDialogResult);
            }

            quitDialog.show(menu.stage);
        }
    }

    @Override
    public final void onFirstShow() {
        okButton = new TextButton(strings.get("16"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, okButton.getPrefWidth());
        okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                okSignal.dispatch(OptionsPanel.this);
            }
        });

        cancelButton = new TextButton(strings.get("17"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, cancelButton.getPrefWidth());
        cancelButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                cancelSignal.dispatch(OptionsPanel.this);
            }
        });

        // Overwrites the running maximum with the padded width, so a second run of this method
        // would add margin again.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        Table table = new Table(skin);
        table.setFillParent(true);
        table.defaults().width(maxButtonWidth).padBottom(MenuScreen.spacing);
        table.add(okButton);
        table.row();

        table.add(cancelButton);
        table.row();

        // The back button from the constructor goes last, below ok and cancel.
        table.add(backButton2).padBottom(0);
        addActor(table);
    }

}
