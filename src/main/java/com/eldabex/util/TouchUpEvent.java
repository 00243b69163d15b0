/*
 * Replays a touch-up at a stored actor: fire builds a pooled touchUp InputEvent from pointer,
 * button and the stage coordinates and fires it at target. It then returns the event to the pool.
 */
package com.eldabex.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Pools;

public final class TouchUpEvent
{
  public Actor target;
  public int pointer;
  public int button;
  public float x;
  public float y;
  
  public final Timeout tapTimer = new Timeout(0.2f);
  
  public final void fire()
  {
    if (target == null)
      return;
    
    InputEvent event = Pools.obtain(InputEvent.class);
    event.setType(InputEvent.Type.touchUp);
    event.setPointer(pointer);
    event.setButton(button);
    event.setStageX(x);
    event.setStageY(y);
    target.fire(event);
    
    Pools.free(event);
    // Clearing target makes a second fire a no-op until a new target is set.
    target = null;
  }
}
