package com.eldabex.piazze.ui.board3;

import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectActor;
import com.eldabex.turns.Participant;

public class BoardWidget extends EffectActor
{
    protected BoardWidgetStyle style;

    /**
     * The participant whose turn the widget shows.
     */
    public Participant<?> target;

    public final void update()
    {
        show(false);
    }

    /**
     * Shows the highlighted style while the state is true, the plain one otherwise.
     */
    public final void show(boolean highlighted)
    {
        // Without a style the current effect stays.
        if (style == null) {
            return;
        }

        setEffect(highlighted ? style.highlight : style.effect);
    }

    public static class BoardWidgetStyle
    {
        public Effect effect;
        public Effect highlight;
    }
}
