// Stand-in for React Native, whose JavaScript engine and native bridge cannot load on the JVM.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
