package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.ConfirmPanel;

/**
 * Deleting takes two confirmations before deleteSignal fires, while sign-in and sign-out go
 * straight to their own signals.
 */
public final class OptionsPanel extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen> {

    public final SingleArgSignal<OptionsPanel> signInSignal = new SingleArgSignal<>();
    public final SingleArgSignal<OptionsPanel> signOutSignal = new SingleArgSignal<>();
    public final SingleArgSignal<OptionsPanel> deleteSignal = new SingleArgSignal<>();
    private final GameScreen game;
    private final GameViewport strings;
    private final Skin skin;
    private Button signInButton;
    private Button signOutButton;
    public Button deleteButton;
    private ConfirmPanel confirmDialog;
    private ConfirmPanel secondConfirmDialog;
    private float maxButtonWidth;

    public OptionsPanel(MenuScreen menu) {
        super(menu, MenuScreen.backButtonSize, MenuScreen.backButtonPadding);

        game = menu.getGame();
        strings = game.strings;
        skin = game.assets.getSkin("textures/Game.json");

        deleteButton = new TextButton(strings.get("18"), skin);
        // Counted here in the constructor. The sign-in and sign-out widths are added in
        // onFirstShow before widthFor is applied.
        maxButtonWidth = Math.max(maxButtonWidth, deleteButton.getPrefWidth());

        deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Clicks are ignored while this button is disabled.
                if (deleteButton.isDisabled()) return;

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
     * Shared by both dialogs. A yes from any dialog other than secondConfirmDialog opens
     * secondConfirmDialog, and a yes from secondConfirmDialog dispatches deleteSignal. A no does
     * nothing. confirmed is unboxed, so null throws NullPointerException.
     */
    public final void onDialogResult(ConfirmPanel dialog, Boolean confirmed) {
        if (!confirmed) {
            return;
        }

        if (dialog == secondConfirmDialog) {
            deleteSignal.dispatch(this);
        }
        else {
            if (secondConfirmDialog == null) {
                secondConfirmDialog = new ConfirmPanel(strings.get("70"), strings.get("20"), game);
                secondConfirmDialog.dispatcher.add(this::onDialogResult);
            }

            secondConfirmDialog.show(menu.stage);
        }
    }

    @Override
    public final void onFirstShow() {
        signInButton = new TextButton(strings.get("16"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, signInButton.getPrefWidth());
        signInButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                signInSignal.dispatch(OptionsPanel.this);
            }
        });

        signOutButton = new TextButton(strings.get("17"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, signOutButton.getPrefWidth());
        signOutButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                signOutSignal.dispatch(OptionsPanel.this);
            }
        });

        // Overwrites the running maximum with the padded width, so a second run of this method
        // would add margin again.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        Table table = new Table(skin);
        table.setFillParent(true);
        table.defaults().width(maxButtonWidth).padBottom(MenuScreen.spacing);
        table.add(signInButton);
        table.row();

        table.add(signOutButton);
        table.row();

        // The delete button from the constructor goes last, below sign-in and sign-out.
        table.add(deleteButton).padBottom(0);
        addActor(table);
    }

}
