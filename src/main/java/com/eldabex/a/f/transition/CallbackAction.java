package com.eldabex.a.f.transition;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectList;

/**
 * Like TriggerAction, but it removes effect from effectList, once until restart() clears triggered. Fields
 * are set directly.
 */
public class CallbackAction extends Action {
	public EffectList effectList;
	public Effect effect;
	private boolean triggered;
	
	@Override
	public final boolean act(float delta) {
		if (!triggered) {
			triggered = true;
			effectList.remove(effect);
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
