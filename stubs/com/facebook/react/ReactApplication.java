// Stand-in for React Native, whose JavaScript engine and native bridge cannot load on the JVM.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
