/*
 * Builds the post-related requests of the feed server. Each public method hands
 * SessionRequests.get or SessionRequests.post an anonymous Call whose url picks one endpoint from
 * the post block of the init response, whose fill adds the parameters, and whose parse, where one
 * is given, turns the reply text into a model or a list. No method keeps state of its own: values
 * are captured as final arguments, except a few that read the account token or user id from
 * AccountManager while fill runs. Several public methods lead into one shared builder
 * (completePost, like) or into another public method (fetchPostById into fetchPostsByIds).
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Horoscope;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.renvivel.model.Model;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Post endpoints of the feed server: create, update, delete and read posts, comments, likes, and
 * the horoscope and keyword lists. URLs come from NetworkSession.initResponse.post (see
 * SessionRequests). The create-result shapes are those of YMKCNetworkPost.
 */
public class NetworkPost extends YMKCNetworkPost {

    /** A horoscope list answer: one list of posts per entry (indexed by sign) and the next page. */
    public static class PostListResponse extends Model {
        public Integer totalSize;
        /**
         * The outer list has one entry per group of the answer, and each inner list holds that
         * group's posts; Model.fromJson reads this whole shape directly in listHoroscopePosts.
         */
        public ArrayList<ArrayList<Post>> results;
        /**
         * Cursor for the next page; hand it back as the next argument of listHoroscopePosts.
         */
        public String nextToken;
    }

    /** The edit of a post: the main post and the sub-posts added, changed and removed. */
    public static class PostUpdateRequest extends Model {
        /**
         * The whole object is serialized by Model.toJson into the single post parameter of
         * updatePosts, so a change to these fields changes that JSON.
         */
        public Post mainPost;
        public ArrayList<SubPost> newSubPosts;
        public ArrayList<SubPost> updatedSubPosts;
        public ArrayList<SubPost> deletedSubPosts;
    }

    /**
     * The createPosts/updatePosts answer, of YMKCNetworkPost's shape; declared here too because
     * Kotlin callers cannot reach a nested class through the subclass name.
     */
    public static class CreatePostsResult extends YMKCNetworkPost.CreatePostsResult {
    }

    /** The body of createPosts: the main post and its sub-posts. */
    private static class CreatePostsRequest extends Model {
        /**
         * Built anew inside createPosts' fill and sent as one JSON string next to the separate
         * token, postSource and postType parameters.
         */
        public Post mainPost;
        public ArrayList<SubPost> subPosts;
    }

    /**
     * Shared lookup of the post URL block. It dereferences r, so r must not be null. A null r.post
     * is checked by every url method in this class, which then returns a null URL.
     */
    private static Key.Init.Response.Post urls(Key.Init.Response r) {
        return r.post;
    }

    // Create, update, delete

    public static PromisedTask<?, ?, CreatePostsResult> createPosts(final String token, final String postSource, final String postType, final Post mainPost, final ArrayList<SubPost> subPosts) {
        return SessionRequests.post(new SessionRequests.Call<CreatePostsResult>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).createPosts : null;
            }

            @Override
            void fill(HttpRequest request) {
                CreatePostsRequest body = new CreatePostsRequest();
                body.mainPost = mainPost;
                body.subPosts = subPosts;
                request.addParam("token", token);
                request.addParam("postSource", postSource);
                request.addParam("postType", postType);
                // mainPost and subPosts are wrapped together so that they travel as one JSON
                // object under post, not as two parameters.
                request.addParam("post", Model.toJson(body));
            }

            @Override
            CreatePostsResult parse(String json) {
                // The reply is parsed through the local subclass, so callers get
                // NetworkPost.CreatePostsResult with YMKCNetworkPost's field shape.
                return Model.fromJson(CreatePostsResult.class, json);
            }
        });
    }

    /**
     * Sends an edit of an existing post and answers with the same result type as createPosts.
     */
    public static PromisedTask<?, ?, CreatePostsResult> updatePosts(final String token, final String postSource, final PostUpdateRequest update) {
        return SessionRequests.post(new SessionRequests.Call<CreatePostsResult>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).updatePosts : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("postSource", postSource);
                // With a null update the request carries only token and postSource and no post
                // parameter.
                if (update != null) {
                    request.addParam("post", Model.toJson(update));
                }
            }

            @Override
            CreatePostsResult parse(String json) {
                return Model.fromJson(CreatePostsResult.class, json);
            }
        });
    }

    /**
     * One page of the posts of a circle (circleId), or without a circle of a list of posts (circleTypeId,
     * listType, e.g. "trending"), as a post group.
     */
    public static PromisedTask<?, ?, GroupResult<Post>> createPost(final Long circleId, final Long circleTypeId, final String listType, final String metadata, final String keyword, final Long curUserId, final Long pageKey, final String next, final Integer limit, final String supplier) {
        return SessionRequests.get(new SessionRequests.Call<GroupResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                // Picks the endpoint. A non-null circleId selects listPostByCircle, otherwise
                // listTrending is used. For example, circleId 42 goes to the circle list, while a
                // null circleId with listType "trending" goes to the trending list. Both branches
                // still need the post block.
                return urls(r) == null ? null : circleId != null ? urls(r).listPostByCircle : urls(r).listTrending;
            }

            @Override
            void fill(HttpRequest request) {
                // Every parameter is added unconditionally, so null arguments reach addParam, and
                // addParam's handling of null decides what is sent.
                request.addParam("circleId", circleId);
                request.addParam("circleTypeId", circleTypeId);
                request.addParam("type", listType);
                request.addParam("keyword", keyword);
                request.addParam("curUserId", curUserId);
                request.addParam("pageKey", pageKey);
                request.addParam("next", next);
                request.addParam("limit", limit);
                request.addParam("supplier", supplier);
            }

            @Override
            GroupResult<Post> parse(String json) {
                return new GroupResult<>(Post.class, json);
            }
        });
    }

    /** Circles post postId into circle circleId with content as its note, and answers with the post group the server sends back. */
    public static PromisedTask<?, ?, GroupResult<Post>> circleInPost(final Long postId, final Long circleId, final String content) {
        return SessionRequests.post(new SessionRequests.Call<GroupResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).circleInPost : null;
            }

            @Override
            void fill(HttpRequest request) {
                // The token is not an argument here. It is read from AccountManager inside fill,
                // so it reflects the account at the moment the request is filled rather than when
                // this method was called.
                request.addParam("token", com.torletro.beautycircle.utility.AccountManager.getAccountToken());
                request.addParam("postId", postId);
                request.addParam("circleId", circleId);
                request.addParam("content", content);
            }

            @Override
            GroupResult<Post> parse(String json) {
                return new GroupResult<>(Post.class, json);
            }
        });
    }

    /**
     * Edits a post's content, metadata and circle for the current account token and parses the
     * reply as a list of posts. lastKey and limit are sent along with the edit.
     */
    public static PromisedTask<?, ?, ListResult<Post>> updatePost(final Long postId, final String content, final String metadata, final Long circleId, final String lastKey, final Integer limit) {
        return SessionRequests.post(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).updatePost : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", com.torletro.beautycircle.utility.AccountManager.getAccountToken());
                request.addParam("postId", postId);
                request.addParam("content", content);
                request.addParam("metadata", metadata);
                request.addParam("circleId", circleId);
                request.addParam("lastKey", lastKey);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    /**
     * Lists one page of the posts related to postId, as curUserId sees them, from next (the seq of
     * the page before).
     */
    public static PromisedTask<?, ?, ListResult<Post>> listRelatedPost(final long postId, final String eventLaunch, final Long curUserId, final String next, final Integer limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listRelatedPost : null;
            }

            @Override
            void fill(HttpRequest request) {
                // The token comes from AccountManager at fill time, while curUserId is still taken
                // from the caller.
                request.addParam("token", com.torletro.beautycircle.utility.AccountManager.getAccountToken());
                request.addParam("postId", postId);
                request.addParam("eventLaunch", eventLaunch);
                request.addParam("curUserId", curUserId);
                request.addParam("next", next);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    /**
     * Deletes a post. This Call supplies no parse and the task's result type is Void, so a
     * successful task carries no value.
     */
    public static PromisedTask<?, ?, Void> deletePost(final String token, final Long postId) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).deletePost : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("postId", postId);
            }
        });
    }

    /**
     * Reports a post or a comment (targetType "Post"/"Comment", id targetId) as inappropriate for
     * reason; source tells where the report was made.
     */
    public static PromisedTask<?, ?, Void> reportInappropriate(final String token, final String targetType, final long targetId,
                                                              final String reason, final String source) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).reportInappropriate : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetType", targetType);
                request.addParam("targetId", targetId);
                request.addParam("reason", reason);
                // source is optional and is added only when non-null. token, targetType, targetId
                // and reason are always added.
                if (source != null) {
                    request.addParam("source", source);
                }
            }
        });
    }

    // Reading posts

    public static PromisedTask<?, ?, ListResult<Post>> loadPosts(final Long circleId, final String lastKey, final Integer limit) {
        // Gets one page of a circle's posts for the signed-in user. lastKey is sent under the name
        // next, and curUserId is taken from AccountManager rather than from the caller.
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listPostByCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("circleId", circleId);
                request.addParam("next", lastKey);
                request.addParam("limit", limit);
                request.addParam("curUserId", com.torletro.beautycircle.utility.AccountManager.getUserId());
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostById(final String version, final long postId, final Long circleId, final String lastKey, final Integer limit) {
        // Fetches a single post through fetchPostsByIds. The id becomes a one-element array,
        // version is passed on as the supplier, withRefined is false, and a null limit falls back
        // to 1, while a limit of 5 stays 5.
        return fetchPostsByIds(new Long[]{postId}, lastKey, circleId, version, limit != null ? limit : 1, false);
    }

    /** The posts of the given ids, in one group; supplier names who asks (sent as "version"). */
    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostsByIds(final Long[] postIds, final String lastKey, final Long circleId, final String supplier, final int limit, final boolean withrefined) {
        return SessionRequests.get(new SessionRequests.Call<GroupResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).queryPostById : null;
            }

            @Override
            void fill(HttpRequest request) {
                SessionRequests.addEach(request, "postId", postIds);
                request.addParam("next", lastKey);
                request.addParam("circleId", circleId);
                // The supplier argument goes out under the name version, and curUserId is always
                // the signed-in user from AccountManager, whatever the caller is.
                request.addParam("version", supplier);
                request.addParam("limit", limit);
                request.addParam("withRefined", withrefined);
                request.addParam("curUserId", com.torletro.beautycircle.utility.AccountManager.getUserId());
            }

            @Override
            GroupResult<Post> parse(String json) {
                return new GroupResult<>(Post.class, json);
            }
        });
    }

    /** The post with its sub-posts, as seen by curUserId (null for a guest). */
    public static PromisedTask<?, ?, CompletePost> queryCompletePost(final Long curUserId, final long postId, final String sourceType) {
        // Passes a null token, so the viewer is named only by curUserId.
        return completePost(curUserId, null, postId, sourceType);
    }

    /** The post with its sub-posts, as seen by the account of token. */
    public static PromisedTask<?, ?, CompletePost> getCompletePost(String token, long postId, String sourceType) {
        // Passes a null curUserId, so the viewer is named only by the token.
        return completePost(null, token, postId, sourceType);
    }

    /**
     * Shared builder for both complete-post queries. It always adds postId, curUserId, token and
     * sourceType, with one of the two identities left null, and parses the reply directly into a
     * CompletePost.
     */
    private static PromisedTask<?, ?, CompletePost> completePost(final Long curUserId, final String token, final long postId, final String sourceType) {
        return SessionRequests.get(new SessionRequests.Call<CompletePost>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).queryCompletePostById : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("postId", postId);
                request.addParam("curUserId", curUserId);
                request.addParam("token", token);
                request.addParam("sourceType", sourceType);
            }

            @Override
            CompletePost parse(String json) {
                return Model.fromJson(CompletePost.class, json);
            }
        });
    }

    /**
     * The posts of the given users, paged by the server cursor next. Unless reload,
     * a stored answer is shown at once and refreshed in the background (NetTask's cache).
     */
    public static PromisedTask<?, ?, GroupResult<Post>> listPostByUser(final Long[] userIds, final Long curUserId, final String token, final String next, final int limit, final boolean reload) {
        return SessionRequests.get(new SessionRequests.Call<GroupResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listPostByUser : null;
            }

            @Override
            void fill(HttpRequest request) {
                // Each user id goes through SessionRequests.addEach under the key userId, the same
                // helper fetchPostsByIds uses with postId.
                SessionRequests.addEach(request, "userId", userIds);
                request.addParam("curUserId", curUserId);
                request.addParam("token", token);
                request.addParam("next", next);
                request.addParam("limit", limit);
                // Redirect following is the inverse of reload: reload false gives
                // setFollowRedirects(true), and reload true turns it off.
                request.setFollowRedirects(!reload);
            }

            @Override
            GroupResult<Post> parse(String json) {
                return new GroupResult<>(Post.class, json);
            }
        });
    }

    /**
     * Gets the look posts of one user. filterKey is sent under the name lookType, and paging uses
     * the server cursor next.
     */
    public static PromisedTask<?, ?, ListResult<Post>> listUserLooks(final Long userId, final String filterKey, final Long curUserId, final String token, final String next, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listLookPostByUser : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("userId", userId);
                request.addParam("lookType", filterKey);
                request.addParam("curUserId", curUserId);
                request.addParam("token", token);
                request.addParam("next", next);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    /** The targets of targetType that userId liked, paged by seq. */
    public static PromisedTask<?, ?, ListResult<Post>> listLikes(final String targetType, final Long userId, final Long curUserId, final String seq, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listLikedTarget : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("targetType", targetType);
                request.addParam("userId", userId);
                request.addParam("curUserId", curUserId);
                // The page cursor is sent as seq here, not as next like in the other cursor-paged
                // calls of this class.
                request.addParam("seq", seq);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    // Comments and likes

    public static PromisedTask<?, ?, Comment> createComment(final String token, final String targetType, final long targetId, final String comment, final Tags tags, final ArrayList<String> attachments) {
        return SessionRequests.post(new SessionRequests.Call<Comment>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).createComment : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetType", targetType);
                request.addParam("targetId", targetId);
                request.addParam("comment", comment);
                // tags and attachments are both optional; each is added only when non-null.
                if (tags != null) {
                    request.addParam("tags", Model.toJson(tags));
                }
                if (attachments != null) {
                    // Attachments go out as one JSON array string built by org.json. For example,
                    // a list holding a.jpg and b.jpg becomes the text ["a.jpg","b.jpg"].
                    request.addParam("attachments", new JSONArray(attachments).toString());
                }
            }

            @Override
            Comment parse(String json) {
                // The reply is parsed as a single Comment, not as a list.
                return Model.fromJson(Comment.class, json);
            }
        });
    }

    /** A page (offset, limit) of the comments of the post postId, oldest first as the server lists them. */
    public static PromisedTask<?, ?, ListResult<Comment>> listComments(final long postId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Comment>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listComment : null;
            }

            @Override
            void fill(HttpRequest request) {
                // targetType is fixed to Post, so this call lists comments on posts only. Paging
                // is by offset and limit rather than a cursor: offset 20 with limit 10 asks for
                // the third page of ten.
                request.addParam("targetType", "Post");
                request.addParam("targetId", postId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Comment> parse(String json) {
                return new ListResult<>(Comment.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, Void> likePost(String token, String targetType, long targetId) {
        // Like and unlike share one builder, and only the boolean flag differs between them.
        return like(true, token, targetType, targetId);
    }

    public static PromisedTask<?, ?, Void> unlikePost(String token, String targetType, long targetId) {
        return like(false, token, targetType, targetId);
    }

    private static PromisedTask<?, ?, Void> like(final boolean like, final String token, final String targetType, final long targetId) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                // The flag picks the endpoint: true reads like and false reads unlike. token,
                // targetType and targetId are sent the same way in both cases.
                return urls(r) != null ? (like ? urls(r).like : urls(r).unlike) : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetType", targetType);
                request.addParam("targetId", targetId);
            }
        });
    }

    // Horoscope and keywords

    /** The horoscope posts of one tag ("Daily", "Basic", "Monthly"...) at datetime, paged by next. */
    public static PromisedTask<?, ?, PostListResponse> listHoroscopePosts(final String next, final Integer limit, final String tag, final long datetime, final Long curUserId, final boolean isExactSign) {
        // Uses the same endpoint as the horoscopeId overload below, but sends paging, tag,
        // datetime and sign parameters, and reads the reply as a PostListResponse of grouped
        // posts.
        return SessionRequests.get(new SessionRequests.Call<PostListResponse>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listPostByHoroscope : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("next", next);
                request.addParam("limit", limit);
                request.addParam("tag", tag);
                request.addParam("datetime", datetime);
                request.addParam("curUserId", curUserId);
                request.addParam("isExactSign", isExactSign);
            }

            @Override
            PostListResponse parse(String json) {
                return Model.fromJson(PostListResponse.class, json);
            }
        });
    }

    /** The ids of the posts of one horoscope. */
    public static PromisedTask<?, ?, ListResult<Long>> listHoroscopePosts(final Long horoscopeId) {
        // Reuses listPostByHoroscope with only horoscopeId and parses the reply as a list of Long
        // ids rather than posts.
        return SessionRequests.get(new SessionRequests.Call<ListResult<Long>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listPostByHoroscope : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("horoscopeId", horoscopeId);
            }

            @Override
            ListResult<Long> parse(String json) {
                return new ListResult<>(Long.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, ListResult<Horoscope>> listHoroscopeLooks(final Long curUserId, final int offset, final int limit) {
        // Gets the horoscopes themselves, paged by offset and limit and parsed as Horoscope items,
        // for the viewer curUserId.
        return SessionRequests.get(new SessionRequests.Call<ListResult<Horoscope>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listHoroscope : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Horoscope> parse(String json) {
                return new ListResult<>(Horoscope.class, json);
            }
        });
    }

    /** The trending keywords, each with a few of its posts. */
    public static PromisedTask<?, ?, ArrayList<Post.TopKeyword>> listTopKeywords(final String token, final int limit, final int postLimit) {
        return SessionRequests.get(new SessionRequests.Call<ArrayList<Post.TopKeyword>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listPostByTopKeyword : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("limit", limit);
                request.addParam("postLimit", postLimit);
            }

            @Override
            ArrayList<Post.TopKeyword> parse(String json) throws Exception {
                // Only the results array is read. A missing or non-array results value yields an
                // empty list, never null. Malformed JSON makes the JSONObject constructor throw,
                // which parse's throws clause passes on.
                JSONArray results = new JSONObject(json).optJSONArray("results");
                return results != null ? Model.parseList(Post.TopKeyword.class, results) : new ArrayList<Post.TopKeyword>();
            }
        });
    }
}
