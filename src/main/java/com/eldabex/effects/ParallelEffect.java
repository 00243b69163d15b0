package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Runs all children at once with the same transform; bounds are the per-value maximum over
 * children.
 */
public final class ParallelEffect extends TimedEffect implements EffectList {

    final public SnapshotArray<Effect> effects =
        new SnapshotArray<>();

    public ParallelEffect(TimeSource clock) {
        super(clock);
    }

    @Override
    public final void draw(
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
        // Updates this effect's own elapsed time before the children draw.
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
        effects.j();
        for (int i = 0; i < effects.size; i++) {
            Effect effect;
            effect = effects.a(i);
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
            // A child reporting isActive true is passed to effects.b(i) right after its draw.
            if (effect.isActive())
                effects.b(i);
        }
        effects.k();
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        super.draw(batch, x, y, width, height);
        effects.j();
        for (int i = 0; i < effects.size; i++) {
            Effect effect;
            effect = effects.a(i);
            effect.draw(batch, x, y, width, height);
            if (effect.isActive())
                effects.b(i);
        }
        effects.k();
    }

    @Override
    public final boolean isActive() {
        return effects.e();
    }

    @Override
    public final void reset() {
        // Resets this clock and every child together, so they restart in step.
        super.reset();
        for (Effect effect : effects) {
            effect.reset();
        }
    }

    @Override
    public final void add(Effect effect) {
        effects.add(effect);

        // Bounds only grow here; shrinking happens only in update. Example: current 10, new child
        // 30 gives 30.
        d(Math.max(d(), effect.d()));
        a(Math.max(a(), effect.a()));
        c(Math.max(c(), effect.c()));
        b(Math.max(b(), effect.b()));
        e(Math.max(e(), effect.e()));
        f(Math.max(f(), effect.f()));

        // The added child's time starts now, not at the next reset.
        effect.reset();
    }

    @Override
    public final boolean remove(Effect effect) {
        // Bounds are recomputed only when the effect was found; otherwise nothing changes.
        if (effects.b(effect, true))
            update();
        else
            return false;
        return true;
    }

    // Recomputes the bounds as the largest values over all remaining effects.
    public final void update() {
        if (effects.e()) {
            d(0);
            a(0);
            c(0);
            b(0);
            e(0);
            f(0);
        }
        else {
            // Starting at 0 keeps results non-negative: children at -5 and -2 give 0.
            float maxD = 0;
            float maxA = 0;
            float maxC = 0;
            float maxB = 0;
            float maxE = 0;
            float maxF = 0;

            for (Effect effect : effects) {
                maxD = Math.max(maxD, effect.d());
                maxA = Math.max(maxA, effect.a());
                maxC = Math.max(maxC, effect.c());
                maxB = Math.max(maxB, effect.b());
                maxE = Math.max(maxE, effect.e());
                maxF = Math.max(maxF, effect.f());
            }

            d(maxD);
            a(maxA);
            c(maxC);
            b(maxB);
            e(maxE);
            f(maxF);
        }
    }
}
