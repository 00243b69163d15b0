package com.eldabex.util;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Pools;

public final class TouchUpEvent
{
  public com.badlogic.gdx.scenes.scene2d.b_2 target;
  public int pointer;
  public int button;
  public float x;
  public float y;
  
  public final Timeout tapTimer = new Timeout(0.2f);
  
  public final void fire()
  {
    if (target == null)
      return;
    
    InputEvent event = Pools.b(InputEvent.class);
    event.i = InputEvent.Type.touchUp;
    event.n = pointer;
    event.o = button;
    event.j = x;
    event.k = y;
    target.a(event);
    
    Pools.free(event);
    // Clearing target makes a repeat fire do nothing until a new target is set.
    target = null;
  }
}
