/*
 * Plays child effects one at a time. The current effect is the last element of the queue, so the
 * most recently added child draws first, and when it finishes the one added before it takes over.
 * Bounds and minimum size copy the current effect, and each effect is reset as it becomes current,
 * both through adoptBounds. isFinished is true whenever the queue is empty, which includes a new
 * instance with no children.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

public final class SequentialEffect extends TimedEffect implements EffectList {

    /**
     * Despite the name, peek and pop both work at the end of this Array.
     */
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

        if (queue.isEmpty())
            return;

        // Draws the current effect; once it is done, moves on to the next one in the same frame.
        Effect effect = queue.peek();
        // The loop lets several already-finished effects be passed in one frame. Example: with A,
        // B, C added, C finishes and is popped, then B is adopted, reset and drawn. The loop
        // returns if B is not finished.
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
            if (!effect.isFinished())
                return;
            queue.pop();

            // Once the queue empties, the bounds drop to zero.
            if (queue.isEmpty()) {
                clearBounds();
                return;
            }
            effect = queue.peek();
            adoptBounds(effect);
        }
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        super.draw(batch, x, y, width, height);

        if (queue.isEmpty())
            return;

        Effect effect = queue.peek();
        while (true) {
            effect.draw(batch, x, y, width, height);
            if (!effect.isFinished())
                return;
            queue.pop();

            if (queue.isEmpty()) {
                clearBounds();
                return;
            }
            effect = queue.peek();
            adoptBounds(effect);
        }
    }

    @Override
    public final boolean isFinished() {
        // Delegates to queue.isEmpty(), the same check draw uses to stop.
        return queue.isEmpty();
    }

    @Override
    public final void reset() {
        super.reset();
        // Only the effect at queue.peek() is reset here; others are reset when adoptBounds takes them
        // up.
        if (queue.notEmpty())
            queue.peek().reset();
    }

    @Override
    public final void add(Effect effect) {
        // The new effect becomes current at once. The effect it displaces is reset again when it
        // becomes current later.
        queue.add(effect);
        adoptBounds(effect);
    }

    @Override
    public final boolean remove(Effect effect) {
        // Lookup is by identity.
        int index = queue.indexOf(effect, true);
        if (index == -1) {
            return false;
        }
        queue.removeIndex(index);
        // After removal, an index equal to the new size means the current last element was
        // removed, so the new last one is adopted and reset. Removing any other element leaves the
        // bounds as they are.
        if (queue.isEmpty())
            clearBounds();
        else if (index == queue.size)
            adoptBounds(queue.peek());
        return true;
    }

    /**
     * Remaining effects are dropped without being reset or informed.
     */
    public final void clear() {
        queue.clear();
        clearBounds();
    }

    private void adoptBounds(Effect effect) {
        setBottomHeight(effect.getBottomHeight());
        setLeftWidth(effect.getLeftWidth());
        setTopHeight(effect.getTopHeight());
        setRightWidth(effect.getRightWidth());
        setMinWidth(effect.getMinWidth());
        setMinHeight(effect.getMinHeight());
        effect.reset();
    }

    private void clearBounds() {
        setBottomHeight(0);
        setLeftWidth(0);
        setTopHeight(0);
        setRightWidth(0);
        setMinWidth(0);
        setMinHeight(0);
    }
}
