/*
 * Sends three arguments to each listener in the list.
 */
package com.eldabex.util;

public final class TripleArgSignal<T, S, U> extends Signal<TripleArgSignal.Listener<T, S, U>>
{
  public final void dispatch(T arg0, S arg1, U arg2)
  {
    Object[] items = listeners.begin();
    try
    {
      // j is read once, so a listener added during dispatch is first called on the next dispatch.
      // end in the finally releases the snapshot even if a handler throws.
      for (int i = 0, j = listeners.size; i < j; i++)
        ((Listener<T, S, U>) items[i]).handle(arg0, arg1, arg2);
    }
    finally
    {
      listeners.end();
    }
  }
  
  @FunctionalInterface
  public static interface Listener<T, S, U> 
  {
    public void handle(T arg0, S arg1, U arg2);
  }
}
