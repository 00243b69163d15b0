/*
 * Builds the loader parameter objects that a libGDX AssetManager takes when it loads fonts and
 * shaders. The five font classes all describe the same TrueType file, rendered at 46, 55, 70, 100
 * or 120 pixels, with linear filtering and incremental glyph generation seeded from a
 * caller-supplied character set. The two shader classes each pair one vertex file with one
 * fragment file. Every parameter object is built fully in its constructor and keeps the Assets
 * instance it was given, so one can be handed straight to the loader with no further setup.
 */
package com.eldabex.piazze.board;

import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.eldabex.framework.assets.GameAssets;

/**
 * Subclass of GameAssets; each nested parameter class keeps a reference to an Assets instance.
 */
final public class Assets extends GameAssets {
    /**
     * Loader parameters for DroidSans; DroidSans55 to DroidSans120 differ only in
     * fontParameters.size, which is 46 here.
     */
    public static final class DroidSans46 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
        /**
         * Set once from the constructor argument; nothing in this class reads it afterwards.
         */
        final Assets assets;
        /**
         * Kept alongside the copy placed in fontParameters.characters, so both always hold the
         * same string.
         */
        final String characters;
        public DroidSans46(final Assets assets, final String characters) {
            // The parent constructor creates the fontParameters object that the following lines
            // fill in, so it must run first.
            super();
            this.assets = assets;
            this.characters = characters;
            fontFileName = "fonts/DroidSans.ttf";
            // With incremental set, FreeType renders glyphs into the font's page textures as they
            // are first needed instead of all at load time.
            fontParameters.incremental = true;
            fontParameters.size = 46;
            // The starting glyph set; because generation is incremental, text may still use
            // characters that are not in this string.
            fontParameters.characters = characters;
            // Linear filtering on both minification and magnification keeps the glyphs smooth when
            // text is drawn scaled.
            fontParameters.minFilter = Texture.TextureFilter.Linear;
            fontParameters.magFilter = Texture.TextureFilter.Linear;
        }
    }

    /**
     * Loader parameters for DroidSans; same as DroidSans46 except that fontParameters.size is 55 here.
     */
    public static final class DroidSans55 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
        final Assets assets;
        final String characters;
        public DroidSans55(final Assets assets, final String characters) {
            super();
            this.assets = assets;
            this.characters = characters;
            fontFileName = "fonts/DroidSans.ttf";
            // Incremental generation, the character set and linear filtering match DroidSans46;
            // only the pixel size differs.
            fontParameters.incremental = true;
            fontParameters.size = 55;
            fontParameters.characters = characters;
            fontParameters.minFilter = Texture.TextureFilter.Linear;
            fontParameters.magFilter = Texture.TextureFilter.Linear;
        }
    }

    /**
     * Loader parameters for DroidSans; same as DroidSans46 except that fontParameters.size is 70 here.
     */
    public static final class DroidSans70 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
        final Assets assets;
        final String characters;
        public DroidSans70(final Assets assets, final String characters) {
            super();
            this.assets = assets;
            this.characters = characters;
            fontFileName = "fonts/DroidSans.ttf";
            // Incremental generation, the character set and linear filtering match DroidSans46;
            // only the pixel size differs.
            fontParameters.incremental = true;
            fontParameters.size = 70;
            fontParameters.characters = characters;
            fontParameters.minFilter = Texture.TextureFilter.Linear;
            fontParameters.magFilter = Texture.TextureFilter.Linear;
        }
    }

    /**
     * Loader parameters for DroidSans; same as DroidSans46 except that fontParameters.size is 100 here.
     */
    public static final class DroidSans100 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
        final Assets assets;
        final String characters;
        public DroidSans100(final Assets assets, final String characters) {
            super();
            this.assets = assets;
            this.characters = characters;
            fontFileName = "fonts/DroidSans.ttf";
            // Incremental generation, the character set and linear filtering match DroidSans46;
            // only the pixel size differs.
            fontParameters.incremental = true;
            fontParameters.size = 100;
            fontParameters.characters = characters;
            fontParameters.minFilter = Texture.TextureFilter.Linear;
            fontParameters.magFilter = Texture.TextureFilter.Linear;
        }
    }

    /**
     * Loader parameters for DroidSans; same as DroidSans46 except that fontParameters.size is 120 here.
     */
    public static final class DroidSans120 extends FreetypeFontLoader.FreeTypeFontLoaderParameter {
        final Assets assets;
        final String characters;
        public DroidSans120(final Assets assets, final String characters) {
            super();
            this.assets = assets;
            this.characters = characters;
            fontFileName = "fonts/DroidSans.ttf";
            // Incremental generation, the character set and linear filtering match DroidSans46;
            // only the pixel size differs.
            fontParameters.incremental = true;
            fontParameters.size = 120;
            fontParameters.characters = characters;
            fontParameters.minFilter = Texture.TextureFilter.Linear;
            fontParameters.magFilter = Texture.TextureFilter.Linear;
        }
    }

    /**
     * Shader parameters for the outline program, with fixed vertex and fragment source paths.
     */
    public static final class OutlineShader extends ShaderProgramLoader.ShaderProgramParameter {
        final Assets assets;
        public OutlineShader(final Assets assets) {
            super();
            this.assets = assets;
            // Giving both files explicitly replaces the file names that ShaderProgramLoader would
            // otherwise derive from the asset's own name.
            fragmentFile = "shaders/Outline.frag";
            vertexFile = "shaders/Outline.vert";
        }
    }

    /**
     * Shader parameters for the fill program, built in the same way as OutlineShader but from the
     * Fill sources.
     */
    public static final class FillShader extends ShaderProgramLoader.ShaderProgramParameter {
        final Assets assets;
        public FillShader(final Assets assets) {
            super();
            this.assets = assets;
            fragmentFile = "shaders/Fill.frag";
            vertexFile = "shaders/Fill.vert";
        }
    }
}
