// Stand-in for the robot framework's device service contract ("device"), which can't be had here.
package android.os;

import com.talratix.devicecontrol.IStateChangedListener;

interface IDeviceManager {
    String getSN();
    void registerListener(IStateChangedListener listener);
    void setSensorEnabled(int sensor, int mode, boolean enabled);
    int getSensorsState(int sensor);
    void cameraTurnUp(int angle, int speed);
    void cameraTurnDown(int angle, int speed);
    void cameraVerReset();
}
