package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Plays an Animation once; isActive turns true after the last frame has had its full duration.
 */
public final class AnimatedEffect extends TimedEffect {

    private Animation<TextureRegion> animation;

    public AnimatedEffect(
        TimeSource clock,
        Animation<TextureRegion> animation
    ) {
        super(clock);
        this.animation = animation;
        // With no key frames, zero width and height are passed on and the first-frame cast below
        // is skipped.
        Object[] frames = animation.keyFrames;
        if (frames.length == 0) {
            e(0f);
            f(0f);
            return;
        }
        TextureRegion firstFrame = (TextureRegion) frames[0];
        e(firstFrame.regionWidth);
        f(firstFrame.regionHeight);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // super.draw refreshes elapsed first, so the frame picked below matches the current clock.
        super.draw(batch, x, y, width, height);
        batch.draw(animation.getKeyFrame(elapsed), x, y, width, height);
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
        batch.draw(
            animation.getKeyFrame(elapsed),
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
    }

    @Override
    public boolean isActive() {
        // Worked: 4 frames of 0.1 each report done from 0.4 elapsed. An empty animation reports
        // done at once; looping modes never do.
        int mode = animation.playMode;
        if (mode == Animation.PlayMode.NORMAL)
            return animation.keyFrames.length - 1 < (int)(elapsed / animation.frameDuration);
        if (mode == Animation.PlayMode.REVERSED)
            return animation.keyFrames.length - 1 < (int)(elapsed / animation.frameDuration);
        return false;
    }
}
