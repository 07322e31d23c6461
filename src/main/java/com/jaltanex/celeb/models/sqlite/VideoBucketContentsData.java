/*
 * Parcelable model of one item in a content bucket, covering ids, media links, lock and coin
 * price, counts, dates, expiry and votes. Most values, including counts and flags, are held as
 * strings. The nested Video type carries one extra value and is written as a nested Parcelable.
 * The Parcel constructor and writeToParcel share one field order, and the boxed and nested fields
 * use matching typed read and write calls.
 */
package com.jaltanex.celeb.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBucketContentsData implements Parcelable {
    public String _id;
    public String artist_id;
    public String bucket_id;
    public String code;
    public String name;
    public String caption;
    public String type;
    public String source;
    public String status;
    public String level;
    public String ordering;
    public String locked;
    public String coins;
    public String commercial_type;
    public String player_type;
    public String embed_code;
    public String duration;
    public String partial_play_duration;
    public String photo_cover;
    public String video_cover;
    public String video_url;
    public String web_url;
    public String web_label;
    public String facebook_id;
    public String is_album;
    public String is_commentbox_enable;
    public String like_count;
    public String comment_count;
    public String date_diff_for_human;
    public String created_at;
    public String updated_at;
    public String childrenCount;
    /**
     * Boxed, so null is kept apart from 0 and survives parcelling through readValue and
     * writeValue.
     */
    public Integer age_restriction;
    /**
     * Boxed Long; null means no view count was set.
     */
    public Long views;
    /**
     * May be null. writeParcelable writes a null marker, and readParcelable then returns null.
     */
    public Video video;
    public String is_expired;
    public String expired_at;
    public String total_votes;

    public VideoBucketContentsData() {
    }

    /**
     * Must mirror writeToParcel exactly. The three non-string values sit between childrenCount and
     * is_expired, in the order age_restriction, views, video.
     */
    public VideoBucketContentsData(Parcel in) {
        _id = in.readString();
        artist_id = in.readString();
        bucket_id = in.readString();
        code = in.readString();
        name = in.readString();
        caption = in.readString();
        type = in.readString();
        source = in.readString();
        status = in.readString();
        level = in.readString();
        ordering = in.readString();
        locked = in.readString();
        coins = in.readString();
        commercial_type = in.readString();
        player_type = in.readString();
        embed_code = in.readString();
        duration = in.readString();
        partial_play_duration = in.readString();
        photo_cover = in.readString();
        video_cover = in.readString();
        video_url = in.readString();
        web_url = in.readString();
        web_label = in.readString();
        facebook_id = in.readString();
        is_album = in.readString();
        is_commentbox_enable = in.readString();
        like_count = in.readString();
        comment_count = in.readString();
        date_diff_for_human = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        childrenCount = in.readString();
        // The casts match the types written by writeValue. A Parcel written with a different order
        // would fail here with a ClassCastException or give wrong data.
        age_restriction = (Integer) in.readValue(Integer.class.getClassLoader());
        views = (Long) in.readValue(Long.class.getClassLoader());
        // Video's class loader lets the platform find Video.CREATOR from the class name that
        // writeParcelable stored.
        video = in.readParcelable(Video.class.getClassLoader());
        is_expired = in.readString();
        expired_at = in.readString();
        total_votes = in.readString();
    }

    public static final Creator<VideoBucketContentsData> CREATOR = new Creator<VideoBucketContentsData>() {
        @Override
        public VideoBucketContentsData createFromParcel(Parcel in) {
            return new VideoBucketContentsData(in);
        }

        @Override
        public VideoBucketContentsData[] newArray(int size) {
            return new VideoBucketContentsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(artist_id);
        dest.writeString(bucket_id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(type);
        dest.writeString(source);
        dest.writeString(status);
        dest.writeString(level);
        dest.writeString(ordering);
        dest.writeString(locked);
        dest.writeString(coins);
        dest.writeString(commercial_type);
        dest.writeString(player_type);
        dest.writeString(embed_code);
        dest.writeString(duration);
        dest.writeString(partial_play_duration);
        dest.writeString(photo_cover);
        dest.writeString(video_cover);
        dest.writeString(video_url);
        dest.writeString(web_url);
        dest.writeString(web_label);
        dest.writeString(facebook_id);
        dest.writeString(is_album);
        dest.writeString(is_commentbox_enable);
        dest.writeString(like_count);
        dest.writeString(comment_count);
        dest.writeString(date_diff_for_human);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(childrenCount);
        dest.writeValue(age_restriction);
        dest.writeValue(views);
        // Writes Video's class name and then its fields through Video.writeToParcel, with the same
        // flags passed down.
        dest.writeParcelable(video, flags);
        dest.writeString(is_expired);
        dest.writeString(expired_at);
        dest.writeString(total_votes);
    }

    /**
     * Nested media object with a single string; its parcel form is that one string.
     */
    public static class Video implements Parcelable {
        public String small;

        public Video() {
        }

        /**
         * Reads the single string written by writeToParcel below.
         */
        public Video(Parcel in) {
            small = in.readString();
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
            dest.writeString(small);
        }
    }
}
