/*
 * Models the reply to a private call request: an error flag, messages, and a Data block holding
 * the passbook id and the coin balance after the transaction. It parcels all of this, including
 * the nested Data, in the order the constructor reads it back.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RequestPrivateCallModel implements Parcelable {
    public boolean error;
    public List<String> error_messages;
    public String message;
    public Data data;

    public RequestPrivateCallModel() {
    }

    public RequestPrivateCallModel(Parcel in) {
        // The boolean travels as a byte: true is written as 1, and any nonzero byte reads back as
        // true, while 0 gives false.
        error = in.readByte() != 0;
        error_messages = in.createStringArrayList();
        message = in.readString();
        // Data's class loader lets the nested Parcelable be found; a null data written by
        // writeParcelable comes back as null.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Creator<RequestPrivateCallModel> CREATOR = new Creator<RequestPrivateCallModel>() {
        @Override
        public RequestPrivateCallModel createFromParcel(Parcel in) {
            return new RequestPrivateCallModel(in);
        }

        @Override
        public RequestPrivateCallModel[] newArray(int size) {
            return new RequestPrivateCallModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeStringList(error_messages);
        dest.writeString(message);
        dest.writeParcelable(data, flags);
    }

    /**
     * Data parcels its two strings in field order, and is itself Parcelable so the outer object
     * can embed it through writeParcelable.
     */
    public static class Data implements Parcelable {
        public String passbook_id;
        public String coin_after_transaction;

        public Data() {
        }

        public Data(Parcel in) {
            passbook_id = in.readString();
            coin_after_transaction = in.readString();
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(passbook_id);
            dest.writeString(coin_after_transaction);
        }
    }
}
