package com.weltevio.xiaochuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceModuleTest {

    private Robot robot;

    @Before
    public void setUp() throws Exception {
        robot = new Robot("SN-TEST-1");
    }

    @Test
    public void hearing() {
        robot.voice.hear("hello there");
        Robot.settle();
        assertEquals("[Onhear hello there]", robot.js.received.toString());
    }
}
