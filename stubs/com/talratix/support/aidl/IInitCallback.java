// Stand-in for the robot face SDK's init callback, which can't be had here.
package com.talratix.support.aidl;

public interface IInitCallback {
    void onSuccess();
}
