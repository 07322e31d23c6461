/*
 * Wraps a single delivery status string and makes it Parcelable, so it is written to a Parcel and
 * rebuilt from it as exactly one string.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryInfo implements Parcelable {
    public String delivery_status;

    public DeliveryInfo() {
    }

    /**
     * Reads back the one string that writeToParcel wrote; a null status round-trips as null.
     */
    public DeliveryInfo(Parcel in) {
        delivery_status = in.readString();
    }

    public static final Creator<DeliveryInfo> CREATOR = new Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(delivery_status);
    }
}
