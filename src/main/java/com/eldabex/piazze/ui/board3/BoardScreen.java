package com.eldabex.piazze.ui.board3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.eldabex.framework.assets.AudioManager;
import com.eldabex.match.ScreenContext;
import com.eldabex.effects.ColorTintDecorator;
import com.eldabex.effects.DecoratedEffect;
import com.eldabex.effects.Effect;
import com.eldabex.effects.ParallelEffect;
import com.eldabex.effects.SequentialEffect;
import com.eldabex.piazze.board2.Cell;

public final class BoardScreen extends Cell
{
    private final AudioManager sound;

    private final ColorTintDecorator boardColors = new ColorTintDecorator();
    /**
     * setBoardColor retints frameEffect through boardColors.
     */
    public final DecoratedEffect<Effect> frameEffect = new DecoratedEffect<>(boardColors);

    private final ColorTintDecorator tileColors = new ColorTintDecorator();
    public final DecoratedEffect<Effect> touchDownEffect = new DecoratedEffect<>();

    public BoardScreenStyle style;

    public final ParallelEffect layers;
    public final SequentialEffect activeEffects;

    public BoardScreen(ScreenContext game)
    {
        sound = game.getAudio();

        layers = new ParallelEffect(game);
        activeEffects = new SequentialEffect(game);

        // touchDownEffect is tinted by tileColors, so setTileColor recolours the pressed-tile
        // effect.
        touchDownEffect.addDecorator(tileColors);

        // layers is always the drawn effect; activeEffects joins it only while active.
        setEffect(layers);
    }

    @Override
    public final void reset()
    {
        super.reset();

        // Clearing layers also drops activeEffects, which returns only when onActiveChanged next
        // runs with active set.
        layers.effects.clear();
        layers.updateBounds();
        activeEffects.clear();
    }

    public final void setBoardColor(Color color)
    {
        boardColors.setTint(color);
    }

    public final void setTileColor(Color color)
    {
        tileColors.setTint(color);
    }

    @Override
    public final void onActiveChanged()
    {
        super.onActiveChanged();

        if (active) {
            layers.add(activeEffects);
        } else {
            layers.remove(activeEffects);
        }
    }

    @Override
    public final boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button)
    {
        // The base handler runs first even when inactive; the highlight and sound follow only if
        // it accepts and the cell is active.
        if (super.onTouchDown(event, x, y, pointer, button) && active) {
            activeEffects.add(touchDownEffect);
            sound.playSound("sfx/Interaction.ogg");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onTouchUp(InputEvent event, float x, float y, int pointer, int button)
    {
        super.onTouchUp(event, x, y, pointer, button);
        // touchDownEffect is removed on every touch-up, whether or not touch-down added it.
        activeEffects.remove(touchDownEffect);
    }

    public static class BoardScreenStyle
    {
        public Effect cell;
        public Effect frame;
        public Effect touchDown;
    }
}
