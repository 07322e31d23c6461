// Stand-in for Paytm's PaytmPGService: a() = getProductionService, a(order, cert) = initialize, a(ctx, b, b, cb) = startPaymentTransaction; payments answer unpaid (RESPCODE 227) unless the test hook setTestOutcomePaid(true) was called.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PaytmPGService {
    private static volatile boolean paid;
    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static void setTestOutcomePaid(boolean outcomePaid) {
        paid = outcomePaid;
    }

    public static PaytmPGService a() {
        return new PaytmPGService();
    }

    public synchronized void a(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public synchronized void a(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        // No payment page opens, so the answer is built from the order alone, while Paytm shows
        // its checkout and reports what the user did.
        Map<String, String> params = order == null ? new HashMap<String, String>() : order.getRequestParamMap();
        final Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("MID", params.get("MID"));
        response.putString("CURRENCY", "INR");
        if (paid) {
            response.putString("TXNID", UUID.randomUUID().toString().replace("-", ""));
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPCODE", "01");
            response.putString("RESPMSG", "Txn Success");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", "227");
            response.putString("RESPMSG", "Your payment has been declined by your bank.");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.a(response));
    }
}
