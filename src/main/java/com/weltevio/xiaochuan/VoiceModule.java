/*
 * Bridges a device voice service and a sensor service to React Native JavaScript, and can run an
 * FTP server that shares a directory on external storage. The constructor wraps the voice service
 * in a VoiceManager subclass that forwards recognition results to JS as "Onhear" events. Lifecycle
 * callbacks then drive the rest: the first resume starts a looper thread and registers a sensor
 * listener, every resume registers the voice callbacks, every pause unregisters them, and destroy
 * releases the manager. Infrared sensor changes are sent to JS as "onDetectPeoplePass" events and
 * also queued to the looper thread for logging. startFtp writes a properties user file, then
 * builds and starts the server on a background thread; the server sits in a static field guarded
 * by the VoiceModule class lock.
 */
package com.weltevio.xiaochuan;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.IDeviceManager;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.widget.TextView;

import com.talratix.devicecontrol.StateChangedListener;
import com.talratix.support.voice.RecognizeError;
import com.talratix.support.voice.RecognizeResult;
import com.talratix.support.voice.VoiceManager;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.log4j.BasicConfigurator;

/**
 * Receives host lifecycle events because the constructor registers this instance as a listener on
 * the React context.
 */
public class VoiceModule extends ReactContextBaseJavaModule  implements LifecycleEventListener { 
    private static final String TAG = "move_test";
    private static final String TAGSCREEN = "screen_action";
    /**
     * Shared by all instances and threads; stopFtp and the thread started in OnStartFtp read and
     * replace it only while holding the VoiceModule.class lock.
     */
    private static FtpServer server;  
    public static final int PORT = 8888;  
    @SuppressLint("SdCardPath") 
    public static final String dir = "/mnt/sdcard/";  
    /**
     * Serves both as the FTP home directory and as the folder that holds the user properties file.
     */
    public static final String dirname = dir + "BI/People/";  
    /**
     * Account name and password that OnStartFtp saves into the properties-backed user manager
     * before the server starts.
     */
    private String user = "admin";  
    private String password = "FTP_PASSWORD_PLACEHOLDER";  
    /**
     * Set by startFtp from getLocalIpAddress, so it holds null when no IPv4 address was found.
     */
    private static String hostip = "";  
    private static final String filename = dirname + "users.properties";  
    private static String rootPath;  
    private IDeviceManager deviceManager;
    /**
     * Values for Message.what; the listener in onHostResume sends MSG_TOUCH_SENSOR and
     * MSG_INFRARE, and the looper handler has a case for each of the eight codes.
     */
    private static final int MSG_WAKE_UP = 0;  
    private static final int MSG_BATTERY_CHANGE = 1;  
    private static final int MSG_TOUCH_SENSOR = 2;  
    private static final int MSG_NEW_OBSTACLE = 3;  
    private static final int MSG_NEW_MODE = 4;  
    private static final int MSG_INFRARE = 5;  
    private static final int MSG_LEAVE_GROUND = 6;  
    private static final int MSG_CHARGING = 7; 
    private IBinder binder;
    /**
     * Volatile because LooperThread assigns it while sensor callbacks read it on other threads; it
     * stays null until that thread has run, so senders check it first.
     */
    private volatile Handler mHandler;
    private TextView mBatteryInfo;    
    private RecognizeResult recognizeResult;
    private ReactApplicationContext reactContext;
    private VoiceManager mManager;

    /**
     * Written verbatim to users.properties by creatDirsFiles, CRLF-separated, to define an
     * anonymous account with the shared home directory, writes disabled, login limits, idle time
     * and transfer rates.
     */
    private String properties = "ftpserver.user.anonymous.userpassword=FTP_PASSWORD_PLACEHOLDER\r\n" +  "ftpserver.user.anonymous.homedirectory=/mnt/sdcard/BI/People/\r\n" +  
                "ftpserver.user.anonymous.enableflag=true\r\n" +  "ftpserver.user.anonymous.writepermission=false\r\n" +  
                "ftpserver.user.anonymous.maxloginnumber=400\r\n" +  "ftpserver.user.anonymous.maxloginperip=400\r\n" +  
                "ftpserver.user.anonymous.idletime=300000\r\n" +  "ftpserver.user.anonymous.uploadrate=4800\r\n" +  
    "ftpserver.user.anonymous.downloadrate=4800\r\n";
    /**
     * Registering as a lifecycle listener here is what causes onHostResume, onHostPause and
     * onHostDestroy to be called later.
     */
    public VoiceModule(final ReactApplicationContext reactContext){
       super(reactContext);
       this.reactContext =  reactContext;
       this.reactContext.addLifecycleEventListener(this);

       // Anonymous subclass so service and recognition events can reach this module's React
       // context.
       mManager =  new VoiceManager(reactContext){
          @Override
          public void onServiceConnected(){
              // The base class runs first, so its connection state is in place before the
              // callbacks are registered.
              super.onServiceConnected();
              // The service connects after the first onHostResume, whose registration found none.
              registerRecognizerCallBack();
              registerSpeechCallBack();
          }
          @Override
          public void onRecognizerError(RecognizeError result) {
              Log.i(TAG , "onRecognizerError: " + result.toString());
          }
  
          @Override
          public void onRecognizerResult(RecognizeResult result) {
             // Each result is pushed to JS as an "Onhear" event whose payload is the recognized
             // request text.
             Log.i(TAG , "onRecognizerResult: " + result.toString());
              reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("Onhear",result.getRequest());
              Log.e(TAG, "onRecognizerResult" + result.getRequest());
          }

          @Override
          public void onSpeechStart() {
              super.onSpeechStart();
              // The speech start, interrupt and end overrides only log after calling the base
              // class, so synthesis started by speech() has no JS feedback.
              Log.e(TAG, "onSpeechStart: " );
          }

          @Override
          public void onSpeechInterrupt() {
              super.onSpeechInterrupt();
              Log.e(TAG, "onSpeechInterrupt: " );
          }

          @Override
          public void onSpeechEnd() {
              super.onSpeechEnd();
              Log.e(TAG, "onSpeechEnd: " );
          }
       };
    }
    /**
     * Gives mHandler a thread of its own: Looper.prepare must come before the Handler is built,
     * because the no-argument Handler binds to the calling thread's looper.
     */
    public class LooperThread extends Thread {  
        @Override  
        public void run() {  
            Looper.prepare();  
            Log.e(TAG, "Looper.prepare===");  
            mHandler = new Handler(){
              @Override  
              public void handleMessage(Message msg) {  
                    switch(msg.what){
                        case MSG_WAKE_UP:
                            // For a wake-up, arg1 is logged as is and arg2 is logged as the angle.
                            Log.e(TAG, msg.arg1 + ", angle=" + msg.arg2);  
                            break;
                        case MSG_BATTERY_CHANGE:  
                            if(mBatteryInfo != null)  
                                mBatteryInfo.setText(String.valueOf(msg.arg1));  
                            break;  
                        case MSG_TOUCH_SENSOR:  
                            Log.e(TAG, "MSG_TOUCH_SENSOR ");  
                            break;  
                        case MSG_NEW_OBSTACLE:  
                            Log.e(TAG, "MSG_NEW_OBSTACLE ");  
                            break;  
                        case MSG_NEW_MODE:  
                            Log.e(TAG, "MSG_NEW_MODE ");  
                            break;  
                        case MSG_INFRARE:  
                            Log.e(TAG, "MSG_INFRARE ");  
                            break;  
                        case MSG_LEAVE_GROUND:  
                            Log.e(TAG, "MSG_LEAVE_GROUND ");  
                            break;  
                        case MSG_CHARGING:  
                            Log.e(TAG, "charge state=" + msg.arg1);  
                            break;  
                        default:
                            break;
                      }
                }  
            };
            // Blocks here for good, handling queued messages, so this thread never ends on its
            // own.
            Looper.loop();
        }
    };


    @Override 
    public void onHostResume() {  
        // A new listener is built on every resume, but the null check below means it is registered
        // only the first time.
        StateChangedListener listener = new StateChangedListener(){  
            @Override  
            public void onTouchSensor(int tag, int state) {  
                Log.e(TAG, "onTouchSensor: tag=" + tag + ", state=" + state);  
                Message msg = new Message();  
                msg.what = MSG_TOUCH_SENSOR; 
                msg.arg1 = tag;  
                msg.arg2 = state;  
                // A message is dropped if LooperThread has not yet assigned mHandler, because that
                // thread starts asynchronously.
                if (mHandler != null) mHandler.sendMessage(msg);  
            }  
            @Override  
            public void onInfrarechange(int tag, int state) {  
                Log.e(TAG, "onInfrarechange: tag=" + tag + ", state=" + state);  
                // The JS event carries only the tag and is emitted before the message is queued,
                // so JS is notified even when mHandler is still null.
                reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onDetectPeoplePass",tag);
                Message msg = new Message();  
                msg.what = MSG_INFRARE;  
                msg.arg1 = tag;  
                msg.arg2 = state;  
                if (mHandler != null) mHandler.sendMessage(msg);  
            }  

        }; 

        // The handler thread and the sensor listener are set up on the first resume only.
        if (deviceManager == null) {
            // Started before the listener is registered, but this does not guarantee mHandler
            // exists when the first callback arrives.
            new LooperThread().start();  
            binder = ServiceManager.getService("device"); //注册监听       
            // Wraps the raw binder of the "device" system service in its AIDL proxy interface.
            deviceManager = IDeviceManager.Stub.asInterface(binder);       
            try{    
                // If registration throws RemoteException, deviceManager is already non-null, so
                // later resumes do not try again.
                deviceManager.registerListener(listener);    
            }catch(RemoteException e){e.printStackTrace();}  
        }

        /**
         * 注册语音识别回调
        */
        mManager.registerRecognizerCallBack();
        /**
        * 注册合成回调
        */
        mManager.registerSpeechCallBack();
    }  

    /**
     * Unregistering on pause stops recognition and synthesis callbacks while the app is in the
     * background; onHostResume registers them again.
     */
    @Override
    public void onHostPause() {  

        /**
         * 注销语音识别回调
        */
        mManager.unregisterRecognizerCallBack();
         /**
         * 注销合成回调
        */
        mManager.unregisterSpeechCallBack();
    }

    @Override
    public void onHostDestroy() {

        // Releases the manager's tie to the React context, then clears the field; speech relies on
        // this field.
        mManager.onDestroy(reactContext);
        mManager = null;
    }

    @ReactMethod 
    public void speech(String text) {
        // Hands the text to the voice service for synthesis; progress only shows up through the
        // logging callbacks.
        mManager.speech(text);
    }

    @ReactMethod 
    public void lockScreen() {  
        // Sends a broadcast with a custom action through the current activity, so a foreground
        // activity is required.
        Intent intent = new Intent();
        intent.setAction("SCREEN_TOUCH_OVER_TIME");
        getCurrentActivity().sendBroadcast(intent);
    }

    @ReactMethod 
    public void getIntoSettingApp() {  
        Intent intent = new Intent();
        // Opens the system Settings app by naming its explicit component, with no implicit intent
        // resolution.
        intent.setComponent(new ComponentName(
            "com.android.settings",
            "com.android.settings.Settings"));
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod 
    public void checkPeopleExist() {
        try{ 
            // Enables the sensor, then reads its state; the result is only logged and is not
            // returned to JS.
            deviceManager.setSensorEnabled(0, 1, true); 
            int sensor = deviceManager.getSensorsState(0);
            Log.e(TAG,""+sensor);
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }

    

    /**
     * Rebuilds users.properties on every call so its content always equals the properties string;
     * any exception is logged, and the user manager then reads whatever file is left.
     */
    public void creatDirsFiles() {  
        try {  
            File dirs = new File(dirname);  
            if (!dirs.exists())  
                dirs.mkdirs();  
            File file = new File(filename);  
            if (file.exists()) 
                file.delete(); 

            FileOutputStream out = new FileOutputStream(file);  
            out.write(properties.getBytes());  
 
            out.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  

    }  
  
    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback one that passes Isipv4, or null if none passes or the lookup throws. IPv6 text
     * such as "FE80::1" has no dots, splits into one part and is skipped.
     */
    public String getLocalIpAddress() {  
    try {   
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
        while (en.hasMoreElements()) {  
            NetworkInterface intf = en.nextElement();  
            Enumeration<InetAddress> ipEnum = intf.getInetAddresses();  
            while (ipEnum.hasMoreElements()) {    
                InetAddress inetAddress = ipEnum.nextElement();  
                if (!inetAddress.isLoopbackAddress()) {   
                    String ipaddress = inetAddress.getHostAddress().toUpperCase();   
                    if (Isipv4(ipaddress)) return ipaddress;  
                }    
            }   
        }    
    } catch (Exception ex) {   
        ex.printStackTrace();   
    }  

    return null;  
    } 

    @ReactMethod 
    public void getLocalIpAddressByJs(final Promise promise) {  
        try {   
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
            while (en.hasMoreElements()) {  
                NetworkInterface intf = en.nextElement();  
                Enumeration<InetAddress> ipEnum = intf.getInetAddresses();  
                while (ipEnum.hasMoreElements()) {    
                    InetAddress inetAddress = ipEnum.nextElement();  
                    if (!inetAddress.isLoopbackAddress()) {   
                        String ipaddress = inetAddress.getHostAddress().toUpperCase();   
                        if (Isipv4(ipaddress)){
                            promise.resolve(ipaddress);
                            return ;
                        }   
                    }    
                }   
            }    
        } catch (Exception ex) {   
            ex.printStackTrace();   
        }  
        promise.resolve("");
    }


    @ReactMethod 
    public void startFtp(){  
        hostip = getLocalIpAddress();
        Log.e(TAG, "获取本机IP = "+hostip);
        // Sets up log4j console output so that messages from the FTP library appear.
        BasicConfigurator.configure(); 
        OnStartFtp(hostip);  
    }  

    public static boolean Isipv4(String ipaddress) { 
        String[] ip;
        if (ipaddress == null || ipaddress.length() == 0)  
            return false;  
        if ((ip = ipaddress.split("\\.")).length != 4)  
            return false;  
                  
        for (int i = 0; i < ip.length; i++) {  
            try {  
                int parseInt = Integer.parseInt(ip[i]);  
                if (parseInt < 0 || parseInt > 255)  
                    return false;  
            }catch (NumberFormatException e) {  
                return false;  
            }  
        }  
        return true;  
    }  
  

    public void release(){
        stopFtp();
    }

    @ReactMethod 
    private void stopFtp(){  
        synchronized (VoiceModule.class) {
            if (server != null){  
                server.stop();  
                server = null;  
            }  
        }
    } 

    public void OnStartFtp(final String hostip){  

        // Runs on a new thread so file writing and socket binding stay off the calling bridge
        // thread.
        new Thread(new Runnable(){  
            @Override public void run(){  
                // Must finish before the user manager factory below reads the file.
                creatDirsFiles();  

                BasicConfigurator.configure();  
                FtpServerFactory serverFactory = new FtpServerFactory();  
                PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();  
                // The user manager is backed by the file just written, so it starts with the
                // anonymous account defined in properties.
                userManagerFactory.setFile(new File(filename));  
                serverFactory.setUserManager(userManagerFactory.createUserManager());  
                ListenerFactory factory = new ListenerFactory(); 
                factory.setPort(PORT);  
                factory.setServerAddress(hostip);  
                serverFactory.addListener("default", factory.createListener());  
                BaseUser user = new BaseUser();  
                List<Authority> authorities = new ArrayList<Authority>();  
                // The admin account gets WritePermission, while the anonymous account in the file
                // has writes disabled.
                authorities.add(new WritePermission());  
                user.setAuthorities(authorities);  
                user.setName(VoiceModule.this.user);  
                user.setPassword(password);  
                user.setEnabled(true);  
                user.setMaxIdleTime(30000);  
                user.setHomeDirectory(dirname);  
                try {  
                // Adds the admin account to the properties-backed user manager; if saving fails
                // the error is logged and the server still starts.
                serverFactory.getUserManager().save(user);  
                } catch (FtpException e1) {  
                e1.printStackTrace();  
                }  
                synchronized (VoiceModule.class) {
                    // Stopping any earlier server first frees PORT, so calling startFtp again
                    // replaces the running server.
                    if(server != null){  
                        server.stop();  
                    }  
                    server = serverFactory.createServer();  
                    try {   
                        // If start throws, the error is logged and the field keeps the server that
                        // was created but never started, so stopFtp still stops it.
                        server.start();  
                        Log.e(TAG, "开启了FTP服务器  ip = "+hostip);  
                    }catch (Exception e) { 
                        e.printStackTrace();  
                    }  
                }
            }  
        }).start();
    } 


    /**
    * 查找已安装应用程序的启动activity并打印其包名和类名
    *
    * @param context 当前上下文，用于获取程序的包管理类
    * @param packageName 应用程序的包名
    */
    public static void startAPP(String packageName, ReactContext context) {   
        // Looks up the package, then lists its launcher activities and logs the package and class
        // name of the first match; the method itself starts no activity.
        PackageInfo pi = null;   
        try {   
            PackageManager pm = context.getPackageManager();   
            pi = pm.getPackageInfo(packageName, 0);   
        } catch (PackageManager.NameNotFoundException e1) {   
            e1.printStackTrace();   
        }  

        // pi stays null when getPackageInfo threw NameNotFoundException, so only the not-installed
        // message is logged.
        if (pi == null) {
            Log.e(TAG, "此程序未安装");
            return;  
        }     
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);   
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);   
        resolveIntent.setPackage(pi.packageName);   
        PackageManager pManager = context.getPackageManager();   
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);   

        Iterator<ResolveInfo> it = apps.iterator();
        // Takes the first match in the order the query returns it; an empty list gives null, and
        // nothing more is logged.
        ResolveInfo ri = it.hasNext() ? it.next() : null;   

        if (ri != null) {   
            String packageNames = ri.activityInfo.packageName;   
            String className = ri.activityInfo.name;   
            Log.e(TAG, "packageName:" + packageNames);   
            Log.e(TAG, "className:" + className);   

        }   

    }


    @Override  
    public String getName() {  
        // JavaScript reaches this module under this name through React Native's NativeModules.
        return "VoiceModule";  
    }  
}
