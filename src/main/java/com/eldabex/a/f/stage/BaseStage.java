package com.eldabex.a.f.stage;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.glutils.t;
import com.badlogic.gdx.o;
import com.badlogic.gdx.scenes.scene2d.e;
import com.badlogic.gdx.scenes.scene2d.h;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.d;
import com.badlogic.gdx.scenes.scene2d.ui.f;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.ad;
import com.badlogic.gdx.utils.ag;
import com.eldabex.match.ScreenContext;

public class BaseStage<C extends ScreenContext> implements o {
	protected final C game;
	
	private final com.badlogic.gdx.utils.c.c viewport;
	public final h stage;
	private final int inputFlags;
	
	private f fadeInLayer;
	private f fadeOutLayer;
	boolean transitioning;
	private Runnable pendingCallback;
	/**
	 * One instance is shared by both fades. It reads pendingCallback when it runs, not when it is
	 * queued.
	 */
	private final Runnable fadeCompleteTask = () -> onFadeComplete();
	
	private final a_2<d> popups = new a_2<d>();
	
	public BaseStage(C game) {
		// Default view size is 720 by 720.
		this(game, 720f, 720f);
	}
	
	public BaseStage(C game, float viewWidth, float viewHeight) {
		this.game = game;
		
		viewport = new com.badlogic.gdx.utils.c.a_2(viewWidth, viewHeight);
		stage = new h(viewport);
		// Clear mask: color buffer, plus the coverage buffer when coverage sampling is on
		inputFlags = (g.b.h().h ? 32768 : 0) | 0x4000;
		stage.a(new com.badlogic.gdx.scenes.scene2d.g() {
			@Override
			public final boolean a(int keyCode) {
				// Back, space and menu keys close the topmost popup
				if (!transitioning && (keyCode == 4 || keyCode == 62 || keyCode == 82)) {
					return hasPopups();
				} else {
					return false;
				}
			}
			
			@Override
			public final boolean a(com.badlogic.gdx.scenes.scene2d.f event, float x, float y, int pointer, int button) {
				return playClickSound(event);
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.b.g black = game.getAssets().getSkin("textures/Preload.json").c("black_bg");
		
		fadeInLayer = new f(black);
		fadeInLayer.J = true;
		fadeInLayer.a(ag.fill);
		
		fadeOutLayer = new f(black);
		fadeOutLayer.J = true;
		fadeOutLayer.a(ag.fill);
	}
	
	public final C getGame() {
		return game;
	}
	
	public void onEvent(String event, String action) {}
	
	public final void fadeIn(Runnable callback) {
		// resetFades clears both layers and sets transitioning to false, so transitioning must be
		// set after it.
		resetFades();
		transitioning = true;
		// Any callback still pending from an earlier fade is overwritten and never runs.
		pendingCallback = callback;
		stage.a(fadeInLayer);
		
		fadeInLayer.c();
		// Sets p.a to 1 before the sequence; fadeOut uses 0. The 0.5 second step runs first, then
		// fadeCompleteTask, then the last step.
		fadeInLayer.p.a = 1;
		fadeInLayer.a(com.badlogic.gdx.scenes.scene2d.a.a_2.a(
			com.badlogic.gdx.scenes.scene2d.a.a_2.a(0.5f, com.badlogic.gdx.math.f.e),
			com.badlogic.gdx.scenes.scene2d.a.a_2.a(fadeCompleteTask),
			com.badlogic.gdx.scenes.scene2d.a.a_2.a()
		));
	}
	
	public final void fadeOut(Runnable callback) {
		resetFades();
		transitioning = true;
		pendingCallback = callback;
		stage.a(fadeOutLayer);
		
		fadeOutLayer.c();
		fadeOutLayer.p.a = 0;
		fadeOutLayer.a(com.badlogic.gdx.scenes.scene2d.a.a_2.a(
			com.badlogic.gdx.scenes.scene2d.a.a_2.b(0.5f, com.badlogic.gdx.math.f.e),
			com.badlogic.gdx.scenes.scene2d.a.a_2.a(fadeCompleteTask),
			com.badlogic.gdx.scenes.scene2d.a.a_2.a()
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
		fadeInLayer.c();
		fadeInLayer.b();
		fadeOutLayer.c();
		fadeOutLayer.b();
		transitioning = false;
	}
	
	/** Routes input to this stage */
	@Override
	public void a() {
		g.d.a(stage);
	}
	
	@Override
	public void a(float delta) {
		// Runs every frame before any drawing.
		g.g.c(inputFlags);
		
		// Fire exit events for released pointers and update what each pointer is over
		final int pointerCount = stage.f_3.length;
		for (int pointer = 0; pointer < pointerCount; pointer++) {
			com.badlogic.gdx.scenes.scene2d.b_2 overLast = stage.f_3[pointer];
			if (!stage.g_3[pointer]) {
				if (overLast != null) {
					// The slot is cleared before the exit event goes out. The event comes from the
					// ad pool and goes back to it right after dispatch, so no listener may keep
					// it.
					stage.f_3[pointer] = null;
					stage.a(stage.e.a(stage.h_3[pointer], stage.i_3[pointer]));
					final com.badlogic.gdx.scenes.scene2d.f exitEvent = ad.b(com.badlogic.gdx.scenes.scene2d.f.class);
					exitEvent.i = com.badlogic.gdx.scenes.scene2d.f.a_2.exit;
					exitEvent.a = stage;
					exitEvent.j = stage.e.d;
					exitEvent.k = stage.e.e;
					exitEvent.r = overLast;
					exitEvent.n = pointer;
					overLast.a(exitEvent);
					ad.a(exitEvent);
				}
			} else {
				stage.f_3[pointer] = stage.a(overLast, stage.h_3[pointer], stage.i_3[pointer], pointer);
			}
		}
		final int appType = g.a.c();
		// Only for these three appType values, stage.l is also re-resolved, with pointer -1.
		if (appType == com.badlogic.gdx.a_2.a_3.b || appType == com.badlogic.gdx.a_2.a_3.d || appType == com.badlogic.gdx.a_2.a_3.e) {
			stage.l = stage.a(stage.l, stage.j, stage.k, -1);
		}
		stage.d.a(delta);
		
		// Draw the stage, then its debug outlines when enabled
		final com.badlogic.gdx.graphics.a_2 camera = stage.b.a;
		camera.a();
		if (stage.d.e_3) {
			final com.badlogic.gdx.graphics.g2d.b_2 batch = stage.c;
			batch.a(camera.f);
			batch.a();
			stage.d.a(batch, 1.0F);
			batch.b();
			if (h.a) {
				if (stage.q == null) {
					stage.q = new t();
					stage.q.e = true;
				}
				if (!stage.s && !stage.t && stage.u == com.badlogic.gdx.scenes.scene2d.ui.h.a_2.a) {
					if (stage.r) {
						stage.d.m();
					}
				} else {
					stage.a(stage.e.a(g.d.a(), g.d.b()));
					com.badlogic.gdx.scenes.scene2d.b_2 actor = stage.b(stage.e.d, stage.e.e);
					if (actor == null) {
						// These early returns come before n(3042), so the enable and disable calls
						// below are skipped together.
						return;
					}
					if (stage.t && actor.b != null) {
						actor = actor.b;
					}
					if (stage.u == com.badlogic.gdx.scenes.scene2d.ui.h.a_2.a) {
						actor.a(true);
					} else {
						while (actor != null && !(actor instanceof com.badlogic.gdx.scenes.scene2d.ui.h)) {
							actor = actor.b;
						}
						if (actor == null) {
							return;
						}
						((com.badlogic.gdx.scenes.scene2d.ui.h) actor).d(stage.u);
					}
					if (stage.r && actor instanceof e) {
						((e) actor).m();
					}
					stage.a(stage.d, actor);
				}
				// 3042 is GL_BLEND
				g.g.n(3042);
				stage.q.a(stage.b.a.f);
				final t shapes = stage.q;
				if (!shapes.e) {
					// stage.q is created with e set to true, so this throw only happens if e is
					// changed elsewhere.
					throw new IllegalStateException("autoShapeType must be true to use this method.");
				}
				shapes.a(t.a_2.Line);
				stage.d.a(stage.q);
				stage.q.a();
				g.g.l(3042);
			}
		}
	}
	
	@Override
	public final void a(int width, int height) {
		viewport.a(width, height);
	}
	
	public void dispose() {
		stage.d();
	}
	
	/** Only includes immediate root-panel children, not popups added deeper in the hierarchy
	 * Calling implicitly clears and returns the same instance */
	public final a_2<d> collectPopups() {
		// The same list is reused and refilled on each call, so earlier results change.
		popups.f();
		
		final a_2 actors = stage.d.q_3;
		for (int i = 0; i < actors.b; i++) {
			final com.badlogic.gdx.scenes.scene2d.b_2 child = (com.badlogic.gdx.scenes.scene2d.b_2) actors.a(i);
			if (child instanceof d) popups.a((d) child);
		}
		
		return popups;
	}
	
	/** Hides the topmost popup, if any; returns its index, or -1 when there was none */
	public final int popupCount() {
		a_2<com.badlogic.gdx.scenes.scene2d.ui.d> popups = collectPopups();
		// popups.b is the count collected before r() runs: three popups give 2, none give -1.
		if (popups.d()) {
			popups.b().r();
		}
		return popups.b - 1;
	}
	
	/** Returns whether a popup was hidden */
	public boolean hasPopups() {
		return popupCount() >= 0;
	}
	
	/**
	 * Always returns false, whatever the target.
	 */
	public final boolean playClickSound(com.badlogic.gdx.scenes.scene2d.f event) {
		final com.badlogic.gdx.scenes.scene2d.b_2 target = event.b;
		// Also plays for targets whose b is a Button.
		if (target instanceof Slider || target instanceof Button || target.b instanceof Button) {
			game.getAudio().a("sfx/Click.ogg");
		}
		return false;
	}
}
