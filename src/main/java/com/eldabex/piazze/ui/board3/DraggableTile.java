/*
 * A piece that draws a stack of effects and moves to its current cell, snapping there the first
 * time and gliding at glideSpeed after that. Selection, activity and touch each add or remove an
 * effect in pieceSprite. The outline tint sits in front of the sprite's decorators only while the
 * tile is active, and its colour depends on whether the tile is selected. reset empties the
 * effects and clears placed, so the next placement snaps again.
 */
package com.eldabex.piazze.ui.board3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.eldabex.framework.assets.AudioManager;
import com.eldabex.match.ScreenContext;
import com.eldabex.a.f.transition.CallbackAction;
import com.eldabex.a.f.transition.TriggerAction;
import com.eldabex.effects.DecoratedEffect;
import com.eldabex.effects.Effect;
import com.eldabex.effects.OutlineEffect;
import com.eldabex.effects.PassThroughDrawer;
import com.eldabex.effects.SequentialEffect;
import com.eldabex.piazze.board2.Piece;

public final class DraggableTile extends Piece
{
    private final AudioManager sound;

    /**
     * False until the first placement into a cell, and onCellChanged uses it to choose between a
     * snap and a glide.
     */
    private boolean placed;
    public float glideSpeed;

    public final SequentialEffect pieceSprite;
    private final DecoratedEffect<SequentialEffect> decoratedSprite;

    /**
     * set copies the given colours into these, so later changes to the caller's Color objects do
     * not affect the tint.
     */
    private final Color normalColor = new Color();
    private final Color dragColor = new Color();
    public final OutlineEffect tint;

    public DraggableTileStyle style;

    public DraggableTile(ScreenContext game)
    {
        sound = game.getAudio();

        pieceSprite = new SequentialEffect(game);
        decoratedSprite = new DecoratedEffect<>(pieceSprite, PassThroughDrawer.INSTANCE);
        tint = new OutlineEffect(game);

        setEffect(decoratedSprite);
    }

    @Override
    public final void reset()
    {
        super.reset();

        pieceSprite.clear();
        placed = false;
    }

    public final void setDragColor(Color color)
    {
        dragColor.set(color);
        applyTint();
    }

    public final void setNormalColor(Color color)
    {
        normalColor.set(color);
        applyTint();
    }

    private void applyTint()
    {
        tint.setColor(selected ? dragColor : normalColor);
    }

    @Override
    public final void onCellChanged()
    {
        Actor cell = currentCell;
        // With no cell there is nothing to move to, and any glide already running is left to
        // finish.
        if (cell == null) {
            return;
        }
        // Cancelling a running glide also cancels the action that would remove the drag effect, so
        // the next line removes the drag effect directly.
        clearActions();

        pieceSprite.remove(style.drag);

        // The target lines up the tile's origin with the cell's origin. For example, a cell at x
        // 100 with origin 50 and a tile origin of 40 give targetX 110.
        float targetX = cell.getX() + cell.getOriginX() - getOriginX();
        float targetY = cell.getY() + cell.getOriginY() - getOriginY();
        // The first placement snaps into the cell; later ones glide there with the drag effect shown.
        if (placed) {
            // Duration is distance over glideSpeed: 300 units at 600 takes 0.5s. A glideSpeed of 0
            // gives an infinite or NaN duration.
            float dist = Vector2.dst(targetX, targetY, getX(), getY());
            float duration = dist / glideSpeed;
            // toFront keeps the gliding tile drawn above its siblings.
            toFront();
            TriggerAction showDrag = Actions.action(TriggerAction.class);
            showDrag.setEffectList(pieceSprite);
            showDrag.setEffect(style.drag);
            MoveToAction move = Actions.action(MoveToAction.class);
            move.setPosition(targetX, targetY);
            move.setDuration(duration);
            // A null interpolation makes the move linear.
            move.setInterpolation(null);
            CallbackAction hideDrag = Actions.action(CallbackAction.class);
            hideDrag.effectList = pieceSprite;
            hideDrag.effect = style.drag;
            addAction(Actions.sequence(showDrag, move, hideDrag));
        } else {
            placed = true;
            setPosition(targetX, targetY);
        }
    }

    @Override
    public final void onActiveChanged()
    {
        super.onActiveChanged();

        if (active) {
            // While active the outline tint is the first decorator.
            decoratedSprite.decorators.insert(0, tint);
        } else {
            // removeValue compares by identity and takes out the tint instance that was inserted
            // above.
            decoratedSprite.decorators.removeValue(tint, true);
        }
    }

    @Override
    public final void onSelectionChanged()
    {
        super.onSelectionChanged();

        // The tint colour depends on selected, so it is reapplied on every selection change.
        applyTint();

        if (selected) {
            pieceSprite.add(style.press);
        } else {
            pieceSprite.remove(style.press);
        }
    }

    @Override
    public final boolean onTouchDown(InputEvent event, float x, float y, int pointer,
        int button)
    {
        // Only the first pointer of an active tile starts a press, and the base handler is not
        // called.
        if ((pointer == 0) && active) {
            pieceSprite.add(style.drop);
            sound.playSound("sfx/Interaction.ogg");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onTouchUp(InputEvent event, float x, float y, int pointer, int button)
    {
        // Runs on every touch-up, including one whose touch-down was refused.
        pieceSprite.remove(style.drop);
    }

    public static class DraggableTileStyle
    {
        public Effect idle;
        public Effect press;
        public Effect drag;
        public Effect drop;
        public float width;
        public float height;
        public float offsetX;
        public float offsetY;
    }
}
