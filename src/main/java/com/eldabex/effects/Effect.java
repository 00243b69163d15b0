package com.eldabex.effects;

import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Transform drawable that can be restarted and report whether it is finished.
 */
public interface Effect extends TransformDrawable
{
  public void reset();
  public boolean isFinished();
}
