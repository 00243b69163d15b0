package com.eldabex.piazze.game;

import com.eldabex.match.ScreenState;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.piazze.core.GameScreen;

/**
 * Base for local play modes. The stage is always the GameScreen's shared boardStage.
 */
public class GameScreenBase extends ScreenState<GameScreen> {
    public GameScreenBase(GameScreen screen) {
        super(screen);
    }

    @Override
    public final BaseStage createStage() {
        return screen.boardStage;
    }
}
