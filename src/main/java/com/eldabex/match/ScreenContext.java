package com.eldabex.match;

import com.eldabex.framework.assets.AudioManager;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.effects.TimeSource;

/**
 * Gives stages the assets, strings and audio of the running screen.
 */
public interface ScreenContext extends TimeSource {
    GameAssets getAssets();
    GameViewport getStrings();
    AudioManager getAudio();
}
