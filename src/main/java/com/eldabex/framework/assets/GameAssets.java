package com.eldabex.framework.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Base class that loads and holds the game's assets:
 * skins, fonts, sounds, music and shaders.
 */
public abstract class GameAssets implements Disposable
{

    /**
     * Registers the FreeType loaders for generators and .ttf fonts,
     * and {@link FontBundleLoader} for skins.
     */
    public GameAssets()
    {
        // Field initializers run before this body, so assetManager already exists here. The
        // loaders use its own resolver so fonts and skins resolve paths the same way.
        var resolver = assetManager.getFileHandleResolver();
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Registered only for the ".ttf" suffix, so other BitmapFont files keep the default
        // loader.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        // Replaces the default skin loader, so every Skin loaded through this manager is built as
        // a FontBundle.
        assetManager.setLoader(Skin.class, new FontBundleLoader(resolver));
    }

    protected final AssetManager assetManager = new AssetManager();
    private final ObjectMap<String, Object> cache = new ObjectMap<>();

    /**
     * Loads the preload skin right away, then queues the game skin
     * (with the given fonts) and the click sound.
     */
    public final void queueGameAssets(ObjectMap<String, FreetypeFontLoader.FreeTypeFontLoaderParameter> fonts)
    {
        // finishLoading completes everything queued so far, so Game.json and the click sound are
        // queued after it to keep them out of this blocking wait.
        assetManager.load("textures/Preload.json", Skin.class);
        // Block until Preload.json is loaded
        assetManager.finishLoading();
        // Each key of fonts names a font file: key + ".ttf" is loaded first and added to the skin
        // under the key.
        assetManager.load("textures/Game.json", Skin.class, new FontBundleLoader.FontBundleParameter(fonts));
        assetManager.load("sfx/Click.ogg", Sound.class);
    }

    /**
     * Disposes the FreeType font data of all loaded fonts,
     * then all assets.
     */
    @Override
    public final void dispose()
    {
        // Only fonts whose data came from a FreeType generator have extra data to dispose; other
        // fonts are left to the asset manager.
        var fonts = assetManager.getAll(BitmapFont.class, new Array<BitmapFont>());
        for (BitmapFont font : fonts)
        {
            var data = font.getData();
            if (data instanceof FreeTypeFontGenerator.FreeTypeBitmapFontData freeTypeFontData)
            {
                freeTypeFontData.dispose();
            }
        }
        fonts.clear();

        // Errors while disposing the assets are ignored.
        try
        {
            this.assetManager.dispose();
        }
        catch (GdxRuntimeException x)
        {
        }
    }

    /**
     * Returns true once everything queued is loaded; call it every frame to keep loading.
     */
    public final boolean update()
    {
        return assetManager.update();
    }

    /**
     * A fraction from 0 to 1 of the queued assets that are loaded.
     */
    public final float getProgress()
    {
        return assetManager.getProgress();
    }

    /**
     * Queue a music track to be loaded.
     */
    public final void queueMusic(String filePath)
    {
        assetManager.load(filePath, Music.class);
    }

    /**
     * Queue a set of sounds to be loaded.
     */
    public final void queueSounds(Array<String> filePaths)
    {
        for (var path : filePaths)
            assetManager.load(path, Sound.class);
    }

    /**
     * Throws a GdxRuntimeException if the path is not loaded yet.
     */
    public final Skin getSkin(String filePath)
    {
        return assetManager.get(filePath);
    }

    /**
     * Returns a loaded sound.
     */
    public final Sound getSound(String filePath)
    {
        return assetManager.get(filePath);
    }

    public final Music getMusic(String filePath)
    {
        return assetManager.get(filePath);
    }

    /**
     * Queues a shader to be loaded.
     */
    public final void loadShader(String name, ShaderProgramLoader.ShaderProgramParameter parameter)
    {
        assetManager.load(name, ShaderProgram.class, parameter);
    }

    /**
     * Returns a loaded shader.
     */
    public final ShaderProgram getShader(String name)
    {
        return assetManager.get(name);
    }

}
