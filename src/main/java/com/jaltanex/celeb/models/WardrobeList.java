/*
 * Describes one wardrobe item or transaction line: coin values, naming, media, product, timestamps
 * and delivery info. It moves through a Parcel field by field. The constructor and writeToParcel
 * walk the same 15 fields in the same order. The media list and the two nested objects are
 * serialised by their own types.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WardrobeList implements Parcelable {

    /**
     * Leaves all fields null, for code that builds an item by setting the public fields directly.
     */
    public WardrobeList() {
    }

    /**
     * Stock state, coin counts and the before and after balances are all kept as strings; nothing
     * here parses or checks them as numbers.
     */
    public String outofstock;
    public String coins;
    public String name;
    public String description;
    public String _id;
    public List<Media> media;
    public String type;
    public String artist_id;
    public String slug;
    public String coins_after_txn;
    public Product product;
    public String created_at;
    public String entity_id;
    public String coins_before_txn;
    public DeliveryInfo delivery_info;

    /**
     * Reads strings with readString, which returns null where null was written. Nested types use
     * their own CREATOR or class loader. The order must stay identical to writeToParcel.
     */
    public WardrobeList(Parcel in) {
        outofstock = in.readString();
        coins = in.readString();
        name = in.readString();
        description = in.readString();
        _id = in.readString();
        // The media list is rebuilt through Media.CREATOR; a null list written by writeTypedList
        // returns as null.
        media = in.createTypedArrayList(Media.CREATOR);
        type = in.readString();
        artist_id = in.readString();
        slug = in.readString();
        coins_after_txn = in.readString();
        product = in.readParcelable(Product.class.getClassLoader());
        created_at = in.readString();
        entity_id = in.readString();
        coins_before_txn = in.readString();
        // delivery_info is the last value in the layout, matching the final write.
        delivery_info = in.readParcelable(DeliveryInfo.class.getClassLoader());
    }

    public static final Creator<WardrobeList> CREATOR = new Creator<WardrobeList>() {
        @Override
        public WardrobeList createFromParcel(Parcel in) {
            return new WardrobeList(in);
        }

        @Override
        public WardrobeList[] newArray(int size) {
            return new WardrobeList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the constructor's read order; inserting or moving one field without
     * doing the same there shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outofstock);
        dest.writeString(coins);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(_id);
        dest.writeTypedList(media);
        dest.writeString(type);
        dest.writeString(artist_id);
        dest.writeString(slug);
        dest.writeString(coins_after_txn);
        // The nested product writes itself through writeParcelable; a null product is recorded so
        // the reader gets null back.
        dest.writeParcelable(product, flags);
        dest.writeString(created_at);
        dest.writeString(entity_id);
        dest.writeString(coins_before_txn);
        dest.writeParcelable(delivery_info, flags);
    }
}
