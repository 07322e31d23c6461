/*
 * Collects lists of liked and purchased content ids plus sticker and room id strings. It parcels
 * them as two string lists followed by two strings.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MetaIds implements Parcelable {
    public List<String> like_content_ids;
    public List<String> purchase_content_ids;
    public String purchase_stickers;
    public String directline_room_id;

    public MetaIds() {
    }

    public MetaIds(Parcel in) {
        // createStringArrayList pairs with writeStringList; a null list is written as length -1
        // and reads back as null rather than as an empty list.
        like_content_ids = in.createStringArrayList();
        purchase_content_ids = in.createStringArrayList();
        purchase_stickers = in.readString();
        directline_room_id = in.readString();
    }

    public static final Creator<MetaIds> CREATOR = new Creator<MetaIds>() {
        @Override
        public MetaIds createFromParcel(Parcel in) {
            return new MetaIds(in);
        }

        @Override
        public MetaIds[] newArray(int size) {
            return new MetaIds[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must mirror the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(like_content_ids);
        dest.writeStringList(purchase_content_ids);
        dest.writeString(purchase_stickers);
        dest.writeString(directline_room_id);
    }
}
