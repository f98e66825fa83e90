package com.weltevio.xiaochuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IDeviceManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.talratix.devicecontrol.DeviceService;
import com.talratix.support.voice.VoiceUtils;
import com.talratix.voice.BoatService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The robot as the start and the tests lay it out: its storage, the voice and device stand-ins
 * served as its services, and the app's MainActivity started through the manifest.
 */
class Robot {

    static final Path STORAGE = Paths.get("/mnt/sdcard");
    final Application app = RuntimeEnvironment.getApplication();
    final DeviceService device;
    final BoatService voice = new BoatService();
    final ActivityController<MainActivity> activity;
    final ReactContext js;

    Robot(String sn) throws IOException, InterruptedException {
        Files.createDirectories(STORAGE);
        Path link = Paths.get("/sdcard");
        if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(link, STORAGE);
        }
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        device = new DeviceService(sn);
        ShadowServiceManager.addBinderService("device", IDeviceManager.class, device);
        shadowOf(app).setComponentNameAndServiceForBindService(VoiceUtils.VOICE_SERVICE, voice);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        js = ((ReactApplication) app).getReactNativeHost().getReactContext();
        // VoiceModule's looper thread logs this once it has started; settle() runs its messages after.
        for (int tries = 0; !logs("move_test").contains("Looper.prepare===") && tries < 1000; tries++) {
            Thread.sleep(10);
        }
        settle();
    }

    /** Runs what the main thread and the app's other loopers have queued. */
    static void settle() {
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The messages that the app logged under this tag. */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
