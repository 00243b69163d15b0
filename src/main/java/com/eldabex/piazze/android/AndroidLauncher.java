package com.eldabex.piazze.android;

import android.os.Bundle;

import com.badlogic.gdx.c.a.c;
import com.eldabex.ads.MainActivity;
import com.eldabex.piazze.core.GameScreen;

public class AndroidLauncher extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires calling the superclass onCreate; without it the activity fails to
        // start.
        super.onCreate(savedInstanceState);
        c config = new c();
        config.g = 2;
        config.n = true;
        a(new GameScreen(this), config);
    }
}
