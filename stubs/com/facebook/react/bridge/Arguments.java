// Stand-in for React Native, whose JavaScript engine and native bridge cannot load on the JVM.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
