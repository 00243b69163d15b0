// Stand-in for libGDX's Android backend configuration (AndroidApplicationConfiguration), with the
// fields the game sets.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    /** Samples for multisampling the surface. */
    public int numSamples = 0;
    /** Keeps the screen on; a window on the desktop stays on anyway. */
    public boolean useWakelock = false;
}
