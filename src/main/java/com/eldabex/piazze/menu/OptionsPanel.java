package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.engine.text.Strings;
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
    private final Strings strings;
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
        maxButtonWidth = Math.max(maxButtonWidth, backButton2.n());

        backButton2.a(new com.badlogic.gdx.scenes.scene2d.b.e() {

            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                // Clicks are ignored while u is set on this button.
                if (backButton2.u) return;

                // Created on the first click and then reused, so its listener is added only once.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmPanel(strings.get("70"), strings.get("19"), game);
                    confirmDialog.dispatcher.add((dialog, confirmed) -> onDialogResult(dialog, confirmed));
                }

                confirmDialog.show(stage);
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

            quitDialog.show(stage);
        }
    }

    @Override
    public final void onFirstShow() {
        okButton = new TextButton(strings.get("16"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, okButton.n());
        okButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                okSignal.dispatch(OptionsPanel.this);
            }
        });

        cancelButton = new TextButton(strings.get("17"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, cancelButton.n());
        cancelButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                cancelSignal.dispatch(OptionsPanel.this);
            }
        });

        // Overwrites the running maximum with the padded width, so a second run of this method
        // would add margin again.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        Table table = new Table(skin);
        table.ad_2 = true;
        table.F.b(maxButtonWidth).e(MenuScreen.spacing);
        table.e(okButton);
        table.t();

        table.e(cancelButton);
        table.t();

        // The back button from the constructor goes last, below ok and cancel.
        table.e(backButton2).e(0);
        setContent(table);
    }

}
