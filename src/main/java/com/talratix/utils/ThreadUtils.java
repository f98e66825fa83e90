package com.talratix.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {

    /**
     * Starts a HandlerThread of that name and returns a Handler on its looper.
     */
    public static Handler getHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void quitHandlerThread(Handler handler) {
        handler.getLooper().quit();
    }
}
