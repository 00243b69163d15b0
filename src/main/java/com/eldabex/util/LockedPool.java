/*
 * Pool whose obtain and free both lock one private object, so several threads can take and return
 * items through them.
 */
package com.eldabex.util;

import com.badlogic.gdx.utils.Pool;

public abstract class LockedPool<T> extends Pool<T>
{
  private final Object lock = new Object();

  @Override
  public final T obtain()
  {
    synchronized (lock)
    {
      return super.obtain();
    }
  }
  
  @Override
  public final void free(T object)
  {
    synchronized (lock)
    {
      super.free(object);
    }
  }
}
