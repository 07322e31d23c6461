/*
 * Carries one page of ledger entries with a status, a message and shared PaginateData totals.
 */
package com.jaltanex.celeb.models.ledger;

import com.jaltanex.celeb.models.PaginateData;

import java.util.ArrayList;

public class Ledger {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<LedgerInnerObject> list;
        public PaginateData paginate_data;
    }
}
