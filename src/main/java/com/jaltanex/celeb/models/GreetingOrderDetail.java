/*
 * Holds the details of one greeting order as strings: ids, dates, message, media links, sender,
 * receiver and occasion. It flattens them into a Parcel. Every field is written with writeString
 * and read back with readString in the same seventeen-slot sequence, so the Parcel carries no
 * field names.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GreetingOrderDetail implements Parcelable {
    public String orderId;
    public String occasionDate;
    public String message;
    public String paymentDate;
    public String pendingDate;
    public String receivedDate;
    public String declinedDate;
    public String declinedReason;
    public String thumbnailUrl;
    public String videoUrl;
    public String downloadUrl;
    public String greetingReceiver;
    public String greetingSender;
    public String occasionIconUrl;
    public String occasionName;
    public String relationship;
    public String shoutoutId;

    public GreetingOrderDetail() {
    }

    /**
     * The field order here must match writeToParcel slot for slot; inserting a field in only one
     * of the two places would shift every later value, for example putting the videoUrl value into
     * thumbnailUrl.
     */
    public GreetingOrderDetail(Parcel in) {
        orderId = in.readString();
        occasionDate = in.readString();
        message = in.readString();
        paymentDate = in.readString();
        pendingDate = in.readString();
        receivedDate = in.readString();
        declinedDate = in.readString();
        declinedReason = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        downloadUrl = in.readString();
        greetingReceiver = in.readString();
        greetingSender = in.readString();
        occasionIconUrl = in.readString();
        occasionName = in.readString();
        relationship = in.readString();
        shoutoutId = in.readString();
    }

    /**
     * Android's Parcelable contract requires a static field named CREATOR; it rebuilds instances
     * and allocates typed arrays.
     */
    public static final Creator<GreetingOrderDetail> CREATOR = new Creator<GreetingOrderDetail>() {
        @Override
        public GreetingOrderDetail createFromParcel(Parcel in) {
            return new GreetingOrderDetail(in);
        }

        @Override
        public GreetingOrderDetail[] newArray(int size) {
            return new GreetingOrderDetail[size];
        }
    };

    /**
     * Zero signals that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be appended here and at the matching position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(occasionDate);
        dest.writeString(message);
        dest.writeString(paymentDate);
        dest.writeString(pendingDate);
        dest.writeString(receivedDate);
        dest.writeString(declinedDate);
        dest.writeString(declinedReason);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeString(downloadUrl);
        dest.writeString(greetingReceiver);
        dest.writeString(greetingSender);
        dest.writeString(occasionIconUrl);
        dest.writeString(occasionName);
        dest.writeString(relationship);
        dest.writeString(shoutoutId);
    }
}
