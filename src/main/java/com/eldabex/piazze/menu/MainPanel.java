package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.engine.text.Strings;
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
    private final Strings strings;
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
        maxButtonWidth = Math.max(maxButtonWidth, firstButton.n());
        firstButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                firstSignal.dispatch(MainPanel.this);
            }
        });

        secondButton = new TextButton(strings.get("22"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, secondButton.n());
        secondButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                secondSignal.dispatch(MainPanel.this);
            }
        });

        thirdButton = new TextButton(strings.get("23"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, thirdButton.n());
        thirdButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                thirdSignal.dispatch(MainPanel.this);
            }
        });

        fourthButton = new TextButton(strings.get("24"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, fourthButton.n());
        fourthButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                fourthSignal.dispatch(MainPanel.this);
            }
        });

        fifthButton = new TextButton(strings.get("25"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, fifthButton.n());
        fifthButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                fifthSignal.dispatch(MainPanel.this);
            }
        });

        // Pads to at least minWidth: a widest button of 380 gives 420.
        maxButtonWidth = MenuScreen.widthFor(maxButtonWidth);

        // Unlike the other tables in these panels, this one is built without the skin.
        Table table = new Table();
        table.ad_2 = true;
        table.F.b(maxButtonWidth).e(MenuScreen.spacing);
        table.e(firstButton);
        table.t();

        table.e(secondButton);
        table.t();

        table.e(thirdButton);
        table.t();

        // The fifth button sits above the fourth, so the row order does not follow the field
        // names.
        table.e(fifthButton);
        table.t();

        table.e(fourthButton).e(0);
        setContent(table);
    }

}
