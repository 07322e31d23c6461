/*
 * Carries shoutout settings: quotas and coin prices as strings, a charity flag with a name, and a
 * nested how-to Video. They are flattened into a Parcel in a fixed order. The constructor must
 * read them back in that same order, and the nested Video is serialised by its own writeToParcel.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Shoutout implements Parcelable {

    public String greeting_quota;
    public String greeting_coins;
    public String record_quota;
    public String record_coins;
    public boolean donate_to_charity;
    public String donate_charity_name;
    public Video how_to_video;

    public Shoutout(Parcel in) {
        greeting_quota = in.readString();
        greeting_coins = in.readString();
        record_quota = in.readString();
        record_coins = in.readString();
        // A Parcel has no boolean primitive here, so the flag is stored as one byte; 1 is written
        // for true, and any nonzero byte reads back as true.
        donate_to_charity = in.readByte() != 0;
        donate_charity_name = in.readString();
        // Uses Video's class loader to rebuild the nested object; a null written by
        // writeParcelable comes back as null.
        how_to_video = in.readParcelable(Video.class.getClassLoader());
    }

    public static final Creator<Shoutout> CREATOR = new Creator<Shoutout>() {
        @Override
        public Shoutout createFromParcel(Parcel in) {
            return new Shoutout(in);
        }

        @Override
        public Shoutout[] newArray(int size) {
            return new Shoutout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(greeting_quota);
        dest.writeString(greeting_coins);
        dest.writeString(record_quota);
        dest.writeString(record_coins);
        dest.writeByte((byte) (donate_to_charity ? 1 : 0));
        dest.writeString(donate_charity_name);
        dest.writeParcelable(how_to_video, flags);
    }
}
