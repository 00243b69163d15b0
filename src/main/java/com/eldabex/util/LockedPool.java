package com.eldabex.util;

import com.badlogic.gdx.utils.Pool;

/**
 * Obtain and free share one lock for use from several threads.
 */
public abstract class LockedPool<T> extends Pool<T>
{
  private final Object lock = new Object();

  @Override
  public final T b()
  {
    synchronized (lock)
    {
      return super.b();
    }
  }
  
  @Override
  public final void a(T object)
  {
    synchronized (lock)
    {
      super.a(object);
    }
  }
}
