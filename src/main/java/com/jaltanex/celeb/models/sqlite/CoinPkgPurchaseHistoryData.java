/*
 * Parcelable view of one coin package purchase, with the artist, currency, price, vendor, status
 * and the wallet balance before and after. It is built either from a wallet ledger entry or from a
 * Parcel. writeToParcel and the Parcel constructor must move the same twelve strings in the same
 * order so that the object survives being passed between screens.
 */
package com.jaltanex.celeb.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinPkgPurchaseHistoryData implements Parcelable {
    public String _id;
    public String artist_first_name;
    public String artist_last_name;
    public String artist_photo;
    public String currency_code;
    public String current_wallet_balance;
    public String previous_wallet_balance;
    public String order_status;
    public String platform;
    public String transaction_price;
    public String vendor;
    public String updated_at;

    public CoinPkgPurchaseHistoryData() {
    }

    /**
     * A coin package entry of the wallet ledger, as the transaction details screen shows it.
     */
    public CoinPkgPurchaseHistoryData(LedgerInnerObjectData entry) {
        _id = entry._id;
        artist_first_name = entry.artist_info_first_name;
        artist_last_name = entry.artist_info_last_name;
        currency_code = entry.meta_info_currency_code;
        current_wallet_balance = entry.coins_after_txn;
        previous_wallet_balance = entry.coins_before_txn;
        order_status = entry.status;
        platform = entry.platform;
        transaction_price = entry.meta_info_transaction_price;
        vendor = entry.meta_info_vendor;
        updated_at = entry.updated_at;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value into the wrong field.
     */
    public CoinPkgPurchaseHistoryData(Parcel in) {
        _id = in.readString();
        artist_first_name = in.readString();
        artist_last_name = in.readString();
        artist_photo = in.readString();
        currency_code = in.readString();
        current_wallet_balance = in.readString();
        previous_wallet_balance = in.readString();
        order_status = in.readString();
        platform = in.readString();
        transaction_price = in.readString();
        vendor = in.readString();
        updated_at = in.readString();
    }

    public static final Creator<CoinPkgPurchaseHistoryData> CREATOR = new Creator<CoinPkgPurchaseHistoryData>() {
        @Override
        public CoinPkgPurchaseHistoryData createFromParcel(Parcel in) {
            return new CoinPkgPurchaseHistoryData(in);
        }

        @Override
        public CoinPkgPurchaseHistoryData[] newArray(int size) {
            return new CoinPkgPurchaseHistoryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null markers and read back as null, so unset fields such as
        // artist_photo survive the round trip.
        dest.writeString(_id);
        dest.writeString(artist_first_name);
        dest.writeString(artist_last_name);
        dest.writeString(artist_photo);
        dest.writeString(currency_code);
        dest.writeString(current_wallet_balance);
        dest.writeString(previous_wallet_balance);
        dest.writeString(order_status);
        dest.writeString(platform);
        dest.writeString(transaction_price);
        dest.writeString(vendor);
        dest.writeString(updated_at);
    }
}
