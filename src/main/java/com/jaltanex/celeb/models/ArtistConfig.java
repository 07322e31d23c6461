/*
 * Plain data holder for an artist's settings, grouped by feature: each nested static class carries
 * one feature's fields, and the top level adds channel names and messaging keys. Nothing acts on
 * it except Photo.getXsmall, so values are read straight from the public fields. Prices are kept
 * as strings, while Ratecard.duration and PrivateVideoCall.time_interval are ints.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class ArtistConfig {
    public Shoutout shoutout;
    public PrivateVideoCall private_video_call;
    public DirectLine direct_line;
    public Artist artist;
    public StaticUrl static_url;
    public String channel_namespace;
    public List<String> comment_channel_name;
    public List<String> gift_channel_name;
    public String pubnub_publish_key;
    public String pubnub_subcribe_key;
    public OneOnOne oneonone;
    public Wardrobe wardrobe;
    public String created_at;

    /**
     * Ratecard lists the duration and coin options for a private call; default_ratecard flags one
     * of them.
     */
    public static class PrivateVideoCall {
        public List<Ratecard> ratecard;
        public String coins;
        public int time_interval;
        public IntroVideo intro_video;
        public List<Artist_languages> artist_languages;

        public static class Ratecard {
            public int duration;
            public String coins;
            public boolean default_ratecard;
        }

        public static class IntroVideo {
            public String url;
        }
    }

    public static class DirectLine {
        public String message_length;
        public String coins;
    }

    public static class Artist {
        public Photo photo;

        public static class Photo {
            public String xsmall;

            public String getXsmall() {
                return xsmall;
            }
        }
    }

    public static class OneOnOne {
        public String visibility;
        public String duration;
        public String coins;
    }

    public static class Wardrobe {
        public String delivery_note;
    }
}
