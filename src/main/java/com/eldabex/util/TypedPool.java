package com.eldabex.util;

import com.badlogic.gdx.utils.Pool;

public abstract class TypedPool<T extends PoolItem> extends Pool
{
  @Override
  public Object b()
  {
    return obtainTyped();
  }
  
  public T obtainTyped()
  {
    PoolItem item = (PoolItem) super.b();
    // Records the owning pool so PoolItem.free returns the item here.
    item.owner = this;
    return (T)item;
  }
}
