/*
 * Parcelable with no fields: writing puts nothing in the parcel and reading takes nothing out, so
 * every round trip yields a fresh empty Cache.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cache implements Parcelable {

    public Cache() {
    }

    /**
     * Reads nothing, matching writeToParcel; any field added later needs a read here in the same
     * order as its write.
     */
    public Cache(Parcel in) {
    }

    public static final Creator<Cache> CREATOR = new Creator<Cache>() {
        @Override
        public Cache createFromParcel(Parcel in) {
            return new Cache(in);
        }

        @Override
        public Cache[] newArray(int size) {
            return new Cache[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
