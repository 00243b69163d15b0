/*
 * Keeps a stack of menu panels in backLayer and cross-fades between them. pushPanel fades out the
 * current top panel and starts the new panel's fade-in only after that fade-out ends, using the
 * delay that fadePanelOut returns. popPanel does the reverse and never removes the bottom panel.
 * The back key first closes a popup through BaseStage, then asks the top panel to go back.
 * panelPushed and panelPopped are dispatched with this stage and the panel concerned.
 */
package com.eldabex.a.f.stage;

import com.badlogic.gdx.scenes.scene2d.actions.TouchableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.eldabex.match.ScreenContext;
import com.eldabex.util.DualArgSignal;

/** Menu stage that keeps a stack of panels and signals when panels are pushed and popped */
public class MenuStage<C extends ScreenContext> extends BaseStage<C> {
	private final DualArgSignal<MenuStage<C>, MenuPanel<C, ?>> panelPushed = new DualArgSignal<MenuStage<C>, MenuPanel<C, ?>>();
	public final DualArgSignal<MenuStage<C>, MenuPanel<C, ?>> panelPopped = new DualArgSignal<MenuStage<C>, MenuPanel<C, ?>>();
	
	/**
	 * Top of the stack is the active panel; isActive, handleBack and both push and pop read it
	 * with peek.
	 */
	final Array<MenuPanel<C, ?>> panelStack = new Array<MenuPanel<C, ?>>();
	
	protected final WidgetGroup frontLayer = new WidgetGroup();
	protected final WidgetGroup backLayer = new WidgetGroup();
	
	public MenuStage(C game) {
		super(game, 1080f, 1080f);
		
		stage.addListener(new InputListener() {
			@Override
			public final boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				if (event.getTarget() instanceof MenuPanel) {
				}
				
				return false;
			}
		});
		
		// frontLayer is added to the stage before backLayer, so it is drawn beneath the panels; it
		// takes no touches at all.
		frontLayer.setTouchable(Touchable.disabled);
		frontLayer.setFillParent(true);
		stage.addActor(frontLayer);
		
		// childrenOnly lets touches reach the panels while the full-screen group itself catches
		// nothing.
		backLayer.setTouchable(Touchable.childrenOnly);
		backLayer.setFillParent(true);
		stage.addActor(backLayer);
	}
	
	public final WidgetGroup getFrontLayer() {
		return frontLayer;
	}
	
	@Override
	public final boolean handleBack() {
		if (!super.handleBack()) {
			// When only the base panel remains, this returns false so the key event is left
			// unhandled.
			if (panelStack.size > 1) {
				// onBack pops only if that panel is still the top, which it is here.
				panelStack.peek().onBack();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/** Menu panel that fades into view when it becomes the top of the menu's panel stack */
	public static class MenuPanel<T extends ScreenContext, M extends MenuStage<T>> extends WidgetGroup {
		public final M menu;
		
		private boolean shown;
		
		public MenuPanel(M menu) {
			this.menu = menu;
			
			// Starts at alpha 0, so a panel's first fadePanelIn starts from 0.
			getColor().a = 0;
			setFillParent(true);
		}
		
		protected void onFirstShow() {}
		
		protected void onEnter() {}
		
		public final boolean isActive() {
			return menu.panelStack.peek() == this;
		}
		
		public final void show() {
			if (!shown) {
				// onFirstShow runs once per panel instance; later show calls only push again.
				shown = true;
				onFirstShow();
			}
			
			// pushPanel ignores a panel that is already on top, but one lower in the stack gets a
			// second entry.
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
		private final Container<ImageButton> backButton;
		
		public MenuWithBackButton(M menu, float buttonWidth, float padding) {
			super(menu);
			
			final com.badlogic.gdx.scenes.scene2d.ui.Skin skin = menu.getGame().getAssets().getSkin("textures/Game.json");
			
			final ImageButton button = new ImageButton(skin, "back");
			button.addListener(new ClickListener() {
				@Override
				public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					// Does nothing unless this panel is the top of the stack.
					onBack();
				}
			});
			
			backButton = new Container<>(button);
			backButton.setFillParent(true);
			// Touches on the empty area of the full-size container pass through to the panel's
			// other children.
			backButton.setTouchable(Touchable.childrenOnly);
			// size(buttonWidth) sets both width and height, so the button is a square pinned to
			// the top-left corner, inset by padding.
			backButton.size(buttonWidth).left().top().pad(padding);
			addActor(backButton);
		}
	}
	
	/**
	 * Queued steps are cleared first. Touch stays disabled until the last step enables it. onEnter
	 * runs at once, not after the delay.
	 */
	private static void fadePanelIn(MenuPanel panel, float delay) {
		panel.clearActions();
		// Blocks clicks while the panel is fading, so a half-visible panel cannot start another
		// push or pop.
		panel.setTouchable(Touchable.disabled);
		final TouchableAction enableTouch = com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable(Touchable.enabled);
		panel.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
			com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(delay),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.4f, com.badlogic.gdx.math.Interpolation.fade),
			enableTouch
		));
		
		// The fade-in action starts from the panel's current alpha, so a panel popped back
		// mid-fade resumes from where it was.
		panel.onEnter();
	}
	
	/** Returns delay before fadePanelIn should execute */
	private static float fadePanelOut(MenuPanel panel) {
		// The wait scales with the alpha: at 1 it is 0.4 seconds, at 0.5 it is 0.2 seconds.
		final float delay = panel.getColor().a * 0.4f;
		panel.clearActions();
		// The outgoing panel ignores touches while it fades and is removed from backLayer at the
		// end.
		panel.setTouchable(Touchable.disabled);
		panel.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
			com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(delay, com.badlogic.gdx.math.Interpolation.fade),
			com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()
		));
		return delay;
	}
	
	protected final void pushPanel(MenuPanel<C, ?> panel) {
		if (!panelStack.isEmpty() && panelStack.peek() == panel) return;
		
		// With an empty stack the first panel fades in at once; otherwise it waits for the old
		// top's fade-out, so at alpha 1 the switch takes 0.4 plus 0.4 seconds.
		final float delay = panelStack.notEmpty() ? fadePanelOut(panelStack.peek()) : 0;
		
		panelStack.add(panel);
		// addActor moves the panel to the end of backLayer, so the newest panel draws on top.
		backLayer.addActor(panel);
		fadePanelIn(panel, delay);
		
		panelPushed.dispatch(this, panel);
	}
	
	public final boolean popPanel() {
		if (panelStack.size > 1) {
			final MenuPanel<C, ?> fromPanel = panelStack.pop();
			final float delay = fadePanelOut(fromPanel);
			
			// Fires with the popped panel; panelPushed fires only on push.
			panelPopped.dispatch(this, fromPanel);
			
			final MenuPanel<C, ?> toPanel = panelStack.peek();
			// The revealed panel was removed by its own earlier fade-out, so it has to be added
			// back before fading in.
			backLayer.addActor(toPanel);
			fadePanelIn(toPanel, delay);
			
			return true;
		} else {
			return false;
		}
	}
	
	public final void popAllPanels() {
		// Each pop fades in and runs onEnter for the next panel down, even the ones popped again
		// at once; it stops at the base panel.
		while (popPanel()) {}
	}
}
