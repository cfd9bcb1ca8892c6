/*
 * One named request parameter that can be written to and rebuilt from a Parcel; QuestionStore
 * skips pairs whose value is null and URL-encodes the rest.
 */
package com.tapcrowd.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableNameValuePair implements Parcelable {

    public final String name, value;

    public ParcelableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<ParcelableNameValuePair> CREATOR = new Creator<ParcelableNameValuePair>() {
        @Override
        public ParcelableNameValuePair createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the first readString gets the name and the
            // second the value, matching writeToParcel; either may come back null.
            return new ParcelableNameValuePair(source.readString(), source.readString());
        }

        @Override
        public ParcelableNameValuePair[] newArray(int size) {
            return new ParcelableNameValuePair[size];
        }
    };
}
