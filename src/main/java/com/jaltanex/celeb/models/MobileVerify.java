/*
 * Carries an identity check and its OTP: the first constructor files one value as mobile or email
 * by type, and the second stores a country code with the mobile number.
 */
package com.jaltanex.celeb.models;

public class MobileVerify {
    public String identity;
    public String email;
    public String mobile_code;
    public String mobile;
    public String activity;
    public int otp;
    public String referrer_customer_id;

    public MobileVerify(String type, String value, String activity, int otp) {
        this.identity = type;
        // Any type other than "mobile", null included, puts the value in email; calling equals on
        // the literal avoids a NullPointerException.
        if ("mobile".equals(type)) {
            this.mobile = value;
        } else {
            this.email = value;
        }
        this.activity = activity;
        this.otp = otp;
    }

    public MobileVerify(String type, String countryCode, String mobile, String activity, int otp) {
        this.identity = type;
        this.mobile_code = countryCode;
        this.mobile = mobile;
        this.activity = activity;
        this.otp = otp;
    }
}
