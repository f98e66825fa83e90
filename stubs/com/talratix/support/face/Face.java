// Stand-in for the robot face SDK's Face, which can't be had here: a registered or seen face.
package com.talratix.support.face;

public class Face {

    private final int trackId;
    private final int errNo;

    public Face(int trackId, int errNo) {
        this.trackId = trackId;
        this.errNo = errNo;
    }

    public int getTrackId() {
        return trackId;
    }

    public int getErrNo() {
        return errNo;
    }

    @Override
    public String toString() {
        return "Face{trackId=" + trackId + ", errNo=" + errNo + "}";
    }
}
