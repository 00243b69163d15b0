/*
 * Android activity that boots the game by handing a GameScreen tied to this activity to libGDX.
 */
package com.eldabex.piazze.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.eldabex.ads.MainActivity;
import com.eldabex.piazze.core.GameScreen;

public class AndroidLauncher extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Two samples per pixel give multisample antialiasing, and the wakelock keeps the screen
        // on during play.
        config.numSamples = 2;
        config.useWakelock = true;
        initialize(new GameScreen(this), config);
    }
}
