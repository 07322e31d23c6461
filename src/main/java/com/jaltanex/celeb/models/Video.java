/*
 * Describes a video and its image renditions: thumb, cover, small, medium, xsmall, xlarge and
 * large. Each rendition has an optional width and height. Gson fills the annotated fields from
 * snake-case JSON keys. The class also flattens itself into a Parcel, where every nullable Integer
 * is preceded by a presence byte, so the reader can tell a missing size from a stored number.
 */
package com.jaltanex.celeb.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Video implements Parcelable{

    public String cover;
    public String embed_code;
    public String player_type;
    public String url;
    public String url_naked;

    @Expose
    @SerializedName("thumb")
    public String thumb;
    /**
     * Boxed Integer rather than int, so a size missing from the JSON stays null instead of
     * becoming 0.
     */
    @Expose
    @SerializedName("thumb_width")
    public Integer thumbWidth;
    @Expose
    @SerializedName("thumb_height")
    public Integer thumbHeight;
    @Expose
    @SerializedName("cover_width")
    public Integer coverWidth;
    @Expose
    @SerializedName("cover_height")
    public Integer coverHeight;
    @Expose
    @SerializedName("small")
    public String small;
    @Expose
    @SerializedName("small_width")
    public Integer smallWidth;
    @Expose
    @SerializedName("small_height")
    public Integer smallHeight;
    @Expose
    @SerializedName("medium")
    public String medium;
    @Expose
    @SerializedName("medium_width")
    public Integer mediumWidth;
    @Expose
    @SerializedName("medium_height")
    public Integer mediumHeight;
    @Expose
    @SerializedName("xsmall")
    public String xsmall;
    @Expose
    @SerializedName("xsmall_width")
    public Integer xsmallWidth;
    @Expose
    @SerializedName("xsmall_height")
    public Integer xsmallHeight;
    @Expose
    @SerializedName("xlarge")
    public String xlarge;
    @Expose
    @SerializedName("xlarge_width")
    public Integer xlargeWidth;
    @Expose
    @SerializedName("xlarge_height")
    public Integer xlargeHeight;
    @Expose
    @SerializedName("large")
    public String large;
    @Expose
    @SerializedName("large_width")
    public Integer largeWidth;
    @Expose
    @SerializedName("large_height")
    public Integer largeHeight;

    /**
     * Restores fields in the exact order writeToParcel writes them. The five plain strings come
     * first, then thumb, then each rendition's string followed by its width and height. The one
     * exception is cover: its string sits among the first five, while its two sizes follow
     * thumb's.
     */
    public Video(Parcel in) {
        cover = in.readString();
        embed_code = in.readString();
        player_type = in.readString();
        url = in.readString();
        url_naked = in.readString();
        thumb = in.readString();
        // Each optional Integer is read as a presence byte followed, only when that byte is
        // nonzero, by an int. For thumbWidth 120 the writer emits 1 then 120; for null it emits
        // only 0. Reading an int without checking the byte would consume the next field's data.
        if (in.readByte() == 0) {
            thumbWidth = null;
        } else {
            thumbWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            thumbHeight = null;
        } else {
            thumbHeight = in.readInt();
        }
        // Cover's sizes are read here, after thumb's, because that is where writeToParcel places
        // them.
        if (in.readByte() == 0) {
            coverWidth = null;
        } else {
            coverWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            coverHeight = null;
        } else {
            coverHeight = in.readInt();
        }
        // From here on the pattern repeats per rendition: the URL string, then the width pair,
        // then the height pair.
        small = in.readString();
        if (in.readByte() == 0) {
            smallWidth = null;
        } else {
            smallWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            smallHeight = null;
        } else {
            smallHeight = in.readInt();
        }
        medium = in.readString();
        if (in.readByte() == 0) {
            mediumWidth = null;
        } else {
            mediumWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            mediumHeight = null;
        } else {
            mediumHeight = in.readInt();
        }
        xsmall = in.readString();
        if (in.readByte() == 0) {
            xsmallWidth = null;
        } else {
            xsmallWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            xsmallHeight = null;
        } else {
            xsmallHeight = in.readInt();
        }
        xlarge = in.readString();
        if (in.readByte() == 0) {
            xlargeWidth = null;
        } else {
            xlargeWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            xlargeHeight = null;
        } else {
            xlargeHeight = in.readInt();
        }
        // large is the last group; any new field has to be appended at the same point in
        // writeToParcel too.
        large = in.readString();
        if (in.readByte() == 0) {
            largeWidth = null;
        } else {
            largeWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            largeHeight = null;
        } else {
            largeHeight = in.readInt();
        }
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

    /**
     * Mirrors the constructor field for field. Strings go through writeString, which accepts null.
     * Each Integer gets the byte-then-int encoding.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(embed_code);
        dest.writeString(player_type);
        dest.writeString(url);
        dest.writeString(url_naked);
        dest.writeString(thumb);
        // The null check comes before writeInt because writeInt takes a primitive int; unboxing a
        // null Integer would throw NullPointerException.
        if (thumbWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(thumbWidth);
        }
        if (thumbHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(thumbHeight);
        }
        // Cover's sizes are written after thumb's even though the cover string went out first; the
        // constructor depends on this placement.
        if (coverWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(coverWidth);
        }
        if (coverHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(coverHeight);
        }
        dest.writeString(small);
        if (smallWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(smallWidth);
        }
        if (smallHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(smallHeight);
        }
        dest.writeString(medium);
        if (mediumWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mediumWidth);
        }
        if (mediumHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mediumHeight);
        }
        dest.writeString(xsmall);
        if (xsmallWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(xsmallWidth);
        }
        if (xsmallHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(xsmallHeight);
        }
        dest.writeString(xlarge);
        if (xlargeWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(xlargeWidth);
        }
        if (xlargeHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(xlargeHeight);
        }
        // The large group closes the layout, matching the last reads in the constructor.
        dest.writeString(large);
        if (largeWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(largeWidth);
        }
        if (largeHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(largeHeight);
        }
    }

}
