package com.eldabex.a.f.stage;

import com.badlogic.gdx.scenes.scene2d.a.n;
import com.badlogic.gdx.scenes.scene2d.b.e;
import com.badlogic.gdx.scenes.scene2d.g;
import com.badlogic.gdx.scenes.scene2d.i;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.c;
import com.badlogic.gdx.scenes.scene2d.ui.m;
import com.badlogic.gdx.utils.a_2;
import com.eldabex.match.ScreenContext;
import com.eldabex.util.DualArgSignal;

/** Menu stage that keeps a stack of panels and signals when panels are pushed and popped */
public class MenuStage<C extends ScreenContext> extends BaseStage<C> {
	private final DualArgSignal<MenuStage<C>, MenuPanel<C, ?>> history = new DualArgSignal<MenuStage<C>, MenuPanel<C, ?>>();
	public final DualArgSignal<MenuStage<C>, MenuPanel<C, ?>> forwardHistory = new DualArgSignal<MenuStage<C>, MenuPanel<C, ?>>();
	
	final a_2<MenuPanel<C, ?>> panelStack = new a_2<MenuPanel<C, ?>>();
	
	protected final m frontLayer = new m();
	protected final m backLayer = new m();
	
	public MenuStage(C game) {
		// The view is 1080 by 1080, not the base default.
		super(game, 1080f, 1080f);
		
		stage.a(new g() {
			@Override
			public final boolean a(com.badlogic.gdx.scenes.scene2d.f event, float x, float y, int pointer, int button) {
				if (event.b instanceof MenuPanel) {
				}
				
				return false;
			}
		});
		
		// frontLayer is added before backLayer.
		frontLayer.d_4 = i.b;
		frontLayer.ad_2 = true;
		stage.a(frontLayer);
		
		backLayer.d_4 = i.c;
		backLayer.ad_2 = true;
		stage.a(backLayer);
	}
	
	public final m getFrontLayer() {
		return frontLayer;
	}
	
	@Override
	public final boolean hasPopups() {
		if (!super.hasPopups()) {
			// Popups close first. Then a panel is popped only if more than one is stacked, so the
			// root panel stays.
			if (panelStack.b > 1) {
				panelStack.b().onBack();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/** Menu panel that fades into view when it becomes the top of the menu's panel stack */
	public static class MenuPanel<T extends ScreenContext, M extends MenuStage<T>> extends m {
		public final M menu;
		
		private boolean shown;
		
		public MenuPanel(M menu) {
			this.menu = menu;
			
			// Starts at p.a 0, so a panel's first slideIn starts from 0.
			p.a = 0;
			ad_2 = true;
		}
		
		protected void onFirstShow() {}
		
		protected void onEnter() {}
		
		public final boolean isActive() {
			return menu.panelStack.b() == this;
		}
		
		public final void show() {
			// onFirstShow runs once per panel, even if the panel is shown again.
			if (!shown) {
				shown = true;
				onFirstShow();
			}
			
			menu.pushPanel(this);
		}
		
		public void onBack() {
			if (isActive()) {
				menu.popPanel();
			}
		}
	}
	
	/** Menu that handles showing a hardcoded back button */
	public static abstract class MenuWithBackButton<T extends ScreenContext, M extends MenuStage<T>> extends MenuPanel<T, M> {
		private final c<ImageButton> backButton;
		
		public MenuWithBackButton(M menu, float width, float height) {
			super(menu);
			
			final com.badlogic.gdx.scenes.scene2d.ui.g skin = menu.getGame().getAssets().getSkin("textures/Game.json");
			
			final ImageButton button = new ImageButton(skin, "back");
			button.a(new e() {
				@Override
				public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
					onBack();
				}
			});
			
			backButton = new c<>(button);
			backButton.ad_2 = true;
			backButton.d_4 = i.c;
			backButton.f(width).s().i_().g(height);
			b(backButton);
		}
	}
	
	/**
	 * Queued steps are cleared first. d_4 stays i.b until the last step sets it to i.a. onEnter
	 * runs at once, not after the delay.
	 */
	private static void slideIn(MenuPanel packet, float delay) {
		packet.c();
		packet.d_4 = i.b;
		final n enableTouch = com.badlogic.gdx.scenes.scene2d.a.a_2.a(n.class);
		enableTouch.d = i.a;
		packet.a(com.badlogic.gdx.scenes.scene2d.a.a_2.a(
			com.badlogic.gdx.scenes.scene2d.a.a_2.a(delay),
			com.badlogic.gdx.scenes.scene2d.a.a_2.b(0.4f, com.badlogic.gdx.math.f.e),
			enableTouch
		));
		
		packet.onEnter();
	}
	
	/** Returns delay before slideIn should execute */
	private static float slideOut(MenuPanel packet) {
		// The wait scales with p.a: at 1 it is 0.4 seconds, at 0.5 it is 0.2 seconds.
		final float delay = packet.p.a * 0.4f;
		packet.c();
		packet.d_4 = i.b;
		packet.a(com.badlogic.gdx.scenes.scene2d.a.a_2.a(
			com.badlogic.gdx.scenes.scene2d.a.a_2.a(delay, com.badlogic.gdx.math.f.e),
			com.badlogic.gdx.scenes.scene2d.a.a_2.a()
		));
		return delay;
	}
	
	protected final void pushPanel(MenuPanel<C, ?> panel) {
		// Pushing the panel already on top does nothing and dispatches nothing.
		if (!panelStack.e() && panelStack.b() == panel) return;
		
		final float delay = panelStack.d() ? slideOut(panelStack.b()) : 0;
		
		panelStack.a(panel);
		// The panel goes into backLayer on every push, and the revealed panel again on each pop.
		backLayer.b(panel);
		slideIn(panel, delay);
		
		history.dispatch(this, panel);
	}
	
	public final boolean popPanel() {
		if (panelStack.b > 1) {
			final MenuPanel<C, ?> fromPanel = panelStack.a();
			final float delay = slideOut(fromPanel);
			
			// Fires with the popped panel; history fires only on push.
			forwardHistory.dispatch(this, fromPanel);
			
			final MenuPanel<C, ?> toPanel = panelStack.b();
			backLayer.b(toPanel);
			slideIn(toPanel, delay);
			
			return true;
		} else {
			return false;
		}
	}
	
	public final void popAllPanels() {
		// Stops once a single panel remains, because popPanel returns false then.
		while (popPanel()) {}
	}
}
