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
     * setBoardColor retints boardTable through boardColors.
     */
    public final DecoratedEffect<Effect> boardTable = new DecoratedEffect<>(boardColors);

    private final ColorTintDecorator tileColors = new ColorTintDecorator();
    public final DecoratedEffect<Effect> tileTable = new DecoratedEffect<>();

    public BoardScreenStyle style;

    public final ParallelEffect board2;
    public final SequentialEffect pieces;

    public BoardScreen(ScreenContext game)
    {
        sound = game.getAudio();

        board2 = new ParallelEffect(game);
        pieces = new SequentialEffect(game);

        // tileTable is tinted by tileColors, so setTileColor recolours the pressed-tile effect.
        tileTable.addDecorator(tileColors);

        // board2 is always the drawn effect; pieces joins it only while active.
        setEffect(board2);
    }

    @Override
    public final void reset()
    {
        super.reset();

        // Clearing board2 also drops pieces, which returns only when onActiveChanged next runs
        // with active set.
        board2.effects.clear();
        board2.updateBounds();
        pieces.clear();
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
            board2.add(pieces);
        } else {
            board2.remove(pieces);
        }
    }

    @Override
    public final boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button)
    {
        // The base handler runs first even when inactive; the highlight and sound follow only if
        // it accepts and the cell is active.
        if (super.onTouchDown(event, x, y, pointer, button) && active) {
            pieces.add(tileTable);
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
        // tileTable is removed on every touch-up, whether or not touch-down added it.
        pieces.remove(tileTable);
    }

    public static class BoardScreenStyle
    {
        public Effect cell;
        public Effect frame;
        public Effect touchDown;
    }
}
