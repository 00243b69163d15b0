package com.eldabex.a.f.transition;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Adds request to handler once; act(float) always returns true, and triggered blocks repeat adds
 * until restart() clears it.
 */
public class TriggerAction extends Action {
	protected EffectList handler;
	protected Effect request;
	protected boolean triggered;
	
	public final void setHandler(EffectList handler) {
		this.handler = handler;
	}
	
	public final void setRequest(Effect request) {
		this.request = request;
	}
	
	@Override
	public final boolean act(float delta) {
		if (!triggered) {
			triggered = true;
			// handler must be set before the first act(float) call, or this throws
			// NullPointerException.
			handler.add(request);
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
