/*
 * Parcelable model of one comment, with its ids, text, reply count, status and the commenter's
 * name, email, gender and picture.
 */
package com.jaltanex.celeb.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentsListInfo implements Parcelable {
    public String _id;
    public String bucketId;
    public String contentId;
    public String comment;
    public String commented_by;
    public String replied_by;
    public int replies;
    public String status;
    public String type;
    public String date_diff_for_human;
    public String email;
    public String first_name;
    public String last_name;
    public String gender;
    public String picture;

    public CommentsListInfo() {
    }

    /**
     * Must mirror writeToParcel field for field. replies is the only int and sits seventh, between
     * replied_by and status.
     */
    public CommentsListInfo(Parcel in) {
        _id = in.readString();
        bucketId = in.readString();
        contentId = in.readString();
        comment = in.readString();
        commented_by = in.readString();
        replied_by = in.readString();
        // Read with readInt to match writeInt below. Changing the field to a boxed Integer would
        // need readValue and writeValue on both sides.
        replies = in.readInt();
        status = in.readString();
        type = in.readString();
        date_diff_for_human = in.readString();
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        gender = in.readString();
        picture = in.readString();
    }

    public static final Creator<CommentsListInfo> CREATOR = new Creator<CommentsListInfo>() {
        @Override
        public CommentsListInfo createFromParcel(Parcel in) {
            return new CommentsListInfo(in);
        }

        @Override
        public CommentsListInfo[] newArray(int size) {
            return new CommentsListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(bucketId);
        dest.writeString(contentId);
        dest.writeString(comment);
        dest.writeString(commented_by);
        dest.writeString(replied_by);
        // An int cannot be null, so a comment with no replies is written as 0.
        dest.writeInt(replies);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(date_diff_for_human);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(gender);
        dest.writeString(picture);
    }
}
