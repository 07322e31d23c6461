/*
 * Holds six link strings for policy, terms, FAQ and similar pages, and carries them across a
 * Parcel. The constructor and writeToParcel use the same fixed field order. Any field can be null,
 * because readString returns null for a null that was written.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticUrl implements Parcelable {

    public String privacy_policy;
    public String shoutouts;
    public String terms_conditions;
    public String cancellation_refund_policy;
    public String process_flow;
    public String faqs;

    /**
     * Reads the six strings back in the order writeToParcel emits them; a new field must go in at
     * the same position in both methods or every later field shifts.
     */
    public StaticUrl(Parcel in) {
        privacy_policy = in.readString();
        shoutouts = in.readString();
        terms_conditions = in.readString();
        cancellation_refund_policy = in.readString();
        process_flow = in.readString();
        faqs = in.readString();
    }

    public static final Creator<StaticUrl> CREATOR = new Creator<StaticUrl>() {
        @Override
        public StaticUrl createFromParcel(Parcel in) {
            return new StaticUrl(in);
        }

        @Override
        public StaticUrl[] newArray(int size) {
            return new StaticUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(privacy_policy);
        dest.writeString(shoutouts);
        dest.writeString(terms_conditions);
        dest.writeString(cancellation_refund_policy);
        dest.writeString(process_flow);
        dest.writeString(faqs);
    }
}
