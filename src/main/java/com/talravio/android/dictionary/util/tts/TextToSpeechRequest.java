package com.talravio.android.dictionary.util.tts;

/**
 * A text to speak, the short name of its language ("en", "es") and the way to speak it.
 */
public class TextToSpeechRequest {

    private final String language;
    private final String text;
    private ITextToSpeechDriver.Method method = ITextToSpeechDriver.Method.LOCAL;

    public TextToSpeechRequest(String language, String text) {
        this.language = language;
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public ITextToSpeechDriver.Method getMethod() {
        return method;
    }

    public void setMethod(ITextToSpeechDriver.Method method) {
        this.method = method;
    }
}
