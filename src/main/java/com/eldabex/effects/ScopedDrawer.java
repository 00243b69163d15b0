/*
 * EffectDecorator that brackets each draw: prepare(batch) runs first, then the drawable draws,
 * then setShader(null) puts the batch back on its default shader.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class ScopedDrawer implements EffectDecorator
{
  @Override
  public final void drawGroup(Drawable drawable, Batch batch, float x, float y, float width, float height)
  {
    prepare(batch);
    drawable.draw(batch, x, y, width, height);
    // Only the shader is reset here. Other batch state changed in prepare, such as color or
    // blending, stays in effect for later draws.
    batch.setShader(null);
  }
  
  @Override
  public final void drawEffect(TransformDrawable effect, Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
  {
    prepare(batch);
    effect.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    batch.setShader(null);
  }
  
  // Lets subclasses configure the batch before drawing; the default shader is restored afterwards.
  protected void prepare(Batch batch) {}
}
