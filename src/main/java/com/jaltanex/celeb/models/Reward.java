/*
 * Holds one reward record and moves it through an Android Parcel. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {
    public String title;
    public String description;
    public String reward_type;
    public int coins;
    public String _id;


    /**
     * Leaves every field at its default (null strings, zero coins), for callers that fill the
     * public fields themselves.
     */
    public Reward() {
    }


    public Reward(Parcel in) {
        title = in.readString();
        description = in.readString();
        reward_type = in.readString();
        coins = in.readInt();
        _id = in.readString();

    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(reward_type);
        // coins is a primitive int, so it is written with no null marker and always restores as a
        // number; an unset value comes back as 0.
        dest.writeInt(coins);
        dest.writeString(_id);
    }
}
