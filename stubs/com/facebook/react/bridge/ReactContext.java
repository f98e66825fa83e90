// Stand-in for React Native, whose JavaScript engine and native bridge cannot load on the JVM.
// Its JavaScript side records and prints what reaches it and calls native methods by name.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    public final List<NativeModule> nativeModules = new ArrayList<>();
    /**
     * What reached JavaScript, in order: "<event> <data>", "resolve <value>", "reject <error>",
     * "callback <args>".
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    /** A promise on the JavaScript side: records how it settles. */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            receive("resolve", value);
        }

        @Override
        public void reject(Throwable error) {
            receive("reject", error);
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsModule) {
        return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) this::receive;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : listeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : listeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : listeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }

    /**
     * JavaScript calls moduleName.methodName, private methods included: the words become its
     * String, int, double or boolean parameters, the rest of the line the last String; a Promise or
     * Callback parameter records what it receives, a context parameter gets this context.
     */
    public void callNative(String moduleName, String methodName, String words) throws Exception {
        for (NativeModule module : nativeModules) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                long wordCount = Arrays.stream(types).filter(t -> t.isPrimitive() || t == String.class).count();
                String[] word = words.isEmpty() ? new String[0] : words.split(" +", (int) Math.max(wordCount, 1));
                Object[] args = new Object[types.length];
                for (int i = 0, next = 0; i < types.length; i++) {
                    Class<?> t = types[i];
                    String w = t.isPrimitive() || t == String.class ? (next < word.length ? word[next++] : "") : null;
                    args[i] = t == Promise.class ? promise
                            : t == Callback.class ? (Callback) values -> receive("callback", Arrays.toString(values))
                            : t.isInstance(this) ? this
                            : t == int.class ? (Object) Integer.valueOf(w)
                            : t == double.class ? (Object) Double.valueOf(w)
                            : t == boolean.class ? (Object) Boolean.valueOf(w) : w;
                }
                method.setAccessible(true);
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private void receive(String what, Object data) {
        received.add(what + " " + data);
        System.out.println("JavaScript got " + what + " " + data);
    }
}
