// Stand-in for the robot framework's StateChangedListener, which can't be had here.
package com.talratix.devicecontrol;

/**
 * The binder listener that an app subclasses to hear the device service's sensors.
 */
public abstract class StateChangedListener extends IStateChangedListener.Stub {
}
