// Stand-in for the robot's voice service (its speech recogniser and synthesiser), which can't be
// had here: says text by logging it and hears the words that hear() is given.
package com.talratix.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.talratix.support.voice.IBoatService;
import com.talratix.support.voice.IRecognizer;
import com.talratix.support.voice.IRecognizerSpeechState;
import com.talratix.support.voice.ISpeech;
import com.talratix.support.voice.ISpeechState;
import com.talratix.support.voice.RecognizeError;
import com.talratix.support.voice.RecognizeResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BoatService extends IBoatService.Stub {

    private interface Tell<T> {
        void to(T callback) throws RemoteException;
    }

    private static final String TAG = "voice";
    private final Set<IRecognizerSpeechState> recognizerCallbacks = new CopyOnWriteArraySet<>();
    private final Set<ISpeechState> speechCallbacks = new CopyOnWriteArraySet<>();
    private final Map<Integer, Runnable> speaking = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private final IRecognizer.Stub recognizer = new IRecognizer.Stub() {
        @Override
        public void registerCallback(IRecognizerSpeechState callback) {
            recognizerCallbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IRecognizerSpeechState callback) {
            recognizerCallbacks.remove(callback);
        }
    };

    private final ISpeech.Stub speech = new ISpeech.Stub() {
        @Override
        public void registerCallback(ISpeechState callback) {
            speechCallbacks.add(callback);
        }

        @Override
        public void unregisterCallback(ISpeechState callback) {
            speechCallbacks.remove(callback);
        }

        /** Ends the utterance on the main thread's next turn. */
        @Override
        public void startSpeech(int id, String text, boolean blocked) throws RemoteException {
            tell(speechCallbacks, callback -> callback.onSpeechStart(id));
            Log.i(TAG, "says: " + text);
            Runnable end = () -> {
                speaking.remove(id);
                tell(speechCallbacks, callback -> callback.onSpeechEnd(id));
            };
            speaking.put(id, end);
            main.post(end);
        }

        @Override
        public void stopSpeech(int id) {
            Runnable end = speaking.remove(id);
            if (end != null) {
                main.removeCallbacks(end);
                Log.i(TAG, "interrupted speech " + id);
                tell(speechCallbacks, callback -> callback.onSpeechInterrupt(id));
            }
        }
    };

    @Override
    public IRecognizer getRecognizerManager() {
        return recognizer;
    }

    @Override
    public ISpeech getSpeechManager() {
        return speech;
    }

    /** The robot hears these words; no words make a recognition error. */
    public void hear(String words) {
        tell(recognizerCallbacks, callback -> {
            if (words.isEmpty()) {
                callback.onRecognizerError(new RecognizeError("nothing recognised"));
                return;
            }
            callback.onRecognizerBeginOfSpeech();
            callback.onRecognizerEndOfSpeech();
            callback.onRecognizerResult(new RecognizeResult(words));
        });
    }

    private static <T> void tell(Set<T> callbacks, Tell<T> tell) {
        for (T callback : callbacks) {
            try {
                tell.to(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
