/*
 * Drives the whole program under Robolectric through a GameDriver, finding buttons by the text
 * their labels show and tapping one only once a touch would reach it, then checking which panel is
 * active, which activity was started and what was written to the "piazze" preferences. Most tests
 * begin with start(), which accepts the terms so the main panel is active. Several tests close the
 * driver and start the program again to see what the new run reads back. Reads of the actor tree
 * happen inside driver.call, driver.run or driver.waitUntil, so every helper sees the live stage
 * at that moment.
 */
package com.eldabex.piazze.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.eldabex.piazze.android.GameDriver;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.PlayerChoicePanel;
import com.eldabex.piazze.ui.board3.DraggableTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The menu and its panels, worked with touches as a user would, from the program's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
    @Test
    public void termsLinkOpensTheTermsAndBackLeavesTheProgram() {
        // The terms are not accepted here, so the program is started directly. The label shows the
        // text after a space, and find compares with contentEquals, so the space must be part of
        // the searched text.
        GameDriver driver = GameDriver.start();
        press(driver, " " + driver.text("3"));
        // The terms panel stays active behind the started view intent, and a back from it ends the
        // program, which awaitEnd waits for.
        Intent page = waitForActivity(driver);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app.example/terms-of-use.html", page.getDataString());
        assertTrue(driver.call(() -> driver.game.menu.termsPanel.isActive()));

        driver.back();
        driver.awaitEnd();
    }

    @Test
    public void mainMenuButtonsOpenWhatTheyAreForAndExitEnds() {
        GameDriver driver = start();
        MenuScreen menu = driver.game.menu;
        // Each of the offline and online panels is opened from the main panel, and one back
        // returns to the main panel.
        press(driver, driver.text("22"));
        driver.waitUntil(() -> menu.offlinePanel.isActive());
        driver.back();
        driver.waitUntil(() -> menu.mainPanel.isActive());
        press(driver, driver.text("21"));
        driver.waitUntil(() -> menu.onlinePanel.isActive());
        driver.back();
        driver.waitUntil(() -> menu.mainPanel.isActive());

        // Back closes the top popup first, then the top panel; the main menu stays.
        press(driver, driver.text("25"));
        driver.waitUntil(() -> menu.settingsPanel.isActive());
        // The popup opened from the settings panel is the top layer, so the first back removes
        // only it.
        press(driver, driver.text("30"));
        driver.waitUntil(() -> !menu.collectPopups().isEmpty());
        driver.back();
        driver.waitUntil(() -> menu.collectPopups().isEmpty());
        assertTrue(driver.call(() -> menu.settingsPanel.isActive()));
        driver.back();
        driver.waitUntil(() -> menu.mainPanel.isActive());
        // A back on the main panel must not leave it; the pause gives any transition time to
        // happen before the panel is checked again.
        driver.back();
        driver.pause(500);
        assertTrue(driver.call(() -> menu.mainPanel.isActive()));

        // The button with key "24" ends the program.
        press(driver, driver.text("24"));
        driver.awaitEnd();

        // The tutorial is played on the board stage.
        GameDriver again = GameDriver.start();
        press(again, again.text("23"));
        again.waitUntil(() -> again.game.getScreen() == again.game.boardStage);
        again.close();
    }

    @Test
    public void settingsAreAppliedSavedAndReadBackOnTheNextStart() {
        GameDriver driver = start();
        MenuScreen menu = driver.game.menu;
        // Two presses on the offline panel change options that later show as difficulty 2 and
        // shuffleColors true in the saved preferences.
        press(driver, driver.text("22"));
        press(driver, driver.text("7"));
        press(driver, driver.text("13"));
        driver.back();
        press(driver, driver.text("25"));
        // Each slider is touched at a share of its width, 0.75 and 0.5, in its middle height. The
        // slider values run with the volumes as value / 100, so a sound value of 75 gives a volume
        // of 0.75.
        touch(driver, menu.settingsPanel.soundSlider, 0.75f);
        touch(driver, menu.settingsPanel.musicSlider, 0.5f);
        int sound = driver.call(() -> Math.round(menu.settingsPanel.soundSlider.getValue()));
        int music = driver.call(() -> Math.round(menu.settingsPanel.musicSlider.getValue()));
        // Both moved from their defaults, 30 % and 10 %.
        assertTrue(sound > 60 && music > 40 && music < 60);
        // A label formatted from text key "28" with the rounded sound value must be on the stage.
        assertNotNull(driver.call(() -> label(driver.stage().getRoot(), driver.game.strings.get("28", sound))));
        // A delta of 0 asks for the exact float that the rounded slider value divided by 100
        // gives.
        assertEquals(sound / 100f, driver.game.audio.soundVolume, 0);
        assertEquals(music / 100f, driver.game.audio.musicVolume, 0);

        // The chooser offers balls first and cubes second.
        press(driver, driver.text("76"));
        // cubes() returns null until the chooser's second button is reachable, so the wait also
        // covers the chooser's opening.
        driver.waitUntil(() -> cubes(driver) != null);
        driver.tap(driver.call(() -> cubes(driver)));
        driver.waitUntil(() -> driver.game.settings.leftColor == driver.game.styles.cubePlayer);
        Preferences saved = driver.call(() -> Gdx.app.getPreferences("piazze"));
        // playerStyle 1 is the index of the second chooser button, the cubes.
        assertEquals(Arrays.asList(2, true, sound, music, 1), driver.call(() -> Arrays.asList(saved.getInteger("difficulty"),
                saved.getBoolean("shuffleColors"), saved.getInteger("soundVolume"), saved.getInteger("musicVolume"), saved.getInteger("playerStyle"))));
        driver.close();

        GameDriver again = GameDriver.start();
        GameScreen game = again.game;
        // A fresh run must show each saved value again: difficulty, the shuffle box, and both
        // sliders, rounded as before.
        assertEquals(Arrays.asList(2, true, sound, music), again.call(() -> Arrays.asList(game.settings.difficultySetting.value,
                game.menu.offlinePanel.shuffleCheckBox.isChecked(), Math.round(game.menu.settingsPanel.soundSlider.getValue()),
                Math.round(game.menu.settingsPanel.musicSlider.getValue()))));
        assertEquals(sound / 100f, game.audio.soundVolume, 0);
        assertEquals(music / 100f, game.audio.musicVolume, 0);
        // The local player of the next game plays with cubes.
        press(again, again.text("22"));
        press(again, again.text("11"));
        // Waiting for pieces as well as the board stage makes sure the local player has been dealt
        // before the styles are checked.
        again.waitUntil(() -> game.getScreen() == game.boardStage && game.getLocalPlayer().pieces.notEmpty());
        assertTrue(again.call(() -> {
            // Each piece is cast to DraggableTile, and its style must be one of the frames of the
            // cube style.
            for (Piece piece : game.getLocalPlayer().pieces)
                if (!Arrays.asList(game.styles.cubePlayer.frames).contains(((DraggableTile) piece).style))
                    return false;
            return true;
        }));
        again.close();
    }

    @Test
    public void ratingOpensTheStoreOnlyWhenConfirmedAndAboutShowsItsMessage() {
        GameDriver driver = start();
        press(driver, driver.text("25"));
        press(driver, driver.text("30"));
        // The popup opened by "30" is answered with "35" here, and after half a second no activity
        // may have been started.
        press(driver, driver.text("35"));
        driver.pause(500);
        assertNull(shadowOf(driver.activity).getNextStartedActivity());
        press(driver, driver.text("30"));
        // Answering the same popup with "34" starts the store view for this package.
        press(driver, driver.text("34"));
        Intent store = waitForActivity(driver);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + driver.activity.getPackageName(), store.getDataString());

        // The last buttons are scrolled into view through the scroll bar.
        scrollDown(driver, reachable(driver, driver.text("27")));
        press(driver, driver.text("31"));
        driver.waitUntil(() -> label(driver.stage().getRoot(), driver.text("91")) != null);
        driver.close();
    }

    @Test
    public void languageChangesTheTextsOnlyWhenConfirmed() {
        GameDriver driver = start();
        press(driver, driver.text("25"));
        press(driver, driver.text("26"));
        // The language popup is answered with "39" here. The texts must stay English and the saved
        // language must stay "en".
        press(driver, "Deutsch");
        press(driver, driver.text("39"));
        driver.pause(500);
        assertEquals("Exit", driver.text("24"));
        assertEquals("en", driver.call(() -> Gdx.app.getPreferences("piazze").getString("language")));

        press(driver, "Deutsch");
        // Answering with "40" saves "de" and rebuilds the menu with German labels.
        press(driver, driver.text("40"));
        driver.waitUntil(() -> label(driver.stage().getRoot(), "Beenden") != null);
        assertEquals("de", driver.call(() -> Gdx.app.getPreferences("piazze").getString("language")));
        // The rebuilt menu takes touches.
        press(driver, "Optionen");
        driver.waitUntil(() -> driver.game.menu.settingsPanel.isActive());
        driver.close();

        // The next start reads "de" back and shows German labels from the beginning.
        GameDriver again = GameDriver.start();
        again.waitUntil(() -> label(again.stage().getRoot(), "Beenden") != null);
        again.close();
    }

    @Test
    public void onlineDataIsDeletedOnlyAfterBothConfirmations() {
        GameDriver driver = start();
        OptionsPanel account = openAccount(driver);
        // Without an online account there is nothing to delete; signing in makes it.
        assertTrue(driver.call(() -> account.deleteButton.isDisabled()));
        press(driver, driver.text("16"));
        driver.waitUntil(() -> account.isActive() && !account.deleteButton.isDisabled());
        driver.close();

        // The next start knows the account, before any sign-in.
        GameDriver again = GameDriver.start();
        OptionsPanel known = openAccount(again);
        assertFalse(again.call(() -> known.deleteButton.isDisabled()));
        // "18" asks to delete, "34" confirms the first question and "35" declines the second, so
        // hasAccount must still be true.
        press(again, again.text("18"));
        press(again, again.text("34"));
        press(again, again.text("35"));
        again.pause(500);
        assertTrue(again.call(() -> Gdx.app.getPreferences("piazze").getBoolean("hasAccount")));

        // Confirming both questions with "34" deletes the account. The label for text "62"
        // appears, hasAccount turns false, and the delete button is disabled again.
        press(again, again.text("18"));
        press(again, again.text("34"));
        press(again, again.text("34"));
        again.waitUntil(() -> label(again.stage().getRoot(), again.text("62")) != null);
        assertFalse(again.call(() -> Gdx.app.getPreferences("piazze").getBoolean("hasAccount")));
        assertTrue(again.call(() -> known.deleteButton.isDisabled()));
        again.close();
    }

    /**
     * Opens the account panel through settings and the "27" button, and returns that panel once it
     * is active.
     */
    private static OptionsPanel openAccount(GameDriver driver) {
        press(driver, driver.text("25"));
        press(driver, driver.text("27"));
        driver.waitUntil(() -> driver.game.menu.accountPanel.isActive());
        return driver.game.menu.accountPanel;
    }

    /** Starts the program and accepts the terms, as on a first start. */
    private static GameDriver start() {
        // The terms button "4" is pressed and the main panel is waited for, so callers start on an
        // active main menu.
        GameDriver driver = GameDriver.start();
        press(driver, driver.text("4"));
        driver.waitUntil(() -> driver.game.menu.mainPanel.isActive());
        return driver;
    }

    private static Intent waitForActivity(GameDriver driver) {
        // Each call to getNextStartedActivity takes the intent off Robolectric's list, so the
        // intent is kept in the same call that tests it. The one-slot array carries it out of the
        // lambda.
        Intent[] started = new Intent[1];
        driver.waitUntil(() -> (started[0] = shadowOf(driver.activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the button that shows the text, once a touch reaches it. */
    private static void press(GameDriver driver, String text) {
        driver.tap(reachable(driver, text));
    }

    /** Waits for the button that shows the text and that a touch reaches (a closing dialog may still show the same text). */
    private static Button reachable(GameDriver driver, String text) {
        // The search runs again in driver.call, so the button returned is the one present at that
        // moment.
        driver.waitUntil(() -> find(driver.stage().getRoot(), text) != null);
        return driver.call(() -> find(driver.stage().getRoot(), text));
    }

    /**
     * Searches depth-first in child order. For each label whose text equals the given text, it
     * walks up from the label through its parents and returns the first Button a touch reaches. A
     * label whose button ancestors are all unreachable is passed over and the search goes on, so a
     * dialog that is still closing does not win. It returns null when nothing matches.
     */
    private static Button find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText()))
                for (Actor a = actor; a != null; a = a.getParent())
                    if (a instanceof Button && GameDriver.reaches(a))
                        return (Button) a;
            if (actor instanceof Group) {
                Button found = find((Group) actor, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The label that shows the text; read on the GL thread. */
    private static Label label(Group group, String text) {
        // Uses the same depth-first order as find but with no reachability check, and returns the
        // first matching label or null.
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText()))
                return (Label) actor;
            if (actor instanceof Group) {
                Label found = label((Group) actor, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The second button of the piece-style chooser, once a touch reaches it. */
    private static Actor cubes(GameDriver driver) {
        // Only the top-level actors of the stage are scanned, and child 1 of the button table is
        // the second choice.
        for (Actor actor : driver.stage().getActors())
            if (actor instanceof PlayerChoicePanel && GameDriver.reaches(((PlayerChoicePanel) actor).getButtonTable().getChild(1)))
                return ((PlayerChoicePanel) actor).getButtonTable().getChild(1);
        return null;
    }

    /** Touches the actor at the given share of its width, in its middle height. */
    private static void touch(GameDriver driver, Actor actor, float share) {
        // The touch is made only after the actor is reachable, and it runs through driver.run.
        driver.waitUntil(() -> GameDriver.reaches(actor));
        driver.run(() -> touch(actor, actor.getWidth() * share, actor.getHeight() / 2));
    }

    /** Touches the scroll bar of the pane that holds the actor below its knob, which scrolls a page down. */
    private static void scrollDown(GameDriver driver, Actor actor) {
        driver.run(() -> {
            Actor pane = actor;
            // Walks up the parents from the actor to the nearest ScrollPane.
            while (!(pane instanceof ScrollPane))
                pane = pane.getParent();
            Drawable background = ((ScrollPane) pane).getStyle().background;
            // x is the middle of the scroll bar, inside the right padding of the background. y is
            // one unit above the bottom padding, which is below a knob that sits at the top.
            touch(pane, pane.getWidth() - background.getRightWidth() - ((ScrollPane) pane).getScrollBarWidth() / 2, background.getBottomHeight() + 1);
        });
    }

    private static void touch(Actor actor, float x, float y) {
        // Converts the local point to stage coordinates and then to screen coordinates, which are
        // the coordinates the input processor's touch methods take.
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        InputProcessor input = Gdx.input.getInputProcessor();
        // A down and an up at the same point, with pointer 0 and the left button, make a tap with
        // no delay between them.
        input.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        input.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
    }
}
