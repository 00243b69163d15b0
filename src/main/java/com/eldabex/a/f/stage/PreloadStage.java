/*
 * Shows a logo, a ring-wave effect and a progress bar while game assets load. Once a caller sets
 * loading, render polls the asset manager every frame before drawing the stage, runs onLoaded on
 * the frame the update reports completion, and moves the bar forward with the reported progress.
 * The effect is set up with a fixed size, speed, radius, start position and a set of targets, and
 * its frame buffer is cleared to opaque black if one exists. dispose releases the effect as well
 * as the stage.
 */
package com.eldabex.a.f.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Scaling;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.match.ScreenContext;
import com.eldabex.effects.RingWaveEffect;

public final class PreloadStage extends BaseStage<ScreenContext> {
	public final Container<ProgressBar> progressCell;
	public final ProgressBar progressBar;
	public final RingWaveEffect logoPanel;
	
	public PreloadStage(ScreenContext game) {
		super(game);
		
		final Skin skin = game.getAssets().getSkin("textures/Preload.json");
		final Image logoImage = new Image(skin.getDrawable("logo"));
		logoImage.setFillParent(true);
		logoImage.setScaling(Scaling.none);
		
		// The bar spans 0 to 1 in 0.01 steps; ProgressBar clamps values outside that range.
		progressBar = new ProgressBar(0f, 1f, 0.01f, false, skin);
		progressBar.setSize(300f, 10f);
		progressCell = new Container<>(progressBar);
		progressCell.setFillParent(true);
		// The 300 by 10 bar sits centered along the bottom edge, 80 units up.
		progressCell.size(300f, 10f).bottom().padBottom(80f);
		
		logoPanel = new RingWaveEffect();
		// The target and position coordinates below are in this 1280 by 720 space, not the 720 by
		// 720 view.
		logoPanel.setSize(1280, 720);
		logoPanel.speed = 1500;
		logoPanel.radius = 80;
		logoPanel.position.set(460, 220);
		logoPanel.maxDistance = 10;
		
		logoPanel.addTarget(830, 450);
		logoPanel.addTarget(460, 450);
		logoPanel.addTarget(900, 350);
		logoPanel.addTarget(380, 319);
		logoPanel.addTarget(820, 220);
		// Clear the effect's frame buffer to opaque black, if it has one
		if (logoPanel.framebuffer != null) {
			logoPanel.framebuffer.bind();
			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
			// GL_COLOR_BUFFER_BIT is the same color-bit mask that BaseStage uses.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			FrameBuffer.unbind();
		}
		logoPanel.color.set(Color.CLEAR);
		
		final Container<RingWaveEffect> logoCell = new Container<>(logoPanel);
		logoCell.setFillParent(true);
		
		stage.addActor(logoImage);
		stage.addActor(logoCell);
	}
	
	@Override
	public final void show() {
		super.show();
		// Transparent black is the color that BaseStage's glClear fills each frame for this stage.
		Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
	}
	
	/**
	 * Nothing loads until a caller sets this to true.
	 */
	public boolean loading;
	public Runnable onLoaded;
	
	@Override
	public final void render(float delta) {
		if (loading) {
			final GameAssets assets = game.getAssets();
			if (assets.update()) {
				// Cleared before onLoaded runs so the callback fires once per load; progress is
				// still read on that frame so the bar can reach its final value.
				loading = false;
				if (onLoaded != null) onLoaded.run();
			}
			
			final float progress = assets.getProgress();
			// The bar only moves forward: at 0.6, a reported 0.55 leaves it at 0.6.
			if (progress > progressBar.getValue()) {
				progressBar.setValue(progress);
			}
		}
		
		super.render(delta);
	}
	
	@Override 
	public final void dispose() {
		super.dispose();
		// The effect owns its own resources, so it is disposed separately from the stage.
		logoPanel.dispose();
	}
}
