/*
 * Base for effects timed by a TimeSource. reset stores the clock's current time, and every draw
 * refreshes elapsed as the difference, so subclasses read elapsed after calling super.draw. It
 * draws nothing itself and never reports finished.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class TimedEffect extends BaseDrawable implements Effect {

    final private TimeSource clock;
    private float startTime;
    /**
     * Package-private so subclasses here can read it. It stays 0 until the first draw.
     */
    float elapsed;

    public TimedEffect(TimeSource clock) {
        this.clock = clock;
    }

    @Override
    public void reset() {
        startTime = clock.getTime();
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        update();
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
        update();
    }

    // Time passed since the last reset.
    private void update() {
        // Before any reset, startTime is 0, so elapsed equals the raw clock time.
        elapsed = clock.getTime() - startTime;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
