/*
 * Exposes face registration, face tracking, camera tilt and the device serial number to JavaScript
 * as a React Native module. Face work goes through one lazily created FaceManager: initFace
 * creates it, and readExls, recoPeople and registerByImage create it through initFace when it is
 * still null. An import reads the people sheet under external storage into rows of three strings
 * (family name, user name, image file name), registers each named image from the img folder and
 * resolves a map of the results. Tracking reports the first detected face's track id as an event,
 * then stops itself. Camera calls and the serial number go through the device service bound in the
 * constructor.
 */
package com.weltevio.xiaochuan;

import android.os.Environment;
import android.os.IBinder;
import android.os.IDeviceManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.talratix.support.aidl.IInitCallback;
import com.talratix.support.face.Face;
import com.talratix.support.face.FaceCallback;
import com.talratix.support.face.FaceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FaceSensorModule extends ReactContextBaseJavaModule {

    private static final String FACESERVICE = "faceService";
    private static final String TAG = "FaceService";
    private final static String TAGSN = "getSn";
    private ReactApplicationContext reactContext;
    /**
     * Null until initFace runs; deleteTrackId and releaseFace skip their work when it is null,
     * while registerByImages uses it without a check.
     */
    private FaceManager faceManager;
    private IBinder binder;
    private IDeviceManager deviceManager;
    private String serialNumber;
    private IDeviceManager iDeviceManager;

    public FaceSensorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        //获取序列号
        binder = ServiceManager.getService("device");
        // Stub.asInterface wraps the binder of the "device" service; the three camera methods use
        // this same deviceManager.
        deviceManager = IDeviceManager.Stub.asInterface(binder);
        // The serial is read once here. If the remote call fails, serialNumber stays null and
        // getRobotSn passes null to JavaScript.
        try {
            serialNumber = deviceManager.getSN();
            Log.e(TAGSN, " version  onSucess ---" + serialNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // The name JavaScript uses to reach this module through NativeModules.
        return "FaceSensorModule";
    }

    /**
     * Carries no ReactMethod annotation, so readExls is its caller. A null path throws on
     * toLowerCase inside the try and so also ends as a rejection.
     */
    public void readExlsData(String path, Promise promise) {
        try {
            // The extension match ignores case. For any other ending, or when reading or
            // registering throws, the promise is rejected.
            if (path.toLowerCase().endsWith("xlsx")) {
                //readXlsx
                promise.resolve(registerByImage(readXlsx(path)));
            } else if (path.toLowerCase().endsWith("xls")) {
                //readXls
                promise.resolve(registerByImage(readXls(path)));
            } else {
                promise.reject(new IllegalArgumentException("not an xls or xlsx sheet: " + path));
            }

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void readModifiedTime(Promise promise) {
        //读组织数据修改时间
        long time=new File(Environment.getExternalStorageDirectory().getPath() + "/BI/People/people.xls").lastModified();
        //读取img文件夹中的所有文件
        WritableNativeArray array=getFiles(Environment.getExternalStorageDirectory().getPath() + "/BI/People/img");
        // Starts from the sheet's time and keeps the largest timestamp among it and every file in
        // img, so the result moves whenever the sheet or any image changes. File.lastModified
        // returns 0 for a missing file, so with no sheet the newest image wins; example: sheet
        // 1000, images 900 and 1500 give 1500.
        for (int i=0;i<array.size();i++){
            //读图片修改时间
            long itemTime=new File(array.getString(i)).lastModified();
                    //与组织数据修改时间对比
            if(itemTime>=time)
            {time=itemTime;}
        }
        WritableMap params = Arguments.createMap();
        // Stored as a double because the bridge map has no long setter; millisecond timestamps
        // stay exact as doubles.
        params.putDouble("modifiedTime",time);
        promise.resolve(params);
    }

    @ReactMethod
    public void readExls(Promise promise) {
        // With no manager yet, this starts initialisation, then does the import with the new manager.
        if (faceManager == null) {
            // With a null manager, initFace constructs FaceManager synchronously, so the recursive
            // call goes straight to the else branch; it does not wait for the onSuccess event.
            initFace();
            readExls(promise);
        } else {
            try {
                Log.e(TAG, "readExls");
              // Tracking is stopped before faces are registered and is not restarted by the
              // import.
              faceManager.stopFaceTrack();
                //组织数据路径 people.xls
                String path =Environment.getExternalStorageDirectory().getPath()+ "/BI/People/people.xls";
                readExlsData(path, promise);
            } catch (Exception e) {
                // readExlsData settles the promise for its own failures, so only a throw from
                // stopFaceTrack or the path lookup lands here, where it is logged.
                e.printStackTrace();
            }
        }
    }

    private WritableNativeArray readXls(String path) throws Exception {
        HSSFWorkbook hssfWorkbook;
        // HSSFWorkbook reads the whole stream in its constructor, so the stream can be closed
        // before the sheets are walked.
        try (FileInputStream is = new FileInputStream(path)) {
            hssfWorkbook = new HSSFWorkbook(is);
        }
        WritableNativeArray result = new WritableNativeArray();
        //遍历当前所有sheet循环
        for (int numSheet = 0; numSheet < hssfWorkbook.getNumberOfSheets(); numSheet++) {
            HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet);
            if (hssfSheet == null) {
                continue;
            }
            //遍历当前sheet中所有行
            //从第二行开始读
            for (int rowNum = 1; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
                HSSFRow hssfRow = hssfSheet.getRow(rowNum);
                if (hssfRow != null) {
                    // Each kept row holds exactly three strings for columns 0 to 2, with "" for a
                    // missing cell, so registerByImage can index 0, 1 and 2.
                    WritableNativeArray rowList = new WritableNativeArray();
                    //遍历前三列
                    for (int colIx = 0; colIx < 3; colIx++) {
                        HSSFCell cell = hssfRow.getCell(colIx);
                        if (cell == null) {
                            rowList.pushString("");
                            continue;
                        }
                        rowList.pushString(getStringVal(cell));

                    }
                    //查看匹配项
                    boolean match = false;
                    // A row is kept when any of its three strings is non-empty; for example ["",
                    // "", "a.jpg"] is kept and ["", "", ""] is dropped. Rows with no record at all
                    // were already skipped by the null check above.
                    for (int i = 0; i < rowList.size(); i++) {
                        if (!rowList.getString(i).equals("")) {
                            match = true;
                        }
                    }
                    if (match) {
                        result.pushArray(rowList);
                    }
                }
            }
        }
        return result;
    }

    private WritableNativeArray readXlsx(String path) throws Exception {
        XSSFWorkbook xssfWorkbook;
        try (FileInputStream fis = new FileInputStream(path)) {
            // Same as in readXls: the workbook is fully loaded before the stream closes.
            xssfWorkbook = new XSSFWorkbook(fis);
        }
        WritableNativeArray result = new WritableNativeArray();
        //遍历所有的sheet
        for (XSSFSheet sheet : xssfWorkbook) {
            if (sheet == null) {
                continue;
            }
            //遍历当前sheet中的所有行
            //j=1 从第二行开始读
            for (int j = 1; j <= sheet.getLastRowNum(); j++) {
                XSSFRow row = sheet.getRow(j);
                if (row != null) {
                    WritableNativeArray rowList = new WritableNativeArray();
                    //遍历该行前三列
                    for (int colIx = 0; colIx < 3; colIx++) {
                        XSSFCell cell = row.getCell(colIx);
                        if (cell == null) {
                            // Unlike readXls, a missing cell becomes "noData", not ""; since that
                            // is non-empty, any xlsx row with a missing cell among the first three
                            // passes the match check below.
                            rowList.pushString("noData");
                            continue;
                        }
                        //get cell data
                        rowList.pushString(cell.toString());
                    }
                    //查看匹配项
                    boolean match = false;
                    for (int i = 0; i < rowList.size(); i++) {
                        if (!rowList.getString(i).equals("")) {
                            match = true;
                        }
                    }
                    if (match) {
                        result.pushArray(rowList);
                    }
                }
            }
        }
        Log.e(TAG, "result=====" + result);
        return result;
    }

    /**
     * Used only for .xls cells. A formula cell yields its formula text, not the computed value,
     * and any type not listed, such as an error cell, yields "".
     */
    public static String getStringVal(HSSFCell cell) {
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_BOOLEAN:
                return cell.getBooleanCellValue() ? "TRUE" : "FALSE";

            case Cell.CELL_TYPE_FORMULA:
                return cell.getCellFormula();

            case Cell.CELL_TYPE_NUMERIC:
                // Switching the type changes the cell in the loaded workbook, then the number is
                // read back as text; nothing is written to the file.
                cell.setCellType(Cell.CELL_TYPE_STRING);
                return cell.getStringCellValue();

            case Cell.CELL_TYPE_STRING:
                return cell.getStringCellValue();

            case Cell.CELL_TYPE_BLANK:
                return "";
        }
        return "";
    }

    public static WritableNativeArray getFiles(String path) {
        WritableNativeArray filespath = new WritableNativeArray();
        // 创建一个保存所获取到的文件路径的列表
        File dir = new File(path);
        //传入自定义路径
        File[] files = dir.listFiles();
        // 目录不存在或无法读取时返回空列表
        if (files == null) {
            return filespath;
        }
        // 该文件目录下文件全部放入数组
        for (int i = 0; i < files.length; i++) {
            // Only regular files are listed; subdirectories are skipped and not descended into.
            // String.valueOf on a File gives the directory path joined with the file name.
            if (files[i].isFile()) {
                // 若是文件，则将其文件路径传入列表
                filespath.pushString(String.valueOf(files[i]));
            }
        }
        return filespath;
    }

    @ReactMethod
    public void initFace() {
        // When the manager already exists, this call starts face tracking instead of creating a
        // second manager.
        if (faceManager != null) {
            recoPeople();
        } else {
            // The field is assigned when the constructor returns, not in onSuccess; JavaScript
            // learns that setup finished from the OnFaceInitSucess event.
            faceManager = new FaceManager(reactContext, new IInitCallback() {
                @Override
                public void onSuccess() {
                    Log.e(FACESERVICE, " initFace  onSucess ---");
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnFaceInitSucess", "faceInitSucess");
                }
            });
        }
    }

    @ReactMethod
    public void carmeraTurnUp() {
        try {
            // Remote failures are only logged; none of the three camera methods returns anything
            // to JavaScript.
            deviceManager.cameraTurnUp(5, 5);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void carmeraTurnDown() {
        try {
            deviceManager.cameraTurnDown(5, 5);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void carmeraReset() {
        try {
            deviceManager.cameraVerReset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void registerByImages() {
        // Registers one fixed image by a relative path and only logs the result; faceManager must
        // already exist, as there is no null check.
        String imagePath = "sdcard/BI/People/img/people1.jpg";
        Face registerResult = faceManager.registerWithImage(imagePath);
        Log.e(TAG, "registerByImage: imagePath====" + imagePath + "===registerResult====>>" + registerResult);
    }

    /**
     * Registers the image named in column 2 of every row and returns a map keyed "track" plus the
     * result's track id, each entry holding the row's three strings, the track id and the error
     * number. Rows whose results share a track id share a key, so the later row replaces the
     * earlier: two rows both returning track id 3 leave only the second under "track3".
     */
    private WritableMap registerByImage(WritableNativeArray arrItem) {
        if (faceManager != null) {
            int length = arrItem.size();
            WritableMap allMap = Arguments.createMap();
            Log.e(TAG, "arrItem=" + arrItem);
            for (int i = 0; i < length; i++) {
                // Paths here are absolute under external storage, while the branch below builds a
                // relative "sdcard/..." path.
                String imagePath = Environment.getExternalStorageDirectory().getPath() + "/BI/People/img/" + arrItem.getArray(i).getString(2);
                Log.e(TAG, "imagePath===" + imagePath);
                Face registerResult = faceManager.registerWithImage(imagePath);
                Log.e(TAG, "registerByImage: imageName====" + arrItem.getArray(i).getString(2) + "===registerResult====>>" + registerResult);
                WritableMap tracks = Arguments.createMap();
                tracks.putString("familyName", arrItem.getArray(i).getString(0));
                tracks.putString("userName", arrItem.getArray(i).getString(1));
                tracks.putString("imageName", arrItem.getArray(i).getString(2));
                tracks.putInt("trackId", registerResult.getTrackId());
                tracks.putInt("errNo", registerResult.getErrNo());
                allMap.putMap("track" + registerResult.getTrackId(), tracks);
            }
            Log.e(TAG, "registerByImage: resultMap" + allMap);
            return allMap;
        } else {
            // initFace creates the manager synchronously, so faceManager is non-null for the loop
            // below.
            initFace();
            int length = arrItem.size();
            WritableMap allMap = Arguments.createMap();
            for (int i = 0; i < length; i++) {
                String imagePath = "sdcard/BI/People/img/" + arrItem.getArray(i).getString(2);
                Face registerResult = faceManager.registerWithImage(imagePath);
                Log.e(TAG, "registerByImage: imageName======" + arrItem.getArray(i).getString(2) + "======registerResult====>>" + registerResult);
                WritableMap tracks = Arguments.createMap();
                tracks.putString("familyName", arrItem.getArray(i).getString(0));
                tracks.putString("userName", arrItem.getArray(i).getString(1));
                tracks.putString("imageName", arrItem.getArray(i).getString(2));
                tracks.putInt("trackId", registerResult.getTrackId());
                tracks.putInt("errNo", registerResult.getErrNo());
                allMap.putMap("track" + registerResult.getTrackId(), tracks);
            }
            return allMap;
        }
    }

    @ReactMethod
    public void recoPeople() {
        if (faceManager == null) {
            initFace();
        }
        Log.e(TAG, "recoPeople: recoPeople");
        // Tracking reports once: on the first callback with at least one face, only the first
        // face's track id is sent to JavaScript and releaseFace stops tracking. Callbacks with an
        // empty list are only logged.
        faceManager.startFaceTrack(5, false, new FaceCallback() {
            @Override
            public void onFaceDetect(List<Face> faceData) {
                Log.e(FACESERVICE, " faceData ---" + faceData);
                if (faceData.size() > 0) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnFaceDetect", faceData.get(0).getTrackId());
                    //释放脸识别
                    releaseFace();
                }
            }

            @Override
            public void onNewClientConnect() {
            }
        });
    }

    @ReactMethod
    public void getRobotSn(Callback callback) {
        callback.invoke(serialNumber);
    }

    @ReactMethod
    public void deleteTrackId() {
        if (faceManager != null) {
            Log.e(TAG, "registerByImage:delete");
            // Deletes track ids 0 through 24, 25 calls in all; ids outside that range are left in
            // place.
            for (int i = 0; i < 25; i++) {
                faceManager.deleteFace(i);
            }
        }
    }

    @ReactMethod
    private void releaseFace() {
        // Does nothing when no manager exists; otherwise it only stops tracking and keeps the
        // manager for reuse.
        Log.e(TAG, "releaseFace===" + faceManager);
        if (faceManager == null) {
            return;
        }
        faceManager.stopFaceTrack();
    }
}
