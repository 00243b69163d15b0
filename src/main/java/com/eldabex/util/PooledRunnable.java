/*
 * Callback meant to finish on the application thread: schedule posts it through
 * Gdx.app.postRunnable. run then calls onSuccess, or onFailure when failed is set, and finally
 * returns itself to its pool.
 */
package com.eldabex.util;

import com.badlogic.gdx.Gdx;

public class PooledRunnable extends PoolItem implements Runnable
{
  public boolean failed;
  
  @Override
  public void reset()
  {
    failed = false;
  } 
  
  public final void schedule()
  {
    Gdx.app.postRunnable(this);
  }
  
  @Override
  public void run()
  {
    if (!failed)
      onSuccess();
    else
      onFailure();
    // After free, the pool may reset or hand out this object again, so nothing may use it
    // afterwards.
    free();
  }
  
  protected void onSuccess()
  {
    
  }
  
  protected void onFailure()
  {
    
  }
}
