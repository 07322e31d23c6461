/*
 * Wraps a top-fans reply as a status code, message, error flag and a nested FansListResponse
 * payload, all moved through a Parcel. Reading must follow the write order: int, string, nested
 * object, byte.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TopFanBean implements Parcelable{

    public int status_code;
    public String message;
    public FansListResponse data;
    public boolean error;


    public TopFanBean(Parcel in) {
        status_code = in.readInt();
        message = in.readString();
        data = in.readParcelable(FansListResponse.class.getClassLoader());
        // The error flag travels as a single byte; 0 reads as false and anything else as true.
        error = in.readByte() != 0;
    }

    public static final Creator<TopFanBean> CREATOR = new Creator<TopFanBean>() {
        @Override
        public TopFanBean createFromParcel(Parcel in) {
            return new TopFanBean(in);
        }

        @Override
        public TopFanBean[] newArray(int size) {
            return new TopFanBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status_code);
        dest.writeString(message);
        // The nested payload writes itself through its own writeToParcel, and a null payload is
        // recorded so the reader returns null.
        dest.writeParcelable(data, flags);
        dest.writeByte((byte) (error ? 1 : 0));
    }

}
