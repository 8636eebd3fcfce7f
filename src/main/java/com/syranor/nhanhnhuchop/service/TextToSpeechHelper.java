/*
 * Keeps one shared TextToSpeech engine, bound to the Google TTS package and set to Vietnamese, for
 * speaking text aloud. The first getInstance call starts building the engine on a background
 * thread. speak does nothing until the engine's init callback finds Vietnamese available and sets
 * ready, so callers check isReady or pass a TtsReadyListener to initialize. Speech rate and pitch
 * are read from AppPrefs as percentages and clamped before being applied as multipliers.
 */
package com.syranor.nhanhnhuchop.service;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.data.AppPrefs;

import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton wrapper around the Vietnamese text-to-speech engine.
 */
public class TextToSpeechHelper {

    public interface TtsReadyListener {
        void onReady();
    }

    private TextToSpeech tts;
    private boolean ready = false;
    /**
     * When true, a confirmation phrase is spoken as soon as the engine becomes ready.
     */
    private boolean speakActivation = false;
    private static TextToSpeechHelper instance;
    TtsReadyListener readyListener;

    private TextToSpeechHelper() {
        initialize(false, null);
    }

    /**
     * Lazily builds the instance on first call, which also kicks off engine initialization.
     */
    public static TextToSpeechHelper getInstance() {
        if(instance == null) {
            instance = new TextToSpeechHelper();
        }
        return instance;
    }

    /**
     *
     * @param speechRate 10 -> 600
     */
    public void setSpeechRate(int speechRate) {
        // Before an engine exists the value is ignored, not stored; the init callback applies the
        // saved preferences later.
        if(tts != null) {
            if(speechRate < 10) {
                speechRate = 10;
            } else if(speechRate > 600) {
                speechRate  = 600;
            }
            // For example 150 gives a rate of 1.5, and 5 is raised to 10, giving 0.1.
            tts.setSpeechRate(speechRate/100f);
        }
    }

    /**
     *
     * @param pitch 25 -> 400
     */
    public void setPitch(int pitch) {
        if(tts != null) {
            if(pitch < 25) {
                pitch = 25;
            } else if(pitch > 400) {
                pitch  = 400;
            }
            // For example 400 gives a pitch of 4.0, and 20 is raised to 25, giving 0.25.
            tts.setPitch(pitch/100f);
        }
    }

    /**
     * Each call shuts the current engine down and starts a new thread that builds a new engine and
     * overwrites tts. Speech waits until the new engine is ready.
     */
    public void initialize(boolean speakActivation, TtsReadyListener readyListener) {
        this.readyListener = readyListener;
        this.speakActivation = speakActivation;
        // ready is cleared first so speak is skipped while the old engine shuts down and the new
        // one starts.
        ready = false;
        if (tts != null) {
            tts.shutdown();
        }
        new TtsInitThread().start();
    }

    // Creates the engine off the calling thread
    class TtsInitThread extends Thread {
        @Override
        public void run() {
            long startTime = System.nanoTime();
            // The field is assigned when the constructor returns, which may come before onInit
            // runs; onInit reaches the engine through this field.
            tts = new TextToSpeech(MainApplication.getAppContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.ERROR) {
                        // initialization failed
                        return;
                    }

                    Locale vietnameseLocale = new Locale("vi");
                    int available = tts.isLanguageAvailable(vietnameseLocale);
                    // Only LANG_AVAILABLE counts; any other result leaves ready false and the
                    // listener is never called.
                    if(available == TextToSpeech.LANG_AVAILABLE) {
                        tts.setLanguage(vietnameseLocale);
                        setSpeechRate(AppPrefs.getSpeechRate());
                        setPitch(AppPrefs.getSpeechPitch());
                        ready = true;
                        if(speakActivation) {
                            // This only speaks if the speaker preference is also on, since speak
                            // checks it.
                            speak("Kích hoạt đọc câu hỏi thành công!");
                        }
                        if(readyListener != null) {
                            readyListener.onReady();
                        }
                    }
                }
            }, "com.google.android.tts");
            // Logs the nanoseconds spent constructing the engine, not the time until onInit fires.
            Log.d("QuizDebug", "Consumed: " + (System.nanoTime() - startTime));
        }
    }

    public void speak(String... text)
    {
        // Does nothing for an empty argument list, an engine that is not ready or a disabled
        // speaker.
        if(tts != null && isReady() && AppPrefs.isEnableSpeaker() && text.length > 0) {
            // Stopping and flushing drops any earlier speech; later strings are queued behind the
            // first, so speak("a", "b") reads a then b.
            stop();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text[0], TextToSpeech.QUEUE_FLUSH, null, "TTS_SPEAK");
                for (int i=1;i<text.length;i++) {
                    tts.speak(text[i], TextToSpeech.QUEUE_ADD, null, "TTS_SPEAK");
                }
            } else {
                // Before Lollipop the utterance ID is passed through a params map instead of an
                // argument.
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS_SPEAK");
                tts.speak(text[0], TextToSpeech.QUEUE_FLUSH, params);
                for (int i=1;i<text.length;i++) {
                    tts.speak(text[i], TextToSpeech.QUEUE_ADD, params);
                }
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void stop() {
        if(tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }

}
