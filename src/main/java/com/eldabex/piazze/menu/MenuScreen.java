/*
 * Builds the main menu stage and holds every menu panel as a field. The constructor puts a
 * transitioning backdrop on the front layer and then wires some panel signals so that a click
 * shows another panel. After that it shows the main panel. When the screen is shown, it sets a
 * white clear colour and starts the menu music. The static sizes and widthFor are the shared
 * layout rule that the panels in this package read.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.Gdx;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.MessagePanel;
import com.eldabex.piazze.view.scene.Backdrop;

/**
 * The main menu screen.
 */
public final class MenuScreen extends MenuStage<GameScreen> {

    public static float backButtonSize = 150f;
    public static float backButtonPadding = 10f;
    public static float minWidth = 400f;
    public static float margin = 40f;
    /**
     * This copies margin's value when the class is initialised, so changing margin later does not
     * change spacing.
     */
    public static float spacing = margin;
    /**
     * Field initialisers run after super(game) returns but before the constructor body, so every
     * panel exists before the backdrop is added and before any signal is wired.
     */
    public final MainPanel mainPanel = new MainPanel(this);
    public final FriendsScreen onlinePanel = new FriendsScreen(this);
    public final SettingsScreen offlinePanel = new SettingsScreen(this);
    public final VideoPanel settingsPanel = new VideoPanel(this);
    public final LanguageScreen languagePanel = new LanguageScreen(this);
    public final AboutScreen termsPanel = new AboutScreen(this);
    public final TextPopup textPopup = new TextPopup(this);
    public final OptionsPanel accountPanel = new OptionsPanel(this);

    public MenuScreen(final GameScreen game) {
        super(game);

        // Double-brace initializer: an anonymous subclass of Backdrop.BackdropStyle with
        // transitioning set to true.
        Backdrop.BackdropStyle backdropStyle = new Backdrop.BackdropStyle(game.styles.background) {{ transitioning = true; }};
        Backdrop backdrop = new Backdrop(game, backdropStyle);
        getFrontLayer().addActor(backdrop);

        // Only the offline and options signals of the main panel, and the language and account
        // signals of the settings panel, are wired here.
        mainPanel.playOfflineSignal.add(panel -> {
            showOfflinePanel(panel);
        });

        mainPanel.optionsSignal.add(panel -> {
            showSettingsPanel(panel);
        });

        settingsPanel.languageSignal.add(panel -> {
            showLanguagePanel(panel);
        });

        settingsPanel.accountSignal.add(panel -> {
            showAccountPanel(panel);
        });

        mainPanel.show();
    }

    private void showOfflinePanel(MainPanel panel) {
        offlinePanel.show();
    }

    private void showSettingsPanel(MainPanel panel) {
        settingsPanel.show();
    }

    private void showLanguagePanel(VideoPanel panel) {
        languagePanel.show();
    }

    private void showAccountPanel(VideoPanel panel) {
        accountPanel.show();
    }

    @Override
    public final void showMessage(String title, String message) {
        new MessagePanel(title, message, game).show(stage);
    }

    @Override
    public final void show() {
        super.show();
        // This only sets the colour for later clears of the screen and draws nothing itself.
        Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        game.audio.playMusic("sfx/Menu.ogg");
    }

    public static float widthFor(float max) {
        // The widest label plus margin, never below minWidth. For example, 380 gives max(400, 420)
        // = 420.
        return Math.max(minWidth, max + margin);
    }
}
