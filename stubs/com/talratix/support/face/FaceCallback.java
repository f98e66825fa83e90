// Stand-in for the robot face SDK's tracking callback, which can't be had here.
package com.talratix.support.face;

import java.util.List;

public interface FaceCallback {
    void onFaceDetect(List<Face> faces);

    void onNewClientConnect();
}
