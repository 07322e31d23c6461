/*
 * Bundles a wardrobe page: cache info, a list of WardrobeList items, pagination data, a purchase
 * record and delivery info. It carries them all across a Parcel. Each nested object writes itself
 * with its own writeToParcel. The constructor reads the five parts back in the same order they are
 * written, so a change to one side must be matched on the other.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WardrobeData implements Parcelable {
    public Cache cache;
    public List<WardrobeList> lists;
    public PaginateData paginate_data;
    public WardrobePurchase purchase;
    public DeliveryInfo delivery_info;

    public WardrobeData(Parcel in) {
        cache = in.readParcelable(Cache.class.getClassLoader());
        // Builds the list directly with WardrobeList.CREATOR, so no class loader is needed. A list
        // written as null comes back null rather than empty.
        lists = in.createTypedArrayList(WardrobeList.CREATOR);
        paginate_data = in.readParcelable(PaginateData.class.getClassLoader());
        purchase = in.readParcelable(WardrobePurchase.class.getClassLoader());
        delivery_info = in.readParcelable(DeliveryInfo.class.getClassLoader());
    }

    public static final Creator<WardrobeData> CREATOR = new Creator<WardrobeData>() {
        @Override
        public WardrobeData createFromParcel(Parcel in) {
            return new WardrobeData(in);
        }

        @Override
        public WardrobeData[] newArray(int size) {
            return new WardrobeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cache, flags);
        // Writes the list size and then each element through its own writeToParcel. A null list is
        // recorded as such, so createTypedArrayList restores it as null.
        dest.writeTypedList(lists);
        dest.writeParcelable(paginate_data, flags);
        dest.writeParcelable(purchase, flags);
        dest.writeParcelable(delivery_info, flags);
    }
}
