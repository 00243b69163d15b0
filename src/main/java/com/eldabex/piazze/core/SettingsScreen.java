/*
 * Declares the game's settings as one typed setting for each of the eight keys, along with shared
 * colour constants. Each setting is built with its key and, for most, a default value. The
 * constructor registers every setting with the Settings base. leftColor and rightColor hold the
 * player view styles that the play modes copy onto their players when they activate.
 */
package com.eldabex.piazze.core;

import com.badlogic.gdx.graphics.Color;
import com.eldabex.match.Settings;
import com.eldabex.piazze.board2.Player;

import java.util.Locale;

public final class SettingsScreen extends Settings<SettingsScreen.Key> {
    public enum Key {
        language,
        agreeEula,
        difficulty,
        soundVolume,
        musicVolume,
        hasAccount,
        playerStyle,
        shuffleColors,
    }

    /**
     * The translucent colours use alpha 0.5. blue and red copy Color.BLUE and Color.RED into new
     * instances, so a change to one of these fields does not alter the library's constants.
     */
    public static final com.badlogic.gdx.graphics.Color blueTranslucent = new Color(0f, 0f, 1f, 0.5f);
    public static final com.badlogic.gdx.graphics.Color blue = new Color(Color.BLUE);
    public static final com.badlogic.gdx.graphics.Color redTranslucent = new Color(1f, 0f, 0f, 0.5f);
    public static final com.badlogic.gdx.graphics.Color red = new Color(Color.RED);

    /**
     * The path highlight colours: the local player's pieces and paths are blue with a red preview
     * of the opponent's piece, the computer's are red with a blue preview.
     */
    public static final com.badlogic.gdx.graphics.Color primaryColor = blueTranslucent;
    public static final com.badlogic.gdx.graphics.Color secondaryColor = blue;
    public static final com.badlogic.gdx.graphics.Color tertiaryColor = redTranslucent;
    public static final com.badlogic.gdx.graphics.Color accentColor = red;
    /**
     * Outline of a pressed player button, in the same blue as the local player's selected piece.
     */
    public static final com.badlogic.gdx.graphics.Color OUTLINE_COLOR = blue;

    /**
     * The default is the language code of the JVM's default locale, read once when this object is
     * constructed.
     */
    final StringSetting languageSetting = new StringSetting(Key.language, Locale.getDefault().getLanguage());
    final BoolSetting agreeEulaSetting = new BoolSetting(Key.agreeEula);
    final BoolSetting hasAccountSetting = new BoolSetting(Key.hasAccount);
    final BoolSetting shuffleColorsSetting = new BoolSetting(Key.shuffleColors);
    /**
     * This is the only public setting. SinglePlayerScreen reads its value to pick and tune the
     * computer opponent and to hide the undo button at 2.
     */
    public final IntSetting difficultySetting = new IntSetting(Key.difficulty, 1);
    final IntSetting soundVolumeSetting = new IntSetting(Key.soundVolume, 30);
    final IntSetting musicVolumeSetting = new IntSetting(Key.musicVolume, 10);
    final IntSetting playerStyleSetting = new IntSetting(Key.playerStyle, 0);

    /**
     * Nothing in this class assigns these styles, so they stay null until other code sets them.
     */
    public Player.ViewStyle leftColor;
    public Player.ViewStyle rightColor;

    public SettingsScreen(String id) {
        super(id);

        register(languageSetting);
        register(agreeEulaSetting);
        register(difficultySetting);
        register(soundVolumeSetting);
        register(hasAccountSetting);
        register(playerStyleSetting);
        register(shuffleColorsSetting);
        register(musicVolumeSetting);
    }
}
