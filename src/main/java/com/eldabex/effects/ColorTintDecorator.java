/*
 * Implements EffectDecorator by multiplying the batch colour by a stored tint for one draw call
 * and then putting the exact previous colour back. The tint starts as white, which leaves colours
 * unchanged. setTint copies the components into this object, so later changes to the caller's
 * Color do not affect the tint.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

final public class ColorTintDecorator implements EffectDecorator {

    /**
     * Own instance, so the tint never aliases a Color owned by a caller.
     */
    final private Color tint = new Color(Color.WHITE);

    public final void setTint(Color color) {
        tint.set(color);
    }

    // Multiplies the batch colour by the tint and returns the previous packed colour.
    private float applyTint(Batch batch) {
        float previousColor = batch.getPackedColor();
        // The packed colour is read before mul, because mul changes the Color it is called on.
        // Example: a batch colour of (1, 1, 1, 0.5) times a tint of (1, 0, 0, 1) gives (1, 0, 0,
        // 0.5).
        batch.setColor(batch.getColor().mul(tint));
        return previousColor;
    }

    @Override
    public final void drawGroup(
        Drawable drawable,
        Batch batch,
        float x,
        float y,
        float width,
        float height
    ) {
        float previousColor = applyTint(batch);
        drawable.draw(batch, x, y, width, height);
        // Restoring the packed value keeps later draws on the same batch untinted.
        batch.setPackedColor(previousColor);
    }

    @Override
    public final void drawEffect(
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
    ) {
        float previousColor = applyTint(batch);
        effect.draw(
            batch,
            x,
            y,
            originX,
            originY,
            width,
            height,
            scaleX,
            scaleY,
            rotation
        );
        batch.setPackedColor(previousColor);
    }
}
