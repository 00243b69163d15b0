/*
 * Checks that ParallelEffect drops a finished child during a draw without skipping the child after
 * it, in both draw overloads.
 */
package com.eldabex.effects;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.Batch;
import org.junit.Test;

public class ParallelEffectTest {
    /**
     * A child whose finished flag the test sets by hand; draws counts calls to either draw
     * overload.
     */
    static final class Child extends TimedEffect {
        int draws;
        boolean finished;

        Child() {
            super(() -> 0);
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            draws++;
        }

        @Override
        public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                float scaleX, float scaleY, float rotation) {
            draws++;
        }

        @Override
        public boolean isFinished() {
            return finished;
        }
    }

    /** A child that finishes is dropped, and the one after it still draws in that frame, in both draws. */
    @Test
    public void finishedChildIsDroppedAndTheNextStillDraws() {
        ParallelEffect parallel = new ParallelEffect(() -> 0);
        Child first = new Child(), second = new Child(), third = new Child();
        parallel.add(first);
        parallel.add(second);
        parallel.add(third);
        first.finished = true;
        // first is removed here, yet second still draws in this frame, which leaves two effects.
        parallel.draw(null, 0, 0, 1, 1);
        assertEquals(1, second.draws);
        assertEquals(2, parallel.effects.size);

        second.finished = true;
        parallel.draw(null, 0, 0, 0, 0, 1, 1, 1, 1, 0);
        // third drew once in each frame, so removing second during the transformed draw did not
        // skip it.
        assertEquals(2, third.draws);
        assertEquals(1, parallel.effects.size);
    }
}
