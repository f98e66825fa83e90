/*
 * Turns each line of standard input into one action on the running app and prints what follows
 * from it. A line's first word picks the action: a lifecycle step, a voice, touch or infrared
 * event, or a face sighting. Any other first word is read as Module.method, with the rest of the
 * line as its words. After every line the loopers are settled, and any new broadcasts and started
 * activities are printed. When input ends, the activity is torn down.
 */
package com.weltevio.xiaochuan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talratix.support.face.FaceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as on the robot, then reads lines from standard input
 * until their end (see the README). Run it with JUnitCore, not under surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robot robot = new Robot(System.getProperty("robot.sn", "XC-0001"));
        ShadowApplication app = shadowOf(robot.app);
        // getBroadcastIntents returns every broadcast so far, so this counts those already printed
        // and only newer ones are shown.
        int broadcasts = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first run of spaces: 'touch 2 1' gives the word touch and the rest '2
            // 1', which numbers then splits into 2 and 1.
            String[] words = line.trim().split(" +", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] numbers = rest.split(" +");
            try {
                switch (words[0]) {
                    case "":
                        break;
                    case "pause":
                        robot.activity.pause();
                        break;
                    case "resume":
                        robot.activity.resume();
                        break;
                    case "hear":
                        robot.voice.hear(rest);
                        break;
                    case "touch":
                        robot.device.touch(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
                        break;
                    case "infrared":
                        robot.device.infrared(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
                        break;
                    case "see":
                        FaceManager.see(rest);
                        break;
                    default:
                        // For example, 'VoiceModule.speech hello there' calls speech with 'hello
                        // there'. A word with no dot asks for a method named by the empty string,
                        // which no method has, so it ends in the general catch below.
                        String[] call = words[0].split("\\.", 2);
                        robot.js.callNative(call[0], call.length > 1 ? call[1] : "", rest);
                }
                Robot.settle();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(System.out);
            } catch (Exception e) {
                System.out.println("cannot do '" + line + "': " + e);
            }
            List<Intent> sent = app.getBroadcastIntents();
            for (; broadcasts < sent.size(); broadcasts++) {
                System.out.println("broadcast sent: " + sent.get(broadcasts));
            }
            for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + started);
            }
        }
        robot.activity.pause().stop().destroy();
        Robot.settle();
    }
}
