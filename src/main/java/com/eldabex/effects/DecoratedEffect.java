/*
 * Wraps a delegate effect and draws it once through each decorator in the list, in list order, so
 * every decorator surrounds its own draw with its own state. The transform draw goes through
 * drawEffect and the plain draw goes through drawGroup. With an empty list the delegate is not
 * drawn at all, and with two decorators it is drawn twice per call.
 */
package com.eldabex.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

/** An {@link Effect} wrapper that draws its effect once through each registered
 * {@link EffectDecorator}, in the order they were added.
 * @param <T> type of the underlying {@link Effect}*/
final public class DecoratedEffect<T extends Effect> extends EffectWrapper<T> {

    /**
     * Public and mutable, so decorators added or removed directly here apply from the next draw.
     */
    final public Array<EffectDecorator> decorators =
        new Array<>();

    public DecoratedEffect() {}

    public DecoratedEffect(EffectDecorator decorator) {
        addDecorator(decorator);
    }

    /**
     * Decorators passed to a constructor are added in argument order, and that order is the order
     * in which they are drawn.
     */
    public DecoratedEffect(T delegate, EffectDecorator decorator) {
        super(delegate);
        addDecorator(decorator);
    }

    public DecoratedEffect(
        T delegate,
        EffectDecorator decorator,
        EffectDecorator secondDecorator
    ) {
        super(delegate);
        addDecorator(decorator);
        addDecorator(secondDecorator);
    }

    @Override
    public final void draw(
        Batch batch,
        float x,
        float y,
        float originX,
        float originY,
        float width,
        float height,
        float scaleX,
        float scaleY,
        float rotation
    ) {
        // Each decorator receives the same transform, so multiple decorators stack at the same
        // place rather than being offset.
        for (EffectDecorator decorator : decorators)
            decorator.drawEffect(
                delegate, batch, x, y, originX, originY, width, height,
                scaleX, scaleY, rotation
            );
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        for (EffectDecorator decorator : decorators)
            decorator.drawGroup(delegate, batch, x, y, width, height);
    }

    public final void addDecorator(EffectDecorator decorator) {
        decorators.add(decorator);
    }
}
