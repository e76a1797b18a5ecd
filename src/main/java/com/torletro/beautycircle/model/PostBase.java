/*
 * Base of post-like models. It holds the counters, text, tags and attachment list that posts
 * share, and works out media facts from the attachments. Each attachment keeps its metadata as a
 * JSON string, which getParsedMetadata parses on demand into a FileMetadata. getBestFileMetadata,
 * getPlayableUrl and getUseRedirect read that parsed data, and Post builds its cover, replay and
 * action URLs on them. extractUserDefTags fills tags with the hashtags found in content, using a
 * shared twitter-text Extractor.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.torletro.beautycircle.utility.VideoUtils;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;
import com.twitter.Extractor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class PostBase extends Model {
    public Long likeCount = null;
    public Long commentCount = null;
    public Long circleInCount = null;
    public Long votedCount = null;
    public Long videoViewCount = null;
    public Long lookDownloadCount = null;
    public String content = null;
    public String extLookUrl = null;
    public Long subPostId = null;
    public Tags tags = null;
    public Integer joinCount = null;
    public Boolean isLiked = null;
    public Boolean isCircled = null;
    public Date lastModified = null;
    public PostAttachments attachments = null;
    public LookType lookType = null;

    /**
     * A single Extractor is shared by all instances; in this class, extractUserDefTags is its only
     * user.
     */
    public static final Extractor extractor = new Extractor();

    /**
     * Creates Tags when absent, even if content has no hashtags. userDefTags is replaced only when
     * the extractor returns an ArrayList; any other List type leaves the old value in place.
     */
    public void extractUserDefTags() {
        List<String> userHashTags = extractor.extractHashtags(content);
        if (tags == null) {
            tags = new Tags();
        }
        if (userHashTags instanceof ArrayList) {
            tags.userDefTags = (ArrayList<String>) userHashTags;
        }
    }

    /**
     * Picks a photo first, then a post cover, then any other file. Within each kind the last match
     * in the list wins, because the loop keeps overwriting. Example: [cover A, photo B, photo C]
     * gives C; [video X, cover A] gives A.
     */
    public FileMetadata getBestFileMetadata() {
        FileMetadata bestData = null;
        if (attachments != null && attachments.files != null && !attachments.files.isEmpty()) {
            FileMetadata coverMetadata = null;
            FileMetadata prvMetadata = null;

            for (PostAttachmentFile item : attachments.files) {
                if (item.fileType != null && item.fileType.equals(PostAttachmentFile.FileType.PHOTO) && item.metadata != null) {
                    bestData = item.getParsedMetadata();
                    continue;
                }
                if (item.fileType != null && item.fileType.equals(PostAttachmentFile.FileType.POST_COVER) && item.metadata != null) {
                    coverMetadata = item.getParsedMetadata();
                    continue;
                }
                // This slot receives files of other types, and also photo or cover entries whose
                // metadata string is null.
                prvMetadata = item.getParsedMetadata();
            }

            if (bestData != null) return bestData;
            if (coverMetadata != null) return coverMetadata;
            return prvMetadata;
        }
        return null;
    }

    /** The id of the post this is; a sub-post answers its own id. */
    public Long getPostId() {
        return subPostId;
    }

    public String getLiveStatus() {
        if (tags != null && tags.liveTag != null) {
            return tags.liveTag.status;
        }
        return null;
    }

    /**
     * Walks the files in order and returns the first non-empty redirect URL. The walk stops with
     * null at the first file whose metadata string is null, even if a later file has a URL.
     */
    public Uri getPlayableUrl() {
        if (attachments != null && attachments.files != null) {
            for (PostAttachmentFile item : attachments.files) {
                if (item.metadata != null) {
                    FileMetadata metadata = item.getParsedMetadata();
                    Uri uri = metadata.redirectUrl;
                    if (!UriUtils.isEmpty(uri)) {
                        if (uri.getScheme() == null) {
                            // Add an http scheme when the URL has none
                            Uri newUrl = Uri.parse("http://" + uri);
                            if (newUrl != null) {
                                String msg;
                                msg = String.format(Locale.US, "add Http scheme, original url: (%s), new url (%s)", uri.toString(), newUrl.toString());
                                Log.d(msg);
                                uri = newUrl;
                            }
                        }

                        // Returns null rather than an empty Uri if the string form of the URL is
                        // empty.
                        if (uri.toString().isEmpty()) {
                            return null;
                        }
                        return uri;
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Follows the same walk as getPlayableUrl. The first non-null useRedirect wins, and a file
     * with a null metadata string ends the search with null.
     */
    public Integer getUseRedirect() {
        if (attachments != null && attachments.files != null) {
            for (PostAttachmentFile item : attachments.files) {
                if (item.metadata != null) {
                    FileMetadata metadata = item.getParsedMetadata();
                    Integer useRedirect = metadata.useRedirect;
                    if (useRedirect != null) return useRedirect;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean hasPlayableUrl() {
        // True only when the redirect URL from getPlayableUrl is one that VideoUtils accepts as a
        // video.
        return VideoUtils.isSupportedVideoUri(getPlayableUrl());
    }

    public static class PostAttachments extends Model {
        public ArrayList<PostAttachmentFile> files = null;

        public PostAttachmentFile getFirstPhotoFile() {
            if (files == null) {
                return null;
            }
            for (PostAttachmentFile pf : files) {
                if (pf.fileType != null && pf.fileType.equals(PostAttachmentFile.FileType.PHOTO)) {
                    return pf;
                }
            }
            return null;
        }

        /**
         * Gives the same answer as getFirstPhotoFile, but skips null entries and scans the whole
         * list, keeping the first photo it finds.
         */
        public PostAttachmentFile findPhotoFile() {
            if (files == null) {
                return null;
            }
            PostAttachmentFile result = null;
            for (PostAttachmentFile pf : files) {
                if (pf != null && pf.fileType != null && result == null && pf.fileType.equals(PostAttachmentFile.FileType.PHOTO)) {
                    result = pf;
                }
            }
            return result;
        }

        public boolean hasPhoto() {
            return getFirstPhotoFile() != null || findPhotoFile() != null;
        }

        /** The attachment that tells the contest of the post, or null. */
        public PostAttachmentFile getContestFile() {
            if (files == null) {
                return null;
            }
            for (PostAttachmentFile pf : files) {
                if (pf != null && PostAttachmentFile.FileType.CONTEST.equals(pf.fileType)) {
                    return pf;
                }
            }
            return null;
        }
    }

    public static class PostAttachmentFile extends Model {
        public Long fileId = null;
        public String fileType = null;
        public Uri fileUri;
        public Long downloadCount = null;
        public String metadata = null;

        private transient FileMetadata parsedMetadata = null;

        /**
         * Parses once and keeps the result in a transient field, so the parsed copy is not
         * serialized with the model. If parsing yields null, an empty FileMetadata is returned
         * without being stored, so later calls parse again; the method never returns null.
         */
        public FileMetadata getParsedMetadata() {
            if (parsedMetadata == null) {
                parsedMetadata = Model.fromJson(FileMetadata.class, metadata);
                if (parsedMetadata == null) {
                    return new FileMetadata();
                }
            }
            return parsedMetadata;
        }

        /** The metadata read as the contest of the post (contest attachments); null when unreadable. */
        public com.torletro.beautycircle.model.network.NetworkContest.ContestInfo getContestInfo() {
            return Model.fromJson(com.torletro.beautycircle.model.network.NetworkContest.ContestInfo.class, metadata);
        }

        /**
         * Type strings that are compared with fileType using String.equals, so the match is exact
         * and case-sensitive.
         */
        public static class FileType {
            public static final String PHOTO = "Photo";
            public static final String POST_COVER = "PostCover";
            public static final String CONTEST = "Contest";
        }
    }

    public static class PostAttachmentLook extends Model {
        public Long lookId = null;
    }
}
