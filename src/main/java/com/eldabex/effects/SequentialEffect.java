package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

/**
 * Runs queued effects one after another; bounds follow the effect most recently adopted.
 */
public final class SequentialEffect extends TimedEffect implements EffectList {

    final private Array<Effect> queue =
        new Array<>();

    public SequentialEffect(TimeSource clock) {
        super(clock);
    }

    @Override
    public void draw(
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
        super.draw(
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

        if (queue.e())
            return;

        // Draws the current effect; once it is done, moves on to the next one in the same frame.
        Effect effect = queue.b();
        // A child already done when drawn is passed over in the same call, so several can finish
        // in one frame.
        while (true) {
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
            if (!effect.isActive())
                return;
            queue.a();

            if (queue.e()) {
                // With nothing left, bounds drop to zero.
                clearBounds();
                return;
            }
            effect = queue.b();
            adoptBounds(effect);
        }
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        super.draw(batch, x, y, width, height);

        if (queue.e())
            return;

        Effect effect = queue.b();
        while (true) {
            effect.draw(batch, x, y, width, height);
            if (!effect.isActive())
                return;
            queue.a();

            if (queue.e()) {
                clearBounds();
                return;
            }
            effect = queue.b();
            adoptBounds(effect);
        }
    }

    @Override
    public final boolean isActive() {
        // Delegates to queue.e(), the same check draw uses to stop.
        return queue.e();
    }

    @Override
    public final void reset() {
        super.reset();
        // Only the effect at queue.b() is reset here; others are reset when adoptBounds takes them
        // up.
        if (queue.d())
            queue.b().reset();
    }

    @Override
    public final void add(Effect effect) {
        queue.add(effect);
        // Bounds are taken from the effect just added, and that effect is reset now.
        adoptBounds(effect);
    }

    @Override
    public final boolean remove(Effect effect) {
        int index = queue.a(effect, true);
        if (index == -1) {
            return false;
        }
        queue.b(index);
        // Example: three queued, index 2 removed leaves size 2, so index equals size and bounds
        // are re-adopted.
        if (queue.e())
            clearBounds();
        else if (index == queue.size)
            adoptBounds(queue.b());
        return true;
    }

    public final void update() {
        queue.f();
        clearBounds();
    }

    private void adoptBounds(Effect effect) {
        d(effect.d());
        a(effect.a());
        c(effect.c());
        b(effect.b());
        e(effect.e());
        f(effect.f());
        // Reset on every adoption, so each effect's time starts when it is taken up, not when it
        // was queued.
        effect.reset();
    }

    private void clearBounds() {
        d(0);
        a(0);
        c(0);
        b(0);
        e(0);
        f(0);
    }
}
