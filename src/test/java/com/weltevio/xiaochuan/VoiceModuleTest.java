/*
 * Checks the voice module against a new Robot in each test. It covers speech and hearing through
 * the voice service, sensor events from the device service, lifecycle handling, network helpers,
 * the FTP server, and the app and Settings launches. Most calls go through the JavaScript bridge
 * and are checked against what reached JavaScript or against the logs; a few call the module
 * directly.
 */
package com.weltevio.xiaochuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceModuleTest {

    private Robot robot;
    private VoiceModule module;

    @Before
    public void setUp() throws Exception {
        robot = new Robot("SN-TEST-1");
        // Index 0 is VoiceModule, since the package creates it first.
        module = (VoiceModule) robot.js.nativeModules.get(0);
    }

    @Test
    public void startCreatesBothModulesThroughTheManifestsApplication() {
        assertTrue(robot.app instanceof MainApplication);
        assertEquals("VoiceModule", robot.js.nativeModules.get(0).getName());
        assertEquals("FaceSensorModule", robot.js.nativeModules.get(1).getName());
    }

    @Test
    public void speechSaysTextAndRunsTheHooksButDropsEmptyText() throws Exception {
        robot.js.callNative("VoiceModule", "speech", "hello there");
        robot.js.callNative("VoiceModule", "speech", "");
        Robot.settle();
        assertEquals(Arrays.asList("says: hello there"), Robot.logs("voice"));
        // The empty text is dropped before anything is said, so one speech gives one start hook
        // and one end hook; the first move_test entry is the looper thread's start.
        assertEquals(Arrays.asList("Looper.prepare===", "onSpeechStart: ", "onSpeechEnd: "), Robot.logs("move_test"));
    }

    @Test
    public void hearingReachesJavaScriptOnlyWhileResumedAndErrorsAreLogged() {
        robot.voice.hear("hello");
        robot.voice.hear("");
        Robot.settle();
        robot.activity.pause();
        // While the activity is paused, heard text doesn't reach JavaScript; the empty hearing
        // turns into a recognizer error that is only logged.
        robot.voice.hear("not heard");
        robot.activity.resume();
        robot.voice.hear("again");
        Robot.settle();
        assertEquals("[Onhear hello, Onhear again]", robot.js.received.toString());
        assertTrue(Robot.logs("move_test").contains("onRecognizerError: RecognizeError{error=nothing recognised}"));
    }

    @Test
    public void destroyStopsSpeechQuitsTheHandlerThreadAndUnbinds() throws Exception {
        module.speech("a long story");
        // Picks the handler thread by its name, taking the most recently created one if there are
        // several.
        Thread work = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("vm_sdk")).max(Comparator.comparing(Thread::getId)).get();
        robot.activity.pause().stop().destroy();
        work.join(5000);
        assertFalse(work.isAlive());
        assertTrue(Robot.logs("voice").contains("interrupted speech 6"));
        // Destroying the activity while the long text is being said must interrupt the speech, let
        // the thread end within five seconds and unbind the voice service once.
        assertEquals(1, shadowOf(robot.app).getUnboundServiceConnections().size());
    }

    @Test
    public void peoplePassingReachesJavaScriptOnceAfterResumesAndTouchIsLogged() throws Exception {
        robot.activity.pause().resume();
        Robot.settle();
        robot.device.infrared(3, 1);
        robot.device.touch(2, 1);
        Robot.settle();
        // Infrared sensor 3 going to 1 reaches JavaScript as one people-pass event; the touch on
        // sensor 2 is only logged.
        assertEquals("[onDetectPeoplePass 3]", robot.js.received.toString());
        assertTrue(Robot.logs("move_test").containsAll(Arrays.asList(
                "onInfrarechange: tag=3, state=1", "MSG_INFRARE ", "onTouchSensor: tag=2, state=1", "MSG_TOUCH_SENSOR ")));
    }

    @Test
    public void checkPeopleExistEnablesSensorZeroAndLogsItsState() throws Exception {
        robot.device.infrared(0, 1);
        module.checkPeopleExist();
        // After sensor 0 reports state 1, checkPeopleExist logs that state.
        assertTrue(Robot.logs("move_test").contains("1"));
    }

    @Test
    public void getLocalIpAddressByJsResolvesAnAddressThatIsNotLoopback() throws Exception {
        robot.js.callNative("VoiceModule", "getLocalIpAddressByJs", "");
        String address = robot.js.received.get(0);
        // Accepts a dotted four-number address or an empty resolve, but never a 127.x loopback
        // address.
        assertTrue(address, address.matches("resolve (\\d+\\.){3}\\d+|resolve ") && !address.startsWith("resolve 127."));
    }

    @Test
    public void isIpv4TakesFourNumbersUpTo255() {
        assertTrue(VoiceModule.Isipv4("10.0.255.1"));
        for (String wrong : new String[] {null, "", "10.0.1", "10.0.256.1", "10.0.a.1", "FE80::1"}) {
            // Null, empty, three parts, a part over 255, a letter and an IPv6 address must all be
            // refused.
            assertFalse(wrong, VoiceModule.Isipv4(wrong));
        }
    }

    @Test
    public void ftpServesThePeopleFolderToAdminAndReadOnlyToAnonymousUntilStopped() throws Exception {
        module.OnStartFtp("127.0.0.1");
        FTPClient ftp = new FTPClient();
        // The server starts in the background, so connecting is retried every 100 ms, up to 100
        // tries, about 10 seconds.
        for (int tries = 0; !ftp.isConnected(); tries++) {
            try {
                ftp.connect("127.0.0.1", VoiceModule.PORT);
            } catch (ConnectException e) {
                assertTrue(tries < 100);
                Thread.sleep(100);
            }
        }
        assertTrue(ftp.login("admin", "FTP_PASSWORD_PLACEHOLDER"));
        assertTrue(Arrays.asList(ftp.listNames()).contains("users.properties"));
        ftp.disconnect();
        ftp.connect("127.0.0.1", VoiceModule.PORT);
        assertTrue(ftp.login("anonymous", "robot@localhost"));
        // Anonymous users can log in but cannot store a file.
        assertFalse(ftp.storeFile("users.properties", new ByteArrayInputStream(new byte[0])));
        ftp.disconnect();
        // After stopFtp a new connection must fail; either a refusal or a reset counts.
        robot.js.callNative("VoiceModule", "stopFtp", "");
        try {
            ftp.connect("127.0.0.1", VoiceModule.PORT);
            assertFalse("still serving", true);
        } catch (SocketException expected) { // refused, or reset when the closing listener still held the connection
        }
    }

    @Test
    public void lockScreenBroadcastsAndGetIntoSettingAppStartsSettings() throws Exception {
        robot.js.callNative("VoiceModule", "lockScreen", "");
        robot.js.callNative("VoiceModule", "getIntoSettingApp", "");
        assertEquals("SCREEN_TOUCH_OVER_TIME", shadowOf(robot.app).getBroadcastIntents().get(0).getAction());
        // lockScreen sends a broadcast, and getIntoSettingApp starts the system Settings activity.
        assertEquals("com.android.settings.Settings",
                shadowOf(robot.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAppLogsTheLauncherActivityOrThatTheAppIsMissing() {
        VoiceModule.startAPP("com.weltevio.xiaochuan", robot.js);
        VoiceModule.startAPP("no.such.app", robot.js);
        // subList(1, 4) skips the looper thread's start line; the last entry is what startAPP logs
        // for the absent package.
        assertEquals(Arrays.asList("packageName:com.weltevio.xiaochuan", "className:com.weltevio.xiaochuan.MainActivity",
                "此程序未安装"), Robot.logs("move_test").subList(1, 4));
    }
}
