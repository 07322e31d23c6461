// Stand-in for Paytm's PaytmPaymentTransactionCallback, with its minified names: a() networkNotAvailable, a(String, Bundle) onTransactionCancel, a(Bundle) onTransactionResponse, a(String) clientAuthenticationFailed, b(String) someUIErrorOccurred, b() onBackPressedCancelTransaction, a(int, String, String) onErrorLoadingWebPage.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void a();

    void a(String message, Bundle response);

    void a(Bundle response);

    void a(String message);

    void b(String message);

    void b();

    void a(int errorCode, String message, String failingUrl);
}
