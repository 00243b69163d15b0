package com.eldabex.a.f.transition;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Adds effect to effectList once; act(float) always returns true, and triggered blocks repeat adds
 * until restart() clears it.
 */
public class TriggerAction extends Action {
	protected EffectList effectList;
	protected Effect effect;
	protected boolean triggered;
	
	public final void setEffectList(EffectList effectList) {
		this.effectList = effectList;
	}
	
	public final void setEffect(Effect effect) {
		this.effect = effect;
	}
	
	@Override
	public final boolean act(float delta) {
		if (!triggered) {
			triggered = true;
			// effectList must be set before the first act(float) call, or this throws
			// NullPointerException.
			effectList.add(effect);
		}
		
		return true;
	}
	
	@Override
	public final void reset() { 
		super.reset();
		effectList = null;
		effect = null;
	}
	
	/** Lets the action fire again */
	@Override
	public final void restart() {
		triggered = false;
	}
}
