/*
 * Counts frame time: each advance adds the frame delta to elapsed and reports whether elapsed now
 * exceeds duration.
 */
package com.eldabex.util;

import com.badlogic.gdx.Gdx;

public final class Timeout 
{
  public float elapsed;
  private float duration;
  
  public Timeout() {}
  
  public Timeout(float duration)
  {
    this.duration = duration;
  }
  
  public final boolean advance()
  {
    elapsed += Gdx.graphics.getDeltaTime();
    // The test is strict. For example, with duration 0.2, deltas of 0.15 and 0.1 give true on the
    // second call.
    return elapsed > duration;
  }
}
