/*
 * A match record carrying the round's config string, which GameController parses as a JSON array
 * of style indices.
 */
package com.eldabex.piazze.game;

import com.eldabex.match.MatchRecord;

public class RoundConfig extends MatchRecord {
    private String config;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
