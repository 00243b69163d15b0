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
import com.eldabex.piazze.board.Assets$1;
import com.eldabex.piazze.board.Assets$2;
import com.eldabex.piazze.board.Assets$3;
import com.eldabex.piazze.board.Assets$4;
import com.eldabex.piazze.board.Assets$5;
import com.eldabex.piazze.board.Assets$6;
import com.eldabex.piazze.board.Assets$7;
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
    public Board rankingService;
    /**
     * The rules board every game is played on.
     */
    public com.eldabex.piazze.board2.Board ratingPanel;
    /**
     * Rating ranks, lowest first.
     */
    public RangeTree rewardTable;
    /**
     * The board stage shared by every game.
     */
    public com.eldabex.piazze.board3.GameScreen lobby;
    /**
     * The menu, shown while no state is active.
     */
    public MenuScreen hud;
    /**
     * The second player of a game of two on one device, and the remote player of an online game;
     * made by the states on first use.
     */
    public TouchBoard optionsPanel;
    public HumanPlayerView profilePanel;

    private TouchBoard newsView;
    private AiPlayerView tutorialView;
    private AutoPlayScreen autoPlayView;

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
    public TouchBoard getNewsView() {
        if (newsView == null)
            newsView = new TouchBoard(this);
        return newsView;
    }

    /**
     * The alpha-beta computer player, made on first use.
     */
    public AiPlayerView getTutorialView() {
        if (tutorialView == null)
            tutorialView = new AiPlayerView(this);
        return tutorialView;
    }

    /**
     * The computer player that moves at random, made on first use.
     */
    public AutoPlayScreen onEnterScreen() {
        if (autoPlayView == null)
            autoPlayView = new AutoPlayScreen(this);
        return autoPlayView;
    }

    @Override
    protected SettingsScreen createStateMachine() {
        SettingsScreen settings = new SettingsScreen("piazze");
        // Loaded before any listener is attached; the first dispatch of every key comes later.
        for (Settings<SettingsScreen.Key>.Setting setting : settings.settings)
            setting.load();
        return settings;
    }

    @Override
    protected GameViewport createViewport() {
        language = state.languageSetting.value;
        return new GameViewport(language);
    }

    @Override
    protected Assets createAssets() {
        Assets assets = new Assets();
        String characters = viewport.characters;

        ObjectMap<String, FreetypeFontLoader.FreeTypeFontLoaderParameter> fonts = new ObjectMap<>();
        fonts.put("fonts/DroidSans-46", new Assets$1(assets, characters));
        fonts.put("fonts/DroidSans-55", new Assets$2(assets, characters));
        fonts.put("fonts/DroidSans-70", new Assets$3(assets, characters));
        fonts.put("fonts/DroidSans-100", new Assets$4(assets, characters));
        fonts.put("fonts/DroidSans-120", new Assets$5(assets, characters));
        assets.queueGameAssets(fonts);

        assets.queueSounds(Array.with("sfx/Interaction.ogg", "sfx/Intro.ogg", "sfx/Bonus.ogg", "sfx/Victory.ogg", "sfx/Defeat.ogg"));
        assets.queueSound("sfx/Menu.ogg");
        assets.queueSound("sfx/Game.ogg");
        assets.loadShader("shaders/Outline", new Assets$6(assets));
        assets.loadShader("shaders/Fill", new Assets$7(assets));
        return assets;
    }

    @Override
    public GameEngine<Player> getCurrentPage() {
        return ratingPanel;
    }

    @Override
    public BaseStage<?> createStage() {
        return hud;
    }

    @Override
    protected void loadResources() {
        super.loadResources();

        rankingService = new Board(this);
        buildScreens();
    }

    /**
     * Builds everything that shows text, in the order each constructor needs the ones before it.
     */
    private void buildScreens() {
        ratingPanel = new com.eldabex.piazze.board2.Board(rankingService);

        Skin skin = assets.getSkin("textures/Game.json");
        rewardTable = new RangeTree();
        // Ten ranks of 100 rating points from 1200; ratings start at 1500.
        for (int i = 0; i < 10; i++)
            rewardTable.add(1200 + 100 * i, 1299 + 100 * i, viewport.get(String.valueOf(92 + i)), skin.newDrawable("circle", new Color(Color.WHITE).fromHsv(36 * i, 0.8f, 0.9f)));

        lobby = new com.eldabex.piazze.board3.GameScreen(this);
        hud = new MenuScreen(this);

        // Players of screens built before are made again for the new ones; searches stop.
        if (tutorialView != null)
            tutorialView.dispose();
        if (autoPlayView != null)
            autoPlayView.dispose();
        if (profilePanel != null)
            profilePanel.dispose();
        newsView = null;
        tutorialView = null;
        autoPlayView = null;
        optionsPanel = null;
        profilePanel = null;

        singlePlayerScreen = new SinglePlayerScreen(this);
        computerScreen = new ComputerScreen(this);
        duelScreen = new DuelScreen(this);
        tutorialScreen = new com.eldabex.piazze.screen.game.GameScreen(this);
        gameController = new GameController(this);

        hud.mainPanel.playOnlineSignal.add(panel -> {
            hud.onlinePanel.show();
            selectRank();
            session.begin();
        });
        hud.mainPanel.howToPlaySignal.add(panel -> pushState(tutorialScreen));
        hud.mainPanel.exitSignal.add(panel -> exit());

        hud.offlinePanel.onDifficultyChanged.add((panel, difficulty) -> state.difficultySetting.setValue(difficulty));
        hud.offlinePanel.onShuffleToggled.add((panel, shuffle) -> state.shuffleColorsSetting.setValue(shuffle));
        hud.offlinePanel.onVsComputer.add(panel -> pushState(singlePlayerScreen));
        hud.offlinePanel.onTwoPlayers.add(panel -> pushState(computerScreen));
        hud.offlinePanel.onComputerDuel.add(panel -> pushState(duelScreen));

        hud.settingsPanel.soundVolumeChanged.add((panel, volume) -> state.soundVolumeSetting.setValue(volume));
        hud.settingsPanel.musicVolumeChanged.add((panel, volume) -> state.musicVolumeSetting.setValue(volume));
        hud.settingsPanel.pieceStyleChanged.add((panel, style) -> state.playerStyleSetting.setValue(style.size));
        hud.settingsPanel.rateSignal.add(panel -> context.poll());

        hud.languagePanel.onLanguageChosen.add((panel, code, confirmed) -> {
            if (confirmed)
                state.languageSetting.setValue(code);
        });

        // Once the terms are accepted, and the panel has closed, a code from an invitation link is
        // accepted.
        hud.termsPanel.onAccepted.add(panel -> {
            state.agreeEulaSetting.setValue(true);
            Gdx.app.postRunnable(this::bindTransitionHandlers);
        });
        hud.termsPanel.onExit.add(panel -> exit());
        hud.termsPanel.onTermsTapped.add(panel -> openTermsOfUse());

        // Play: ask the server for a public match.
        hud.onlinePanel.onPlayRequested.add(panel ->
                session.service.updateRoom(session.roomId, UserRecord.finishedUpdateFor(session.userId), session.errorCallback));
        // Invite: share a link with a fresh code; the invitation is recorded once it is shared.
        hud.onlinePanel.onInviteRequested.add(panel -> {
            pendingJoinCode = newCode();
            context.scheduleTask(viewport.get("71"), pendingJoinCode, pollTask);
        });
        // Cancel while waiting: back to idle.
        hud.textPopup.cancelSignal.add(panel ->
                session.service.updateRoom(session.roomId, UserRecord.resetUpdateFor(session.userId), session.errorCallback));

        hud.accountPanel.signInSignal.add(panel -> session.begin());
        hud.accountPanel.signOutSignal.add(panel -> session.reset());
        // Delete the online data: the next connection leaves the room instead of fetching it.
        hud.accountPanel.deleteSignal.add(panel -> {
            session.reset();
            session.rejoinPending = true;
            session.begin();
        });

        lobby.exitSignal.add(board -> popStateWith(context::shutdown));
        lobby.retrySignal.add(board -> restartState());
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
        if (state.agreeEulaSetting.value)
            bindTransitionHandlers();
    }

    @Override
    protected void onStateEnter(ScreenState<?> screenState) {
        // Every game starts from the colour order the settings ask for.
        rankingService.resetOrder(state.shuffleColorsSetting.value);
    }

    @Override
    protected void onStateEvent(Settings<SettingsScreen.Key> settings, SettingsScreen.Key key) {
        switch (key) {
            case language:
                // The texts are built into the screens, so a new language builds them again.
                if (!state.languageSetting.value.equals(language)) {
                    viewport = createViewport();
                    BaseStage<?> oldHud = hud, oldLobby = lobby;
                    buildScreens();
                    setScreen(hud);
                    oldHud.dispose();
                    oldLobby.dispose();
                    for (Settings<SettingsScreen.Key>.Setting setting : state.settings)
                        if (setting.key != SettingsScreen.Key.language)
                            onStateEvent(state, setting.key);
                }
                break;
            case agreeEula:
                if (!state.agreeEulaSetting.value)
                    hud.termsPanel.show();
                break;
            case difficulty:
                hud.offlinePanel.selectDifficulty(state.difficultySetting.value);
                break;
            case soundVolume:
                audio.soundVolume = state.soundVolumeSetting.value / 100f;
                hud.settingsPanel.soundSlider.setValue(state.soundVolumeSetting.value);
                break;
            case musicVolume:
                audio.musicVolume = state.musicVolumeSetting.value / 100f;
                if (audio.volumeTask == null)
                    audio.volumeTask = audio.new VolumeTask();
                audio.worker.post(audio.volumeTask);
                hud.settingsPanel.musicSlider.setValue(state.musicVolumeSetting.value);
                break;
            case hasAccount:
                hud.accountPanel.deleteButton.setDisabled(!state.hasAccountSetting.value);
                break;
            case playerStyle:
                boolean cubes = state.playerStyleSetting.value == rankingService.cubePlayer.size;
                state.leftColor = cubes ? rankingService.cubePlayer : rankingService.ballPlayer;
                state.rightColor = cubes ? rankingService.ballPlayer : rankingService.cubePlayer;
                break;
            case shuffleColors:
                hud.offlinePanel.shuffleCheckBox.setChecked(state.shuffleColorsSetting.value);
                break;
        }
    }

    /**
     * Shows a message of the online game on the menu.
     */
    private void showOnlineMessage(String key) {
        hidePopup();
        hud.onEvent(viewport.get("72"), viewport.get(key));
    }

    /**
     * Shows the waiting popup with the given text.
     */
    private void showPopup(String key, boolean cancellable) {
        hud.textPopup.setText(viewport.get(key)).setDisabled(!cancellable).show();
    }

    private void hidePopup() {
        if (hud.textPopup.isActive())
            hud.popPanel();
    }

    @Override
    protected void onStart(MatchSession session) {
        showPopup("52", false);
    }

    @Override
    protected void onDefaultState(MatchSession session, UserRecord match) {
        hidePopup();
        state.hasAccountSetting.setValue(true);
        if (user == null)
            shownRating = match.getRating();
        user = match;
        selectRank();
        if (hud.onlinePanel.isActive())
            hud.onlinePanel.startAnimation();
        flushPendingCancel(session);
    }

    /**
     * The code of an invitation link is accepted once the player's room is known: a new player's
     * room does not exist yet on connecting, and only the first refresh makes it.
     */
    @Override
    protected void flushPendingCancel(MatchSession session) {
        if (session.state != MatchSession.MatchState.UNDEFINED)
            super.flushPendingCancel(session);
    }

    /**
     * The player's own rank, from the latest user record, is the one selected in the rank list.
     * When the online panel shows a newer record than the one it showed last, with a higher
     * rating, the bonus sound plays as the rank is centred.
     */
    private void selectRank() {
        RangeTree.Node rank = user == null ? null : rewardTable.rangeFor(user.getRating());
        for (com.eldabex.piazze.ui.items.FriendItem item : hud.onlinePanel.items)
            item.selected = item.node == rank;

        FriendsScreen panel = hud.onlinePanel;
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
    protected void onJoined(MatchSession session) {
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
        if (hud.onlinePanel.isActive())
            hud.popPanel();
    }

    @Override
    protected void onStopped(MatchSession session) {
        state.hasAccountSetting.setValue(false);
        showOnlineMessage("62");
    }

    @Override
    protected void onQueued(MatchSession session) {
        showOnlineMessage("64");
    }

    @Override
    protected void startFadeOut() {
        showOnlineMessage("60");
    }

    @Override
    protected void refresh() {
        super.refresh();
        showOnlineMessage("61");
    }
}
