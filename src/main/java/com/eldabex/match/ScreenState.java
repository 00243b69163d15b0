package com.eldabex.match;

import com.eldabex.a.f.stage.BaseStage;

/**
 * activate and deactivate are package-private, so only GameScreen switches states.
 */
public abstract class ScreenState<G extends GameScreen<?, ?, ?, ?>>
{

    @SuppressWarnings("FieldCanBeLocal")
    protected final G screen;

    /**
     * Keeps onActivate and onDeactivate from running twice in a row.
     */
    private boolean activated;

    public ScreenState(G screen)
    {
        this.screen = screen;
    }

    /**
     * Activates the state, unless it is already active.
     */
    final void activate()
    {
        if (this.activated)
            return;

        // Set before onActivate, so a nested activate from a hook returns at once.
        this.activated = true;

        onActivate();
    }

    /**
     * Deactivates the state, unless it is already inactive.
     */
    final void deactivate()
    {
        if (!this.activated)
            return;

        this.activated = false;

        onDeactivate();
    }

    /**
     * Called from {@link #activate()} after the state is flagged active.
     */
    protected void onActivate()
    {
        beforeActivate();
        // The page is shown between the two hooks.
        showPage();
        afterActivate();
    }

    /**
     * Called from {@link #deactivate()} after the state is flagged inactive.
     * Undoes the work done from {@link #onActivate()}
     */
    protected void onDeactivate()
    {
        beforeDeactivate();
        hidePage();
        afterDeactivate();
    }

    protected void showPage()
    {
        // Throws NullPointerException if the screen has no current page.
        screen.getCurrentPage().start();
    }

    protected void hidePage()
    {
        screen.getCurrentPage().reset();
    }

    protected void beforeActivate()
    {
    }

    protected void beforeDeactivate()
    {
    }

    protected void afterActivate()
    {
    }

    protected void afterDeactivate()
    {
    }

    /**
     * Builds the stage for this screen-state.
     */
    public abstract BaseStage<?> createStage();
}
