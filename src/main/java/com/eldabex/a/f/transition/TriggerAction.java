package com.eldabex.a.f.transition;

import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Adds request to handler once; a(float) always returns true, and triggered blocks repeat adds
 * until b() clears it.
 */
public class TriggerAction extends com.badlogic.gdx.scenes.scene2d.a_2 {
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
	public final boolean a(float delta) {
		if (!triggered) {
			triggered = true;
			// handler must be set before the first a(float) call, or this throws
			// NullPointerException.
			handler.add(request);
		}
		
		return true;
	}
	
	@Override
	public final void a() { 
		super.a();
		handler = null;
		request = null;
	}
	
	/** Lets the action fire again */
	@Override
	public final void b() {
		triggered = false;
	}
}
