package com.eldabex.piazze.board;

import com.eldabex.engine.core.Layer;

final public class BoardLayer extends Layer {
    public BoardLayer(String name) {
        super(name);
        // Applies defaults right after the Layer constructor, so every BoardLayer starts from
        // them.
        apply(defaults);
    }
}
