package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.LocalizedStrings;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.core.GameScreen;

/**
 * All five buttons are built in the constructor, and each click only dispatches its own signal.
 * secondSignal and fifthSignal are package-private because MenuScreen wires them.
 */
public final class MainPanel extends MenuStage.MenuPanel<GameScreen, MenuScreen> {

    public final SingleArgSignal<MainPanel> firstSignal = new SingleArgSignal<>();
    final SingleArgSignal<MainPanel> secondSignal = new SingleArgSignal<>();
    public final SingleArgSignal<MainPanel> thirdSignal = new SingleArgSignal<>();
    final SingleArgSignal<MainPanel> fifthSignal = new SingleArgSignal<>();
    public final SingleArgSignal<MainPanel> fourthSignal = new SingleArgSignal<>();
    private final Skin skin;
    private final LocalizedStrings strings;
    private TextButton firstButton;
    private TextButton secondButton;
    private TextButton thirdButton;
    private TextButton fourthButton;
    private TextButton fifthButton;
    private float maxButtonWidth;

    public MainPanel(MenuScreen menu) {
        super(menu);

        GameScreen game = menu.getGame();
        skin = ((Assets) game.assets).getSkin("textures/Game.json");
        strings = game.viewport;

        firstButton = new TextButton(strings.get("21"), skin);
        // Tracks the widest of the five buttons. It starts at 0 and only grows until widthFor pads
        // it.
        maxButtonWidth = Math.max(maxButtonWidth, firstButton.getPrefWidth());
        firstButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                firstSignal.dispatch(MainPanel.this);
            }
        });

        secondButton = new TextButton(strings.get("22"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, secondButton.getPrefWidth());
        secondButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                secondSignal.dispatch(MainPanel.this);
            }
        });

        thirdButton = new TextButton(strings.get("23"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, thirdButton.getPrefWidth());
        thirdButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                thirdSignal.dispatch(MainPanel.this);
            }
        });

        fourthButton = new TextButton(strings.get("24"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, fourthButton.getPrefWidth());
        fourthButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                fourthSignal.dispatch(MainPanel.this);
            }
        });

        fifthButton = new TextButton(strings.get("25"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, fifthButton.getPrefWidth());
        fifthButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                fifthSignal.dispatch(MainPanel.this);
            }
        });

        // Pads to at least minWidth: a widest button of 380 gives 420.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        // Unlike the other tables in these panels, this one is built without the skin.
        Table table = new Table();
        table.setFillParent(true);
        table.defaults().width(maxButtonWidth).padBottom(MenuScreen.spacing);
        table.add(firstButton);
        table.row();

        table.add(secondButton);
        table.row();

        table.add(thirdButton);
        table.row();

        // The fifth button sits above the fourth, so the row order does not follow the field
        // names.
        table.add(fifthButton);
        table.row();

        table.add(fourthButton).padBottom(0);
        addActor(table);
    }

}
