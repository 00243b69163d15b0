// Stand-in for libGDX's Android backend activity (AndroidApplication). A device's OpenGL ES
// surface cannot be had here, so the game runs in a window of libGDX's desktop backend
// (Lwjgl3Application), on a thread of its own as on the device's GL thread. When the window
// closes, the activity finishes, as it does when the game exits on a device.
package com.badlogic.gdx.backends.android;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class AndroidApplication extends Activity {
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        Lwjgl3ApplicationConfiguration window = new Lwjgl3ApplicationConfiguration();
        window.setBackBufferConfig(8, 8, 8, 8, 16, 0, config.numSamples);

        new Thread(() -> {
            try {
                new Lwjgl3Application(listener, window);
            } finally {
                runOnUiThread(this::finish);
            }
        }, "GLThread").start();
    }
}
