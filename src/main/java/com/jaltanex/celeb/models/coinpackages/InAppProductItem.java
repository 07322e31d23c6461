/*
 * Describes a purchasable coin package (id, coin count, price, currency code and type). It parcels
 * it as a string, an int, then three strings.
 */
package com.jaltanex.celeb.models.coinpackages;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppProductItem implements Parcelable {
    public String packageId;
    public int coins;
    public String price;
    public String price_currency_code;
    public String type;

    public InAppProductItem() {
    }

    public InAppProductItem(Parcel in) {
        packageId = in.readString();
        // coins is read with readInt in the second slot, matching writeInt in writeToParcel;
        // reading it as a string instead would misalign every later field.
        coins = in.readInt();
        price = in.readString();
        price_currency_code = in.readString();
        type = in.readString();
    }

    /**
     * The static CREATOR is what Android uses to rebuild instances and allocate typed arrays.
     */
    public static final Creator<InAppProductItem> CREATOR = new Creator<InAppProductItem>() {
        @Override
        public InAppProductItem createFromParcel(Parcel in) {
            return new InAppProductItem(in);
        }

        @Override
        public InAppProductItem[] newArray(int size) {
            return new InAppProductItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeInt(coins);
        dest.writeString(price);
        dest.writeString(price_currency_code);
        dest.writeString(type);
    }
}
