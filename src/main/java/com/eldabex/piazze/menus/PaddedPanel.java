package com.eldabex.piazze.menus;

import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.eldabex.effects.AutoScrollTable;
import com.eldabex.piazze.core.GameScreen;

public class PaddedPanel extends AutoScrollTable
{
    public PaddedPanel(String title, GameScreen game)
    {
        super(title, game);
        // Every panel in this package shares these scroll sizes, no flick scrolling and 20 units of
        // padding.
        scrollWidth = 1400;
        scrollHeight = 600;
        flickScroll = false;
        getContentTable().pad(Value.Fixed.valueOf(20));
    }
}
