/*
 * An actor that paints filled circles into an off-screen frame buffer while moving a point toward
 * queued targets, and draws that buffer stretched over its own bounds. While running, each act
 * steps position toward the current target by speed times delta and stamps a circle there. When no
 * target remains, it stops and posts onFinished to the application. A size change recreates the
 * buffer at the actor's size and points the shape renderer's projection at buffer pixels. dispose
 * frees both the buffer and the shape renderer.
 */
package com.eldabex.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

final public class RingWaveEffect extends Actor implements Disposable {

    private final ShapeRenderer shapeRenderer;
    private final Matrix4 transform = new Matrix4();
    /**
     * The target currently being followed, or null when there is none.
     */
    private Vector2 target;
    /**
     * Pending targets. pop takes the most recently added one first, so targets are visited in the
     * reverse of their addTarget order.
     */
    private final Array<Vector2> targets =
        new Array<>();
    final private Vector2 step = new Vector2();
    /**
     * Stays where the last step left it. It is measured in buffer pixels, from the projection set
     * in sizeChanged.
     */
    final public Vector2 position = new Vector2();

    public FrameBuffer framebuffer;
    /**
     * The colour of the circles. This is separate from the actor colour, which tints the buffer
     * when it is drawn.
     */
    public final Color color;
    public float speed;
    public float radius;
    /**
     * A target counts as reached once position is no more than this far from it.
     */
    public float maxDistance;
    public boolean running;
    public Runnable onFinished;

    public RingWaveEffect() {
        shapeRenderer = new ShapeRenderer();
        color = new Color();
    }

    @Override
    final public void dispose() {
        releaseBuffer();
        shapeRenderer.dispose();
    }

    private void releaseBuffer() {
        // The field is cleared after disposal, so a second release does nothing.
        FrameBuffer ref = framebuffer;
        if (ref == null) return;
        ref.dispose();
        framebuffer = null;
    }

    public final void addTarget(float x, float y) {
        targets.add(new Vector2(x, y));
    }

    @Override
    final public void draw(Batch batch, float parentAlpha) {
        // With no buffer, because no size has been set or creation failed, nothing is drawn.
        if (framebuffer == null) return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(framebuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight());
    }

    @Override
    final public void act(final float delta) {
        super.act(delta);
        if (!running) return;

        // Keep the current target until it is reached, then take the next queued one.
        boolean hasTarget = target != null && position.dst(target) > maxDistance;
        // Example: with maxDistance 2 and the target 1.5 away, the target is dropped and the next
        // one is popped. If there is none, the wave stops.
        if (!hasTarget) {
            target = null;
            if (targets.notEmpty()) {
                target = targets.pop();
                hasTarget = true;
            }
        }
        if (hasTarget) {
            // The step is capped at the remaining distance so position never overshoots. Example:
            // speed 100 and delta 0.05 give 5, but with 3 left the step is 3.
            float stepLength = Math.min(speed * delta, position.dst(target));
            position.add(step.set(target).sub(position).nor().scl(stepLength));

            if (framebuffer != null) {
                // begin sets the GL viewport to the buffer's size, so the circle lands at its
                // position in the buffer whatever the screen size; end restores the full screen.
                framebuffer.begin();
                // With blending off, circle pixels replace the buffer contents, alpha included,
                // instead of being blended onto them.
                Gdx.gl.glDisable(GL20.GL_BLEND);

                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(color);

                // Filled circle at the current position, drawn into the frame buffer.
                shapeRenderer.circle(position.x, position.y, radius);

                shapeRenderer.end();
                framebuffer.end();
            }
        }
        else {
            // running is cleared first, so later acts return early. The callback is posted to run
            // later rather than inside this act.
            running = false;
            if (onFinished != null)
                Gdx.app.postRunnable(onFinished);
        }
    }

    @Override
    final public void sizeChanged() {
        releaseBuffer();
        float w = getWidth(), h = getHeight();
        // If creation throws, framebuffer stays null after the release above, so drawing and
        // stamping are both skipped.
        try {
            framebuffer = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                (int)w,
                (int)h,
                false
            );
        }
        catch (Exception ignored) {}
        // The buffer size is truncated to int but the projection uses the float size. Example:
        // width 100.7 gives a 100-pixel buffer mapped to 0..100.7.
        transform.setToOrtho2D(0, 0, w, h);
        shapeRenderer.setProjectionMatrix(transform);
    }
}
