/*
 * Parcelable summary of one bucket: id, code, name, status and a nested Photo. The Parcel
 * constructor, through CREATOR, rebuilds it field by field in the order writeToParcel writes, and
 * Photo parcels itself the same way inside it.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BucketDetails implements Parcelable {
    public String _id;
    public String code;
    public String name;
    public String status;
    public Photo photo;

    public BucketDetails() {
    }

    /**
     * Must read in the exact order writeToParcel writes: _id, code, name, status, photo.
     * Reordering either side shifts every later value. A null photo is written as a null marker
     * and reads back as null.
     */
    public BucketDetails(Parcel in) {
        _id = in.readString();
        code = in.readString();
        name = in.readString();
        status = in.readString();
        photo = in.readParcelable(Photo.class.getClassLoader());
    }

    public static final Creator<BucketDetails> CREATOR = new Creator<BucketDetails>() {
        @Override
        public BucketDetails createFromParcel(Parcel in) {
            return new BucketDetails(in);
        }

        @Override
        public BucketDetails[] newArray(int size) {
            return new BucketDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeParcelable(photo, flags);
    }

    public static class Photo implements Parcelable {
        public String xsmall;
        public String thumb;

        public Photo() {
        }

        /**
         * Reads xsmall then thumb, the same order its writeToParcel uses.
         */
        public Photo(Parcel in) {
            xsmall = in.readString();
            thumb = in.readString();
        }

        public static final Creator<Photo> CREATOR = new Creator<Photo>() {
            @Override
            public Photo createFromParcel(Parcel in) {
                return new Photo(in);
            }

            @Override
            public Photo[] newArray(int size) {
                return new Photo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(xsmall);
            dest.writeString(thumb);
        }
    }
}
