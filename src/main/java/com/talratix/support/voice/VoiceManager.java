/*
 * Wraps a bound voice service for speech recognition and text-to-speech. Construction starts a
 * worker handler thread and binds the service; once connected, the recognizer and speech
 * interfaces are taken from the service's binder and the onServiceConnected hook runs. Once
 * registered, the remote callback stubs repost each event to the worker thread and call the
 * matching empty hook, which a subclass overrides. Speaking, stopping and the speech event filter
 * all use id 6. Each register, speak and stop call does nothing while the service is not
 * connected, and onDestroy stops speech, quits the thread and unbinds.
 */
package com.talratix.support.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.talratix.utils.ThreadUtils;

public class VoiceManager {

    private static final String TAG = "vm_sdk";

    /**
     * Handler on a thread named after TAG, from ThreadUtils; every recognizer and speech hook runs
     * on it rather than on the binder threads that deliver the remote callbacks.
     */
    private Handler mWork;
    /**
     * Both remote interfaces are null before the service connects and after it disconnects, which
     * is why each method that uses them checks for null first.
     */
    private IRecognizer mRecognizer;
    private ISpeech mSpeech;

    private final ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IBoatService iboatservice = IBoatService.Stub.asInterface(service);
            try {
                mRecognizer = iboatservice.getRecognizerManager();
                mSpeech = iboatservice.getSpeechManager();
                // The hook runs only after both interfaces are assigned, so an override can call
                // registerRecognizerCallBack and registerSpeechCallBack from it; if either remote
                // getter throws, the hook is not called.
                VoiceManager.this.onServiceConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "ServiceConnection , onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The hook runs before the fields are cleared, so an override still sees the old
            // interfaces.
            VoiceManager.this.onServiceDisconnected();
            mRecognizer = null;
            mSpeech = null;
        }
    };

    private IRecognizerSpeechState.Stub mRecognizerCallBack = new IRecognizerSpeechState.Stub() {
        @Override
        public void onRecognizerBeginOfSpeech() throws RemoteException {
            Log.i(TAG, "onRecognizerBeginOfSpeech");
            // If the handler's thread has already quit, post returns false and the event is
            // dropped without reaching the hook.
            mWork.post(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.this.onRecognizerBeginOfSpeech();
                }
            });
        }

        @Override
        public void onRecognizerEndOfSpeech() throws RemoteException {
            Log.i(TAG, "onRecognizerEndOfSpeech");
            mWork.post(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.this.onRecognizerEndOfSpeech();
                }
            });
        }

        @Override
        public void onRecognizerError(final RecognizeError error) throws RemoteException {
            Log.i(TAG, "onRecognizerError , error : " + error);
            mWork.post(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.this.onRecognizerError(error);
                }
            });
        }

        @Override
        public void onRecognizerResult(final RecognizeResult result) throws RemoteException {
            Log.i(TAG, "onRecognizerResult , result : " + result);
            mWork.post(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.this.onRecognizerResult(result);
                }
            });
        }
    };

    private ISpeechState mSpeechCallBack = new ISpeechState.Stub() {

        @Override
        public void onSpeechStart(int id) throws RemoteException {
            Log.i(TAG, "onSpeechStart: " + id);
            // Only events for id 6, the id that speech(String) and stopSpeech() use, reach the
            // hooks; events for other ids are only logged.
            if (id == 6) {
                mWork.post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceManager.this.onSpeechStart();
                    }
                });
            }
        }

        @Override
        public void onSpeechInterrupt(int id) throws RemoteException {
            Log.i(TAG, "onSpeechInterrupt: " + id);
            if (id == 6) {
                mWork.post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceManager.this.onSpeechInterrupt();
                    }
                });
            }
        }

        @Override
        public void onSpeechEnd(int id) throws RemoteException {
            Log.i(TAG, "onSpeechEnd: " + id);
            if (id == 6) {
                mWork.post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceManager.this.onSpeechEnd();
                    }
                });
            }
        }
    };

    public VoiceManager(Context context) {
        this.onCreate(context);
    }

    private void onCreate(Context context) {
        // The handler is created before binding, so it exists before any callback can post to it.
        mWork = ThreadUtils.getHandlerThread(TAG);
        VoiceUtils.bindVoiceService(context, mConn);
    }

    public void onDestroy(Context context) {
        // Speech is stopped while mSpeech is still set, and the thread is quit before unbinding,
        // so hooks posted after this point do not run.
        stopSpeech();
        ThreadUtils.quitHandlerThread(mWork);
        VoiceUtils.unbindVoiceService(context, mConn);
    }

    /**
     * Called on the thread that delivers ServiceConnection events (the main thread), not on mWork;
     * both connection hooks are empty for subclasses to override.
     */
    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    /**
     * Does nothing until the service is connected. Register and unregister pass the same stub
     * instance, so the service can match them.
     */
    public void registerRecognizerCallBack() {
        try {
            if (mRecognizer != null) {
                mRecognizer.registerCallback(mRecognizerCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterRecognizerCallBack() {
        try {
            if (mRecognizer != null) {
                mRecognizer.unregisterCallback(mRecognizerCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerSpeechCallBack() {
        try {
            if (mSpeech != null) {
                mSpeech.registerCallback(mSpeechCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterSpeechCallBack() {
        try {
            if (mSpeech != null) {
                mSpeech.unregisterCallback(mSpeechCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses id 6 with blocked set to true; a null or empty message is ignored, as is any call while
     * disconnected.
     */
    public void speech(String msg) {
        speech(6, msg, true);
    }

    private void speech(int id, String msg, boolean blocked) {
        if (mSpeech != null && !TextUtils.isEmpty(msg)) {
            try {
                mSpeech.startSpeech(id, msg, blocked);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopSpeech() {
        stopSpeech(6);
    }

    private void stopSpeech(int id) {
        if (mSpeech != null) {
            try {
                mSpeech.stopSpeech(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recognizer hooks run on mWork, in the order the events were posted, and do nothing unless
     * overridden.
     */
    public void onRecognizerResult(RecognizeResult result) {
    }

    public void onRecognizerError(RecognizeError error) {
    }

    public void onRecognizerBeginOfSpeech() {
    }

    public void onRecognizerEndOfSpeech() {
    }

    /**
     * Speech hooks fire only for id 6 and take no id argument.
     */
    public void onSpeechStart() {
    }

    public void onSpeechInterrupt() {
    }

    public void onSpeechEnd() {
    }
}
