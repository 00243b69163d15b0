package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.engine.text.Strings;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.board.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.ConfirmPanel;
import com.eldabex.piazze.menus.MessagePanel;
import com.eldabex.piazze.menus.PlayerChoicePanel;

/**
 * The sliders and their scroll panes are built in the constructor. The buttons and the full layout
 * come in onFirstShow, which places those panes.
 */
public final class VideoPanel extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen> {

    final SingleArgSignal<VideoPanel> backSignal = new SingleArgSignal<>();
    final SingleArgSignal<VideoPanel> exitSignal = new SingleArgSignal<>();
    public final SingleArgSignal<VideoPanel> applySignal = new SingleArgSignal<>();
    public final DualArgSignal<VideoPanel, Integer> brightnessChanged = new DualArgSignal<>();
    public final DualArgSignal<VideoPanel, Integer> volumeChanged = new DualArgSignal<>();
    public final DualArgSignal<VideoPanel, Player.ViewStyle> resolutionChanged = new DualArgSignal<>();

    final GameScreen game;
    private final Skin skin;
    private final Strings strings;
    private Button resolutionButton;
    private Button backToMenuButton;
    private Button applyButton;
    private Button exitButton;
    private Button infoButton;
    private ScrollPane buttonScroll;
    private float maxButtonWidth;
    final Board settings;
    private Label brightnessLabel;
    public Slider brightnessSlider;
    private ScrollPane brightnessScroll;
    private Label volumeLabel;
    public Slider volumeSlider;
    private ScrollPane volumeScroll;
    private Table sliderTable;
    ConfirmPanel confirmPanel;
    PlayerChoicePanel resolutionPanel;
    Player widthOption;
    Player heightOption;
    MessagePanel messagePanel;

    public VideoPanel(MenuScreen menu) {
        super(menu, MenuScreen.buttonWidth, MenuScreen.padding);

        game = menu.getGame();

        skin = ((Assets) game.assets).getSkin("textures/Game.json");
        strings = game.viewport;
        settings = game.rankingService;

        // Starts at 0 and is rewritten only from the listener, so it can differ from the slider
        // until the first change.
        brightnessLabel = new Label(strings.get("28", Integer.valueOf(0)), skin);
        brightnessLabel.d(1);

        brightnessSlider = new Slider(100, skin);
        brightnessSlider.a(new com.badlogic.gdx.scenes.scene2d.b.d() {

            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.b_2 actor) {
                // Rounded to an int before formatting and dispatch, so 49.5 becomes 50.
                int percent = Math.round(brightnessSlider.t);
                brightnessLabel.a(strings.get("28", percent));
                brightnessChanged.dispatch(VideoPanel.this, percent);
            }
        });

        Table table = new Table(skin);
        table.e(brightnessLabel).d();
        table.t();
        table.e(brightnessSlider).a(620, 120);
        brightnessScroll = new ScrollPane(table, skin);

        volumeLabel = new Label(strings.get("29", Integer.valueOf(0)), skin);
        volumeLabel.d(1);

        volumeSlider = new Slider(100, skin);
        volumeSlider.a(new com.badlogic.gdx.scenes.scene2d.b.d() {

            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.b_2 actor) {
                int percent = Math.round(volumeSlider.t);
                volumeLabel.a(strings.get("29", percent));
                volumeChanged.dispatch(VideoPanel.this, percent);
            }
        });

        table = new Table(skin);
        table.e(volumeLabel).d();
        table.t();
        table.e(volumeSlider).a(620, 120);
        volumeScroll = new ScrollPane(table, skin);
    }

    /**
     * Only a yes dispatches applySignal. confirmed is unboxed, so null throws
     * NullPointerException.
     */
    private void onConfirmed(ConfirmPanel dialog, Boolean confirmed) {
        if (confirmed) {
            applySignal.dispatch(this);
        }
    }

    /**
     * Forwards the chosen option's lastCell, which is a Player.ViewStyle.
     */
    private void onPairChosen(PlayerChoicePanel panel, Player choice) {
        resolutionChanged.dispatch(this, choice.lastCell);
    }

    @Override
    public final void onFirstShow() {
        sliderTable = new Table(skin);
        sliderTable.e(brightnessScroll);
        sliderTable.e(volumeScroll).d(MenuScreen.spacing);

        resolutionButton = new TextButton(strings.get("76"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, resolutionButton.n());
        resolutionButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                // The panel and both options are created together on the first click, so
                // widthOption and heightOption are never null after this block.
                if (resolutionPanel == null) {
                    resolutionPanel = new PlayerChoicePanel(game);
                    resolutionPanel.dispatcher.add((panel, choice) -> onPairChosen(panel, choice));
                    widthOption = new Player(null);
                    heightOption = new Player(null);
                }

                // Refreshed from settings on every click, so each opening starts from the current
                // settings values rather than the last choice.
                widthOption.lastCell = settings.ballPlayer;
                heightOption.lastCell = settings.cubePlayer;
                resolutionPanel.setChoices(strings.get("76"), strings.get("77"), widthOption, heightOption, stage);
            }
        });

        backToMenuButton = new TextButton(strings.get("26"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, backToMenuButton.n());
        backToMenuButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                backSignal.dispatch(VideoPanel.this);
            }
        });

        applyButton = new TextButton(strings.get("30"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, applyButton.n());
        applyButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                // Created once and reused, so its listener is added once.
                if (confirmPanel == null) {
                    confirmPanel = new ConfirmPanel(strings.get("78"), strings.get("79"), screen.getGame());
                    confirmPanel.dispatcher.add((dialog, confirmed) -> onConfirmed(dialog, confirmed));
                }

                confirmPanel.show(stage);
            }
        });

        exitButton = new TextButton(strings.get("27"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, exitButton.n());
        exitButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                exitSignal.dispatch(VideoPanel.this);
            }
        });

        infoButton = new TextButton(strings.get("31"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, infoButton.n());
        infoButton.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
            @Override
            public void a(com.badlogic.gdx.scenes.scene2d.f event) {
                // Built on the first click and then reused with the same strings and style.
                if (messagePanel == null) {
                    GameScreen gameScreen = screen.getGame();
                    messagePanel = new MessagePanel(strings.get("81"), strings.get("91"), ((Assets) gameScreen.assets).getSkin("textures/Game.json").a("small", Label.LabelStyle.class), gameScreen);
                }

                messagePanel.show(stage);
            }
        });

        Table buttonTable = new Table(skin);
        // Same rule as MenuScreen.widthFor, but maxButtonWidth itself stays unpadded: a widest
        // button of 300 gives 400.
        buttonTable.F.b(Math.max(MenuScreen.minWidth, (maxButtonWidth + MenuScreen.margin))).e(MenuScreen.spacing);
        buttonTable.e(resolutionButton).c(MenuScreen.spacing);
        buttonTable.t();

        buttonTable.e(backToMenuButton);
        buttonTable.t();

        buttonTable.e(applyButton);
        buttonTable.t();

        buttonTable.e(exitButton);
        buttonTable.t();

        buttonTable.e(infoButton);
        buttonScroll = new ScrollPane(buttonTable, skin);
        buttonScroll.b(false);

        Table table = new Table(skin);
        table.ad_2 = true;
        table.e(sliderTable);
        table.t();

        // Width is buttonScroll.n() plus two spacings, so 400 becomes 480 with spacing 40. The
        // second value is fixed at 650.
        table.e(buttonScroll).a(buttonScroll.n() + (MenuScreen.spacing * 2), 650f).c(MenuScreen.spacing);
        setContent(table);
    }

}
