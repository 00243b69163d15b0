package com.eldabex.a.f.transition;

import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Like TriggerAction, but it removes request from handler, once until b() clears triggered. Fields
 * are set directly.
 */
public class CallbackAction extends com.badlogic.gdx.scenes.scene2d.a_2 {
	public EffectList handler;
	public Effect request;
	private boolean triggered;
	
	@Override
	public final boolean a(float delta) {
		if (!triggered) {
			triggered = true;
			handler.remove(request);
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
