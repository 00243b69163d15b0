package com.eldabex.util;

public final class SingleArgSignal<T> extends Signal<SingleArgSignal.Listener<T>>
{
  public final void dispatch(T arg0)
  {
    // Iterate over a snapshot so listeners may be added or removed while dispatching.
    listeners.j();
    try
    {
      for (int i = 0, j = listeners.b; i < j; i++)
        listeners.a(i).handle(arg0);
    }
    finally
    {
      // Runs in finally so it pairs with the call before the loop even when a listener throws.
      listeners.k();
    }
  }
  
  @FunctionalInterface
  public static interface Listener<T> 
  {
    public void handle(T arg0);
  }
}
