/*
 * An item of a bucket that can nest further items through banners and contents. The Parcel
 * constructor reads exactly what writeToParcel writes, in the same order: twelve strings; the
 * photo, video and bucket objects; the casts, banners and contents lists; then seven more strings.
 * Each nested class keeps the same rule for its own fields, so any change to a field list must be
 * made in both the constructor and writeToParcel of that class.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A parcel round trip carries only the fields listed in writeToParcel. Default Java serialization
 * writes every non-transient field, including the feed fields and options.
 */
public class BucketInnerContent implements Parcelable, Serializable {
    public String _id;
    public String name;
    public String type;
    public String value;
    public String desc;
    public String coins;
    public String schedule_at;
    public String webview_label;
    public String comment_box;
    public String promotion_type;
    public String promotion_value;
    public String duration;
    public Photo photo;
    public Video video;
    public Bucket bucket;
    public List<Cast> casts;
    /**
     * Items of this same class, so parceling recurses through every nested level with the same
     * layout and the same omitted fields.
     */
    public List<BucketInnerContent> banners;
    public List<BucketInnerContent> contents;
    public String message;
    public String message_by;
    public String read;
    public String reply;
    public String system;
    public String picture;
    public String date;
    // Feed fields, read by Utils.toBucketContentsData; they are not written to parcels.
    public String bucket_id;
    public String caption;
    public String source;
    public String commercial_type;
    public String player_type;
    public String embed_code;
    public String partial_play_duration;
    public String web_url;
    public String web_label;
    public String facebook_id;
    public String is_album;
    public String is_commentbox_enable;
    public String like_count;
    public String comment_count;
    public String date_diff_for_human;
    public String created_at;
    public String count;
    public String is_expired;
    public String expired_at;
    public String total_votes;
    /**
     * Boxed, so each stays null until assigned rather than defaulting to 0.
     */
    public Integer age_restriction;
    public Long views;
    public List<PollOption> options;

    public BucketInnerContent() {
    }

    /**
     * Reads in writeToParcel's order; one read out of place shifts every later field. For example,
     * swapping the desc and coins reads would put the coins text into desc.
     */
    public BucketInnerContent(Parcel in) {
        _id = in.readString();
        name = in.readString();
        type = in.readString();
        value = in.readString();
        desc = in.readString();
        coins = in.readString();
        schedule_at = in.readString();
        webview_label = in.readString();
        comment_box = in.readString();
        promotion_type = in.readString();
        promotion_value = in.readString();
        duration = in.readString();
        // A null object written by writeParcelable reads back as null here.
        photo = in.readParcelable(Photo.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
        bucket = in.readParcelable(Bucket.class.getClassLoader());
        // createTypedArrayList returns null for a list written as null, so a missing list stays
        // null and is not turned into an empty list.
        casts = in.createTypedArrayList(Cast.CREATOR);
        banners = in.createTypedArrayList(BucketInnerContent.CREATOR);
        contents = in.createTypedArrayList(BucketInnerContent.CREATOR);
        message = in.readString();
        message_by = in.readString();
        read = in.readString();
        reply = in.readString();
        system = in.readString();
        picture = in.readString();
        date = in.readString();
    }

    /**
     * Used for the nested banners and contents as well as for the top-level item.
     */
    public static final Creator<BucketInnerContent> CREATOR = new Creator<BucketInnerContent>() {
        @Override
        public BucketInnerContent createFromParcel(Parcel in) {
            return new BucketInnerContent(in);
        }

        @Override
        public BucketInnerContent[] newArray(int size) {
            return new BucketInnerContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeString(desc);
        dest.writeString(coins);
        dest.writeString(schedule_at);
        dest.writeString(webview_label);
        dest.writeString(comment_box);
        dest.writeString(promotion_type);
        dest.writeString(promotion_value);
        dest.writeString(duration);
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(bucket, flags);
        dest.writeTypedList(casts);
        dest.writeTypedList(banners);
        dest.writeTypedList(contents);
        dest.writeString(message);
        dest.writeString(message_by);
        dest.writeString(read);
        dest.writeString(reply);
        dest.writeString(system);
        dest.writeString(picture);
        // Last write; the constructor's final read, date, must match it, and any new parceled
        // field must go at the same position on both sides.
        dest.writeString(date);
    }

    /**
     * Photo, Video, Bucket and Cast each write their fields in declaration order and read them
     * back in that same order.
     */
    public static class Photo implements Parcelable, Serializable {
        public String cover;
        public String medium;

        public Photo() {
        }

        public Photo(Parcel in) {
            cover = in.readString();
            medium = in.readString();
        }

        public static final Creator<Photo> CREATOR = new Creator<Photo>() {
            @Override
            public Photo createFromParcel(Parcel in) {
                return new Photo(in);
            }

            @Override
            public Photo[] newArray(int size) {
                return new Photo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cover);
            dest.writeString(medium);
        }
    }

    public static class Video implements Parcelable, Serializable {
        public String url;
        public String thumb;
        public String cover;

        public Video() {
        }

        /**
         * Reads url, thumb, cover, the order its writeToParcel uses.
         */
        public Video(Parcel in) {
            url = in.readString();
            thumb = in.readString();
            cover = in.readString();
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(thumb);
            dest.writeString(cover);
        }
    }

    public static class Bucket implements Parcelable, Serializable {
        public String _id;
        public String code;
        public String name;

        public Bucket() {
        }

        /**
         * Reads _id, code, name, matching its writeToParcel.
         */
        public Bucket(Parcel in) {
            _id = in.readString();
            code = in.readString();
            name = in.readString();
        }

        public static final Creator<Bucket> CREATOR = new Creator<Bucket>() {
            @Override
            public Bucket createFromParcel(Parcel in) {
                return new Bucket(in);
            }

            @Override
            public Bucket[] newArray(int size) {
                return new Bucket[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(code);
            dest.writeString(name);
        }
    }

    public static class Cast implements Parcelable, Serializable {
        public String firstName;
        public String lastName;

        public Cast() {
        }

        /**
         * Reads firstName then lastName, matching its writeToParcel.
         */
        public Cast(Parcel in) {
            firstName = in.readString();
            lastName = in.readString();
        }

        public static final Creator<Cast> CREATOR = new Creator<Cast>() {
            @Override
            public Cast createFromParcel(Parcel in) {
                return new Cast(in);
            }

            @Override
            public Cast[] newArray(int size) {
                return new Cast[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firstName);
            dest.writeString(lastName);
        }
    }
}
