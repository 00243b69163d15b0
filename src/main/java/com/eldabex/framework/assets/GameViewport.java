package com.eldabex.framework.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import java.util.Locale;

/**
 * The localized string table: the texts of one language by key, the languages to choose from,
 * and the characters the fonts need to draw them.
 */
public final class GameViewport
{

    /**
     * A language that can be chosen; code is the 2-letter language code, label its own name.
     */
    public static class Language
    {
        public String code;
        public String label;
    }

    /**
     * Read from strings/languages.json, in the order listed there.
     */
    public final Array<Language> languages;

    /**
     * Every character the texts and the language labels use, plus FreeType's default characters.
     */
    public final String characters;

    private final I18NBundle bundle;

    /**
     * Loads strings/Strings_code.properties; keys missing there, and codes with no file of their
     * own, fall back to strings/Strings.properties (English).
     */
    @SuppressWarnings("unchecked")
    public GameViewport(String code)
    {
        languages = new Json().fromJson(Array.class, Language.class, Gdx.files.internal("strings/languages.json"));
        bundle = I18NBundle.createBundle(Gdx.files.internal("strings/Strings"), new Locale(code));

        StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        for (String key : bundle.keys())
            addCharacters(chars, bundle.get(key));
        for (Language language : languages)
            addCharacters(chars, language.label);
        characters = chars.toString();
    }

    // Appends the characters of text that chars does not hold yet.
    private static void addCharacters(StringBuilder chars, String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (chars.indexOf(String.valueOf(c)) < 0)
                chars.append(c);
        }
    }

    public String get(String key)
    {
        return bundle.get(key);
    }

    /**
     * The text's {0}, {1} ... placeholders are replaced by args.
     */
    public String get(String key, Object... args)
    {
        return bundle.format(key, args);
    }
}
