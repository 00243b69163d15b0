package com.eldabex.util;

public final class SingleArgSignal<T> extends Signal<SingleArgSignal.Listener<T>>
{
  public final void dispatch(T arg0)
  {
    // Iterate over a snapshot so listeners may be added or removed while dispatching.
    Object[] items = listeners.begin();
    try
    {
      for (int i = 0, j = listeners.size; i < j; i++)
        ((Listener<T>) items[i]).handle(arg0);
    }
    finally
    {
      // Runs in finally so it pairs with the call before the loop even when a listener throws.
      listeners.end();
    }
  }
  
  @FunctionalInterface
  public static interface Listener<T> 
  {
    public void handle(T arg0);
  }
}
