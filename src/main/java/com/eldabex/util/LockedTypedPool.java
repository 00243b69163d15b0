/*
 * TypedPool that lets obtainTyped and free run one at a time under a private lock.
 */
package com.eldabex.util;

public abstract class LockedTypedPool<T extends PoolItem> extends TypedPool<T>
{
  private final Object lock = new Object();

  @Override
  public final void free(T object)
  {
    synchronized (lock)
    {
      super.free(object);
    }
  }
  
  @Override
  public final T obtain()
  {
    // Routes the plain obtain through the locked obtainTyped, so both paths set the owner and take
    // the lock.
    return obtainTyped();
  }
  
  @Override
  public final T obtainTyped()
  {
    synchronized (lock)
    {
      return super.obtainTyped();
    }
  }
}
