/*
 * Records one purchase transaction: references, amounts, coin balances of several kinds, platform
 * data, a delivery info object, a string array of transaction meta entries, and status fields. It
 * is carried across a Parcel. There are 35 fields. The two methods handle them in one fixed order,
 * and 33 of them are plain strings.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WardrobePurchase implements Parcelable {

    /**
     * Every monetary, coin and quantity value is held as a String. No parsing or arithmetic
     * happens here, so callers must convert and handle null or non-numeric text themselves.
     */
    public String reference_id;
    public String amount_total;
    public String gold_coins;
    public String created_at;
    public String remark;
    public String type;
    public String platform;
    public String currency_code;
    public String diamond_coins;
    public String coins_after_txn;
    public String cart_id;
    public String silver_coins;
    public String platform_version;
    public String updated_at;
    public String cb_coins;
    public String is_test;
    public String payment_mode;
    public String amount;
    /**
     * Here product is a plain string, not the Product object WardrobeList uses, so the two are
     * serialised differently.
     */
    public String product;
    public String quantity;
    public String coins;
    public String entity_id;
    public String artist_id;
    public String coins_before_txn;
    public String passbook_applied;
    public String txn_type;
    public String total_coins;
    public String amount_gst;
    /**
     * The only nested object in this class; it is written and read through its own Parcelable
     * code.
     */
    public DeliveryInfo delivery_info;
    public String xp;
    /**
     * A string array rather than a list, so it goes through writeStringArray and
     * createStringArray.
     */
    public String[] txn_meta_info;
    public String _id;
    public String customer_id;
    public String entity;
    public String status;

    /**
     * Reads the 35 values strictly in writeToParcel's order. delivery_info sits after amount_gst,
     * and txn_meta_info after xp. Moving either read without moving its write would misalign every
     * field after it.
     */
    public WardrobePurchase(Parcel in) {
        reference_id = in.readString();
        amount_total = in.readString();
        gold_coins = in.readString();
        created_at = in.readString();
        remark = in.readString();
        type = in.readString();
        platform = in.readString();
        currency_code = in.readString();
        diamond_coins = in.readString();
        coins_after_txn = in.readString();
        cart_id = in.readString();
        silver_coins = in.readString();
        platform_version = in.readString();
        updated_at = in.readString();
        cb_coins = in.readString();
        is_test = in.readString();
        payment_mode = in.readString();
        amount = in.readString();
        product = in.readString();
        quantity = in.readString();
        coins = in.readString();
        entity_id = in.readString();
        artist_id = in.readString();
        coins_before_txn = in.readString();
        passbook_applied = in.readString();
        txn_type = in.readString();
        total_coins = in.readString();
        amount_gst = in.readString();
        // Rebuilt using DeliveryInfo's class loader; a null written earlier returns null.
        delivery_info = in.readParcelable(DeliveryInfo.class.getClassLoader());
        xp = in.readString();
        // A null array written by writeStringArray comes back null, and an empty array comes back
        // empty.
        txn_meta_info = in.createStringArray();
        _id = in.readString();
        customer_id = in.readString();
        entity = in.readString();
        status = in.readString();
    }

    public static final Creator<WardrobePurchase> CREATOR = new Creator<WardrobePurchase>() {
        @Override
        public WardrobePurchase createFromParcel(Parcel in) {
            return new WardrobePurchase(in);
        }

        @Override
        public WardrobePurchase[] newArray(int size) {
            return new WardrobePurchase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 35 values in the constructor's exact order. Strings may be null, since
     * writeString records a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference_id);
        dest.writeString(amount_total);
        dest.writeString(gold_coins);
        dest.writeString(created_at);
        dest.writeString(remark);
        dest.writeString(type);
        dest.writeString(platform);
        dest.writeString(currency_code);
        dest.writeString(diamond_coins);
        dest.writeString(coins_after_txn);
        dest.writeString(cart_id);
        dest.writeString(silver_coins);
        dest.writeString(platform_version);
        dest.writeString(updated_at);
        dest.writeString(cb_coins);
        dest.writeString(is_test);
        dest.writeString(payment_mode);
        dest.writeString(amount);
        dest.writeString(product);
        dest.writeString(quantity);
        dest.writeString(coins);
        dest.writeString(entity_id);
        dest.writeString(artist_id);
        dest.writeString(coins_before_txn);
        dest.writeString(passbook_applied);
        dest.writeString(txn_type);
        dest.writeString(total_coins);
        dest.writeString(amount_gst);
        // The nested delivery info is written at the same position the constructor reads it,
        // between amount_gst and xp.
        dest.writeParcelable(delivery_info, flags);
        dest.writeString(xp);
        // The meta-info array is written as its length followed by each string.
        dest.writeStringArray(txn_meta_info);
        dest.writeString(_id);
        dest.writeString(customer_id);
        dest.writeString(entity);
        dest.writeString(status);
    }
}
