package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Forwards everything to delegate. Only the two draw methods can be overridden, so subclasses may
 * change drawing while reset, isActive and the lettered accessors stay bound to delegate.
 */
public class EffectWrapper<T extends Effect> implements Effect
{
  public T delegate;

  /**
   * delegate starts null here; set it before any call, since every method dereferences it.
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
  public final boolean isActive()
  {
    return delegate.isActive();
  }

  @Override
  public final float a()
  {
    return delegate.a();
  }

  @Override
  public final void a(float value)
  {
    delegate.a(value);
  }

  @Override
  public final float b()
  {
    return delegate.b();
  }

  @Override
  public final void b(float value)
  {
    delegate.b(value);
  }

  @Override
  public final float c()
  {
    return delegate.c();
  }

  @Override
  public final void c(float value)
  {
    delegate.c(value);
  }

  @Override
  public final float d()
  {
    return delegate.d();
  }

  @Override
  public final void d(float value)
  {
    delegate.d(value);
  }

  @Override
  public final float e()
  {
    return delegate.e();
  }

  @Override
  public final void e(float value)
  {
    delegate.e(value);
  }

  @Override
  public final float f()
  {
    return delegate.f();
  }

  @Override
  public final void f(float value)
  {
    delegate.f(value);
  }
}
