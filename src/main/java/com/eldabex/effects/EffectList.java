/*
 * An Effect that holds child effects, with add and remove for changing them.
 */
package com.eldabex.effects;

public interface EffectList extends Effect {
    void add(Effect effect);
    boolean remove(Effect effect);
}
