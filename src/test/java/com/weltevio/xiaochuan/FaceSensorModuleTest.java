/*
 * Checks the face module against files laid out in the robot's storage: a spreadsheet of people
 * and the images it names. Each test starts from a rebuilt people folder and a new Robot. It then
 * calls the module either through the JavaScript bridge with call, which settles the loopers
 * afterwards, or directly with the local promise, whose outcomes land in settled. Face sightings
 * are fed in with FaceManager.see.
 */
package com.weltevio.xiaochuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;
import com.talratix.support.face.FaceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceSensorModuleTest {

    /**
     * PEOPLE is under /mnt/sdcard and IMAGE is under /sdcard; Robot links /sdcard to /mnt/sdcard,
     * so both paths name the same folder.
     */
    private static final File PEOPLE = new File("/mnt/sdcard/BI/People");
    private static final String IMAGE = "/sdcard/BI/People/img/people1.jpg";
    private Robot robot;
    private FaceSensorModule module;
    /**
     * Every outcome of the local promise, in call order, so a test can tell which call gave which
     * result by its index.
     */
    private final List<Object> settled = new ArrayList<>();
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            settled.add(value);
        }

        @Override
        public void reject(Throwable error) {
            settled.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // These are paths on the host's own file system and they outlive a test, so the folder is
        // removed and rebuilt each time.
        new ProcessBuilder("rm", "-rf", PEOPLE.getPath()).start().waitFor();
        new File(PEOPLE, "img").mkdirs();
        Files.write(new File(IMAGE).toPath(), "face one".getBytes());
        robot = new Robot("SN-TEST-2");
        module = (FaceSensorModule) robot.js.nativeModules.get(1);
    }

    private void call(String method) throws Exception {
        robot.js.callNative("FaceSensorModule", method, "");
        Robot.settle();
    }

    /**
     * Writes a header row, a full row for Li whose image exists, and a row with no family name
     * whose image is absent, then saves the book under the given name in the people folder.
     */
    private void write(Workbook book, String name) throws Exception {
        Sheet sheet = book.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("family name");
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue("Li");
        row.createCell(1).setCellValue(42);
        row.createCell(2).setCellValue("people1.jpg");
        row = sheet.createRow(2);
        row.createCell(1).setCellValue("Mei");
        row.createCell(2).setCellValue("missing.jpg");
        try (FileOutputStream out = new FileOutputStream(new File(PEOPLE, name))) {
            book.write(out);
        }
    }

    private static String sorted(WritableNativeMap tracks, String key) {
        // Copying into a TreeMap prints the keys in sorted order, so the string comparisons don't
        // depend on the map's own order.
        return new TreeMap<>((WritableNativeMap) tracks.get(key)).toString();
    }

    @Test
    public void getRobotSnPassesTheSerialToTheCallback() throws Exception {
        call("getRobotSn");
        assertEquals("[callback [SN-TEST-2]]", robot.js.received.toString());
    }

    @Test
    public void cameraTurnsUpDownAndResets() throws Exception {
        for (String method : new String[] {"carmeraTurnUp", "carmeraTurnUp", "carmeraTurnDown", "carmeraReset"}) {
            call(method);
        }
        // Each turn moves the vertical angle by 5 and reset returns it to 0: up gives 5, up again
        // 10, down 5, reset 0.
        assertEquals(Arrays.asList("camera vertical angle=5", "camera vertical angle=10",
                "camera vertical angle=5", "camera vertical angle=0"), Robot.logs("device"));
    }

    @Test
    public void initFaceTellsJavaScriptThenASecondCallStartsTracking() throws Exception {
        call("initFace");
        call("initFace");
        FaceManager.see(IMAGE);
        // The first initFace only reports success; the face is seen after the second, and an
        // unregistered face arrives as track -1.
        assertEquals("[OnFaceInitSucess faceInitSucess, OnFaceDetect -1]", robot.js.received.toString());
    }

    @Test
    public void readExlsStartsTheManagerThenRegistersEachRowsImage() throws Exception {
        write(new HSSFWorkbook(), "people.xls");
        module.readExls(promise);
        WritableNativeMap tracks = (WritableNativeMap) settled.get(0);
        // Rows are keyed as track plus their trackId: Li's image registers as track 0, while Mei's
        // missing image gives errNo 1, trackId -1 and an empty family name.
        assertEquals("{errNo=0, familyName=Li, imageName=people1.jpg, trackId=0, userName=42}", sorted(tracks, "track0"));
        assertEquals("{errNo=1, familyName=, imageName=missing.jpg, trackId=-1, userName=Mei}", sorted(tracks, "track-1"));
    }

    @Test
    public void readExlsDataReadsAnXlsxSheetAndRejectsWhatItCannotRead() throws Exception {
        write(new XSSFWorkbook(), "people.xlsx");
        call("initFace");
        module.readExlsData(PEOPLE + "/people.xlsx", promise);
        module.readExlsData(PEOPLE + "/people.csv", promise);
        module.readExlsData(PEOPLE + "/missing.xls", promise);
        // Outcomes follow call order: the .csv file is rejected with IllegalArgumentException and
        // the absent .xls with FileNotFoundException.
        assertTrue(settled.get(1) instanceof IllegalArgumentException);
        assertTrue(settled.get(2) instanceof FileNotFoundException);
        WritableNativeMap tracks = (WritableNativeMap) settled.get(0);
        // On this path the number cell reads back as 42.0, not 42, and the row without a family
        // name shows noData instead of an empty string.
        assertEquals("{errNo=0, familyName=Li, imageName=people1.jpg, trackId=0, userName=42.0}", sorted(tracks, "track0"));
        assertEquals("noData", ((WritableNativeMap) tracks.get("track-1")).get("familyName"));
    }

    @Test
    public void readModifiedTimeResolvesTheNewestTime() throws Exception {
        write(new HSSFWorkbook(), "people.xls");
        new File(PEOPLE, "people.xls").setLastModified(1000000);
        new File(IMAGE).setLastModified(900000);
        File newer = new File(PEOPLE, "img/people2.jpg");
        newer.createNewFile();
        newer.setLastModified(1500000);
        module.readModifiedTime(promise);
        // The newest time among the sheet and the images wins: 1500000 from people2.jpg beats
        // 1000000 and 900000, and it resolves as a double.
        assertEquals("[{modifiedTime=1500000.0}]", settled.toString());
    }

    @Test
    public void registerByImagesRegistersPeopleOne() throws Exception {
        call("initFace");
        call("registerByImages");
        assertTrue(Robot.logs("FaceService").contains("registerByImage: imagePath====sdcard/BI/People/img/people1.jpg"
                + "===registerResult====>>Face{trackId=0, errNo=0}"));
    }

    @Test
    public void recoPeopleReportsARegisteredFaceOnceAndReleaseFaceStopsTracking() throws Exception {
        call("initFace");
        call("registerByImages");
        call("recoPeople");
        FaceManager.see(IMAGE);
        FaceManager.see(IMAGE);
        call("recoPeople");
        call("releaseFace");
        FaceManager.see(IMAGE);
        // Two sightings of the registered face give one event; after releaseFace the third
        // sighting gives none.
        assertEquals("[OnFaceInitSucess faceInitSucess, OnFaceDetect 0]", robot.js.received.toString());
    }

    @Test
    public void deleteTrackIdForgetsTheRegisteredFaces() throws Exception {
        call("initFace");
        call("registerByImages");
        call("deleteTrackId");
        call("recoPeople");
        FaceManager.see(IMAGE);
        // Index 0 holds the init event; after deleteTrackId the same face comes back as unknown,
        // track -1.
        assertEquals("OnFaceDetect -1", robot.js.received.get(1));
    }
}
