package com.torletro.beautycircle.model;

import android.net.Uri;

import com.torletro.beautycircle.model.network.NetworkSession;
import com.renvivel.model.Model;

import java.io.Serializable;

/**
 * The event shapes of the feed server: beauty buzz and weekly picks entries, brand (free-sample)
 * events, and the challenge pieces (sample photos, the text a challenge post starts with).
 */
public class Event {

    /** The extra data of a buzz entry: the post it stands for, if any. */
    public static class Metadata extends Model {
        public Long postId;
    }

    /** A beauty buzz / weekly picks entry; metadata is a JSON text of Metadata. */
    public static class BeautyBuzzInfo extends Model {
        public Long id;
        public String title;
        public String description;
        public Uri imgUrl;
        public Uri redirectUrl;
        public String metadata;

        private transient Metadata parsedMetadata;

        /** The parsed metadata (parsed once), or null when the entry has none. */
        public Metadata getMetadata() {
            if (parsedMetadata == null && metadata != null) {
                parsedMetadata = Model.fromJson(Metadata.class, metadata);
            }
            return parsedMetadata;
        }
    }

    /** A brand event (free sample): its id and organizer. */
    public static class BrandEventInfo extends Model {
        public Long id;
        public String title;
        public String organizerLogo;
        public String organizerName;
    }

    /** A sample photo of a challenge: its thumbnail and the original photo's address. */
    public static class ChallengeSample extends Model implements Serializable {
        public String thumb;
        public String ori;
    }

    /** The title and text a challenge post starts with. */
    public static class PostPreFill extends Model {
        public String title;
        public String desc;
    }

    /** The session offers the store. */
    public static boolean isStoreEnabled() {
        return NetworkSession.isShopEnabled();
    }
}
