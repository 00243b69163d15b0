package com.eldabex.piazze.board;

import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;

/**
 * Shader parameters for the Outline program; the vertex and fragment files are kept together.
 */
public final class Assets$6 extends ShaderProgramLoader.ShaderProgramParameter {
    final Assets assets;
    public Assets$6(final Assets assets) {
        super();
        this.assets = assets;
        fragmentFile = "shaders/Outline.frag";
        vertexFile = "shaders/Outline.vert";
    }
}
