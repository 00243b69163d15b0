package com.eldabex.piazze.game;

import com.eldabex.common.match.MatchConfig;

/**
 * GameController.applyConfig parses config into a long[] roster.
 */
public class RoundConfig extends MatchConfig {
    private String config;

    public String getConfig() {
        return config;
    }
}
