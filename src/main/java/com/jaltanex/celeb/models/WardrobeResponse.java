/*
 * Wraps a wardrobe reply: status code, a nested WardrobeData payload, message, error flag and a
 * list of error message strings. The whole reply can pass through a Parcel. Reading follows the
 * write order exactly: int, nested object, string, byte, string list.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WardrobeResponse implements Parcelable {
    public int status_code;
    public WardrobeData data;
    public String message;
    public boolean error;
    /**
     * Kept as a List of strings, so it is written with writeStringList and restored with
     * createStringArrayList; a null list stays null.
     */
    public List<String> error_messages;

    public WardrobeResponse(Parcel in) {
        status_code = in.readInt();
        // The payload rebuilds its whole nested tree (items, purchase, delivery info) through
        // WardrobeData's own constructor.
        data = in.readParcelable(WardrobeData.class.getClassLoader());
        message = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        error = in.readByte() != 0;
        error_messages = in.createStringArrayList();
    }

    public static final Creator<WardrobeResponse> CREATOR = new Creator<WardrobeResponse>() {
        @Override
        public WardrobeResponse createFromParcel(Parcel in) {
            return new WardrobeResponse(in);
        }

        @Override
        public WardrobeResponse[] newArray(int size) {
            return new WardrobeResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status_code);
        // The nested payload is written second, matching the constructor's second read.
        dest.writeParcelable(data, flags);
        dest.writeString(message);
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeStringList(error_messages);
    }
}
