/*
 * Plays the tutorial to its end as a user would, and checks that it ran all its steps and returned
 * to the menu. Each pass of the loop does one of three things. If a popup has fully come in on the
 * board stage, it taps the close button "32". If no popup is there and the start marker is on the
 * stage, it taps whatever is hit at the marker's centre. Otherwise it waits 100 ms. The tutorial
 * screen is read from a private field to reach its marker and step index.
 */
package com.eldabex.piazze.screen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.eldabex.piazze.android.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void runsEveryStepAndReturnsToTheMenu() throws ReflectiveOperationException {
        GameDriver driver = GameDriver.start();
        driver.tap(driver.button("4"));
        driver.tap(driver.button("23"));
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.boardStage);
        Field field = driver.game.getClass().getDeclaredField("tutorialScreen");
        field.setAccessible(true);
        GameScreen tutorial = (GameScreen) field.get(driver.game);

        // As a user: close each message, and touch what the blue circle marks.
        long end = System.currentTimeMillis() + 180_000;
        while (driver.call(() -> driver.game.getScreen() != driver.game.menu)) {
            assertTrue(System.currentTimeMillis() < end);
            // A message is closed once it has come in; one going out is left to go.
            Button close = driver.call(() -> driver.game.boardStage.collectPopups().isEmpty()
                    || driver.game.boardStage.collectPopups().peek().hasActions()) ? null : driver.button("32");
            if (close != null) {
                driver.tap(close);
                continue;
            }
            Actor marked = driver.call(() -> {
                // No marker, a marker detached from the stage, or a popup still showing means
                // there is nothing to tap yet.
                if (tutorial.startMarker == null || !tutorial.startMarker.hasParent() || driver.game.boardStage.collectPopups().notEmpty())
                    return null;
                Vector2 middle = tutorial.startMarker.localToStageCoordinates(new Vector2(tutorial.startMarker.getWidth() / 2, tutorial.startMarker.getHeight() / 2));
                // hit with touchable true gives the top touchable actor under the marker's centre,
                // which is what a real touch would reach.
                return driver.game.boardStage.stage.hit(middle.x, middle.y, true);
            });
            if (marked != null)
                driver.tap(marked);
            driver.pause(100);
        }
        // 17 is the step index at which the tutorial returns to the menu.
        assertEquals(17, (int) driver.call(() -> tutorial.stepIndex));
        assertFalse(driver.call(() -> driver.game.board.active));
        driver.close();
    }
}
