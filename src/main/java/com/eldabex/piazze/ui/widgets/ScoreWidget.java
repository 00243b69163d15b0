/*
 * Extends the rank card's table with a fourth row holding a label in the skin's "middle" style,
 * whose text setScore replaces with the score in decimal digits.
 */
package com.eldabex.piazze.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.ui.items.FriendItem;

/**
 * Rank card with a score below the range.
 */
public class ScoreWidget extends FriendItem
{
    private final Label scoreLabel;

    public ScoreWidget(RangeTree.Node node, Skin skin)
    {
        super(node, skin);

        scoreLabel = new Label(null, skin, "middle");
        // This runs after the superclass constructor has filled the card, so the new row lands
        // below the range label.
        card.row();
        card.add(scoreLabel);
    }

    public void setScore(long score)
    {
        scoreLabel.setText(Long.toString(score));
    }
}
