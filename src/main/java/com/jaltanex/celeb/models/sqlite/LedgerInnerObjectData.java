/*
 * Parcelable record of one wallet ledger transaction. It flattens nested artist and meta data into
 * prefixed fields such as artist_info_first_name and meta_info_vendor, beside the coin counts
 * before and after. Data arrives through the public fields or the setters and leaves through the
 * public fields or the few getters. CoinPkgPurchaseHistoryData copies a subset of these fields for
 * coin package entries. Ledger entries are passed between screens as Parcels, so the Parcel
 * constructor and writeToParcel must keep one shared field order.
 */
package com.jaltanex.celeb.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

public class LedgerInnerObjectData implements Parcelable {
    public String _id;
    public String amount;
    public String coins;
    /**
     * Coin balance after the transaction; CoinPkgPurchaseHistoryData copies it as
     * current_wallet_balance.
     */
    public String coins_after_txn;
    /**
     * Coin balance before the transaction, copied as previous_wallet_balance.
     */
    public String coins_before_txn;
    public String created_at;
    public String updated_at;
    public String entity_id;
    public String entity_type;
    public String passbook_applied;
    public String platform;
    public String platform_version;
    public String quantity;
    public String status;
    /**
     * The only boxed numeric field. It may be null, which is why it goes through readValue and
     * writeValue rather than readLong and writeLong.
     */
    public Long total_coins;
    public String txn_type;
    public String xp;
    public String artist_info_id;
    public String artist_info_email;
    public String artist_info_first_name;
    public String artist_info_last_name;
    public String meta_info_audio;
    public String meta_info_caption;
    public String meta_info_currency_code;
    public String meta_info_description;
    public String meta_info_name;
    public String meta_info_remark;
    public String meta_info_thumb;
    public String meta_info_transaction_price;
    public String meta_info_type;
    public String meta_info_vendor;
    public String meta_info_vendor_txn_id;
    public String meta_info_video;

    public LedgerInnerObjectData() {
    }

    /**
     * Only some fields have getters. The others are reached directly as public fields, so adding a
     * getter does not change how existing readers see the data.
     */
    public String get_id() {
        return _id;
    }

    public String getCoins() {
        return coins;
    }

    public String getCoins_after_txn() {
        return coins_after_txn;
    }

    public String getCoins_before_txn() {
        return coins_before_txn;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getEntity_type() {
        return entity_type;
    }

    /**
     * Returns null when the total was never set; unboxing it into a long would then throw.
     */
    public Long getTotal_coins() {
        return total_coins;
    }

    public String getTxn_type() {
        return txn_type;
    }

    public String getMeta_info_description() {
        return meta_info_description;
    }

    public String getMeta_info_type() {
        return meta_info_type;
    }

    /**
     * Setters only assign. They do no parsing or checking, so numbers such as coins stay as the
     * strings given.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setCoins_after_txn(String coins_after_txn) {
        this.coins_after_txn = coins_after_txn;
    }

    public void setCoins_before_txn(String coins_before_txn) {
        this.coins_before_txn = coins_before_txn;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public void setPassbook_applied(String passbook_applied) {
        this.passbook_applied = passbook_applied;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Accepts null, which writeToParcel then stores as a null value.
     */
    public void setTotal_coins(Long total_coins) {
        this.total_coins = total_coins;
    }

    public void setTxn_type(String txn_type) {
        this.txn_type = txn_type;
    }

    public void setXp(String xp) {
        this.xp = xp;
    }

    public void setArtist_info_id(String artist_info_id) {
        this.artist_info_id = artist_info_id;
    }

    public void setArtist_info_email(String artist_info_email) {
        this.artist_info_email = artist_info_email;
    }

    public void setArtist_info_first_name(String artist_info_first_name) {
        this.artist_info_first_name = artist_info_first_name;
    }

    public void setArtist_info_last_name(String artist_info_last_name) {
        this.artist_info_last_name = artist_info_last_name;
    }

    public void setMeta_info_audio(String meta_info_audio) {
        this.meta_info_audio = meta_info_audio;
    }

    public void setMeta_info_caption(String meta_info_caption) {
        this.meta_info_caption = meta_info_caption;
    }

    public void setMeta_info_currency_code(String meta_info_currency_code) {
        this.meta_info_currency_code = meta_info_currency_code;
    }

    public void setMeta_info_description(String meta_info_description) {
        this.meta_info_description = meta_info_description;
    }

    public void setMeta_info_name(String meta_info_name) {
        this.meta_info_name = meta_info_name;
    }

    public void setMeta_info_remark(String meta_info_remark) {
        this.meta_info_remark = meta_info_remark;
    }

    public void setMeta_info_thumb(String meta_info_thumb) {
        this.meta_info_thumb = meta_info_thumb;
    }

    public void setMeta_info_transaction_price(String meta_info_transaction_price) {
        this.meta_info_transaction_price = meta_info_transaction_price;
    }

    public void setMeta_info_type(String meta_info_type) {
        this.meta_info_type = meta_info_type;
    }

    public void setMeta_info_vendor(String meta_info_vendor) {
        this.meta_info_vendor = meta_info_vendor;
    }

    public void setMeta_info_vendor_txn_id(String meta_info_vendor_txn_id) {
        this.meta_info_vendor_txn_id = meta_info_vendor_txn_id;
    }

    public void setMeta_info_video(String meta_info_video) {
        this.meta_info_video = meta_info_video;
    }

    /**
     * Reads 33 values in writeToParcel's order. Fifteenth is total_coins, the one value not read
     * as a string. Any change to the field list must be made here and in writeToParcel at the same
     * position.
     */
    public LedgerInnerObjectData(Parcel in) {
        _id = in.readString();
        amount = in.readString();
        coins = in.readString();
        coins_after_txn = in.readString();
        coins_before_txn = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        entity_id = in.readString();
        entity_type = in.readString();
        passbook_applied = in.readString();
        platform = in.readString();
        platform_version = in.readString();
        quantity = in.readString();
        status = in.readString();
        // readValue restores either a Long or null, matching writeValue's type tag. The Long class
        // loader is passed for boxed types the platform resolves itself.
        total_coins = (Long) in.readValue(Long.class.getClassLoader());
        txn_type = in.readString();
        xp = in.readString();
        artist_info_id = in.readString();
        artist_info_email = in.readString();
        artist_info_first_name = in.readString();
        artist_info_last_name = in.readString();
        meta_info_audio = in.readString();
        meta_info_caption = in.readString();
        meta_info_currency_code = in.readString();
        meta_info_description = in.readString();
        meta_info_name = in.readString();
        meta_info_remark = in.readString();
        meta_info_thumb = in.readString();
        meta_info_transaction_price = in.readString();
        meta_info_type = in.readString();
        meta_info_vendor = in.readString();
        meta_info_vendor_txn_id = in.readString();
        meta_info_video = in.readString();
    }

    public static final Creator<LedgerInnerObjectData> CREATOR = new Creator<LedgerInnerObjectData>() {
        @Override
        public LedgerInnerObjectData createFromParcel(Parcel in) {
            return new LedgerInnerObjectData(in);
        }

        @Override
        public LedgerInnerObjectData[] newArray(int size) {
            return new LedgerInnerObjectData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(amount);
        dest.writeString(coins);
        dest.writeString(coins_after_txn);
        dest.writeString(coins_before_txn);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(entity_id);
        dest.writeString(entity_type);
        dest.writeString(passbook_applied);
        dest.writeString(platform);
        dest.writeString(platform_version);
        dest.writeString(quantity);
        dest.writeString(status);
        // writeValue stores a type tag before the number, so a null total is written as null and
        // read back as null.
        dest.writeValue(total_coins);
        dest.writeString(txn_type);
        dest.writeString(xp);
        dest.writeString(artist_info_id);
        dest.writeString(artist_info_email);
        dest.writeString(artist_info_first_name);
        dest.writeString(artist_info_last_name);
        dest.writeString(meta_info_audio);
        dest.writeString(meta_info_caption);
        dest.writeString(meta_info_currency_code);
        dest.writeString(meta_info_description);
        dest.writeString(meta_info_name);
        dest.writeString(meta_info_remark);
        dest.writeString(meta_info_thumb);
        dest.writeString(meta_info_transaction_price);
        dest.writeString(meta_info_type);
        dest.writeString(meta_info_vendor);
        dest.writeString(meta_info_vendor_txn_id);
        dest.writeString(meta_info_video);
    }
}
