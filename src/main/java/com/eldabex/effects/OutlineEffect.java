package com.eldabex.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.eldabex.match.ScreenContext;

/**
 * An effect adding an outline to a texture
 */
final public class OutlineEffect extends ScopedDrawer {

    public OutlineEffect(ScreenContext game) {
        shader = game.getAssets().getShader("shaders/Outline");
    }

    /**
     * Field initializers run before the constructor body, so shader is assigned after these
     * whatever their order.
     */
    private float tolerance = 0.9f;
    private final Color color = new Color(Color.WHITE);
    public float thickness = 1f;
    private float step = 1f;
    private float textureSize = 1024;
    /**
     * Sizes are in texels of a 1024-pixel texture: thickness 2 becomes 2/1024, about 0.002 in
     * texture coordinates.
     */
    private float texelSize = 1 / textureSize;
    private final ShaderProgram shader;

    public final void setColor(Color color) {
        this.color.set(color);
    }

    @Override
    protected final void prepare(Batch batch) {
        batch.setShader(shader);
        // Uploads the outline colour as a vec4 uniform.
        // Uniform names must match those declared in shaders/Outline.
        shader.setUniformf("u_color", color);
        shader.setUniformf("u_tolerance", tolerance);
        shader.setUniformf("u_step", step * texelSize);
        shader.setUniformf("u_thickness", thickness * texelSize);
    }
}
