/*
 * Describes a product by name and a list of Media, and parcels the name first, then the list.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Product implements Parcelable {
    public String name;
    public List<Media> media;

    public Product() {
    }

    public Product(Parcel in) {
        name = in.readString();
        // Each element is rebuilt with Media.CREATOR, matching writeTypedList in writeToParcel; a
        // null list reads back as null.
        media = in.createTypedArrayList(Media.CREATOR);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(media);
    }
}
