/*
 * Describes one ledger transaction: amounts, coin balances before and after, timestamps, entity,
 * platform, quantity, status, type, xp, the artist and a block of meta details.
 */
package com.jaltanex.celeb.models.ledger;

public class LedgerInnerObject {
    public String _id;
    public String amount;
    public String coins;
    public String coins_after_txn;
    public String coins_before_txn;
    public String created_at;
    public String updated_at;
    public String entity;
    public String entity_id;
    public String passbook_applied;
    public String platform;
    public String platform_version;
    public String quantity;
    public String status;
    /**
     * total_coins is the only numeric field; as a boxed Long it can be null, while every other
     * amount here, such as coins or coins_after_txn, stays text.
     */
    public Long total_coins;
    public String txn_type;
    public String xp;
    public Artist artist;
    public MetaInfo meta_info;

    public static class Artist {
        public String _id;
        public String email;
        public String first_name;
        public String last_name;
    }

    public static class MetaInfo {
        public String audio;
        public String caption;
        public String currency_code;
        public String description;
        public String name;
        public String remark;
        public String thumb;
        public String transaction_price;
        public String type;
        public String vendor;
        public String vendor_txn_id;
        public String video;
    }
}
