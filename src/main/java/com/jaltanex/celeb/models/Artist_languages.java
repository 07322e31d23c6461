/*
 * Id and name of one language, as listed in ArtistConfig.PrivateVideoCall.artist_languages.
 */
package com.jaltanex.celeb.models;

public class Artist_languages {
    public String _id;
    public String name;
}
