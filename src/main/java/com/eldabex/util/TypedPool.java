/*
 * Pool whose items record the pool they came from, so PoolItem.free can return them to it.
 */
package com.eldabex.util;

import com.badlogic.gdx.utils.Pool;

public abstract class TypedPool<T extends PoolItem> extends Pool<T>
{
  @Override
  public T obtain()
  {
    return obtainTyped();
  }
  
  public T obtainTyped()
  {
    T item = super.obtain();
    // Set on every obtain, because PoolItem.free clears owner again when the item is returned.
    item.owner = this;
    return item;
  }
}
