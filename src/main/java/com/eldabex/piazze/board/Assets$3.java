package com.eldabex.piazze.board;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

/**
 * Loader parameters for DroidSans; same as Assets$1 except that fontParameters.size is 70 here.
 */
public final class Assets$3 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
    final Assets assets;
    final String characters;
    public Assets$3(final Assets assets, final String characters) {
        super();
        this.assets = assets;
        this.characters = characters;
        // Set after super() so the parent's defaults cannot overwrite these values.
        fontFileName = "fonts/DroidSans.ttf";
        fontParameters.incremental = true;
        fontParameters.size = 70;
        fontParameters.characters = characters;
        fontParameters.minFilter = Texture.TextureFilter.Linear;
        fontParameters.magFilter = Texture.TextureFilter.Linear;
    }
}
