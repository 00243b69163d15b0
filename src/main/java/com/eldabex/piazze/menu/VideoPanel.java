package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.framework.assets.LocalizedStrings;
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
    private final LocalizedStrings strings;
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
        settings = game.styles;

        // Starts at 0 and is rewritten only from the listener, so it can differ from the slider
        // until the first change.
        brightnessLabel = new Label(strings.get("28", Integer.valueOf(0)), skin);
        brightnessLabel.setAlignment(1);

        brightnessSlider = new Slider(0, 100, 1, false, skin);
        brightnessSlider.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                // Rounded to an int before formatting and dispatch, so 49.5 becomes 50.
                int percent = Math.round(brightnessSlider.getValue());
                brightnessLabel.setText(strings.get("28", percent));
                brightnessChanged.dispatch(VideoPanel.this, percent);
            }
        });

        Table table = new Table(skin);
        table.add(brightnessLabel).fillX();
        table.row();
        table.add(brightnessSlider).size(620, 120);
        brightnessScroll = new ScrollPane(table, skin);

        volumeLabel = new Label(strings.get("29", Integer.valueOf(0)), skin);
        volumeLabel.setAlignment(1);

        volumeSlider = new Slider(0, 100, 1, false, skin);
        volumeSlider.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                int percent = Math.round(volumeSlider.getValue());
                volumeLabel.setText(strings.get("29", percent));
                volumeChanged.dispatch(VideoPanel.this, percent);
            }
        });

        table = new Table(skin);
        table.add(volumeLabel).fillX();
        table.row();
        table.add(volumeSlider).size(620, 120);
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
     * Forwards the chosen option's style, which is a Player.ViewStyle.
     */
    private void onPairChosen(PlayerChoicePanel panel, Player choice) {
        resolutionChanged.dispatch(this, choice.style);
    }

    @Override
    public final void onFirstShow() {
        sliderTable = new Table(skin);
        sliderTable.add(brightnessScroll);
        sliderTable.add(volumeScroll).padLeft(MenuScreen.spacing);

        resolutionButton = new TextButton(strings.get("76"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, resolutionButton.getPrefWidth());
        resolutionButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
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
                widthOption.style = settings.ballPlayer;
                heightOption.style = settings.cubePlayer;
                resolutionPanel.setChoices(strings.get("76"), strings.get("77"), widthOption, heightOption, menu.stage);
            }
        });

        backToMenuButton = new TextButton(strings.get("26"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, backToMenuButton.getPrefWidth());
        backToMenuButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                backSignal.dispatch(VideoPanel.this);
            }
        });

        applyButton = new TextButton(strings.get("30"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, applyButton.getPrefWidth());
        applyButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Created once and reused, so its listener is added once.
                if (confirmPanel == null) {
                    confirmPanel = new ConfirmPanel(strings.get("78"), strings.get("79"), menu.getGame());
                    confirmPanel.dispatcher.add((dialog, confirmed) -> onConfirmed(dialog, confirmed));
                }

                confirmPanel.show(menu.stage);
            }
        });

        exitButton = new TextButton(strings.get("27"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, exitButton.getPrefWidth());
        exitButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                exitSignal.dispatch(VideoPanel.this);
            }
        });

        infoButton = new TextButton(strings.get("31"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, infoButton.getPrefWidth());
        infoButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Built on the first click and then reused with the same strings and style.
                if (messagePanel == null) {
                    GameScreen gameScreen = menu.getGame();
                    messagePanel = new MessagePanel(strings.get("81"), strings.get("91"), ((Assets) gameScreen.assets).getSkin("textures/Game.json").get("small", Label.LabelStyle.class), gameScreen);
                }

                messagePanel.show(menu.stage);
            }
        });

        Table buttonTable = new Table(skin);
        // Same rule as MenuScreen.widthFor, but maxButtonWidth itself stays unpadded: a widest
        // button of 300 gives 400.
        buttonTable.defaults().width(Math.max(MenuScreen.minWidth, (maxButtonWidth + MenuScreen.margin))).padBottom(MenuScreen.spacing);
        buttonTable.add(resolutionButton).padTop(MenuScreen.spacing);
        buttonTable.row();

        buttonTable.add(backToMenuButton);
        buttonTable.row();

        buttonTable.add(applyButton);
        buttonTable.row();

        buttonTable.add(exitButton);
        buttonTable.row();

        buttonTable.add(infoButton);
        buttonScroll = new ScrollPane(buttonTable, skin);
        buttonScroll.setFlickScroll(false);

        Table table = new Table(skin);
        table.setFillParent(true);
        table.add(sliderTable);
        table.row();

        // Width is buttonScroll.getPrefWidth() plus two spacings, so 400 becomes 480 with spacing 40. The
        // second value is fixed at 650.
        table.add(buttonScroll).size(buttonScroll.getPrefWidth() + (MenuScreen.spacing * 2), 650f).padTop(MenuScreen.spacing);
        addActor(table);
    }

}
