package com.eldabex.piazze.view.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;
import com.eldabex.effects.TimeSource;
import com.eldabex.match.ScreenContext;

/**
 * Sky scene behind the board and the menus: the sun, clouds across the sky and the mountains in
 * front, stretched over the bottom edge. It fills its parent.
 */
public class Backdrop extends Widget {
    /**
     * World units per second the clouds drift to the right while the style is transitioning.
     */
    private static final float CLOUD_SPEED = 20f;

    private final TimeSource clock;
    private final BackdropStyle style;

    public Backdrop(ScreenContext game, BackdropStyle style) {
        clock = game;
        this.style = style;
        setFillParent(true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float x = getX(), y = getY(), width = getWidth(), height = getHeight();

        // The sun stands in the upper right quarter.
        TextureRegion sun = style.sun;
        batch.draw(sun, x + width * 0.7f - sun.getRegionWidth() / 2f, y + height * 0.75f - sun.getRegionHeight() / 2f);

        // The clouds start spread over the width, each a little higher than the one before. While
        // transitioning they drift right, and one that leaves the right edge comes back in on the
        // left.
        float shift = style.transitioning ? clock.getTime() * CLOUD_SPEED : 0f;
        for (int i = 0, n = style.cloud.size; i < n; i++) {
            TextureRegion cloud = style.cloud.get(i);
            float span = width + cloud.getRegionWidth();
            float offset = (span * i / n + shift) % span - cloud.getRegionWidth();
            batch.draw(cloud, x + offset, y + height * (0.55f + 0.35f * i / n));
        }

        // The mountains keep their aspect ratio at the full width.
        TextureRegion mountains = style.mountains;
        batch.draw(mountains, x, y, width, width * mountains.getRegionHeight() / mountains.getRegionWidth());
    }

    public static class BackdropStyle {
        public TextureRegion mountains, sun;
        public Array<TextureRegion> cloud;
        /**
         * Whether the clouds drift; without it the scene stands still.
         */
        public boolean transitioning;

        public BackdropStyle() {}

        /**
         * Shares the regions of style.
         */
        public BackdropStyle(BackdropStyle style) {
            mountains = style.mountains;
            sun = style.sun;
            cloud = style.cloud;
            transitioning = style.transitioning;
        }
    }
}
