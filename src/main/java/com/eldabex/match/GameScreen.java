package com.eldabex.match;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.eldabex.framework.assets.AudioManager;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.a.f.stage.PreloadStage;
import com.eldabex.util.TimerScheduler;

/**
 * Shows a preload stage, loads resources, then switches between screen states with fade
 * transitions.
 */
public abstract class GameScreen<P extends Participant<P>, E extends Enum<E>, S extends Settings<E>, A extends GameAssets>
        extends Game
        implements ScreenContext
{
    private PreloadStage preloadStage;
    TimerScheduler scheduler;

    public S settings;
    public GameViewport strings;
    public A assets;
    public AudioManager audio;

    protected ScreenState<?> currentState;
    private ScreenState<?> pendingState;
    private Runnable afterTransition;
    private Runnable pendingAction;

    protected final MatchService service;

    private float elapsed;

    public GameScreen(MatchService service)
    {
        this.service = service;
        // Built once, so every transition passes the same Runnable instance.
        this.applyPendingStateRunnable = this::applyPendingState;
        this.popStateRunnable = this::leaveCurrentState;
    }

    private void startLogo()
    {
        // The logo panel starts the switch from the logo to the progress bar.
        preloadStage.logoPanel.onFinished = () -> startLoading();
        preloadStage.logoPanel.running = true;
    }

    private void startLoading()
    {
        // Runs once the preload stage reports that loading is done.
        preloadStage.onLoaded = () -> onLoaded();
        preloadStage.progressBar.setValue(0f);

        preloadStage.stage.addActor(preloadStage.progressCell);
        preloadStage.loading = true;
    }

    private void onLoaded()
    {
        // Resources are loaded before listeners receive the settings, so handlers can use them.
        loadResources();

        settings.listeners.add(this::onSettingChanged);
        // Report the current settings to the listeners
        // Dispatching every key once brings listeners in line with the stored settings at startup.
        for (int i = 0; i < settings.settings.size; i++)
        {
            settings.listeners.dispatch(settings, settings.settings.get(i).key);
        }

        // The default state is entered only after the preload stage has faded out.
        preloadStage.fadeOut(this::enterDefaultState);
    }

    @Override
    public void dispose()
    {
        // Audio is disposed before the assets, because its worker plays sounds and music held by
        // them.
        super.dispose();

        preloadStage.dispose();
        audio.dispose();
        assets.dispose();
        settings.flush();
    }

    @Override
    public final void render()
    {
        // Frame time is capped at 0.033333335 s, one 30 fps step: a 0.2 s stall advances the game
        // by only 0.0333 s.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F);
        elapsed += dt;

        // Advance the timers; finished ones are removed
        TimerScheduler timers = scheduler;
        long now = timers.clock.currentTime();
        // Milliseconds since the previous frame; lastTime is updated only after all timers ran.
        long delta = now - timers.lastTime;
        // Cleared in finally, so a throwing timer does not leave the flag set.
        timers.processing = true;
        try
        {
            // Walks backwards so removing index i does not shift the timers still to visit.
            for (int i = timers.timers.size - 1; i >= 0; i--)
            {
                if (timers.timers.get(i).update(delta))
                {
                    timers.cancel(i);
                }
            }
        }
        finally
        {
            timers.processing = false;
        }
        timers.lastTime = now;
        // Remove the timers cancelled during the update
        for (int i = timers.pendingTimers.size - 1; i >= 0; i--)
        {
            // Identity search; a timer already removed in the loop is not found and is skipped.
            int index = timers.timers.indexOf(timers.pendingTimers.get(i), true);
            if (index != -1)
            {
                timers.cancel(index);
            }
        }
        timers.pendingTimers.clear();

        // No screen is set before create runs.
        if (screen != null)
            screen.render(dt);

        // Pending page work resumes after the stage has rendered this frame.
        GameEngine<P> page = getCurrentPage();
        if (page != null)
            page.resumePending();
    }

    /**
     * Exits the application.
     */
    public static void exit()
    {
        Gdx.app.exit();
    }

    /**
     * @return The assets of this game screen.
     */
    @Override
    public final A getAssets()
    {
        return this.assets;
    }

    /**
     * @return The strings of this game screen.
     */
    @Override
    public final GameViewport getStrings()
    {
        return this.strings;
    }

    /**
     * @return The audio-manager of this game screen.
     */
    @Override
    public final AudioManager getAudio()
    {
        return this.audio;
    }

    /**
     * Returns the seconds of game time accumulated since creation.
     */
    @Override
    public final float getTime()
    {
        return elapsed;
    }

    /**
     * @return The settings state of the game.
     */
    protected abstract S createSettings();

    /**
     * @return The strings of this game screen.
     */
    protected abstract GameViewport createStrings();

    /**
     * @return The assets for this game screen.
     */
    protected abstract A createAssets();

    /**
     * Called when a screen state is entered.
     *
     * @param state The state that was entered.
     */
    protected void onStateEnter(ScreenState<?> state)
    {
    }

    /**
     * Called when a setting changes.
     */
    protected void onSettingChanged(Settings<E> settings, E key)
    {
    }

    /**
     * Called when a screen state is left.
     *
     * @param state The state that was left.
     */
    protected void onStateExit(ScreenState<?> state)
    {
    }

    /**
     * Does nothing when no state is active.
     */
    private void exitCurrentState()
    {
        if (currentState == null) return;

        onStateExit(currentState);
        currentState.deactivate();
        currentState = null;
    }


    /**
     * Requests a switch to the given state.
     * @param state The state to apply.
     */
    public final void pushState(ScreenState<?> state)
    {
        schedulePendingState(state);
    }

    private void schedulePendingState(ScreenState<?> state)
    {
        // Requires the current screen to be a BaseStage; any other screen fails the cast.
        BaseStage stage = (BaseStage) super.getScreen();
        stage.resetFades();
        pendingState = state;
        // A pushed state has no follow-up task, so the new stage fades in with null.
        afterTransition = null;
        stage.fadeOut(applyPendingStateRunnable);
    }

    private final Runnable applyPendingStateRunnable;
    private final Runnable popStateRunnable;

    /**
     * Leaves the current state and enters the pending one.
     */
    protected void applyPendingState()
    {
        exitCurrentState();
        // Requires a pending state; with none, currentState becomes null and activate throws
        // NullPointerException.
        currentState = pendingState;
        pendingState = null;
        onStateEnter(currentState);
        currentState.activate();
        var runAfterTransition = afterTransition;
        // The stage is created after activate, so it sees the state already active.
        var stage = currentState.createStage();
        setScreen(stage);
        stage.fadeIn(runAfterTransition);
    }

    /**
     * Leaves the current state, if any.
     */
    public final void popState()
    {
        popStateWith(null);
    }

    /**
     * Leaves the current state, if any.
     * @param runnable A task to run after the state is left,
     *                 or right away if there is no state.
     */
    public final void popStateWith(Runnable runnable)
    {
        BaseStage stage = (BaseStage) super.getScreen();
        stage.resetFades();
        if (currentState != null)
        {
            // Only one pending action is kept; a second pop before the fade ends replaces it.
            pendingAction = runnable;
            stage.fadeOut(popStateRunnable);
        }
        else
        {
            if (runnable != null)
            {
                runnable.run();
            }
        }
    }

    /**
     * Finish leaving the current state
     */
    protected void leaveCurrentState()
    {
        exitCurrentState();
        // The pending action runs once the default stage has faded in.
        runTransition(pendingAction);
    }

    /**
     * Enters the current state again.
     */
    public final void restartState()
    {
        if (currentState != null)
        {
            // The same instance is scheduled again; it is deactivated before being activated, so
            // its hooks run again.
            schedulePendingState(currentState);
        }
    }

    /**
     * @return The current game engine page.
     */
    public abstract GameEngine<P> getCurrentPage();

    /**
     * Creates the stage shown when no state is active.
     */
    public abstract BaseStage<?> createStage();

    /**
     * Enter the default screen state.
     */
    protected void enterDefaultState()
    {
        runTransition(null);
    }

    /**
     * Shows the stage used when no state is active; the runnable may be null.
     */
    private void runTransition(Runnable runAfterTransition)
    {
        var stage = createStage();
        setScreen(stage);
        stage.fadeIn(runAfterTransition);
    }

    protected abstract void loadResources();


    public static void openTermsOfUse()
    {
        Gdx.net.openURI("https://app.example/terms-of-use.html");
    }


    @Override
    public final void create()
    {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        scheduler = new TimerScheduler(this.service);
        settings = createSettings();
        strings = createStrings();
        // Assets are created before the AudioManager, which keeps a reference to them.
        assets = createAssets();
        // The AudioManager starts its worker thread on construction.
        audio = new AudioManager(assets);
        this.preloadStage = new PreloadStage(this);

        setScreen(preloadStage);

        // Handlers are bound only after the preload stage has faded in.
        preloadStage.fadeIn(this::startLogo);
    }

}
