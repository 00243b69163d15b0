/*
 * Draws the key frame of a libGDX Animation chosen by the elapsed time that TimedEffect refreshes
 * at the start of each draw call. The constructor sets the minimum width and height from the first
 * key frame, or to zero when the animation has no frames. Only the NORMAL and REVERSED play modes
 * can report finished; every other mode never does, so an owner that drops finished effects keeps
 * such an effect indefinitely.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Plays an Animation once; isFinished turns true after the last frame has had its full duration.
 */
public final class AnimatedEffect extends TimedEffect {

    private Animation<TextureRegion> animation;

    public AnimatedEffect(
        TimeSource clock,
        Animation<TextureRegion> animation
    ) {
        super(clock);
        this.animation = animation;
        // getKeyFrames is typed as an Object array here, so the first entry is cast before its
        // size is read.
        Object[] frames = animation.getKeyFrames();
        if (frames.length == 0) {
            setMinWidth(0f);
            setMinHeight(0f);
            return;
        }
        TextureRegion firstFrame = (TextureRegion) frames[0];
        setMinWidth(firstFrame.getRegionWidth());
        setMinHeight(firstFrame.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The super call must come first because it refreshes elapsed. Without it, the frame
        // chosen below would come from the previous draw's time.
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
    public boolean isFinished() {
        Animation.PlayMode mode = animation.getPlayMode();
        if (mode == Animation.PlayMode.NORMAL)
            return animation.isAnimationFinished(elapsed);
        if (mode == Animation.PlayMode.REVERSED)
            return animation.isAnimationFinished(elapsed);
        // Any other play mode, such as the looping ones, is never reported as finished.
        return false;
    }
}
