package com.eldabex.piazze.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.match.MatchController;
import com.eldabex.match.MatchService;
import com.eldabex.match.MatchSession;
import com.eldabex.match.ScreenState;
import com.eldabex.match.Settings;
import com.eldabex.match.UserRecord;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.board.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.game.ComputerScreen;
import com.eldabex.piazze.game.DuelScreen;
import com.eldabex.piazze.game.GameController;
import com.eldabex.piazze.game.SinglePlayerScreen;
import com.eldabex.piazze.menu.FriendsScreen;
import com.eldabex.piazze.menu.MenuScreen;
import com.eldabex.piazze.screen.board.AiPlayerView;
import com.eldabex.piazze.screen.board.AutoPlayScreen;
import com.eldabex.piazze.screen.board.HumanPlayerView;
import com.eldabex.piazze.screen.board.TouchBoard;
import com.eldabex.turns.GameEngine;

import java.util.Random;

/**
 * The game: loads the settings, the string table and the assets, builds the boards, the menu and
 * the play states, and connects the signals of the panels, the states and the match session to
 * what they are for.
 */
public final class GameScreen extends MatchController<Player, SettingsScreen.Key, SettingsScreen, Assets> {
    /**
     * Cell, piece and backdrop styles, and the colour order of a game.
     */
    public Board styles;
    /**
     * The rules board every game is played on.
     */
    public com.eldabex.piazze.board2.Board board;
    /**
     * Rating ranks, lowest first.
     */
    public RangeTree ranks;
    /**
     * The board stage shared by every game.
     */
    public com.eldabex.piazze.board3.GameScreen boardStage;
    /**
     * The menu, shown while no state is active.
     */
    public MenuScreen menu;
    /**
     * The second player of a game of two on one device, and the remote player of an online game;
     * made by the states on first use.
     */
    public TouchBoard secondLocalPlayer;
    public HumanPlayerView remotePlayer;

    private TouchBoard localPlayer;
    private AiPlayerView computerPlayer;
    private AutoPlayScreen randomPlayer;

    private SinglePlayerScreen singlePlayerScreen;
    private ComputerScreen computerScreen;
    private DuelScreen duelScreen;
    private com.eldabex.piazze.screen.game.GameScreen tutorialScreen;
    private GameController gameController;

    /**
     * The language the string table was built for.
     */
    private String language;
    /**
     * The player's latest user record, null until the session has one.
     */
    private UserRecord user;
    /**
     * The rating of the record the online panel showed last, or of the first record until then.
     */
    private long shownRating;

    public GameScreen(MatchService service) {
        super(service);
    }

    /**
     * The local human player, made on first use.
     */
    public TouchBoard getLocalPlayer() {
        if (localPlayer == null)
            localPlayer = new TouchBoard(this);
        return localPlayer;
    }

    /**
     * The alpha-beta computer player, made on first use.
     */
    public AiPlayerView getComputerPlayer() {
        if (computerPlayer == null)
            computerPlayer = new AiPlayerView(this);
        return computerPlayer;
    }

    /**
     * The computer player that moves at random, made on first use.
     */
    public AutoPlayScreen getRandomPlayer() {
        if (randomPlayer == null)
            randomPlayer = new AutoPlayScreen(this);
        return randomPlayer;
    }

    @Override
    protected SettingsScreen createSettings() {
        SettingsScreen settings = new SettingsScreen("piazze");
        // Loaded before any listener is attached; the first dispatch of every key comes later.
        for (Settings<SettingsScreen.Key>.Setting setting : settings.settings)
            setting.load();
        return settings;
    }

    @Override
    protected GameViewport createStrings() {
        language = settings.languageSetting.value;
        return new GameViewport(language);
    }

    @Override
    protected Assets createAssets() {
        Assets assets = new Assets();
        String characters = strings.characters;

        ObjectMap<String, FreetypeFontLoader.FreeTypeFontLoaderParameter> fonts = new ObjectMap<>();
        fonts.put("fonts/DroidSans-46", new Assets.DroidSans46(assets, characters));
        fonts.put("fonts/DroidSans-55", new Assets.DroidSans55(assets, characters));
        fonts.put("fonts/DroidSans-70", new Assets.DroidSans70(assets, characters));
        fonts.put("fonts/DroidSans-100", new Assets.DroidSans100(assets, characters));
        fonts.put("fonts/DroidSans-120", new Assets.DroidSans120(assets, characters));
        assets.queueGameAssets(fonts);

        assets.queueSounds(Array.with("sfx/Interaction.ogg", "sfx/Intro.ogg", "sfx/Bonus.ogg", "sfx/Victory.ogg", "sfx/Defeat.ogg"));
        assets.queueMusic("sfx/Menu.ogg");
        assets.queueMusic("sfx/Game.ogg");
        assets.loadShader("shaders/Outline", new Assets.OutlineShader(assets));
        assets.loadShader("shaders/Fill", new Assets.FillShader(assets));
        return assets;
    }

    @Override
    public GameEngine<Player> getCurrentPage() {
        return board;
    }

    @Override
    public BaseStage<?> createStage() {
        return menu;
    }

    @Override
    protected void loadResources() {
        super.loadResources();

        styles = new Board(this);
        buildScreens();
    }

    /**
     * Builds everything that shows text, in the order each constructor needs the ones before it.
     */
    private void buildScreens() {
        board = new com.eldabex.piazze.board2.Board(styles);

        Skin skin = assets.getSkin("textures/Game.json");
        ranks = new RangeTree();
        // Ten ranks of 100 rating points from 1200; ratings start at 1500.
        for (int i = 0; i < 10; i++)
            ranks.add(1200 + 100 * i, 1299 + 100 * i, strings.get(String.valueOf(92 + i)), skin.newDrawable("circle", new Color(Color.WHITE).fromHsv(36 * i, 0.8f, 0.9f)));

        boardStage = new com.eldabex.piazze.board3.GameScreen(this);
        menu = new MenuScreen(this);

        // Players of screens built before are made again for the new ones; searches stop.
        if (computerPlayer != null)
            computerPlayer.dispose();
        if (randomPlayer != null)
            randomPlayer.dispose();
        if (remotePlayer != null)
            remotePlayer.dispose();
        localPlayer = null;
        computerPlayer = null;
        randomPlayer = null;
        secondLocalPlayer = null;
        remotePlayer = null;

        singlePlayerScreen = new SinglePlayerScreen(this);
        computerScreen = new ComputerScreen(this);
        duelScreen = new DuelScreen(this);
        tutorialScreen = new com.eldabex.piazze.screen.game.GameScreen(this);
        gameController = new GameController(this);

        menu.mainPanel.playOnlineSignal.add(panel -> {
            menu.onlinePanel.show();
            selectRank();
            session.begin();
        });
        menu.mainPanel.howToPlaySignal.add(panel -> pushState(tutorialScreen));
        menu.mainPanel.exitSignal.add(panel -> exit());

        menu.offlinePanel.onDifficultyChanged.add((panel, difficulty) -> settings.difficultySetting.setValue(difficulty));
        menu.offlinePanel.onShuffleToggled.add((panel, shuffle) -> settings.shuffleColorsSetting.setValue(shuffle));
        menu.offlinePanel.onVsComputer.add(panel -> pushState(singlePlayerScreen));
        menu.offlinePanel.onTwoPlayers.add(panel -> pushState(computerScreen));
        menu.offlinePanel.onComputerDuel.add(panel -> pushState(duelScreen));

        menu.settingsPanel.soundVolumeChanged.add((panel, volume) -> settings.soundVolumeSetting.setValue(volume));
        menu.settingsPanel.musicVolumeChanged.add((panel, volume) -> settings.musicVolumeSetting.setValue(volume));
        menu.settingsPanel.pieceStyleChanged.add((panel, style) -> settings.playerStyleSetting.setValue(style.id));
        menu.settingsPanel.rateSignal.add(panel -> service.openStorePage());

        menu.languagePanel.onLanguageChosen.add((panel, code, confirmed) -> {
            if (confirmed)
                settings.languageSetting.setValue(code);
        });

        // Once the terms are accepted, and the panel has closed, a code from an invitation link is
        // accepted.
        menu.termsPanel.onAccepted.add(panel -> {
            settings.agreeEulaSetting.setValue(true);
            Gdx.app.postRunnable(this::acceptInvitationLink);
        });
        menu.termsPanel.onExit.add(panel -> exit());
        menu.termsPanel.onTermsTapped.add(panel -> openTermsOfUse());

        // Play: ask the server for a public match.
        menu.onlinePanel.onPlayRequested.add(panel ->
                session.service.updateRoom(session.roomId, UserRecord.matchmakingUpdateFor(session.subprotocol), session.ignoringCallback));
        // Invite: share a link with a fresh code; the invitation is recorded once it is shared.
        menu.onlinePanel.onInviteRequested.add(panel -> {
            pendingJoinCode = newCode();
            service.shareInvitation(strings.get("71"), pendingJoinCode, sendInvitationRunnable);
        });
        // Cancel while waiting: back to idle.
        menu.textPopup.cancelSignal.add(panel ->
                session.service.updateRoom(session.roomId, UserRecord.resetUpdateFor(session.subprotocol), session.ignoringCallback));

        menu.accountPanel.signInSignal.add(panel -> session.begin());
        menu.accountPanel.signOutSignal.add(panel -> session.reset());
        // Delete the online data: the next connection deletes the room instead of fetching it.
        menu.accountPanel.deleteSignal.add(panel -> {
            session.reset();
            session.deletePending = true;
            session.begin();
        });

        boardStage.exitSignal.add(board -> popStateWith(service::showInterstitial));
        boardStage.retrySignal.add(board -> restartState());
        tutorialScreen.finished.add(tutorial -> popState());
    }

    /**
     * A fresh invitation code of 20 letters from a to z.
     */
    private static String newCode() {
        Random random = new Random();
        char[] code = new char[20];
        for (int i = 0; i < code.length; i++)
            code[i] = (char) ('a' + random.nextInt(26));
        return new String(code);
    }

    @Override
    protected void enterDefaultState() {
        super.enterDefaultState();
        // A code from an invitation link is accepted once the menu is up, if the terms are.
        if (settings.agreeEulaSetting.value)
            acceptInvitationLink();
    }

    @Override
    protected void onStateEnter(ScreenState<?> screenState) {
        // Every game starts from the colour order the settings ask for.
        styles.resetOrder(settings.shuffleColorsSetting.value);
    }

    @Override
    protected void onSettingChanged(Settings<SettingsScreen.Key> settings, SettingsScreen.Key key) {
        switch (key) {
            case language:
                // The texts are built into the screens, so a new language builds them again.
                if (!this.settings.languageSetting.value.equals(language)) {
                    strings = createStrings();
                    BaseStage<?> oldMenu = menu, oldBoardStage = boardStage;
                    buildScreens();
                    setScreen(menu);
                    oldMenu.dispose();
                    oldBoardStage.dispose();
                    for (Settings<SettingsScreen.Key>.Setting setting : this.settings.settings)
                        if (setting.key != SettingsScreen.Key.language)
                            onSettingChanged(this.settings, setting.key);
                }
                break;
            case agreeEula:
                if (!this.settings.agreeEulaSetting.value)
                    menu.termsPanel.show();
                break;
            case difficulty:
                menu.offlinePanel.selectDifficulty(this.settings.difficultySetting.value);
                break;
            case soundVolume:
                audio.soundVolume = this.settings.soundVolumeSetting.value / 100f;
                menu.settingsPanel.soundSlider.setValue(this.settings.soundVolumeSetting.value);
                break;
            case musicVolume:
                audio.musicVolume = this.settings.musicVolumeSetting.value / 100f;
                if (audio.volumeTask == null)
                    audio.volumeTask = audio.new VolumeTask();
                audio.worker.post(audio.volumeTask);
                menu.settingsPanel.musicSlider.setValue(this.settings.musicVolumeSetting.value);
                break;
            case hasAccount:
                menu.accountPanel.deleteButton.setDisabled(!this.settings.hasAccountSetting.value);
                break;
            case playerStyle:
                boolean cubes = this.settings.playerStyleSetting.value == styles.cubePlayer.id;
                this.settings.leftColor = cubes ? styles.cubePlayer : styles.ballPlayer;
                this.settings.rightColor = cubes ? styles.ballPlayer : styles.cubePlayer;
                break;
            case shuffleColors:
                menu.offlinePanel.shuffleCheckBox.setChecked(this.settings.shuffleColorsSetting.value);
                break;
        }
    }

    /**
     * Shows a message of the online game on the menu.
     */
    private void showOnlineMessage(String key) {
        hidePopup();
        menu.showMessage(strings.get("72"), strings.get(key));
    }

    /**
     * Shows the waiting popup with the given text.
     */
    private void showPopup(String key, boolean cancellable) {
        menu.textPopup.setText(strings.get(key)).setDisabled(!cancellable).show();
    }

    private void hidePopup() {
        if (menu.textPopup.isActive())
            menu.popPanel();
    }

    @Override
    protected void onStart(MatchSession session) {
        showPopup("52", false);
    }

    @Override
    protected void onDefaultState(MatchSession session, UserRecord match) {
        hidePopup();
        settings.hasAccountSetting.setValue(true);
        if (user == null)
            shownRating = match.getRating();
        user = match;
        selectRank();
        if (menu.onlinePanel.isActive())
            menu.onlinePanel.startAnimation();
        acceptPendingInvitation(session);
    }

    /**
     * The code of an invitation link is accepted once the player's room is known: a new player's
     * room does not exist yet on connecting, and only the first refresh makes it.
     */
    @Override
    protected void acceptPendingInvitation(MatchSession session) {
        if (session.state != MatchSession.MatchState.UNDEFINED)
            super.acceptPendingInvitation(session);
    }

    /**
     * The player's own rank, from the latest user record, is the one selected in the rank list.
     * When the online panel shows a newer record than the one it showed last, with a higher
     * rating, the bonus sound plays as the rank is centred.
     */
    private void selectRank() {
        RangeTree.Node rank = user == null ? null : ranks.rangeFor(user.getRating());
        for (com.eldabex.piazze.ui.items.FriendItem item : menu.onlinePanel.items)
            item.selected = item.node == rank;

        FriendsScreen panel = menu.onlinePanel;
        if (rank == null || !panel.isActive() || user.getLastUpdated() == null
                || user.getLastUpdated().getTime() <= panel.lastUpdate)
            return;
        if (user.getRating() > shownRating)
            panel.addAction(Actions.delay(0.5f, Actions.run(panel.playBonusRunnable)));
        panel.lastUpdate = user.getLastUpdated().getTime();
        shownRating = user.getRating();
    }

    @Override
    protected void onCreatingMatch(MatchSession session, UserRecord match) {
        super.onCreatingMatch(session, match);
        showPopup("54", true);
    }

    @Override
    protected void onJoiningMatch(MatchSession session, UserRecord match) {
        super.onJoiningMatch(session, match);
        showPopup("55", true);
    }

    @Override
    protected void onMatchmaking(MatchSession session, UserRecord match) {
        super.onMatchmaking(session, match);
        showPopup("53", true);
    }

    @Override
    protected void onPlaying(MatchSession session, UserRecord match) {
        if (currentState == gameController)
            return;
        hidePopup();
        gameController.matchId = match.getMatchId();
        gameController.sessionKey = match.getMatchId();
        pushState(gameController);
    }

    @Override
    protected void onSignInFailed(MatchSession session) {
        showOnlineMessage("56");
    }

    @Override
    protected void onTimeout(MatchSession session) {
        showOnlineMessage("57");
    }

    @Override
    protected void onAbort(MatchSession session) {
        showOnlineMessage("59");
    }

    @Override
    protected void onDisconnected(MatchSession session) {
        super.onDisconnected(session);
        hidePopup();
        // The online panel needs the connection: back to the main menu, where it connects again.
        if (menu.onlinePanel.isActive())
            menu.popPanel();
    }

    @Override
    protected void onDeleted(MatchSession session) {
        settings.hasAccountSetting.setValue(false);
        showOnlineMessage("62");
    }

    @Override
    protected void onDeleteFailed(MatchSession session) {
        showOnlineMessage("64");
    }

    @Override
    protected void onInvalidInvitation() {
        showOnlineMessage("60");
    }

    @Override
    protected void refresh() {
        super.refresh();
        showOnlineMessage("61");
    }
}
