/*
 * Layers a TimedEffect under another drawable. Each draw call first runs the inherited TimedEffect
 * drawing and then draws target with the same position, origin, size, scale and rotation, so
 * target is painted on top. Layout code that asks this effect for its padding or minimum size gets
 * the numbers of target. Setting them changes target as well. Only the timing part comes from the
 * TimedEffect half.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws the TimedEffect part first and the target after it with identical arguments; the size
 * accessors read and write the target, not this effect.
 */
public final class WrappedEffect extends TimedEffect
{
  /**
   * Dereferenced by every draw and size method, and it can be replaced between frames.
   */
  public TransformDrawable target;
  
  /**
   * Leaves target null, so it must be assigned before the first draw or size call.
   */
  public WrappedEffect(TimeSource clock)
  {
    super(clock);
  }
  
  public WrappedEffect(TimeSource clock, TransformDrawable target)
  {
    super(clock);
    this.target = target;
  }
  
  @Override
  public final void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
  {
    // Keep this order, because swapping the two calls would paint the timed part over the target.
    super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    target.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
  }

  @Override
  public final void draw(Batch batch, float x, float y, float width, float height)
  {
    super.draw(batch, x, y, width, height);
    target.draw(batch, x, y, width, height);
  }

  @Override
  public final float getLeftWidth()
  {
    return target.getLeftWidth();
  }

  @Override
  public final void setLeftWidth(float value)
  {
    target.setLeftWidth(value);
  }

  @Override
  public final float getRightWidth()
  {
    return target.getRightWidth();
  }

  @Override
  public final void setRightWidth(float value)
  {
    target.setRightWidth(value);
  }

  @Override
  public final float getTopHeight()
  {
    return target.getTopHeight();
  }

  @Override
  public final void setTopHeight(float value)
  {
    target.setTopHeight(value);
  }

  @Override
  public final float getBottomHeight()
  {
    return target.getBottomHeight();
  }

  @Override
  public final void setBottomHeight(float value)
  {
    target.setBottomHeight(value);
  }

  @Override
  public final float getMinWidth()
  {
    return target.getMinWidth();
  }

  @Override
  public final void setMinWidth(float value)
  {
    target.setMinWidth(value);
  }

  @Override
  public final float getMinHeight()
  {
    return target.getMinHeight();
  }

  @Override
  public final void setMinHeight(float value)
  {
    target.setMinHeight(value);
  }
}
