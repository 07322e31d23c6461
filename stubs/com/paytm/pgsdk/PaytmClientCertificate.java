// Stand-in for Paytm's PaytmClientCertificate: a client certificate (unused here).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
    public PaytmClientCertificate(String password, String fileName) {
    }
}
