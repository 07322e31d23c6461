/*
 * Bundles a featured fan with the leader board list and parcels both: first the single FansList
 * through writeParcelable, then the list through writeTypedList.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FansListResponse implements Parcelable {
    public FansList fan_of_the_month;
    public List<FansList> leader_board_users;

    public FansListResponse() {
    }

    public FansListResponse(Parcel in) {
        fan_of_the_month = in.readParcelable(FansList.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and rebuilds each element with
        // FansList.CREATOR; a null list, written as a length of -1, reads back as null.
        leader_board_users = in.createTypedArrayList(FansList.CREATOR);
    }

    public static final Creator<FansListResponse> CREATOR = new Creator<FansListResponse>() {
        @Override
        public FansListResponse createFromParcel(Parcel in) {
            return new FansListResponse(in);
        }

        @Override
        public FansListResponse[] newArray(int size) {
            return new FansListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fan_of_the_month, flags);
        dest.writeTypedList(leader_board_users);
    }
}
