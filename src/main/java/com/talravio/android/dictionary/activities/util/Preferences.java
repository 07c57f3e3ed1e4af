/*
 * Wraps the default shared preferences with typed getters and setters for app flags, and adds
 * static helpers that read colors from the current theme. The constructor first applies the user's
 * chosen theme to the context and then opens the preferences through it. replaceHtmlColorsFor
 * resolves five theme attributes and substitutes them for placeholder tokens in HTML. Every setter
 * uses commit, so the write has finished by the time it returns.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.TranslationEngine;

public class Preferences
{
    public final static String TRANSLATION_ENGINE_DEFAULT
            = TranslationEngine.GOOGLE.id;
    /**
     * Key under which setTranslationEngine stores the engine's id string.
     */
    public final static String TRANSLATION_ENGINE = "translation_engine";

    public final static String CUSTOM_TRANSLATION_URL_KEY = "custom_translation_url";

    public final SharedPreferences prefs;
    private final Context context;

    public Preferences(Context c) {
        // The theme is applied before anything else; refreshThemeForContext returns the same
        // context it was given, so this.context is c with its theme set.
        this.context = refreshThemeForContext(c);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isHistoryEnabled() {
        // History saving defaults to on, while the other boolean flags here default to off.
        return prefs.getBoolean("save_history", true);
    }
    public boolean isOnlineTTSForced() {
        return prefs.getBoolean("online_tts", false);
    }
    public boolean isOnlineTTSFailureSimulated() {
        return prefs.getBoolean("online_tts_failure", false);
    }
    public void setTranslationEngine(TranslationEngine te) {
        prefs.edit().putString(TRANSLATION_ENGINE, te.id).commit();
    }
    public boolean isUsingAdvancedEditor() {
        return prefs.getBoolean("advanced_editor", false);
    }

    public void setUsingAdvancedEditor(boolean usingAdvancedEditor) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("advanced_editor", usingAdvancedEditor);
        editor.commit();
    }

    public boolean needsToShowWhatsNew() {
        // Stays true until didReadWhatsNew stores the flag under this fixed key, and false from
        // then on.
        return !prefs.getBoolean("whatsnew.7.2.27", false);
    }

    public void didReadWhatsNew() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whatsnew.7.2.27", true);
        editor.commit();
    }

    public static int getColorForAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // The third argument true makes resolveAttribute follow references, so data holds the
        // final value, for example a packed ARGB color int.
        return typedValue.data;
    }

    public static String getColorStringForAttribute(Context c, int attr) {
        TypedValue typedValue = new TypedValue();
        c.getTheme().resolveAttribute(attr, typedValue, true);
        // Reads the resolved value as text, so the attribute must resolve to a string such as a
        // hex color code.
        return typedValue.string.toString();
    }

    /** Used to handle dynamic android themes.
     * @param htmlString - typically htm markup with RGB hexa codes embedded
     * @return string with replaced color strings
     */
    public static String replaceHtmlColorsFor(Context context, String htmlString) {
        String background = getColorStringForAttribute(context, R.attr.html_background_color);
        String text = getColorStringForAttribute(context, R.attr.html_main_font_color);
        String bluetext = getColorStringForAttribute(context, R.attr.html_blue_font_color);
        String greentext = getColorStringForAttribute(context, R.attr.html_green_font_color);
        String pink = getColorStringForAttribute(context, R.attr.html_pink_font_color);

        // Each replace swaps every occurrence of a literal token; a token that is absent from the
        // input leaves it unchanged.
        return htmlString
                .replace("@VIEWBACKGROUND@", background)
                .replace("@MAINFONTCOLOR@", text)
                .replace("@VERB_FORM_STYLE@", bluetext)
                .replace("@GREENFONTCOLOR@", greentext)
                .replace("@PRONOUN_STYLE@", pink);
    }

    public static Context refreshThemeForContext(Context c) {
        // We set the theme based on user's preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to "light"; any other stored value besides "light" or "dark" leaves the
        // context's current theme as it was.
        String theme = prefs.getString("preference_theme", "light");
        if (theme != null && theme.equals("light")) {
            c.setTheme(R.style.BelreLix_Light);
        } else if (theme != null && theme.equals("dark")) {
            c.setTheme(R.style.BelreLix_Dark);
        }
        return c;
    }
}
