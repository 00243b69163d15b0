package com.eldabex.a.f.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.eldabex.match.ScreenContext;

public class BaseStage<C extends ScreenContext> implements Screen {
	protected final C game;
	
	private final com.badlogic.gdx.utils.viewport.Viewport viewport;
	public final Stage stage;
	private final int clearMask;
	
	private Image fadeInLayer;
	private Image fadeOutLayer;
	boolean transitioning;
	private Runnable pendingCallback;
	/**
	 * One instance is shared by both fades. It reads pendingCallback when it runs, not when it is
	 * queued.
	 */
	private final Runnable fadeCompleteTask = () -> onFadeComplete();
	
	private final Array<Dialog> popups = new Array<Dialog>();
	
	public BaseStage(C game) {
		// Default view size is 720 by 720.
		this(game, 720f, 720f);
	}
	
	public BaseStage(C game, float viewWidth, float viewHeight) {
		this.game = game;
		
		viewport = new com.badlogic.gdx.utils.viewport.ExtendViewport(viewWidth, viewHeight);
		stage = new Stage(viewport);
		// Clear mask: color buffer, plus the coverage buffer when coverage sampling is on
		clearMask = (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT;
		stage.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
			@Override
			public final boolean keyDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, int keyCode) {
				// Back, space and menu keys close the topmost popup
				if (!transitioning && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.SPACE || keyCode == Input.Keys.MENU)) {
					return handleBack();
				} else {
					return false;
				}
			}
			
			@Override
			public final boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				return playClickSound(event);
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.utils.Drawable black = game.getAssets().getSkin("textures/Preload.json").getDrawable("black_bg");
		
		fadeInLayer = new Image(black);
		fadeInLayer.setFillParent(true);
		fadeInLayer.setScaling(Scaling.fill);
		
		fadeOutLayer = new Image(black);
		fadeOutLayer.setFillParent(true);
		fadeOutLayer.setScaling(Scaling.fill);
	}
	
	public final C getGame() {
		return game;
	}
	
	public void showMessage(String title, String message) {}
	
	public final void fadeIn(Runnable callback) {
		// resetFades clears both layers and sets transitioning to false, so transitioning must be
		// set after it.
		resetFades();
		transitioning = true;
		// Any callback still pending from an earlier fade is overwritten and never runs.
		pendingCallback = callback;
		stage.addActor(fadeInLayer);
		
		fadeInLayer.clearActions();
		// Sets the alpha to 1 before the sequence; fadeOut uses 0. The 0.5 second step runs first, then
		// fadeCompleteTask, then the last step.
		fadeInLayer.getColor().a = 1;
		fadeInLayer.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
			com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f, com.badlogic.gdx.math.Interpolation.fade),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.run(fadeCompleteTask),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()
		));
	}
	
	public final void fadeOut(Runnable callback) {
		resetFades();
		transitioning = true;
		pendingCallback = callback;
		stage.addActor(fadeOutLayer);
		
		fadeOutLayer.clearActions();
		fadeOutLayer.getColor().a = 0;
		fadeOutLayer.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
			com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.5f, com.badlogic.gdx.math.Interpolation.fade),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.run(fadeCompleteTask),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()
		));
	}
	
	private void onFadeComplete() {
		// Cleared before the callback runs, so a callback that starts another fade leaves
		// transitioning true.
		transitioning = false;
		if (pendingCallback != null) {
			pendingCallback.run();
		}
	}
	
	public final void resetFades() {
		fadeInLayer.clearActions();
		fadeInLayer.remove();
		fadeOutLayer.clearActions();
		fadeOutLayer.remove();
		transitioning = false;
	}
	
	/** Routes input to this stage */
	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}
	
	@Override
	public void render(float delta) {
		// Runs every frame before any drawing.
		Gdx.gl.glClear(clearMask);
		
		stage.act(delta);
		// Draw the stage, then its debug outlines when enabled
		stage.draw();
	}
	
	@Override
	public final void resize(int width, int height) {
		viewport.update(width, height, true);
	}
	
	@Override
	public void pause() {}
	
	@Override
	public void resume() {}
	
	@Override
	public void hide() {}
	
	@Override
	public void dispose() {
		stage.dispose();
	}
	
	/** Only includes immediate root-panel children, not popups added deeper in the hierarchy
	 * Calling implicitly clears and returns the same instance */
	public final Array<Dialog> collectPopups() {
		// The same list is reused and refilled on each call, so earlier results change.
		popups.clear();
		
		final Array<com.badlogic.gdx.scenes.scene2d.Actor> actors = stage.getActors();
		for (int i = 0; i < actors.size; i++) {
			final com.badlogic.gdx.scenes.scene2d.Actor child = actors.get(i);
			if (child instanceof Dialog) popups.add((Dialog) child);
		}
		
		return popups;
	}
	
	/** Hides the topmost popup, if any; returns its index, or -1 when there was none */
	public final int hideTopPopup() {
		Array<Dialog> popups = collectPopups();
		// popups.size is the count collected before hide() runs: three popups give 2, none give -1.
		if (popups.notEmpty()) {
			popups.peek().hide();
		}
		return popups.size - 1;
	}
	
	/** Returns whether a popup was hidden */
	public boolean handleBack() {
		return hideTopPopup() >= 0;
	}
	
	/**
	 * Always returns false, whatever the target.
	 */
	public final boolean playClickSound(com.badlogic.gdx.scenes.scene2d.InputEvent event) {
		final com.badlogic.gdx.scenes.scene2d.Actor target = event.getTarget();
		// Also plays for targets whose parent is a Button.
		if (target instanceof Slider || target instanceof Button || target.getParent() instanceof Button) {
			game.getAudio().playSound("sfx/Click.ogg");
		}
		return false;
	}
}
