package com.eldabex.piazze.ui.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.eldabex.piazze.core.RangeTree;

/**
 * Rank card: the badge of a rating range, its name and its bounds on a pane. It keeps the size
 * set on it, so lists and tables lay it out at that size.
 */
public class FriendItem extends Group
{
    /** Scratch objects shared by the users of the cards. */
    public static final Rectangle tmpRect = new Rectangle();
    public static final Vector2 tmpVector = new Vector2();

    /** Space around the badge. It is read at each layout, so it may be set after the card is built. */
    public Value badgePad = Value.zero;
    /** Marks the player's own rank, whose pane is tinted. */
    public boolean selected;
    /** The card's area in its own coordinates. */
    public final Rectangle position = new Rectangle();
    public RangeTree.Node node;

    protected final Table card;
    private final Color selectedColor;
    private final Image badge;
    private final Label nameLabel;
    private final Label rangeLabel;

    public FriendItem(RangeTree.Node node, Skin skin)
    {
        selectedColor = skin.getColor("sky");

        badge = new Image();
        badge.setScaling(Scaling.fit);
        nameLabel = new Label(null, skin);
        rangeLabel = new Label(null, skin, "small");

        card = new Table(skin);
        card.setFillParent(true);
        card.setBackground("pane");
        card.pad(20);
        card.add(badge).grow().pad(new Value()
        {
            @Override
            public float get(Actor context)
            {
                return badgePad.get(context);
            }
        });
        card.row();
        card.add(nameLabel);
        card.row();
        card.add(rangeLabel);
        addActor(card);

        setRange(node);
    }

    public void setRange(RangeTree.Node node)
    {
        this.node = node;
        badge.setDrawable(node.style);
        nameLabel.setText(node.label);
        rangeLabel.setText(node.start + " - " + node.end);
    }

    public final void pressed()
    {
        setScale(0.95f);
    }

    public final void released()
    {
        setScale(1f);
    }

    @Override
    protected void sizeChanged()
    {
        position.set(0, 0, getWidth(), getHeight());
        // Pressing shrinks the card about its centre.
        setOrigin(Align.center);
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        card.setColor(selected ? selectedColor : Color.WHITE);
        super.draw(batch, parentAlpha);
    }
}
