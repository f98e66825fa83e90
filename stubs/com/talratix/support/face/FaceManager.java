// Stand-in for the robot's face SDK, with its face service and camera, which can't be had here:
// registers faces by image content and "sees" the image files that see() is given.
package com.talratix.support.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talratix.support.aidl.IInitCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FaceManager {

    public static final int ERR_NO_IMAGE = 1;
    private static final String TAG = "face";
    private static FaceManager camera;
    private final Map<ByteBuffer, Integer> trackIds = new HashMap<>();
    private int nextTrackId;
    private FaceCallback tracking;

    /** Tells initCallback that the face service is ready on the main thread's next turn. */
    public FaceManager(Context context, IInitCallback initCallback) {
        camera = this;
        new Handler(Looper.getMainLooper()).post(initCallback::onSuccess);
    }

    /** A relative path resolves from /, as on the robot. */
    public Face registerWithImage(String path) {
        ByteBuffer image = read(path);
        if (image == null) {
            return new Face(-1, ERR_NO_IMAGE);
        }
        Integer trackId = trackIds.get(image);
        if (trackId == null) {
            trackId = nextTrackId++;
            trackIds.put(image, trackId);
        }
        return new Face(trackId, 0);
    }

    public void deleteFace(int trackId) {
        trackIds.values().remove(trackId);
    }

    public void startFaceTrack(int maxFaces, boolean flag, FaceCallback callback) {
        tracking = callback;
    }

    public void stopFaceTrack() {
        tracking = null;
    }

    /** The camera of the last manager made sees this image file: its track id, else -1. */
    public static void see(String path) {
        FaceCallback callback = camera == null ? null : camera.tracking;
        if (callback == null) {
            Log.i(TAG, "not tracking");
            return;
        }
        Integer trackId = camera.trackIds.get(read(path));
        callback.onFaceDetect(Collections.singletonList(new Face(trackId == null ? -1 : trackId, 0)));
    }

    private static ByteBuffer read(String path) {
        try {
            return ByteBuffer.wrap(Files.readAllBytes(new File("/").toPath().resolve(path)));
        } catch (IOException e) {
            return null;
        }
    }
}
