package com.eldabex.piazze.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * The program's start (README): AndroidLauncher under Robolectric, drawing in a window, until the
 * window is closed. With -Dlink=URL it is started from that invitation link. Activities the game
 * starts (share, store, terms) are printed, and one started for a result is answered as done.
 * As on a device, what the program saves stays from one start to the next: the app's files are
 * kept in the folder device/ between starts. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void run() throws InterruptedException, IOException {
        Path saved = Paths.get("device"), files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        copy(saved, files);
        String link = System.getProperty("link");
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        long idled = System.currentTimeMillis();
        while (!activity.isFinishing()) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
            idled = now;

            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                System.out.println("Started: " + started.intent + " " + started.intent.getExtras());
                if (started.requestCode >= 0)
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
            }
        }
        copy(files, saved);
    }

    /** Copies the folder's files into the other folder, when there are any. */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from))
            return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
