package com.eldabex.piazze.ui.board3;

import com.eldabex.effects.Effect;
import com.eldabex.effects.EffectActor;

public class BoardWidget extends EffectActor
{
    protected BoardWidgetStyle style;

    public final void applyStyle()
    {
        // Without a style the current effect stays.
        if (style == null) {
            return;
        }

        setEffect(style.effect);
    }

    public static class BoardWidgetStyle
    {
        public Effect effect;
        public Effect highlight;
    }
}
