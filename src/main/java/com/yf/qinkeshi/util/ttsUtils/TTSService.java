package com.yf.qinkeshi.util.ttsUtils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * The app's one text-to-speech engine (Android TextToSpeech). MainActivity starts it with
 * initTts when it opens and frees it with release on logout; a later getTtsService makes a new
 * one.
 */
public class TTSService implements TextToSpeech.OnInitListener {

    private static final String TAG = "TTSService";
    private static TTSService _ttsService;

    private final Context _context;
    private TextToSpeech _textToSpeech;

    private TTSService(Context context) {
        _context = context.getApplicationContext();
    }

    public static synchronized TTSService getTtsService(Context context) {
        if (_ttsService == null) {
            _ttsService = new TTSService(context);
        }
        return _ttsService;
    }

    /**
     * Creates the engine once; onInit then sets its language.
     */
    public void initTts() {
        if (_textToSpeech == null) {
            _textToSpeech = new TextToSpeech(_context, this);
        }
    }

    /**
     * Sets the speech language to the device's locale, falling back to Chinese when the engine
     * lacks it.
     */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || _textToSpeech == null) {
            Log.w(TAG, "text-to-speech init failed: " + status);
            return;
        }
        int result = _textToSpeech.setLanguage(Locale.getDefault());
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            _textToSpeech.setLanguage(Locale.CHINA);
        }
    }

    /**
     * Stops any speech, shuts the engine down and drops the shared instance.
     */
    public void release() {
        if (_textToSpeech != null) {
            _textToSpeech.stop();
            _textToSpeech.shutdown();
            _textToSpeech = null;
        }
        synchronized (TTSService.class) {
            if (_ttsService == this) {
                _ttsService = null;
            }
        }
    }
}
