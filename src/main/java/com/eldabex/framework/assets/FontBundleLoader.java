/*
 * Loads a skin as a FontBundle with FreeType fonts already placed in it. getDependencies adds a
 * "<name>.ttf" BitmapFont descriptor for each font key, so the asset manager loads those fonts
 * before loadSync runs. loadSync then finds the atlas, builds the FontBundle and adds the resource
 * patches and fonts. Only after that does it parse the skin file, so the JSON can refer to the
 * fonts by their bare names.
 */
package com.eldabex.framework.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Loads a skin as a {@link FontBundle}, adding the .ttf fonts
 * given in a {@link FontBundleParameter}.
 */
public final class FontBundleLoader extends SkinLoader
{

    public static final class FontBundleParameter extends SkinLoader.SkinParameter
    {
        public final ObjectMap<String, FreetypeFontLoader.FreeTypeFontLoaderParameter> fonts;

        public FontBundleParameter(ObjectMap<String, FreetypeFontLoader.FreeTypeFontLoaderParameter> fonts)
        {
            this.fonts = fonts;
        }
    }

    public FontBundleLoader(FileHandleResolver fileHandleResolver)
    {
        super(fileHandleResolver);
    }

    /**
     * Adds a dependency on each requested .ttf font.
     */
    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkinLoader.SkinParameter parameter)
    {
        // The base dependencies include the skin's atlas, which loadSync fetches later.
        Array<AssetDescriptor> deps = super.getDependencies(fileName, file, parameter);
        if (parameter instanceof FontBundleParameter p)
        {
            for (var font : p.fonts)
            {
                // Example: key "Title" becomes the dependency "Title.ttf", loaded with that key's
                // FreeType parameter.
                deps.add(new AssetDescriptor<>(font.key + ".ttf", BitmapFont.class, font.value));
            }
        }
        return deps;
    }

    @Override
    public final Skin loadSync(AssetManager assetManager, String fileName, FileHandle file, SkinLoader.SkinParameter parameter)
    {
        // Example: "textures/Game.json" defaults to "textures/Game.atlas" unless textureAtlasPath
        // is set.
        String atlasName = file.pathWithoutExtension() + ".atlas";
        ObjectMap<String, Object> resourcePatches = null;

        if (parameter != null)
        {
            if (parameter.textureAtlasPath != null)
            {
                atlasName = parameter.textureAtlasPath;
            }
            if (parameter.resources != null)
            {
                resourcePatches = parameter.resources;
            }
        }
        TextureAtlas atlas = assetManager.get(atlasName, TextureAtlas.class);
        FontBundle skin = new FontBundle(atlas);

        if (resourcePatches != null)
        {
            for (var entry : resourcePatches.entries())
            {
                skin.add(entry.key, entry.value);
            }
        }
        // Add the loaded fonts under their names
        if (parameter instanceof FontBundleParameter p)
        {
            for (String font : p.fonts.keys())
            {
                // The name must match the form used in getDependencies, or the asset manager has
                // no such asset.
                BitmapFont loadedFont = assetManager.get(font + ".ttf", BitmapFont.class);
                // Recording the name lets FontBundle.dispose remove the font, leaving its disposal
                // to the asset manager.
                skin.fontNames.add(font);
                skin.add(font, loadedFont, BitmapFont.class);
            }
        }
        // Parsing comes last so that fonts and patches already added can be referenced by the
        // JSON.
        skin.load(file);
        return skin;
    }
}
