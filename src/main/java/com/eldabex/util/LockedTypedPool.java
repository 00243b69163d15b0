package com.eldabex.util;

/**
 * Obtaining and freeing share one lock, so owner assignment and pool updates never interleave
 * across threads.
 */
public abstract class LockedTypedPool<T extends PoolItem> extends TypedPool
{
  private final Object lock = new Object();

  @Override
  public final void a(Object object)
  {
    PoolItem item = (PoolItem) object;
    synchronized (lock)
    {
      super.a((T)item);
    }
  }
  
  @Override
  public final Object b()
  {
    return obtainTyped();
  }
  
  @Override
  public final T obtainTyped()
  {
    synchronized (lock)
    {
      return (T)super.obtainTyped();
    }
  }
}
