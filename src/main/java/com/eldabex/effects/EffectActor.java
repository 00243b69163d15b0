/*
 * A scene2d actor that draws one Effect using the actor's position, origin, size, scale, rotation
 * and colour. It forwards taps, touch-downs and touch-ups to overridable hooks. setEffect resets
 * the new effect so its timing starts when it is assigned. act clears the effect once isFinished
 * reports true, after which nothing is drawn. The active flag only drives onActiveChanged calls.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * Actor that draws an Effect with its own transform and drops it once isFinished reports true.
 */
public class EffectActor extends Actor {

    public Effect effect;
    public boolean active;

    /**
     * The hooks do nothing by default. Because onTouchDown returns false by default, the touch is
     * not claimed and touchUp is not delivered to this actor unless a subclass returns true.
     */
    protected void onClicked(InputEvent event, float x, float y, int pointer, int button) {}
    protected boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button) { return false; }
    protected void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {}
    protected void onActiveChanged() {}

    public EffectActor() {
        // The gesture listener turns press-and-release sequences into taps for onClicked.
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                onClicked(event, x, y, pointer, button);
            }
        });
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return onTouchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp(event, x, y, pointer, button);
            }
        });
    }

    public final void setEffect(Effect effect) {
        this.effect = effect;
        // A null effect is allowed and simply stops drawing.
        if (effect != null) effect.reset();
    }

    public final void setActive(boolean active) {
        // The early return makes onActiveChanged fire only on a real change, never when the same
        // value is set twice.
        if (this.active == active) return;
        this.active = active;
        onActiveChanged();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The finished check runs in act, so once an effect reports finished it is cleared before
        // the next draw.
        if (effect != null && effect.isFinished())
            effect = null;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if (effect != null) {
            Color color = getColor();
            // parentAlpha is folded into the alpha so that fading parents fade the effect too. The
            // batch colour is left set after this call.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            effect.draw(batch, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
        super.draw(batch, parentAlpha);
    }
}
