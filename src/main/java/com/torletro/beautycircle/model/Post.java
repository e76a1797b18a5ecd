/*
 * Post model used by the feed screens. Static helpers start a request from FeedTasks or
 * NetworkPost and chain a PromisedTask after it. That task writes any returned posts to the local
 * database through DatabaseProvider's category DAO, then hands the same result on. loadCachedPost
 * reads one row back from that store, while updateCircleInState and updateLikeState write a change
 * and re-read the stored row off the main thread. The remaining accessors work out display facts
 * (cover, playable or action URL, edit rights, shop and live flags) from the tags and attachments
 * held in PostBase, and toCache packs a post into a Cache entry keyed by its id.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torletro.beautycircle.model.database.DatabaseProvider;
import com.torletro.beautycircle.model.network.FeedTasks;
import com.torletro.beautycircle.model.network.GroupResult;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;

/**
 * A post as the server returns it. Being Cacheable, it is stored under buildCacheKey(postId), with
 * getCacheKey and toCache producing that entry.
 */
public class Post extends PostBase implements Cache.Cacheable {
    public static final String CIRCLEIN = "CirIn";
    public static final String COMMENT = "Comment";
    public static final String LIKE = "Like";
    public static final String SKUREVIEW = "SkuReview";

    /**
     * The server id. It is also the key for DAO reads and cache keys, and getPostId returns it
     * instead of PostBase's subPostId.
     */
    public Long postId = null;
    /**
     * getPlayableUrl and getEditState compare this against fixed strings such as "LIVE" and
     * "SKU_REVIEW" with equals, so the exact spelling and case matter.
     */
    public String postType = null;
    /**
     * getEditState compares this with "contest", "circle_in_posting" and "native_posting"; a null
     * value counts as not native_posting.
     */
    public String postSource = null;
    public Long lookTypeId = null;
    public String status = null;
    public String title = null;
    public String appName = null;
    public String callToActionString = null;

    /**
     * hasSourceOrUrl treats a post as having a source whenever this is set.
     */
    public Creator sourcePostCreator = null;
    public ArrayList<PostCircle> circles = null;
    /**
     * getEditState compares this creator's userId with the signed-in user; a null creator is
     * treated as id -1.
     */
    public Creator creator = null;
    public ArrayList<Long> circleIds = null;
    public String next = null;

    public Date createdTime = null;
    public React react = null;

    public boolean Pop = false;

    /**
     * Keys take the form simple class name, underscore, id, so postId 42 gives "Post_42".
     * getCacheKey builds its key through this same method, so stored keys and lookup keys match.
     */
    public static String buildCacheKey(long postId) {
        return Post.class.getSimpleName() + "_" + postId;
    }

    /**
     * Callers get cacheTask, the caching step, not the raw network task. Their result is therefore the
     * feed that has just been passed to savePosts.
     */
    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostsAndCache(Long circleId, String typeFilter, Integer limit) {
        // Raw types let the network task and the caching step be chained without matching
        // generics; cacheTask's input is whatever this task yields.
        PromisedTask task = FeedTasks.fetchPostFeed(circleId, typeFilter, limit);
        PromisedTask cacheTask = new PromisedTask<GroupResult<Post>, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(GroupResult<Post> postsGroupResult) {
                return cachePosts(postsGroupResult);
            }

            protected GroupResult<Post> cachePosts(GroupResult<Post> postsGroupResult) {
                // A result with a null results list is passed on unchanged and nothing is written.
                // An empty list still reaches savePosts, as a zero-length array.
                if (postsGroupResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsGroupResult.results.toArray(new Post[postsGroupResult.results.size()]));
                }
                return postsGroupResult;
            }
        };
        // then() hands the network task's output to cacheTask as its input.
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * Sends the new post through NetworkPost.createPost and saves whatever posts the response
     * carries, using the same two-step chain as fetchPostsAndCache.
     */
    public static PromisedTask<?, ?, ListResult<Post>> createPostAndCache(Long postId, Long circleId, String content, String metadata, String lastKey, Long circleInId, Long type, String itemType, Integer limit, String supplier) {
        PromisedTask task = NetworkPost.createPost(postId, circleId, content, metadata, lastKey, circleInId, type, itemType, limit, supplier);
        PromisedTask cacheTask = new PromisedTask<GroupResult<Post>, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(GroupResult<Post> postsGroupResult) {
                return cachePosts(postsGroupResult);
            }

            protected GroupResult<Post> cachePosts(GroupResult<Post> postsGroupResult) {
                if (postsGroupResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsGroupResult.results.toArray(new Post[postsGroupResult.results.size()]));
                }
                return postsGroupResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * Same chain for an edited post. The rows written are the posts in the server's reply, not the
     * content and metadata passed in here.
     */
    public static PromisedTask<?, ?, ListResult<Post>> updatePostAndCache(Long postId, String content, String metadata, Long circleId, String lastKey, Integer limit) {
        PromisedTask task = NetworkPost.updatePost(postId, content, metadata, circleId, lastKey, limit);
        PromisedTask cacheTask = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
            @Override
            protected ListResult<Post> run(ListResult<Post> postsListResult) {
                return cachePosts(postsListResult);
            }

            protected ListResult<Post> cachePosts(ListResult<Post> postsListResult) {
                if (postsListResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsListResult.results.toArray(new Post[postsListResult.results.size()]));
                }
                return postsListResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * One page of a circle's posts. lastKey and limit go to the server unchanged, and each page is
     * saved as it arrives.
     */
    public static PromisedTask<?, ?, ListResult<Post>> loadPostsAndCache(Long circleId, String lastKey, Integer limit) {
        PromisedTask task = NetworkPost.loadPosts(circleId, lastKey, limit);
        PromisedTask cacheTask = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
            @Override
            protected ListResult<Post> run(ListResult<Post> postsListResult) {
                return cachePosts(postsListResult);
            }

            protected ListResult<Post> cachePosts(ListResult<Post> postsListResult) {
                if (postsListResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsListResult.results.toArray(new Post[postsListResult.results.size()]));
                }
                return postsListResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * Fetches a single post (with version and paging arguments forwarded as given) and saves every
     * post in the reply.
     */
    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostByIdAndCache(String version, long postId, Long circleId, String lastKey, Integer limit) {
        PromisedTask task = NetworkPost.fetchPostById(version, postId, circleId, lastKey, limit);
        PromisedTask cacheTask = new PromisedTask<GroupResult<Post>, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(GroupResult<Post> postsGroupResult) {
                return cachePosts(postsGroupResult);
            }

            protected GroupResult<Post> cachePosts(GroupResult<Post> postsGroupResult) {
                if (postsGroupResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsGroupResult.results.toArray(new Post[postsGroupResult.results.size()]));
                }
                return postsGroupResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * Fetches several posts by id in one request and saves the reply. withrefined and supplier are
     * forwarded to NetworkPost as they are.
     */
    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostsByIdsAndCache(Long[] postIds, String lastKey, Long circleId, String supplier, int limit, boolean withrefined) {
        PromisedTask task = NetworkPost.fetchPostsByIds(postIds, lastKey, circleId, supplier, limit, withrefined);
        PromisedTask cacheTask = new PromisedTask<GroupResult<Post>, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(GroupResult<Post> postsGroupResult) {
                return cachePosts(postsGroupResult);
            }

            protected GroupResult<Post> cachePosts(GroupResult<Post> postsGroupResult) {
                if (postsGroupResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsGroupResult.results.toArray(new Post[postsGroupResult.results.size()]));
                }
                return postsGroupResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * The posts of the given users (NetworkPost.listPostByUser), saved like the other results;
     * next is the server cursor of the page, reload asks for a fresh answer.
     */
    public static PromisedTask<GroupResult<Post>, Void, GroupResult<Post>> fetchPostsByIdsAndCache(Long[] userIds, Long curUserId, String token, String next, int limit, boolean reload) {
        // The save is written inline here rather than in a cachePosts helper, but it uses the same
        // null check on results.
        PromisedTask<GroupResult<Post>, Void, GroupResult<Post>> cacheTask = new PromisedTask<GroupResult<Post>, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(GroupResult<Post> postsGroupResult) {
                if (postsGroupResult.results != null) {
                    DatabaseProvider.getCategoryDao().savePosts(postsGroupResult.results.toArray(new Post[postsGroupResult.results.size()]));
                }
                return postsGroupResult;
            }
        };
        // The cache step is attached before the task is returned, so callers that chain on it
        // receive the result after savePosts has run.
        NetworkPost.listPostByUser(userIds, curUserId, token, next, limit, reload).then(cacheTask);
        return cacheTask;
    }

    /**
     * The posts related to postId that the server lists are saved like the other results.
     */
    public static PromisedTask<?, ?, ListResult<Post>> listRelatedPostAndCache(long postId, String eventLaunch, Long curUserId, String next, Integer limit) {
        PromisedTask task = NetworkPost.listRelatedPost(postId, eventLaunch, curUserId, next, limit);
        PromisedTask cacheTask = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
            @Override
            protected ListResult<Post> run(ListResult<Post> postsListResult) {
                return cachePosts(postsListResult);
            }

            protected ListResult<Post> cachePosts(ListResult<Post> postsListResult) {
                if (postsListResult.results != null) {
                    // cache it
                    DatabaseProvider.getCategoryDao().savePosts(postsListResult.results.toArray(new Post[postsListResult.results.size()]));
                }
                return postsListResult;
            }
        };
        task.then(cacheTask);
        return cacheTask;
    }

    /**
     * Reads one post from the local store without any network call. The task is started here with
     * a null input, so callers only attach to it. Its result is null when no row has this id.
     */
    public static PromisedTask<?, ?, Post> loadCachedPost(long postId) {
        final long paramPostId = postId;
        PromisedTask task = new PromisedTask<Void, Void, Post>() {
            @Override
            protected Post run(Void aVoid) {
                Post cachedPost = DatabaseProvider.getCategoryDao().getPost(paramPostId);
                // Both branches yield exactly what the DAO returned: the stored post, or null.
                if (cachedPost != null) {
                    return cachedPost;
                }
                return null;
            }
        };
        task.execute(null);
        return task;
    }

    @Override
    public Long getPostId() {
        return postId;
    }

    @Override
    public Uri getPlayableUrl() {
        // Only a LIVE post whose live tag reports "Ended" swaps in its replay URL. Any other
        // status, or a missing tag, falls through to the attachment redirect in PostBase.
        if ("LIVE".equals(postType) && tags != null && tags.liveTag != null
                && "Ended".equals(tags.liveTag.status)) {
            return tags.liveTag.replayUrl;
        }
        return super.getPlayableUrl();
    }

    public String getLocale() {
        // Only the first special event's locale is used. The result is null when tags, the event
        // list or its first entry is missing.
        return tags != null && !CollectionUtils.isEmpty(tags.specEvts) && tags.specEvts.get(0) != null ? tags.specEvts.get(0).locale : null;
    }

    public Uri getOriginalUrl() {
        // The originalUrl of the file that getBestFileMetadata chooses (photo, then cover, then
        // any other file), or null when the post has no files.
        FileMetadata bestFileMetadata = super.getBestFileMetadata();
        if (bestFileMetadata != null) {
            return bestFileMetadata.originalUrl;
        }
        return null;
    }

    /**
     * Returns -1 when the signed-in user may not edit, -2 when the post is theirs but is blocked
     * by an external look, a YCN_LOOK or YMK_LOOK type, or a non-native source, and 0 otherwise.
     * Example: own post, source native_posting, type LIVE, no extLookUrl gives 0; the same post
     * with extLookUrl set gives -2; a signed-out user always gets -1.
     */
    public int getEditState() {
        Long currentUserId = AccountManager.getUserId();
        // Mapping a missing creator to -1 keeps the comparison below from dereferencing null.
        long creatorUserId = creator == null ? -1 : creator.userId;
        if (currentUserId == null || creatorUserId != currentUserId) {
            return -1;
        }
        // The -1 rules are checked first. For example, a contest post without extLookUrl returns
        // -1 even though its non-native source would otherwise give -2.
        if (("contest".equals(postSource) && extLookUrl == null) || "HOROSCOPE_LOOK".equals(postType) || "DAILY_HOROSCOPE".equals(postType) || "BUZZ_LOOK".equals(postType) || "WEB_FREE_SAMPLE".equals(postType) || "WEB_CONTEST".equals(postType) || "WEB_BUZZ".equals(postType) || ("SKU_REVIEW".equals(postType) && "circle_in_posting".equals(postSource))) {
            return -1;
        }
        // Any postSource other than native_posting ends up here, including null.
        if (extLookUrl != null || "YCN_LOOK".equals(postType) || "YMK_LOOK".equals(postType) || !"native_posting".equals(postSource)) {
            return -2;
        }
        return 0;
    }

    public Uri getActionUrl() {
        if (tags != null) {
            // Index 1 is the second action button; a non-empty link on it takes priority over
            // extLookUrl.
            Tags.ActionButton secondaryActionButton = tags.getActionButton(1);
            if (secondaryActionButton != null && !TextUtils.isEmpty(secondaryActionButton.link)) {
                return Uri.parse(secondaryActionButton.link);
            }
        }
        // Falls back to the external look URL; the result is null when neither is set.
        return !TextUtils.isEmpty(extLookUrl) ? Uri.parse(extLookUrl) : null;
    }

    public boolean hasSourceOrUrl() {
        // getPlayableUrl here is Post's override, so an ended live post's replay URL also counts
        // as a URL.
        return sourcePostCreator != null || getPlayableUrl() != null;
    }

    public boolean isBrandLive() {
        return tags != null && tags.liveTag != null
                && "Brand".equals(tags.liveTag.type);
    }

    public boolean hasActionButtons() {
        // Either button list is enough; a null tags object means no buttons.
        return tags != null && (!CollectionUtils.isEmpty(tags.actBtns) || !CollectionUtils.isEmpty(tags.actBtns2));
    }

    public boolean hasNoLinkButton() {
        if (tags == null) {
            return false;
        } else {
            // True only when a first button exists and its link is null or empty.
            Tags.ActionButton button = tags.getActionButton(0);
            return button != null && TextUtils.isEmpty(button.link);
        }
    }

    /** The link the post's attachments lead to (no live replay in its place), or null. */
    public Uri getRedirectUrl() {
        return super.getPlayableUrl();
    }

    /**
     * The metadata of the post's cover: the post-cover file when the post has one, else the best
     * file (photo first). Null when the post has no files.
     */
    public FileMetadata getCoverMetadata() {
        // Scans the files in order and returns the first cover that has a metadata string, whereas
        // getBestFileMetadata keeps the last cover it meets.
        if (attachments != null && attachments.files != null) {
            for (PostAttachmentFile item : attachments.files) {
                if (item != null && PostAttachmentFile.FileType.POST_COVER.equals(item.fileType) && item.metadata != null) {
                    return item.getParsedMetadata();
                }
            }
        }
        return getBestFileMetadata();
    }

    /** The full-size image of the cover, or null. */
    public Uri getCoverUrl() {
        FileMetadata coverMetadata = getCoverMetadata();
        return coverMetadata != null ? coverMetadata.originalUrl : null;
    }

    /** True when the post sells a product that is sold out. */
    public boolean isSoldOut() {
        return tags != null && tags.buyableTag != null && Boolean.TRUE.equals(tags.buyableTag.isSoldOut);
    }

    /** A look post that sells its product (it carries a buyable tag). */
    public boolean isShopLook() {
        return tags != null && tags.buyableTag != null;
    }

    /** The look a "try it" opens in the camera app, or null when the post has none. */
    public Uri getTryItUri() {
        return !TextUtils.isEmpty(extLookUrl) ? Uri.parse(extLookUrl) : null;
    }

    /** True when the post's meta tag hides its like count and button. */
    public boolean isLikeHidden() {
        return tags != null && tags.meta != null && Boolean.TRUE.equals(tags.meta.hideLike);
    }

    @Override
    public String getCacheKey() {
        // Uses the same format as buildCacheKey, so this key matches the one used for lookups by
        // id.
        return buildCacheKey(Defaults.unboxLong(postId));
    }

    /**
     * The write and re-read run on PromisedTask.BACKGROUND_EXECUTOR. The callback then receives the row as
     * stored, not this instance, and may be null.
     */
    public void updateCircleInState(final Long circleInCount, final Post.PostCallback callback) {
        new AsyncTask<Void, Void, Post>() {
            @Override
            protected Post doInBackground(Void... voids) {
                // The new count is set on this instance before saving, so the row written carries
                // it.
                Post.this.circleInCount = circleInCount;
                DatabaseProvider.getCategoryDao().savePost(Post.this);
                // Re-reading means the callback sees what the DAO actually stored, rather than
                // this in-memory object.
                return DatabaseProvider.getCategoryDao().getPost(Defaults.unboxLong(postId));
            }

            @Override
            protected void onPostExecute(Post post) {
                // onPostExecute runs on the main thread, so the callback may update views. With a
                // null callback the re-read row is simply dropped.
                if (callback != null) {
                    callback.onPostResult(post);
                }
            }
        }.executeOnExecutor(PromisedTask.BACKGROUND_EXECUTOR, new Void[0]);
    }

    /**
     * Writes the like flag through the DAO's updateLikeState on the background executor and passes
     * the re-read row to the callback on the main thread. Unlike updateCircleInState, this method
     * sets no field of this instance itself.
     */
    public void updateLikeState(final boolean isLiked, final Post.PostCallback callback) {
        new AsyncTask<Void, Void, Post>() {
            @Override
            protected Post doInBackground(Void... voids) {
                DatabaseProvider.getCategoryDao().updateLikeState(Post.this, isLiked);
                return DatabaseProvider.getCategoryDao().getPost(Defaults.unboxLong(postId));
            }

            @Override
            protected void onPostExecute(Post post) {
                if (callback != null) {
                    callback.onPostResult(post);
                }
            }
        }.executeOnExecutor(PromisedTask.BACKGROUND_EXECUTOR, new Void[0]);
    }

    @Override
    public Cache toCache() {
        // The entry id is the same as getCacheKey, the type is the fully qualified class name, and
        // lastModified is copied from PostBase as is, so it may be null.
        Cache o = new Cache();
        o.id = this.getCacheKey();
        o.type = Post.class.getName();
        o.lastModified = lastModified;
        o.data = this.toString();
        return o;
    }

    public static class PostCircle extends Model {
        public long circleId;
        public String defaultType = null;
        public String circleName = null;
        public Long circleTypeId = null;
    }

    /**
     * A reaction summary: a type string plus an Info holding an action key, a count and a list of
     * issuers (id and name).
     */
    public static class React extends Model {
        public String type;
        public Info info;
    }

    public static class Info extends Model {
        public String actKey = null;
        public Integer count = null;
        public ArrayList<Issuers> issuers = null;
    }

    public static class Issuers extends Model {
        public Long id = null;
        public String name = null;
    }

    /**
     * Receives the row re-read from the DAO after updateCircleInState or updateLikeState. That row
     * may be null.
     */
    public interface PostCallback {
        void onPostResult(Post post);
    }

    public static class TrendingPost extends Model {
        public String Date = null;
        public String Pop = null;
    }

    public static class TopKeyword extends Model {
        public ArrayList<TopKeywordPost> posts = null;
        public String tag = null;
    }

    public static class TopKeywordPost extends Model {
        public Uri originalUrl;
        public Long postId = null;
    }

    public static class SkuInfo extends Model {
        public Long brandId = null;
        public String brandName = null;
        public Long postCount = null;
        public String skuName = null;
        public ArrayList<SimpleUserInfo> userInfos = null;
    }

    public static class SimpleUserInfo extends Model {
        public Uri avatarUrl;
        public Long userId = null;
    }
}
