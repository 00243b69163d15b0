/*
 * Checks the colour order of a board built without a window: it starts as 0 to 7, resetOrder(true)
 * turns it into a permutation of those colours with the ball player's styles rearranged to match,
 * and resetOrder(false) restores both. createFactory builds that board from a skin that returns
 * empty regions, a GameAssets preloaded with the skin and a null outline shader, and a proxy
 * ScreenContext. The board2 tests reuse this factory.
 */
package com.eldabex.piazze.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.match.ScreenContext;
import com.eldabex.piazze.ui.board3.DraggableTile;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/**
 * The style factory's colour order.
 */
public class BoardTest {
	/**
	 * The starting order, checked against the factory's order before shuffling and against each
	 * shuffled order once it is sorted.
	 */
	private static final int[] COLOURS = {0, 1, 2, 3, 4, 5, 6, 7};

	/**
	 * A factory whose skin hands out empty regions, with the outline shader left out and the clock
	 * at 0, so that it works without a window.
	 */
	public static Board createFactory() throws Exception {
		final Skin skin = new Skin() {
			@Override
			public TextureRegion getRegion(String name) {
				return new TextureRegion();
			}
			@Override
			public Array<TextureRegion> getRegions(String name) {
				return Array.with(new TextureRegion(), new TextureRegion());
			}
			@Override
			public Drawable getDrawable(String name) {
				return new TextureRegionDrawable(new TextureRegion());
			}
		};
		final GameAssets assets = new GameAssets() {
			{
				// As if loaded; the manager offers this only to its subclasses.
				Method addAsset = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
				addAsset.setAccessible(true);
				addAsset.invoke(assetManager, "textures/Game.json", Skin.class, skin);
				addAsset.invoke(assetManager, "shaders/Outline", ShaderProgram.class, null);
			}
		};
		// getTime answers 0f, so the clock stays at its start; every other method answers null.
		ScreenContext game = (ScreenContext) Proxy.newProxyInstance(ScreenContext.class.getClassLoader(),
			new Class<?>[] {ScreenContext.class}, (proxy, method, args) -> method.getName().equals("getAssets") ? assets : method.getName().equals("getTime") ? 0f : null);
		return new Board(game);
	}

	@Test
	public void colourOrderIsAPermutationThatResetOrderShuffles() throws Exception {
		Board factory = createFactory();
		assertArrayEquals(COLOURS, factory.order.toArray());
		// Cloned so the styles stay in colour order for later comparison, whether resetOrder
		// rearranges the array or replaces it.
		DraggableTile.DraggableTileStyle[] byColour = factory.ballPlayer.frames.clone();

		boolean shuffled = false;
		// The final assertion fails only if all ten shuffles come out unchanged.
		for (int round = 0; round < 10; round++) {
			factory.resetOrder(true);
			int[] order = factory.order.toArray();
			shuffled |= !Arrays.equals(COLOURS, order);
			// The player's styles follow the order, slot by slot.
			for (int i = 0; i < order.length; i++) {
				// For example, if order starts with 5, slot 0 must hold the style that colour 5
				// had.
				assertSame(byColour[order[i]], factory.ballPlayer.frames[i]);
			}
			// After sorting, the array equals 0 to 7 only if the order had no repeats or gaps.
			Arrays.sort(order);
			assertArrayEquals(COLOURS, order);
		}
		assertTrue(shuffled);

		// With false, both the order and the frames go back to their starting state.
		factory.resetOrder(false);
		assertArrayEquals(COLOURS, factory.order.toArray());
		assertArrayEquals(byColour, factory.ballPlayer.frames);
	}
}
