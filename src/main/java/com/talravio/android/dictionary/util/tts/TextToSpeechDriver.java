/*
 * Speaks dictionary text either through the device's TextToSpeech engine or by streaming audio
 * from Google Translate's online speech endpoint through a MediaPlayer. The constructor calls
 * initialize, which creates both. The engine starts asynchronously, and its init listener later
 * sets the default locale and the attachedToEngine flag. play first switches the engine to the
 * request's language and only then routes to the local or online path, so an unsupported language
 * stops both paths. shutdown releases the engine and the player; initialize creates new ones.
 */
package com.talravio.android.dictionary.util.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TextToSpeechDriver implements ITextToSpeechDriver {

    /**
     * Tag for every log line: the runtime class name.
     */
    private final String TAG = getClass().getName();

    /**
     * False until the engine reports a successful init. Set back to false by shutdown or by a
     * failed init.
     */
    private boolean attachedToEngine = false;
    private TextToSpeech tts;
    private Context context;
    private MediaPlayer player;
    private Locale defaultLocale;
    /**
     * Read on each local playback, so a changed speed setting takes effect on the next request.
     */
    private final SharedPreferences preferences;

    public TextToSpeechDriver(Context context, Locale defaultLocale) {
        this.context = context;
        this.defaultLocale = defaultLocale;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        initialize();
    }

    @Override
    public boolean isLocalTTSSupported() {
        return true;
    }

    @Override
    public boolean isAttachedToEngine() {
        return attachedToEngine;
    }

    /**
     * One MediaPlayer is reused for every online request, and its prepared listener starts
     * playback as soon as asynchronous preparation finishes. The TextToSpeech constructor returns
     * before the engine is ready, so the engine may still be starting when play is first called.
     */
    @Override
    public void initialize() {
        Log.i(TAG, "Initializing...");

        if (isLocalTTSSupported()) {
            Log.i(TAG, "Local TTS is supported, using TTSInitListener");
            tts = new TextToSpeech(context, ttsInitListener);
        } else {
            tts = new TextToSpeech(context, null);
        }

        player = new MediaPlayer();
        player.setOnCompletionListener(playerCompletionListener);
        player.setOnErrorListener(playerErrorListener);
        player.setOnPreparedListener(MediaPlayer::start);
    }

    @Override
    public void shutdown() {
        tts.shutdown();
        player.release();
        attachedToEngine = false;
    }

    /**
     * Reports whether any TTS engine is installed and logs each engine's name. It does not check
     * the language.
     */
    @Override
    public boolean isLocalEngineAvailable() {
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        boolean isAvailable = !engines.isEmpty();

        Log.i(TAG, "Engine available? " + isAvailable);

        Log.i(TAG, "Checking local TTS engines");
        for (TextToSpeech.EngineInfo engine : engines) {
            Log.i(TAG, "Engine found: " + engine.name);
        }

        return isAvailable;
    }

    @Override
    public boolean setLocale(Locale locale) {

        Log.i(TAG, "Setting locale: " + locale.getLanguage());

        // LANG_AVAILABLE and the country and variant levels above it count as success. Any other
        // result makes play refuse the request.
        int result = tts.setLanguage(locale);

        Log.i(TAG, "Is locale available? " + (result >= TextToSpeech.LANG_AVAILABLE));

        return result >= TextToSpeech.LANG_AVAILABLE;
    }

    @Override
    public Locale getLocale() {
        return tts.getLanguage();
    }

    /**
     * Online playback also needs the local engine to accept the language, because setLocale is
     * checked first. Once the locale is set, a method other than LOCAL or ONLINE does nothing.
     */
    @Override
    public void play(TextToSpeechRequest request) {

        Log.i(TAG, "Playing using method: " + request.getMethod());

        if (setLocale(new Locale(request.getLanguage()))) {
            if (request.getMethod() == Method.LOCAL) {
                playUsingLocal(request);
            } else if (request.getMethod() == Method.ONLINE) {
                playUsingOnline(request);
            }
        } else {
            Log.i(TAG, "Locale " + request.getLanguage() + " is not available. Please install a local TTS engine for that locale.");
            // The toast is shown on the context passed to the constructor.
            Toast.makeText(getContext(), "Locale " + request.getLanguage() + " is not available. Please install a local TTS engine for that locale.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void playUsingLocal(TextToSpeechRequest request) {
        // The text doubles as the utterance id, so the progress callbacks log the spoken text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                request.getText());

        //Preference is a percentage, while a TTS rate of 1.0 is normal speed
        int preferenceSpeed = preferences.getInt("audio_speed", 100);
        // Example: a stored 150 gives 1.5, the default 100 gives 1.0, and 0 is raised to 0.01.
        double speedRate = 0.01d * preferenceSpeed;
        if (speedRate == 0) {
            //never set value of zero, so let it go slow
            speedRate = 0.01;
        }
        tts.setSpeechRate((float) speedRate);

        // QUEUE_FLUSH drops any utterance still queued or playing, so a new request interrupts the
        // previous one.
        tts.speak(request.getText(), TextToSpeech.QUEUE_FLUSH, params);
    }

    private void playUsingOnline(TextToSpeechRequest request) {

        // Headers sent with the stream request. The endpoint is queried with the URI-encoded text
        // as q and the request language as tl.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", "http://translate.google.com/");
        headers.put("User-Agent", "stagefright/1.2 (Linux;Android 5.0)");
        Uri uri = Uri.parse(String.format(
                "http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8&client=t",
                Uri.encode(request.getText()), request.getLanguage()));

        Log.i(TAG, "Contacting online TTS at: " + uri);

        try {
            // reset puts the reused player back in its idle state, which setDataSource requires
            // whether an earlier stream finished, failed or is still playing.
            player.reset();
            Log.i(TAG, String.format("API level is high enough [%d] to use setDataSource with headers", Build.VERSION.SDK_INT));
            player.setDataSource(context, uri, headers);
            // prepareAsync streams without blocking the calling thread; the prepared listener
            // starts playback. On IOException the method returns without starting.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "MediaPlayer setDataSource failed", e);
            return;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Field initializers like this run before the constructor body, so the listeners are already
     * set when the constructor calls initialize.
     */
    private MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "Online TTS completed");
        }
    };

    /**
     * Returning false means the error is not handled here, so MediaPlayer then calls the
     * completion listener.
     */
    private MediaPlayer.OnErrorListener playerErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "Online TTS failed");
            return false;
        }
    };

    /**
     * Runs once the engine finishes starting, possibly after play has already been called.
     */
    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                Log.i(TAG, "TTS is available");

                Log.i(TAG, "Setting default locale to " + defaultLocale.getLanguage());

                // The result is ignored. play sets the request's language anyway, so this default
                // only matters until the first play.
                tts.setLanguage(defaultLocale);

                // These callbacks only log; progress does not change any state.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                        Log.i(TAG, "Local TTS started for: " + utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        Log.i(TAG, "Local TTS error for: " + utteranceId);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        Log.i(TAG, "Local TTS completed for: " + utteranceId);
                    }

                });

                attachedToEngine = true;
            } else {
                Log.i(TAG, "TTS is not available");

                attachedToEngine = false;
            }
        }
    };
}
