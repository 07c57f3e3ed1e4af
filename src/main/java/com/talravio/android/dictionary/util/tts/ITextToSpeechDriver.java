package com.talravio.android.dictionary.util.tts;

import java.util.Locale;

/**
 * Speaks text either through the device's text-to-speech engine or from an online service.
 */
public interface ITextToSpeechDriver {

    enum Method {
        LOCAL,
        ONLINE
    }

    boolean isLocalTTSSupported();

    boolean isAttachedToEngine();

    void initialize();

    void shutdown();

    boolean isLocalEngineAvailable();

    boolean setLocale(Locale locale);

    Locale getLocale();

    void play(TextToSpeechRequest request);
}
