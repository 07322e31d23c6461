/*
 * Wraps a stats reply as a nested MetaIds payload, message, error flag and status code, all passed
 * through a Parcel. The write order starts with the nested object and ends with the int, and the
 * constructor reads in that same order.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserStats implements Parcelable {
    public MetaIds data;
    public String message;
    public boolean error;
    public int status_code;

    public UserStats(Parcel in) {
        // Reads the nested object first because writeToParcel writes it first; a null payload
        // comes back null.
        data = in.readParcelable(MetaIds.class.getClassLoader());
        message = in.readString();
        error = in.readByte() != 0;
        status_code = in.readInt();
    }

    public static final Creator<UserStats> CREATOR = new Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel in) {
            return new UserStats(in);
        }

        @Override
        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(message);
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeInt(status_code);
    }
}
