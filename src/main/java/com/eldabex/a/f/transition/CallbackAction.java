package com.eldabex.a.f.transition;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Like TriggerAction, but it removes request from handler, once until restart() clears triggered. Fields
 * are set directly.
 */
public class CallbackAction extends Action {
	public EffectList handler;
	public Effect request;
	private boolean triggered;
	
	@Override
	public final boolean act(float delta) {
		if (!triggered) {
			triggered = true;
			handler.remove(request);
		}
		
		return true;
	}
	
	@Override
	public final void reset() { 
		super.reset();
		handler = null;
		request = null;
	}
	
	/** Lets the action fire again */
	@Override
	public final void restart() {
		triggered = false;
	}
}
