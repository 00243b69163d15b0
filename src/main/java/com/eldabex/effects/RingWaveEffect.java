package com.eldabex.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Moves a point through queued targets while running, stamping a filled circle into a frame buffer
 * each step; the buffer is drawn as this actor's image.
 */
final public class RingWaveEffect extends Actor implements Disposable {

    private final ShapeRenderer shapeRenderer;
    private final Matrix4 transform = new Matrix4();
    /**
     * The target being approached; targets holds the ones still queued.
     */
    private Vector2 target;
    private final Array<Vector2> targets =
        new Array<>();
    final private Vector2 step = new Vector2();
    final public Vector2 position = new Vector2();

    public FrameBuffer framebuffer;
    public final Color color;
    public float speed;
    public float radius;
    /**
     * A target counts as reached once the position is within this distance.
     */
    public float maxDistance;
    public boolean running;
    /**
     * Posted with postRunnable, so it runs on the render thread at the start of the next frame.
     */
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
        FrameBuffer ref = framebuffer;
        // Repeated calls are harmless: a null buffer is skipped, and the field is nulled so draw
        // stops.
        if (ref == null) return;
        ref.dispose();
        framebuffer = null;
    }

    public final void addTarget(float x, float y) {
        targets.add(new Vector2(x, y));
    }

    @Override
    final public void draw(Batch batch, float parentAlpha) {
        // Without a buffer, whether never laid out or creation failed, nothing is drawn.
        if (framebuffer == null) return;
        Color color = super.color;
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(framebuffer.a(), x, y, width, height);
    }

    @Override
    final public void a(final float delta) {
        super.a(delta);
        if (!running) return;

        // Keep the current target until it is reached, then take the next queued one.
        boolean hasTarget = target != null && position.c(target) > maxDistance;
        if (!hasTarget) {
            target = null;
            if (targets.d()) {
                target = targets.a();
                hasTarget = true;
            }
        }
        if (hasTarget) {
            // Step length is clamped to the remaining distance so the point lands on the target.
            // Example: speed 200, delta 0.016 gives 3.2 unless closer.
            float movementSpeed = Math.min(speed * delta, position.c(target));
            Vector2 direction = step.a(target).b(position);

            float len = (float)Math.sqrt(direction.x * direction.x + direction.y * direction.y);
            // Avoids dividing by zero when the point already sits on the target.
            if (len != 0) {
                direction.x /= len;
                direction.y /= len;
            }

            direction.x *= movementSpeed;
            direction.y *= movementSpeed;
            position.x += step.x;
            position.y += step.y;

            if (framebuffer != null) {
                framebuffer.c();
                // 3042 is GL_BLEND
                Gdx.g.l(3042);

                final float r = radius;
                final Vector2 c = position;
                shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(color);

                // Filled circle at the current position, drawn into the frame buffer.
                ShapeRenderer shape = shapeRenderer;
                final float x = c.x;
                final float y = c.y;
                // Segment count grows with the cube root of the radius: r 27 gives 18, r 8 gives
                // 12, never below 1.
                int segments = Math.max(1, (int)((float) Math.cbrt(r) * 6));
                if (segments <= 0) throw new IllegalArgumentException("segments must be > 0.");
                float colorBits = shape.color.toFloatBits();
                // Each step rotates (cx, cy) by theta about the centre, walking the rim.
                float theta = 2 * 3.1415927f / segments;
                float cos = MathUtils.b(theta);
                float sin = MathUtils.a(theta);
                float cx = r;
                float cy = 0;
                float temp;
                if (shape.shapeType == ShapeRenderer.ShapeType.Line) {
                    // The vertex count reserved here must cover every vertex emitted below.
                    shape.check(ShapeRenderer.ShapeType.Line, ShapeRenderer.ShapeType.Filled, segments * 2 + 2);
                    for (int i = 0; i < segments; i++) {
                        shape.renderer.color(colorBits);
                        shape.renderer.a(x + cx, y + cy);
                        temp = cx;
                        cx = cos * cx - sin * cy;
                        cy = sin * temp + cos * cy;
                        shape.renderer.color(colorBits);
                        shape.renderer.a(x + cx, y + cy);
                    }
                    shape.renderer.color(colorBits);
                    shape.renderer.a(cx + x, cy + y);
                } else {
                    shape.check(ShapeRenderer.ShapeType.Line, ShapeRenderer.ShapeType.Filled, segments * 3 + 3);
                    for (int i = 0, n = segments - 1; i < n; i++) {
                        shape.renderer.color(colorBits);
                        shape.renderer.a(x, y);
                        shape.renderer.color(colorBits);
                        shape.renderer.a(x + cx, y + cy);
                        temp = cx;
                        cx = cos * cx - sin * cy;
                        cy = sin * temp + cos * cy;
                        shape.renderer.color(colorBits);
                        shape.renderer.a(x + cx, y + cy);
                    }
                    shape.renderer.color(colorBits);
                    shape.renderer.a(x, y);
                    shape.renderer.color(colorBits);
                    shape.renderer.a(cx + x, cy + y);
                }
                shape.renderer.color(colorBits);
                shape.renderer.a(x + radius, y + 0f);

                shapeRenderer.a();
                FrameBuffer.e();
            }
        }
        else {
            // Reached only when no target remains; running stays false until set again.
            running = false;
            if (onFinished != null)
                Gdx.app.postRunnable(onFinished);
        }
    }

    @Override
    final public void h() {
        // The old buffer is disposed before a new one replaces it, so each resize frees the
        // previous one.
        releaseBuffer();
        float w = width, h = height;
        // Sizes are truncated: width 100.7 gives 100 pixels. If creation throws, framebuffer stays
        // null and draw skips.
        try {
            framebuffer = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                (int)w,
                (int)h
            );
        }
        catch (Exception ignored) {}
        transform.a(w, h);
        shapeRenderer.a(transform);
    }
}
