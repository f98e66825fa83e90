/*
 * Lists the two native modules that JavaScript can call.
 */
package com.weltevio.xiaochuan;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as JavaScript reaches them.
 */
public class XiaochuanPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The tests pick modules by position, VoiceModule at index 0 and FaceSensorModule at index 1,
    // so this order matters.
    return Arrays.<NativeModule>asList(new VoiceModule(reactContext), new FaceSensorModule(reactContext));
  }
}
