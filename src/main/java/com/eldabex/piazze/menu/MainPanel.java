/*
 * Builds the main menu as five text buttons in one centred column, and each click dispatches a
 * signal that carries this panel. As the buttons are made, a running maximum of their preferred
 * widths is kept. That maximum goes through MenuScreen.widthFor, and the table then gives every
 * row the result, so all buttons match the widest label plus a margin. The layout is built once,
 * here in the constructor, and not on first show.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;

/**
 * All five buttons are built in the constructor, and each click only dispatches its own signal.
 * playOfflineSignal and optionsSignal are package-private because MenuScreen wires them.
 */
public final class MainPanel extends MenuStage.MenuPanel<GameScreen, MenuScreen> {

    /**
     * Each signal passes this panel as its only argument, so a listener on several panels can tell
     * which one fired.
     */
    public final SingleArgSignal<MainPanel> playOnlineSignal = new SingleArgSignal<>();
    final SingleArgSignal<MainPanel> playOfflineSignal = new SingleArgSignal<>();
    public final SingleArgSignal<MainPanel> howToPlaySignal = new SingleArgSignal<>();
    final SingleArgSignal<MainPanel> optionsSignal = new SingleArgSignal<>();
    public final SingleArgSignal<MainPanel> exitSignal = new SingleArgSignal<>();
    private final Skin skin;
    private final GameViewport strings;
    private TextButton playOnlineButton;
    private TextButton playOfflineButton;
    private TextButton howToPlayButton;
    private TextButton exitButton;
    private TextButton optionsButton;
    private float maxButtonWidth;

    public MainPanel(MenuScreen menu) {
        super(menu);

        GameScreen game = menu.getGame();
        // The same skin path is used by the other panels in this package, so their buttons share
        // one look.
        skin = game.assets.getSkin("textures/Game.json");
        strings = game.strings;

        playOnlineButton = new TextButton(strings.get("21"), skin);
        // A running maximum, so the order in which buttons are measured does not change the
        // result.
        maxButtonWidth = Math.max(maxButtonWidth, playOnlineButton.getPrefWidth());
        playOnlineButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // MainPanel.this is needed because a plain this inside the anonymous listener
                // would be the ClickListener itself.
                playOnlineSignal.dispatch(MainPanel.this);
            }
        });

        playOfflineButton = new TextButton(strings.get("22"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, playOfflineButton.getPrefWidth());
        playOfflineButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                playOfflineSignal.dispatch(MainPanel.this);
            }
        });

        howToPlayButton = new TextButton(strings.get("23"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, howToPlayButton.getPrefWidth());
        howToPlayButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                howToPlaySignal.dispatch(MainPanel.this);
            }
        });

        exitButton = new TextButton(strings.get("24"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, exitButton.getPrefWidth());
        exitButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                exitSignal.dispatch(MainPanel.this);
            }
        });

        optionsButton = new TextButton(strings.get("25"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, optionsButton.getPrefWidth());
        optionsButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                optionsSignal.dispatch(MainPanel.this);
            }
        });

        // For example, if the widest label is 300, widthFor gives max(400, 340) = 400. If it is
        // 420, the width is 460.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        Table table = new Table();
        table.setFillParent(true);
        // These defaults hold for every cell added after this call, so each row gets the same
        // width and the same gap below it.
        table.defaults().width(maxButtonWidth).padBottom(MenuScreen.spacing);
        table.add(playOnlineButton);
        table.row();

        table.add(playOfflineButton);
        table.row();

        table.add(howToPlayButton);
        table.row();

        // The options button sits above the exit button, so the row order does not follow the
        // field order.
        table.add(optionsButton);
        table.row();

        // Only the last row drops its bottom padding, so no spare gap is left under the column.
        table.add(exitButton).padBottom(0);
        // With setFillParent, the table takes its parent's size, and the column is laid out inside
        // that area.
        addActor(table);
    }

}
