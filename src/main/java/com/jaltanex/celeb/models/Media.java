/*
 * Describes one media item by url, cover and type, and parcels them as three strings in that
 * order.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    public String url;
    public String cover;
    public String type;

    public Media() {
    }

    /**
     * Reads url, cover and type in the same order writeToParcel writes them; reordering either
     * side would swap the values silently.
     */
    public Media(Parcel in) {
        url = in.readString();
        cover = in.readString();
        type = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeString(type);
    }
}
