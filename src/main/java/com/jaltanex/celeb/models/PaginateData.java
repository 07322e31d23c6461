/*
 * Holds the last page number and the total count, and parcels them as two ints.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaginateData implements Parcelable {
    public int last_page;
    public int total;

    public PaginateData() {
    }

    /**
     * Reads last_page then total, matching writeToParcel; ints cannot be null, so absent values
     * arrive as 0.
     */
    public PaginateData(Parcel in) {
        last_page = in.readInt();
        total = in.readInt();
    }

    public static final Creator<PaginateData> CREATOR = new Creator<PaginateData>() {
        @Override
        public PaginateData createFromParcel(Parcel in) {
            return new PaginateData(in);
        }

        @Override
        public PaginateData[] newArray(int size) {
            return new PaginateData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, last_page 3 and total 42 occupy two consecutive int slots.
        dest.writeInt(last_page);
        dest.writeInt(total);
    }
}
