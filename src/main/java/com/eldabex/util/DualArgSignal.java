/*
 * Sends two arguments to each registered listener, in the order they were added.
 */
package com.eldabex.util;

public final class DualArgSignal<T, S> extends Signal<DualArgSignal.Listener<T, S>>
{
  public final void dispatch(T arg0, S arg1)
  {
    // The snapshot from begin stays fixed, so listeners can be added or removed mid-dispatch. end
    // in the finally releases it even if a handler throws.
    Object[] items = listeners.begin();
    try
    {
      for (int i = 0, j = listeners.size; i < j; i++)
        ((Listener<T, S>) items[i]).handle(arg0, arg1);
    }
    finally
    {
      listeners.end();
    }
  }
  
  @FunctionalInterface
  public static interface Listener<T, S> 
  {
    public void handle(T arg0, S arg1);
  }
}
