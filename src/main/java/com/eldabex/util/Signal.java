/*
 * Listener list shared by the dispatching signals, kept in a SnapshotArray so dispatch can iterate
 * while listeners change.
 */
package com.eldabex.util;

import com.badlogic.gdx.utils.SnapshotArray;

public class Signal<T>
{
  protected final SnapshotArray<T> listeners = new SnapshotArray();

  public final void add(T listener)
  {
    // Duplicates are kept, so a listener added twice is called twice.
    listeners.add(listener);
  }
  
  public final boolean remove(T listener)
  {
    // Matches by identity and removes one occurrence.
    return listeners.removeValue(listener, true);
  }
  
  public final void clear()
  {
    listeners.clear();
  }
}
