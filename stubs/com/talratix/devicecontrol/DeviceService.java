// Stand-in for the robot's device service ("device"): its sensors, head camera motor and serial
// number, which can't be had here.
package com.talratix.devicecontrol;

import android.os.IDeviceManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceService extends IDeviceManager.Stub {

    private static final String TAG = "device";
    private final String sn;
    private final Set<IStateChangedListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, Integer> states = new HashMap<>();
    private final Map<Integer, Boolean> enabled = new HashMap<>();
    private int cameraAngle;

    /** sn: the serial number, a setting of whoever serves this. */
    public DeviceService(String sn) {
        this.sn = sn;
    }

    @Override
    public String getSN() {
        return sn;
    }

    @Override
    public void registerListener(IStateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setSensorEnabled(int sensor, int mode, boolean enable) {
        enabled.put(sensor, enable);
    }

    /** The sensor's last state, or -1 while it is not enabled. */
    @Override
    public int getSensorsState(int sensor) {
        return enabled.getOrDefault(sensor, false) ? states.getOrDefault(sensor, 0) : -1;
    }

    @Override
    public void cameraTurnUp(int angle, int speed) {
        moveCamera(cameraAngle + angle);
    }

    @Override
    public void cameraTurnDown(int angle, int speed) {
        moveCamera(cameraAngle - angle);
    }

    @Override
    public void cameraVerReset() {
        moveCamera(0);
    }

    private void moveCamera(int angle) {
        cameraAngle = angle;
        Log.i(TAG, "camera vertical angle=" + angle);
    }

    /** A touch sensor changes. */
    public void touch(int tag, int state) throws RemoteException {
        states.put(tag, state);
        for (IStateChangedListener listener : listeners) {
            listener.onTouchSensor(tag, state);
        }
    }

    /** An infrared sensor changes. */
    public void infrared(int tag, int state) throws RemoteException {
        states.put(tag, state);
        for (IStateChangedListener listener : listeners) {
            listener.onInfrarechange(tag, state);
        }
    }
}
