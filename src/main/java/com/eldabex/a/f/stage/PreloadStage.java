package com.eldabex.a.f.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.c;
import com.badlogic.gdx.scenes.scene2d.ui.f;
import com.badlogic.gdx.scenes.scene2d.ui.g;
import com.badlogic.gdx.utils.ag;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.match.ScreenContext;
import com.eldabex.effects.RingWaveEffect;

public final class PreloadStage extends BaseStage<ScreenContext> {
	public final c<ProgressBar> progressCell;
	public final ProgressBar progressBar;
	public final RingWaveEffect logoPanel;
	
	public PreloadStage(ScreenContext game) {
		super(game);
		
		final g skin = game.getAssets().getSkin("textures/Preload.json");
		final f logoImage = new f(skin.c("logo"));
		logoImage.J = true;
		logoImage.a(ag.none);
		
		progressBar = new ProgressBar(skin);
		progressBar.c(300f, 10f);
		progressCell = new c<>(progressBar);
		progressCell.ad_2 = true;
		progressCell.e(300f, 10f).t().h(80f);
		
		logoPanel = new RingWaveEffect();
		// The source and position coordinates below are in this 1280 by 720 space, not the 720 by
		// 720 view.
		logoPanel.c(1280, 720);
		logoPanel.speed = 1500;
		logoPanel.radius = 80;
		logoPanel.position.a(460, 220);
		logoPanel.maxDistance = 10;
		
		logoPanel.addSource(830, 450);
		logoPanel.addSource(460, 450);
		logoPanel.addSource(900, 350);
		logoPanel.addSource(380, 319);
		logoPanel.addSource(820, 220);
		// Clear the effect's frame buffer to opaque black, if it has one
		if (logoPanel.frameBuffer != null) {
			logoPanel.frameBuffer.c();
			com.badlogic.gdx.g.g.a(0f, 0f, 0f, 1f);
			// 16384 is the same color-bit mask that BaseStage uses.
			com.badlogic.gdx.g.g.c(16384);
			com.badlogic.gdx.graphics.glutils.c.e();
		}
		// The effect starts with Color.CLEAR.
		logoPanel.color.set(Color.CLEAR);
		
		final c<RingWaveEffect> logoCell = new c<>(logoPanel);
		logoCell.ad_2 = true;
		
		stage.a(logoImage);
		stage.a(logoCell);
	}
	
	@Override
	public final void a() {
		super.a();
		// Runs after input routing and replaces the opaque black clear color set in the
		// constructor.
		com.badlogic.gdx.g.g.a(0f, 0f, 0f, 0f);
	}
	
	public boolean loadingDone;
	public Runnable onLoaded;
	
	@Override
	public final void a(float delta) {
		// true while loading runs. It is reset once update() returns true, so onLoaded fires only
		// once.
		if (loadingDone) {
			final GameAssets assets = game.getAssets();
			if (assets.update()) {
				loadingDone = false;
				if (onLoaded != null) onLoaded.run();
			}
			
			final float progress = assets.getProgress();
			// The bar only moves up, never back.
			if (progress > progressBar.t) {
				progressBar.f(progress);
			}
		}
		
		super.a(delta);
	}
	
	@Override 
	public final void dispose() {
		super.dispose();
		// logoPanel is released after the stage.
		logoPanel.d();
	}
}
