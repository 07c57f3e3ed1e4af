package com.talravio.android.dictionary.translation;

import android.content.SharedPreferences;

import com.talravio.android.dictionary.activities.util.Preferences;

/**
 * The translation engines of the "translation_engine" setting: the translation service, or a
 * translation web page shown in place of it.
 */
public enum TranslationEngine {
    GOOGLE("google", null),
    WEB_GOOGLE("web_google", "https://translate.google.com/"),
    WEB_BING("web_bing", "https://www.bing.com/translator"),
    WEB_CUSTOM("web_custom", null);

    public final String id;
    private final String webUrl;

    TranslationEngine(String id, String webUrl) {
        this.id = id;
        this.webUrl = webUrl;
    }

    public boolean isWeb() {
        return this != GOOGLE;
    }

    /**
     * The custom engine's page is the one the user set; null for the translation service.
     */
    public String getWebUrl(SharedPreferences preferences) {
        if (this == WEB_CUSTOM) {
            return preferences.getString(Preferences.CUSTOM_TRANSLATION_URL_KEY, "");
        }
        return webUrl;
    }
}
