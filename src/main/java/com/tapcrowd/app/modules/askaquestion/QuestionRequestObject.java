/*
 * Holds a request's parameter list and its method flag, and flattens both into a Parcel so the
 * request can be carried inside AsyncInputOperations.
 */
package com.tapcrowd.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The parameters of one request to the questions server, and whether it is a post. */
public class QuestionRequestObject implements Parcelable {

    public final List<ParcelableNameValuePair> parameters;
    public final boolean post;

    public QuestionRequestObject(List<ParcelableNameValuePair> parameters, boolean post) {
        this.parameters = parameters;
        this.post = post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(parameters);
        // The flag travels as an int, 1 for post, because the read side compares the int with 1.
        dest.writeInt(post ? 1 : 0);
    }

    public static final Creator<QuestionRequestObject> CREATOR = new Creator<QuestionRequestObject>() {
        @Override
        public QuestionRequestObject createFromParcel(Parcel source) {
            // The list is read first and the flag second, as they were written; a null list comes
            // back from createTypedArrayList as null.
            return new QuestionRequestObject(source.createTypedArrayList(ParcelableNameValuePair.CREATOR), source.readInt() == 1);
        }

        @Override
        public QuestionRequestObject[] newArray(int size) {
            return new QuestionRequestObject[size];
        }
    };
}
