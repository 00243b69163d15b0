/*
 * Draws all child effects over the same area in one pass, removes each child right after the draw
 * in which it reports finished, and reports itself finished once none remain. Bounds and minimum
 * size track the largest values over the children: add only grows them, while remove recomputes
 * them through updateBounds. A child is reset when it is added and again whenever the whole effect
 * is reset.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.SnapshotArray;

public final class ParallelEffect extends TimedEffect implements EffectList {

    /**
     * Public, so callers can change the list directly. Bounds do not follow such changes until
     * updateBounds is called.
     */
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
        // While a SnapshotArray is between begin and end, changes to it copy the backing array
        // rather than altering one that another iteration over it may be reading.
        effects.begin();
        for (int i = 0; i < effects.size; i++) {
            Effect effect = effects.get(i);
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
            // A child reporting isFinished true is removed right after its draw; stepping i back lets
            // the child that moves into its slot draw in this same frame.
            if (effect.isFinished())
                effects.removeIndex(i--);
        }
        effects.end();
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        super.draw(batch, x, y, width, height);
        effects.begin();
        for (int i = 0; i < effects.size; i++) {
            Effect effect = effects.get(i);
            effect.draw(batch, x, y, width, height);
            if (effect.isFinished())
                effects.removeIndex(i--);
        }
        effects.end();
    }

    @Override
    public final boolean isFinished() {
        // An empty ParallelEffect, including a newly made one, is finished immediately. An owner
        // such as EffectActor therefore drops it on its next act.
        return effects.isEmpty();
    }

    @Override
    public final void reset() {
        super.reset();
        // Only children still in the list are restarted; children already removed as finished are
        // not brought back.
        for (Effect effect : effects) {
            effect.reset();
        }
    }

    @Override
    public final void add(Effect effect) {
        effects.add(effect);

        // Bounds only grow here; shrinking happens only in updateBounds. Example: current 10, new child
        // 30 gives 30.
        setBottomHeight(Math.max(getBottomHeight(), effect.getBottomHeight()));
        setLeftWidth(Math.max(getLeftWidth(), effect.getLeftWidth()));
        setTopHeight(Math.max(getTopHeight(), effect.getTopHeight()));
        setRightWidth(Math.max(getRightWidth(), effect.getRightWidth()));
        setMinWidth(Math.max(getMinWidth(), effect.getMinWidth()));
        setMinHeight(Math.max(getMinHeight(), effect.getMinHeight()));

        // Resetting on add makes a child's time start when it joins, not when it was created.
        effect.reset();
    }

    @Override
    public final boolean remove(Effect effect) {
        // Matching is by identity, and only the first occurrence is removed. When nothing matches,
        // the bounds stay as they are and false is returned.
        if (effects.removeValue(effect, true))
            updateBounds();
        else
            return false;
        return true;
    }

    // Recomputes the bounds as the largest values over all remaining effects.
    public final void updateBounds() {
        // With no children, every bound becomes zero.
        if (effects.isEmpty()) {
            setBottomHeight(0);
            setLeftWidth(0);
            setTopHeight(0);
            setRightWidth(0);
            setMinWidth(0);
            setMinHeight(0);
        }
        else {
            // Maxima start at zero, so negative child values end up as zero. Example: after
            // removing a child of min width 40 from children of 40 and 25, the min width becomes
            // 25.
            float maxBottom = 0;
            float maxLeft = 0;
            float maxTop = 0;
            float maxRight = 0;
            float maxMinWidth = 0;
            float maxMinHeight = 0;

            for (Effect effect : effects) {
                maxBottom = Math.max(maxBottom, effect.getBottomHeight());
                maxLeft = Math.max(maxLeft, effect.getLeftWidth());
                maxTop = Math.max(maxTop, effect.getTopHeight());
                maxRight = Math.max(maxRight, effect.getRightWidth());
                maxMinWidth = Math.max(maxMinWidth, effect.getMinWidth());
                maxMinHeight = Math.max(maxMinHeight, effect.getMinHeight());
            }

            setBottomHeight(maxBottom);
            setLeftWidth(maxLeft);
            setTopHeight(maxTop);
            setRightWidth(maxRight);
            setMinWidth(maxMinWidth);
            setMinHeight(maxMinHeight);
        }
    }
}
