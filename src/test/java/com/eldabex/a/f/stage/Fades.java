package com.eldabex.a.f.stage;

/**
 * For the tests that drive the program: whether a stage is fading, when it takes no keys.
 */
public final class Fades {
    private Fades() {
    }

    public static boolean running(BaseStage<?> stage) {
        return stage.transitioning;
    }
}
