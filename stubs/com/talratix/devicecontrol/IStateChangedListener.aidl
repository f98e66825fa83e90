// Stand-in for the robot framework's sensor listener contract, which can't be had here.
package com.talratix.devicecontrol;

interface IStateChangedListener {
    void onTouchSensor(int tag, int state);
    void onInfrarechange(int tag, int state);
}
