/*
 * Carries the text the voice service recognised through a Parcel as one string, handed back by
 * getRequest.
 */
package com.talratix.support.voice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the voice service recognised: the request is the recognised text.
 */
public class RecognizeResult implements Parcelable {

    private final String request;

    public RecognizeResult(String request) {
        this.request = request;
    }

    public String getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "RecognizeResult{request=" + request + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this string, and createFromParcel below reads it back from the
        // same position, so any new field must be written and read in the same order on both
        // sides.
        dest.writeString(request);
    }

    public static final Creator<RecognizeResult> CREATOR = new Creator<RecognizeResult>() {
        @Override
        public RecognizeResult createFromParcel(Parcel in) {
            return new RecognizeResult(in.readString());
        }

        @Override
        public RecognizeResult[] newArray(int size) {
            return new RecognizeResult[size];
        }
    };
}
