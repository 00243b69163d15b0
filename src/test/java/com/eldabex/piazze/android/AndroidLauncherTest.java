/*
 * Starts the Android program twice under Robolectric through GameDriver. On the first start the
 * terms panel shows; tapping the button labelled with the text of key 4 accepts them, and each of
 * the main panel's five buttons must then be found and reachable by a touch. The second start
 * opens straight on the main panel.
 */
package com.eldabex.piazze.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void startsThroughTheTermsToTheMenu() {
        GameDriver driver = GameDriver.start();
        // The first start shows the terms; accepting them shows the menu with its five buttons.
        assertTrue(driver.call(() -> driver.game.menu.termsPanel.isActive()));
        driver.tap(driver.button("4"));
        driver.waitUntil(() -> driver.game.menu.mainPanel.isActive());
        // Each key names a string; button finds the one whose label shows that text.
        for (String key : new String[] {"21", "22", "23", "25", "24"}) {
            Button button = driver.button(key);
            assertNotNull(key, button);
            driver.waitUntil(() -> GameDriver.reaches(button));
        }
        driver.close();

        // The next start remembers that the terms were accepted.
        GameDriver again = GameDriver.start();
        assertTrue(again.call(() -> again.game.menu.mainPanel.isActive()));
        assertFalse(again.call(() -> again.game.menu.termsPanel.isActive()));
        again.close();
    }
}
