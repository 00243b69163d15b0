package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws a {@link Drawable} or a {@link TransformDrawable} with extra state
 * (for example a colour tint) applied around the draw call.
 */
public interface EffectDecorator {

    /**
     * Implementations should leave the batch as they found it, since DecoratedEffect calls them in
     * sequence on one batch.
     */
    void drawGroup(
        Drawable drawable,
        Batch batch,
        float x,
        float y,
        float width,
        float height
    );

    /**
     * Receives the full transform so rotation and scale reach the drawable.
     */
    void drawEffect(
        TransformDrawable effect,
        Batch batch,
        float x,
        float y,
        float originX,
        float originY,
        float width,
        float height,
        float scaleX,
        float scaleY,
        float rotation
    );
}
