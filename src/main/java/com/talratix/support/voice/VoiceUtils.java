/*
 * Starts and ends the binding to the voice service, which is named by one fixed component, so
 * callers pass only a context and their ServiceConnection.
 */
package com.talratix.support.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds and unbinds the robot's voice service.
 */
public class VoiceUtils {

    public static final ComponentName VOICE_SERVICE =
            new ComponentName("com.talratix.voice", "com.talratix.voice.BoatService");

    public static void bindVoiceService(Context context, ServiceConnection connection) {
        Intent intent = new Intent();
        intent.setComponent(VOICE_SERVICE);
        // BIND_AUTO_CREATE has the system create the service on binding if it isn't already
        // running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindVoiceService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
