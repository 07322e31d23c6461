/*
 * Describes one fan entry (names, identity, picture and an optional badge) and flattens it to a
 * Parcel as four strings followed by the nested Badge. The constructor that takes a Parcel must
 * read fields in exactly the order writeToParcel writes them, because a Parcel stores no field
 * names.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FansList implements Parcelable {
    public String first_name;
    public String last_name;
    public String identity;
    public String picture;
    public Badge badge;

    public FansList() {
    }

    public FansList(Parcel in) {
        first_name = in.readString();
        last_name = in.readString();
        identity = in.readString();
        picture = in.readString();
        // Uses Badge's class loader so the nested object can be found while unparcelling; a null
        // badge written by writeParcelable comes back as null.
        badge = in.readParcelable(Badge.class.getClassLoader());
    }

    public static final Creator<FansList> CREATOR = new Creator<FansList>() {
        @Override
        public FansList createFromParcel(Parcel in) {
            return new FansList(in);
        }

        @Override
        public FansList[] newArray(int size) {
            return new FansList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(identity);
        dest.writeString(picture);
        dest.writeParcelable(badge, flags);
    }

    /**
     * Badge flattens to a single icon string and is Parcelable itself, so FansList can embed it in
     * its own Parcel.
     */
    public static class Badge implements Parcelable {
        public String icon;

        public Badge() {
        }

        public Badge(Parcel in) {
            icon = in.readString();
        }

        public static final Creator<Badge> CREATOR = new Creator<Badge>() {
            @Override
            public Badge createFromParcel(Parcel in) {
                return new Badge(in);
            }

            @Override
            public Badge[] newArray(int size) {
                return new Badge[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
        }
    }
}
