package com.eldabex.util;

import com.badlogic.gdx.utils.Pool;

public abstract class PoolItem implements Pool.Poolable
{
  TypedPool owner;
  
  // Returns this item to the pool it was obtained from, at most once.
  public final void free()
  {
    if (owner != null)
    {
      TypedPool pool = owner;
      // Cleared before handing back, so a second free call does nothing.
      owner = null;
      pool.free(this);
    }
  }
}
