package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws the TimedEffect part first and the target after it with identical arguments; the lettered
 * accessors read and write the target, not this effect.
 */
public final class WrappedEffect extends TimedEffect
{
  public TransformDrawable target;
  
  /**
   * target stays null with this constructor and must be assigned before any draw or accessor call,
   * or those calls throw NullPointerException.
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
  public final float a()
  {
    return target.a();
  }

  @Override
  public final void a(float value)
  {
    target.a(value);
  }

  @Override
  public final float b()
  {
    return target.b();
  }

  @Override
  public final void b(float value)
  {
    target.b(value);
  }

  @Override
  public final float c()
  {
    return target.c();
  }

  @Override
  public final void c(float value)
  {
    target.c(value);
  }

  @Override
  public final float d()
  {
    return target.d();
  }

  @Override
  public final void d(float value)
  {
    target.d(value);
  }

  @Override
  public final float e()
  {
    return target.e();
  }

  @Override
  public final void e(float value)
  {
    target.e(value);
  }

  @Override
  public final float f()
  {
    return target.f();
  }

  @Override
  public final void f(float value)
  {
    target.f(value);
  }
}
