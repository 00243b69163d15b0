// Stand-in for libGDX's Android backend activity (AndroidApplication). A device's OpenGL ES
// surface cannot be had here, so the game runs in a window of libGDX's desktop backend
// (Lwjgl3Application), on a thread of its own as on the device's GL thread. As on a device, the
// preferences are kept in the app's own files, and a link is opened by starting a VIEW activity.
// When the window closes, the activity finishes, as it does when the game exits on a device.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

public class AndroidApplication extends Activity {
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        Lwjgl3ApplicationConfiguration window = new Lwjgl3ApplicationConfiguration();
        // A landscape phone screen, as the menus are laid out for.
        window.setWindowedMode(1280, 720);
        window.setBackBufferConfig(8, 8, 8, 8, 16, 0, config.numSamples);
        window.setPreferencesConfig(getFilesDir().getAbsolutePath(), Files.FileType.Absolute);

        new Thread(() -> {
            try {
                new Lwjgl3Application(listener, window) {
                    // Runs before the game is created, once the desktop backend has set its own.
                    @Override
                    public Lwjgl3Input createInput(Lwjgl3Window gameWindow) {
                        Gdx.net = new Lwjgl3Net(window) {
                            @Override
                            public boolean openURI(String uri) {
                                runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))));
                                return true;
                            }
                        };
                        return super.createInput(gameWindow);
                    }
                };
            } finally {
                runOnUiThread(this::finish);
            }
        }, "GLThread").start();
    }
}
