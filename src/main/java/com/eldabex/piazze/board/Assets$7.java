package com.eldabex.piazze.board;

import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;

/**
 * Shader parameters for the Fill program; the vertex and fragment files are kept together.
 */
public final class Assets$7 extends ShaderProgramLoader.ShaderProgramParameter {
    final Assets assets;
    public Assets$7(final Assets assets) {
        super();
        this.assets = assets;
        fragmentFile = "shaders/Fill.frag";
        vertexFile = "shaders/Fill.vert";
    }
}
