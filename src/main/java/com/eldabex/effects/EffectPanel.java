package com.eldabex.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/** A {@link Group} that draws a single {@link Effect} before its children.
 * The effect is dropped once it reports itself as done.
 * @see Effect
 */
public class EffectPanel extends Group {
	/** The current {@link Effect}, or null if no {@code Effect}
	 * is used. */
	private Effect effect;

	/**
	 * Both listeners do nothing; touchDown returns false, so no matching touchUp reaches this
	 * listener.
	 */
	public EffectPanel() {
		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {}
		});
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return false;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {}
		});
	}

	@Override
	public final void act(float delta) {
		super.act(delta);
		// Clearing a finished effect here stops it being drawn from the next frame on.
		if (effect != null && effect.isFinished())
			effect = null;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		if (effect != null) {
			Color color = getColor();
			// Drawn before super.draw so children appear on top, tinted by the panel colour times
			// parent alpha.
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			effect.draw(batch, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		}
		super.draw(batch, parentAlpha);
	}
}
