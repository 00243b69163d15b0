package com.eldabex.piazze.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.piazze.core.GameScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts AndroidLauncher as the program starts, and drives its game from the test thread as a
 * user would: reads and touches go to the GL thread, and the main looper is idled meanwhile by
 * the real time passed, so the activity's clock keeps pace.
 */
public final class GameDriver {
    public final AndroidLauncher activity;
    public final GameScreen game;
    private final ActivityController<AndroidLauncher> controller;
    private long idled = System.currentTimeMillis();

    private GameDriver(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.game = waitFor(() -> Gdx.app == null ? null : call(() -> (GameScreen) Gdx.app.getApplicationListener()));
    }

    /** Starts the program and waits until its menu is shown. */
    public static GameDriver start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static GameDriver start(Intent intent) {
        Gdx.app = null;
        GameDriver driver = new GameDriver(Robolectric.buildActivity(AndroidLauncher.class, intent).setup());
        driver.waitUntil(() -> driver.game.menu != null && driver.game.getScreen() == driver.game.menu);
        return driver;
    }

    /** Runs the task on the GL thread and returns its result. */
    public <T> T call(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // A null result is a result too: wrapped, so that waiting ends once the task has run.
        return waitFor(() -> result.isDone() ? Optional.ofNullable(result.join()) : null).orElse(null);
    }

    public void run(Runnable task) {
        call(() -> {
            task.run();
            return Boolean.TRUE;
        });
    }

    /** Waits until the condition, read on the GL thread, holds. */
    public void waitUntil(Callable<Boolean> condition) {
        waitFor(() -> Gdx.app != null && call(condition) ? Boolean.TRUE : null);
    }

    /** Idles the main looper and waits, for at most 60 s, until the value is not null. */
    private <T> T waitFor(Callable<T> value) {
        long end = System.currentTimeMillis() + 60_000;
        try {
            for (;;) {
                T result = value.call();
                if (result != null)
                    return result;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                idle();
                TimeUnit.MILLISECONDS.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper by the real time passed since it was last idled. */
    public void idle() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
        idled = now;
    }

    /** Lets the game run for the given time. */
    public void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end ? Boolean.TRUE : null);
    }

    /** The stage shown now. */
    public Stage stage() {
        return ((BaseStage<?>) game.getScreen()).stage;
    }

    /** The text of the string table under the key. */
    public String text(String key) {
        return game.strings.get(key);
    }

    /** The button that shows the text of the key, on the stage shown now; null when there is none. */
    public Button button(String key) {
        return call(() -> find(stage().getRoot(), text(key)));
    }

    private static Button find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText())) {
                for (Actor a = actor; a != null; a = a.getParent())
                    if (a instanceof Button)
                        return (Button) a;
            }
            if (actor instanceof Group) {
                Button found = find((Group) actor, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** True when a touch on the middle of the actor reaches it; read on the GL thread. */
    public static boolean reaches(Actor actor) {
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor hit = actor.getStage() == null ? null : actor.getStage().hit(middle.x, middle.y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    /** Touches the middle of the actor, once a touch there reaches it. */
    public void tap(Actor actor) {
        waitUntil(() -> reaches(actor));
        run(() -> {
            Vector2 point = actor.getStage().stageToScreenCoordinates(
                    actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            input.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        });
    }

    /** Presses the device's back key. */
    public void back() {
        run(() -> {
            Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
            Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        });
    }

    /**
     * Waits until the program has ended, as it does once it exits, and then takes its finished
     * activity to destroyed, as the device does (it stops listening to the online records).
     */
    public void awaitEnd() {
        waitFor(() -> activity.isFinishing() ? Boolean.TRUE : null);
        controller.pause().stop().destroy();
    }

    /** Ends the program and waits until it has. */
    public void close() {
        if (!activity.isFinishing()) {
            Gdx.app.exit();
            awaitEnd();
        }
    }
}
