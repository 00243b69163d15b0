package com.eldabex.framework.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

/**
 * A {@link Skin} that also holds fonts loaded by the asset manager.
 */
public final class FontBundle extends Skin
{

    public FontBundle(TextureAtlas atlas)
    {
        super(atlas);
    }

    /**
     * Names of fonts owned by the asset manager; filled by FontBundleLoader and cleared on
     * dispose.
     */
    final Array<String> fontNames = new Array<>();

    /**
     * Removes the asset manager's fonts from the skin before disposing it,
     * so the skin does not dispose them.
     */
    @Override
    public final void dispose()
    {
        for (var name : fontNames)
        {
            // A null name aborts disposal before super.dispose runs, so the skin stays undisposed.
            remove(name, BitmapFont.class);
        }
        this.fontNames.clear();
        super.dispose();
    }

}
