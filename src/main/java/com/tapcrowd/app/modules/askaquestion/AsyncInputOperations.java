/*
 * Pairs an operation id with its request so the two can travel in a Bundle as one Parcelable;
 * QuestionStore reads both to choose the server path and the parameters.
 */
package com.tapcrowd.app.modules.askaquestion;

import android.os.Parcel;
import android.os.Parcelable;

/** One operation for the question loader: its id (100014 post an answer, 10033 fetch a question) and its request. */
public class AsyncInputOperations implements Parcelable {

    public final int operationId;
    public final QuestionRequestObject requestObject;

    public AsyncInputOperations(int operationId, QuestionRequestObject requestObject) {
        this.operationId = operationId;
        this.requestObject = requestObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the request, the order in which createFromParcel reads them.
        dest.writeInt(operationId);
        dest.writeParcelable(requestObject, flags);
    }

    public static final Creator<AsyncInputOperations> CREATOR = new Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so readInt runs before readParcelable as the
            // write order needs; the request's class loader lets readParcelable find its Creator.
            return new AsyncInputOperations(source.readInt(), source.readParcelable(QuestionRequestObject.class.getClassLoader()));
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };
}
