/*
 * Builds a settings panel with two volume sliders and five buttons. The sliders, made in the
 * constructor, update their percent labels and dispatch the whole-number value. The buttons, made
 * in onFirstShow, either dispatch a signal (language, account) or open a dialog that is created on
 * its first click and reused afterwards (piece choice, rate confirmation, about message). A yes in
 * the rate dialog turns into rateSignal, and a piece choice turns into pieceStyleChanged. The
 * sliders sit side by side above a scroll pane that holds the buttons.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.ConfirmPanel;
import com.eldabex.piazze.menus.MessagePanel;
import com.eldabex.piazze.menus.PlayerChoicePanel;

public final class VideoPanel extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen> {

    /**
     * MenuScreen subscribes to languageSignal and accountSignal to show the language and options
     * panels.
     */
    final SingleArgSignal<VideoPanel> languageSignal = new SingleArgSignal<>();
    final SingleArgSignal<VideoPanel> accountSignal = new SingleArgSignal<>();
    public final SingleArgSignal<VideoPanel> rateSignal = new SingleArgSignal<>();
    /**
     * The Integer is the slider value rounded to a whole percent, from 0 to 100.
     */
    public final DualArgSignal<VideoPanel, Integer> soundVolumeChanged = new DualArgSignal<>();
    public final DualArgSignal<VideoPanel, Integer> musicVolumeChanged = new DualArgSignal<>();
    public final DualArgSignal<VideoPanel, Player.ViewStyle> pieceStyleChanged = new DualArgSignal<>();

    final GameScreen game;
    private final Skin skin;
    private final GameViewport strings;
    private Button piecesButton;
    private Button languageButton;
    private Button rateButton;
    private Button accountButton;
    private Button aboutButton;
    private ScrollPane buttonScroll;
    private float maxButtonWidth;
    final Board styles;
    private Label soundLabel;
    public Slider soundSlider;
    private ScrollPane soundScroll;
    private Label musicLabel;
    public Slider musicSlider;
    private ScrollPane musicScroll;
    private Table sliderTable;
    /**
     * confirmPanel, piecesPanel, both options and aboutPanel stay null until their button is first
     * clicked.
     */
    ConfirmPanel confirmPanel;
    PlayerChoicePanel piecesPanel;
    Player ballOption;
    Player cubeOption;
    MessagePanel aboutPanel;

    public VideoPanel(MenuScreen menu) {
        super(menu, MenuScreen.backButtonSize, MenuScreen.backButtonPadding);

        game = menu.getGame();

        skin = game.assets.getSkin("textures/Game.json");
        strings = game.strings;
        styles = game.styles;

        // The label starts at 0, which matches a new slider's value until the value is changed.
        soundLabel = new Label(strings.get("28", Integer.valueOf(0)), skin);
        soundLabel.setAlignment(Align.center);

        // The range is 0 to 100 in steps of 1, and false makes the slider horizontal.
        soundSlider = new Slider(0, 100, 1, false, skin);
        soundSlider.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                // getValue returns a float, and rounding gives the int that goes to the label and
                // the listeners, for example 37.0 becomes 37.
                int percent = Math.round(soundSlider.getValue());
                soundLabel.setText(strings.get("28", percent));
                // This fires on each change, so a drag dispatches once per step. In libGDX a
                // setValue made in code fires ChangeEvent by default too, which also updates the
                // label.
                soundVolumeChanged.dispatch(VideoPanel.this, percent);
            }
        });

        Table table = new Table(skin);
        table.add(soundLabel).fillX();
        table.row();
        table.add(soundSlider).size(620, 120);
        soundScroll = new ScrollPane(table, skin);

        musicLabel = new Label(strings.get("29", Integer.valueOf(0)), skin);
        musicLabel.setAlignment(Align.center);

        musicSlider = new Slider(0, 100, 1, false, skin);
        musicSlider.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                int percent = Math.round(musicSlider.getValue());
                musicLabel.setText(strings.get("29", percent));
                musicVolumeChanged.dispatch(VideoPanel.this, percent);
            }
        });

        table = new Table(skin);
        table.add(musicLabel).fillX();
        table.row();
        table.add(musicSlider).size(620, 120);
        musicScroll = new ScrollPane(table, skin);
    }

    /**
     * Only a yes dispatches rateSignal. confirmed is unboxed, so null throws
     * NullPointerException.
     */
    private void onConfirmed(ConfirmPanel dialog, Boolean confirmed) {
        if (confirmed) {
            rateSignal.dispatch(this);
        }
    }

    /**
     * Forwards the chosen option's style, which is a Player.ViewStyle.
     */
    private void onPiecesChosen(PlayerChoicePanel panel, Player choice) {
        pieceStyleChanged.dispatch(this, choice.style);
    }

    @Override
    public final void onFirstShow() {
        // The slider panes built in the constructor sit in one row, with music to the right after
        // one spacing.
        sliderTable = new Table(skin);
        sliderTable.add(soundScroll);
        sliderTable.add(musicScroll).padLeft(MenuScreen.spacing);

        piecesButton = new TextButton(strings.get("76"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, piecesButton.getPrefWidth());
        piecesButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The panel and both options are created together on the first click, so
                // ballOption and cubeOption are never null after this block.
                if (piecesPanel == null) {
                    piecesPanel = new PlayerChoicePanel(game);
                    // The listener is added only when the panel is created, so later clicks do not
                    // stack extra listeners.
                    piecesPanel.dispatcher.add((panel, choice) -> onPiecesChosen(panel, choice));
                    ballOption = new Player(null);
                    cubeOption = new Player(null);
                }

                // Refreshed from styles on every click, so each opening starts from the current
                // styles rather than the last choice.
                ballOption.style = styles.ballPlayer;
                cubeOption.style = styles.cubePlayer;
                piecesPanel.setChoices(strings.get("76"), strings.get("77"), ballOption, cubeOption, menu.stage);
            }
        });

        languageButton = new TextButton(strings.get("26"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, languageButton.getPrefWidth());
        languageButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                languageSignal.dispatch(VideoPanel.this);
            }
        });

        rateButton = new TextButton(strings.get("30"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, rateButton.getPrefWidth());
        rateButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (confirmPanel == null) {
                    confirmPanel = new ConfirmPanel(strings.get("78"), strings.get("79"), menu.getGame());
                    // The listener is registered only once, so a single yes dispatches rateSignal
                    // once, even after many clicks.
                    confirmPanel.dispatcher.add((dialog, confirmed) -> onConfirmed(dialog, confirmed));
                }

                // After the first click, the same dialog is shown again each time.
                confirmPanel.show(menu.stage);
            }
        });

        accountButton = new TextButton(strings.get("27"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, accountButton.getPrefWidth());
        accountButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                accountSignal.dispatch(VideoPanel.this);
            }
        });

        aboutButton = new TextButton(strings.get("31"), skin);
        maxButtonWidth = Math.max(maxButtonWidth, aboutButton.getPrefWidth());
        aboutButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (aboutPanel == null) {
                    GameScreen gameScreen = menu.getGame();
                    // The about dialog uses the skin's small label style in place of the default.
                    aboutPanel = new MessagePanel(strings.get("81"), strings.get("91"), gameScreen.assets.getSkin("textures/Game.json").get("small", Label.LabelStyle.class), gameScreen);
                }

                aboutPanel.show(menu.stage);
            }
        });

        Table buttonTable = new Table(skin);
        // Same result as MenuScreen.widthFor. For example, a widest label of 500 gives 540.
        buttonTable.defaults().width(Math.max(MenuScreen.minWidth, (maxButtonWidth + MenuScreen.margin))).padBottom(MenuScreen.spacing);
        // Only the first row gets a top gap inside the scroll pane.
        buttonTable.add(piecesButton).padTop(MenuScreen.spacing);
        buttonTable.row();

        buttonTable.add(languageButton);
        buttonTable.row();

        buttonTable.add(rateButton);
        buttonTable.row();

        buttonTable.add(accountButton);
        buttonTable.row();

        // This last row keeps the default bottom padding, so the scrolled content ends with a gap.
        buttonTable.add(aboutButton);
        buttonScroll = new ScrollPane(buttonTable, skin);
        // Turning off flick scroll means a drag does not scroll the pane, and scrolling goes
        // through its scroll bars.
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
