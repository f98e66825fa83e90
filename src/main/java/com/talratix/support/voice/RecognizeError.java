/*
 * Carries the voice service's reason for recognising nothing through a Parcel as one string;
 * toString gives the form that shows up in logs, such as the recognizer-error line the voice tests
 * look for.
 */
package com.talratix.support.voice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why the voice service recognised nothing.
 */
public class RecognizeError implements Parcelable {

    private final String error;

    public RecognizeError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "RecognizeError{error=" + error + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
    }

    public static final Creator<RecognizeError> CREATOR = new Creator<RecognizeError>() {
        @Override
        public RecognizeError createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote, so both sides must change
            // together if a field is ever added.
            return new RecognizeError(in.readString());
        }

        @Override
        public RecognizeError[] newArray(int size) {
            return new RecognizeError[size];
        }
    };
}
