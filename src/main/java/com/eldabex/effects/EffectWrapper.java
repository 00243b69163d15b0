/*
 * Wraps one Effect held in the public delegate field and passes each call to it unchanged. A
 * subclass overrides one or both draw methods to paint around or instead of the delegate. The
 * final lifetime and size methods keep reading and writing whatever object delegate holds at the
 * time of the call.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Forwards everything to delegate. Only the two draw methods can be overridden, so subclasses may
 * change drawing while reset, isFinished and the size accessors stay bound to delegate.
 */
public class EffectWrapper<T extends Effect> implements Effect
{
  /**
   * Public and reassignable, so an effect can be swapped between frames. The next call of any
   * method goes to the new object.
   */
  public T delegate;

  /**
   * Leaves delegate null, and every method dereferences it, so assign delegate before the first
   * draw, reset or size call.
   */
  public EffectWrapper() {}

  public EffectWrapper(T delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public final void reset()
  {
    delegate.reset();
  }

  /**
   * If an override returns without calling super, nothing of the delegate is drawn. isFinished
   * still reports the delegate's own progress.
   */
  @Override
  public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
  {
    delegate.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
  }

  @Override
  public void draw(Batch batch, float x, float y, float width, float height)
  {
    delegate.draw(batch, x, y, width, height);
  }

  @Override
  public final boolean isFinished()
  {
    return delegate.isFinished();
  }

  @Override
  public final float getLeftWidth()
  {
    return delegate.getLeftWidth();
  }

  @Override
  public final void setLeftWidth(float value)
  {
    delegate.setLeftWidth(value);
  }

  @Override
  public final float getRightWidth()
  {
    return delegate.getRightWidth();
  }

  @Override
  public final void setRightWidth(float value)
  {
    delegate.setRightWidth(value);
  }

  @Override
  public final float getTopHeight()
  {
    return delegate.getTopHeight();
  }

  @Override
  public final void setTopHeight(float value)
  {
    delegate.setTopHeight(value);
  }

  @Override
  public final float getBottomHeight()
  {
    return delegate.getBottomHeight();
  }

  @Override
  public final void setBottomHeight(float value)
  {
    delegate.setBottomHeight(value);
  }

  @Override
  public final float getMinWidth()
  {
    return delegate.getMinWidth();
  }

  @Override
  public final void setMinWidth(float value)
  {
    delegate.setMinWidth(value);
  }

  @Override
  public final float getMinHeight()
  {
    return delegate.getMinHeight();
  }

  @Override
  public final void setMinHeight(float value)
  {
    delegate.setMinHeight(value);
  }
}
