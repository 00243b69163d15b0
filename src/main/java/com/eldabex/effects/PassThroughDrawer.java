/*
 * EffectDecorator that adds nothing: each draw call goes straight to the given drawable with the
 * same arguments, and the batch state is left as it is.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public final class PassThroughDrawer implements EffectDecorator
{
  /**
   * Holds no state, so this single shared instance can serve every caller.
   */
  public static final PassThroughDrawer INSTANCE = new PassThroughDrawer();

  @Override
  public final void drawGroup(Drawable drawable, Batch batch, float x, float y, float width, float height)
  {
    drawable.draw(batch, x, y, width, height);
  }
  
  @Override
  public final void drawEffect(TransformDrawable effect, Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
  {
    effect.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
  }
}
