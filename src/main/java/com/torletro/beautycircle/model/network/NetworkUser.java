/*
 * Every public request here is a chain built by the private request helper: it waits for
 * NetworkSession.initSession(), reads one URL out of the session's user part through a UrlPicker,
 * fills the parameters through a Params, sends the request as GET or POST, passes the answer
 * through NetworkSession.extractBody(), and turns the body into the result with a Parser. A public
 * method only supplies those three small objects and the GET flag, so a new endpoint follows the
 * same pattern. The URL is read when the chain runs, not when it is built, so it comes from
 * whatever session is loaded at that moment. Shared state is limited to the volatile signedIn flag
 * and the account token held by AccountManager. A few methods chain a second request after the
 * first, such as reloading the account's user info.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.UserRecommend;
import com.torletro.beautycircle.model.UserRelation;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * User endpoints of the feed server: sign-out, user info, follow and block, the user lists and
 * the account settings. Each request waits for the session, takes its URL from
 * NetworkSession.initResponse.user, and fails with NOT_INITIALIZED when the session names none.
 */
public class NetworkUser {

    private static final String TAG = "NetworkUser";

    /** The lists of users the list screens show. */
    public enum UserListType {
        /**
         * The constants are only declared here; this file never switches on them.
         */
        FOLLOWING, FOLLOWER, CIRCLE_FOLLOWER, SEARCH, RECOMMENDATION, REGISTER_RECOMMENDATION, NOTIFY_REFERENCE,
        FACEBOOK_FRIEND, EVENT_SELECTED_USER, CELEBRITIES, WEEKLY_STARS, BRAND, EDITORIAL
    }

    /** The answer of listFollowing: the followed users and the followed circles, each paged. */
    public static class ListFollowingResult extends Model {
        /**
         * Followed users and followed circles each carry their own total size, result list and seq
         * value, so the two lists are paged separately.
         */
        public static class Users extends Model {
            public Integer totalSize;
            public ArrayList<UserInfo> results;
            public String seq;
        }

        public static class Circles extends Model {
            public Integer totalSize;
            public ArrayList<CircleDetail> results;
            public String seq;
        }

        public Users users;
        public Circles circles;
    }

    /** The answer of the recommended-user list. */
    public static class RecommandUserResult extends Model {
        public Integer totalSize;
        public ArrayList<UserRecommend> result;

        /**
         * Turns this answer into the ListResult type that the other user lists return, so list
         * screens can read it the same way.
         */
        public ListResult<UserRecommend> toListResult() {
            ListResult<UserRecommend> list = new ListResult<>();
            // The items are copied into a new list, and a missing list becomes an empty one. This
            // means the result never holds a null list.
            list.results = result != null ? new ArrayList<>(result) : new ArrayList<UserRecommend>();
            // A missing total falls back to the number of items. For example, three items with no
            // totalSize give totalSize 3, and a null result list gives 0.
            list.totalSize = totalSize != null ? totalSize : list.results.size();
            return list;
        }
    }

    /** Appends the server's error code to a message, as " (code)". */
    public static class ErrorCodeMapper {
        /**
         * Locale.US keeps the digits ASCII whatever the device language. For example, 404 gives "
         * (404)" with a leading space, ready to append to a message.
         */
        public static String format(int errorCode) {
            return String.format(Locale.US, " (%d)", errorCode);
        }
    }

    /**
     * Set through setSignedIn; volatile so a change made on one thread is seen by isSignedIn on
     * another.
     */
    private static volatile boolean signedIn;

    // Request plumbing

    /** Picks the URL of one endpoint from the user part of the session. */
    private interface UrlPicker {
        /**
         * Given the user part of the session, which is never null here because request checks it
         * first. The picker may return null or an empty string, and request treats both as a
         * missing endpoint.
         */
        String pick(Key.Init.Response.User urls);
    }

    /** Fills the parameters of one request. */
    private interface Params {
        void fill(HttpRequest request);
    }

    /** Turns the body of the answer into the result. */
    private interface Parser<T> {
        T parse(String json) throws Exception;
    }

    /**
     * Returns the last task of the chain, whose result is the parser's output. A failure at any
     * step fails the whole chain: a session that does not load, a missing URL, a non-200 answer,
     * an empty body or a parser exception. get chooses GET for the list queries and POST for
     * everything else.
     */
    private static <T> PromisedTask<?, ?, T> request(final UrlPicker picker, final Params params, final boolean get, final Parser<T> parser) {
        PromisedTask<?, ?, HttpRequest> requestTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        // Read from the session field rather than the session argument, since the
                        // init answer is kept in NetworkSession's static fields.
                        Key.Init.Response r = NetworkSession.initResponse;
                        String url = r != null && r.user != null ? picker.pick(r.user) : null;
                        // Covers all three gaps: no init answer, no user part, or no URL for this
                        // endpoint. In each case the task fails with NOT_INITIALIZED and returns
                        // null in place of a request.
                        if (TextUtils.isEmpty(url)) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        HttpRequest request = new HttpRequest(url);
                        // Parameters are added only after the URL is known, so a Params never runs
                        // for a request that is not sent.
                        params.fill(request);
                        return request;
                    }
                });
        // extractBody sends the status through NetworkSession.checkResponse. An answer of 420
        // there also signs the account out before this chain fails.
        return requestTask
                .then(get ? NetTask.getNoRetry() : NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, T>() {
                    @Override
                    protected T run(String json) throws Throwable {
                        // A checked exception thrown by the parser fails this last task, and so
                        // the whole chain.
                        return parser.parse(json);
                    }
                });
    }

    /**
     * For requests whose answer carries nothing the caller needs. The body has already been
     * checked by extractBody, and its content is dropped.
     */
    private static final Parser<Void> NO_RESULT = new Parser<Void>() {
        @Override
        public Void parse(String json) {
            return null;
        }
    };

    private static final Parser<UserInfo> USER_INFO = new Parser<UserInfo>() {
        @Override
        public UserInfo parse(String json) {
            return Model.fromJson(UserInfo.class, json);
        }
    };

    /**
     * ListResult parses the body itself, given the item class.
     */
    private static final Parser<ListResult<UserInfo>> USER_LIST = new Parser<ListResult<UserInfo>>() {
        @Override
        public ListResult<UserInfo> parse(String json) {
            return new ListResult<>(UserInfo.class, json);
        }
    };

    /**
     * Adds the key once for each value, so ["Brand", "Expert"] becomes two userType parameters. A
     * null list adds none; an empty list adds none as well.
     */
    private static void addList(HttpRequest request, String key, List<String> values) {
        if (values != null) {
            for (String value : values) {
                request.addParam(key, value);
            }
        }
    }

    // Account

    /** Whether the account is signed in to the server; cleared before a sign-out is sent. */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    /**
     * Both conditions must hold. A flag still set after the account token was cleared, for example
     * by the expired-token sign-out in NetworkSession, reads as false.
     */
    public static boolean isSignedIn() {
        return signedIn && AccountManager.getAccountToken() != null;
    }

    /**
     * The token is passed in rather than read from the account, so the request can name a token
     * the account may no longer hold.
     */
    public static PromisedTask<?, ?, Void> signOut(final String token) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.signOut;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
            }
        }, false, NO_RESULT);
    }

    /** Reports user userId for reason (ABUSIVE, GRAPHIC, PRETENDING, SPAMMING); source: the page it was made on. */
    public static PromisedTask<?, ?, Void> reportUser(final String token, final long userId, final String reason, final String source) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.reportUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                // The reported user goes under targetId, the same name the follow and block
                // requests use.
                request.addParam("targetId", userId);
                request.addParam("reason", reason);
                if (source != null) {
                    request.addParam("source", source);
                }
            }
        }, false, NO_RESULT);
    }

    /** Loads the signed-in user's info again and stores it in the account. */
    public static PromisedTask<?, ?, UserInfo> updateUserInfo() {
        // Id and token are read once, before the request, so the check below compares against the
        // token that was current when the request was made.
        final Long userId = AccountManager.getUserId();
        final String token = AccountManager.getAccountToken();
        // With no stored user id this asks for user 0, and no curUserId is sent.
        PromisedTask<?, ?, UserInfo> task = queryUserInfo(userId != null ? userId : 0L, userId, token);
        return task.then(new PromisedTask<UserInfo, Void, UserInfo>() {
            @Override
            protected UserInfo run(UserInfo info) {
                // Stores the info only if the account still holds the same token. A sign-out or a
                // switch of account while the request ran leaves the newer account untouched. A
                // null token never stores.
                if (info != null && token != null && token.equals(AccountManager.getAccountToken())) {
                    AccountManager.updateUserInfo(info);
                }
                return info;
            }
        });
    }

    /**
     * The info of user userId as seen by curUserId (whose follow state it carries); token may be
     * null for a guest.
     */
    public static PromisedTask<?, ?, UserInfo> queryUserInfo(final long userId, final Long curUserId, final String token) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.userInfo;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("userId", userId);
                if (curUserId != null) {
                    request.addParam("curUserId", curUserId);
                }
                if (token != null) {
                    request.addParam("token", token);
                }
            }
        }, false, USER_INFO);
    }

    /**
     * Same as queryUserInfo, except that a null userId is sent as 0.
     */
    public static PromisedTask<?, ?, UserInfo> fetchUserInfo(Long userId, Long curUserId, String token) {
        return queryUserInfo(userId != null ? userId : 0L, curUserId, token);
    }

    /** Whether the signed-in user has chosen a unique id. */
    public static boolean hasUniqueId() {
        // Counts as chosen only when uniqueId is neither null nor empty; no user info gives false.
        UserInfo info = AccountManager.getUserInfo();
        return info != null && !TextUtils.isEmpty(info.uniqueId);
    }

    public static PromisedTask<?, ?, Void> requestPasswordReset(final String email) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.forgetPassword;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("email", email);
            }
        }, false, NO_RESULT);
    }

    public static PromisedTask<?, ?, Void> changePassword(final String token, final String password, final String newPassword) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.changePassword;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("password", password);
                request.addParam("newPassword", newPassword);
            }
        }, false, NO_RESULT);
    }

    public static PromisedTask<?, ?, Void> sendVerificationEmail(final String token) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.verifyMail;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
            }
        }, false, NO_RESULT);
    }

    /**
     * Makes the uploaded picture (file id from NetworkFile.uploadFile) the avatar of the account;
     * the account's user info is loaded again afterwards.
     */
    public static PromisedTask<?, ?, UserInfo> updateAvatar(final String token, final long avatarFileId) {
        // The avatar is set through the general updateUser endpoint, with the uploaded file's id
        // as the avatar parameter.
        PromisedTask<?, ?, Void> task = request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.updateUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("avatar", avatarFileId);
            }
        }, false, NO_RESULT);
        return task.then(new PromisedTask<Void, Void, UserInfo>() {
            @Override
            protected UserInfo run(Void ignore) throws Throwable {
                // get() blocks this step until the reload ends. A failed reload fails the avatar
                // task too, even though the avatar change itself was accepted. The result is the
                // freshly loaded info, and it is stored in the account only under the token check
                // in updateUserInfo.
                return updateUserInfo().get();
            }
        });
    }

    /**
     * Changes the mail subscriptions of the account; a null value is left as it is. With
     * refreshAccount the account's user info is loaded again afterwards.
     */
    public static PromisedTask<?, ?, Void> updateSubscribeMail(final String token, final String email, final Boolean subscribe,
                                                             final Boolean newsletter, final Boolean promotion, final boolean refreshAccount) {
        // Each Boolean is sent only when it is non-null. For example, subscribe true with
        // newsletter and promotion null sends only the subscribe flag and leaves the other two
        // settings as they are.
        PromisedTask<?, ?, Void> task = request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.subscribeMail;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                if (email != null) {
                    request.addParam("email", email);
                }
                if (subscribe != null) {
                    request.addParam("subscribe", subscribe);
                }
                if (newsletter != null) {
                    request.addParam("newsletter", newsletter);
                }
                if (promotion != null) {
                    request.addParam("promotion", promotion);
                }
            }
        }, false, NO_RESULT);
        // The reload is attached as a separate step: it runs after the subscription request
        // succeeds, and its own result is not waited for.
        if (refreshAccount) {
            task.then(new PromisedTask<Void, Void, Void>() {
                @Override
                protected Void run(Void ignore) {
                    updateUserInfo();
                    return null;
                }
            });
        }
        // The request task is returned, not the reload step, so callers see the subscription
        // result as soon as it arrives, before the user info is reloaded.
        return task;
    }

    // Relations

    public static PromisedTask<?, ?, Void> followUser(final String token, final long userId) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.followUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetId", userId);
            }
        }, false, NO_RESULT);
    }

    public static PromisedTask<?, ?, Void> unfollowUser(final String token, final long userId) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.unfollowUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetId", userId);
            }
        }, false, NO_RESULT);
    }

    /**
     * Unlike follow and unfollow, the target id here is a boxed Long and is sent as given.
     */
    public static PromisedTask<?, ?, Void> blockUser(final String token, final Long userId) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.blockUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetId", userId);
            }
        }, false, NO_RESULT);
    }

    public static PromisedTask<?, ?, Void> unblockUser(final String token, final Long userId) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.unblockUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetId", userId);
            }
        }, false, NO_RESULT);
    }

    /**
     * Sends a relation query the caller has built (URL and parameters) once the session is loaded,
     * and parses the answer into NetworkCommon.NetworkResult items. A null request fails with
     * NOT_INITIALIZED.
     */
    public static PromisedTask<?, ?, NetworkCommon.NetworkResult<UserRelation>> querySocialRelation(final ApiRequest relationRequest) {
        // Waiting for the session first means a session that cannot load fails this query too. The
        // URL and parameters come entirely from relationRequest, not from the session's user part.
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        // A missing request fails the task with the same NOT_INITIALIZED code that
                        // request uses for a missing URL.
                        if (relationRequest == null) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return relationRequest;
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, NetworkCommon.NetworkResult<UserRelation>>() {
                    @Override
                    protected NetworkCommon.NetworkResult<UserRelation> run(String json) {
                        return new NetworkCommon.NetworkResult<>(UserRelation.class, json);
                    }
                });
    }

    // Lists

    /** The users and circles userId follows ("User", "Circle" or "All"), seen by curUserId. */
    public static PromisedTask<?, ?, ListFollowingResult> listFollowing(final Long userId, final Long curUserId, final String type,
                                                                       final String seq, final int limit) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listFollowing;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                // userId is sent as given, even when null. curUserId and seq are added only when
                // present, so a first page leaves seq out.
                request.addParam("userId", userId);
                if (curUserId != null) {
                    request.addParam("curUserId", curUserId);
                }
                request.addParam("type", type);
                if (seq != null) {
                    request.addParam("seq", seq);
                }
                request.addParam("limit", limit);
            }
        }, true, new Parser<ListFollowingResult>() {
            @Override
            public ListFollowingResult parse(String json) {
                return Model.fromJson(ListFollowingResult.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, ListResult<UserInfo>> listFollower(final Long userId, final Long curUserId, final String seq, final int limit) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listFollower;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("userId", userId);
                if (curUserId != null) {
                    request.addParam("curUserId", curUserId);
                }
                if (seq != null) {
                    request.addParam("seq", seq);
                }
                request.addParam("limit", limit);
            }
        }, true, USER_LIST);
    }

    /** The friends of userId on a social network (e.g. "Facebook") who use the app. */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listFriends(final Long userId, final String socialType, final String seq, final int limit) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listFriend;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("userId", userId);
                request.addParam("socialType", socialType);
                if (seq != null) {
                    request.addParam("seq", seq);
                }
                request.addParam("limit", limit);
            }
        }, true, USER_LIST);
    }

    /** The users of the given types (e.g. "Brand", "Expert"), optionally matching keywords. */
    public static PromisedTask<?, ?, ListResult<UserInfo>> getUsers(final List<String> userTypes, final List<String> keywords,
                                                                  final String token, final int offset, final int limit) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listByType;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                addList(request, "userType", userTypes);
                addList(request, "keyword", keywords);
                if (token != null) {
                    request.addParam("token", token);
                }
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }
        }, true, USER_LIST);
    }

    /**
     * Thin form of getUsers with no keyword filter; the null keyword list adds no parameters.
     */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listByType(String token, int offset, int limit, List<String> userTypes) {
        return getUsers(userTypes, null, token, offset, limit);
    }

    /**
     * Same endpoint as getUsers, but it identifies the viewer by curUserId instead of a token and
     * takes no keywords.
     */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listUsersByType(final Long curUserId, final int offset, final int limit, final List<String> userTypes) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listByType;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                addList(request, "userType", userTypes);
                if (curUserId != null) {
                    request.addParam("curUserId", curUserId);
                }
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }
        }, true, USER_LIST);
    }

    /** The stars of the week, paged by the server's seq cursor. */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listWeeklyStars(final Long curUserId, final String seq, final int limit) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.listByBadgeType;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                // The badge type is fixed, so this endpoint here only ever lists stars of the
                // week.
                request.addParam("badgeType", "StarOfWeek");
                if (curUserId != null) {
                    request.addParam("curUserId", curUserId);
                }
                if (seq != null) {
                    request.addParam("seq", seq);
                }
                request.addParam("limit", limit);
            }
        }, true, USER_LIST);
    }

    /**
     * Users recommended to userId for the given place ("search" or "signup"). offset may be null
     * for the first page; withPosts asks for each user's latest posts as well.
     */
    public static PromisedTask<?, ?, RecommandUserResult> listRecommendedUsers(final String source, final Long userId, final Integer offset,
                                                                             final int limit, final boolean withPosts) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.recommandUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                // source, userId, limit and withPost are always sent. Only offset is optional, and
                // it is left out for the first page.
                request.addParam("source", source);
                request.addParam("userId", userId);
                if (offset != null) {
                    request.addParam("offset", offset);
                }
                request.addParam("limit", limit);
                request.addParam("withPost", withPosts);
            }
        }, true, new Parser<RecommandUserResult>() {
            @Override
            public RecommandUserResult parse(String json) {
                return Model.fromJson(RecommandUserResult.class, json);
            }
        });
    }

    /**
     * Shorter form that never asks for posts.
     */
    public static PromisedTask<?, ?, RecommandUserResult> listRecommendedUsers(String source, Long userId, Integer offset, int limit) {
        return listRecommendedUsers(source, userId, offset, limit, false);
    }

    /**
     * Stops recommending userId to the account; the answer lists the ids of every user no longer
     * recommended.
     */
    public static PromisedTask<?, ?, Collection<Long>> removeRecommendUser(final String token, final Long userId) {
        return request(new UrlPicker() {
            @Override
            public String pick(Key.Init.Response.User urls) {
                return urls.removeRecommendedUser;
            }
        }, new Params() {
            @Override
            public void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("targetId", userId);
            }
        }, false, new Parser<Collection<Long>>() {
            @Override
            public Collection<Long> parse(String json) throws Exception {
                // optJSONArray gives null when "results" is missing or is not an array, and the
                // task then ends with a null collection. For example, {"results":[5,9]} gives [5,
                // 9].
                JSONArray ids = new JSONObject(json).optJSONArray("results");
                if (ids == null) {
                    return null;
                }
                List<Long> result = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    // An entry that cannot be read as a number throws a JSONException, which fails
                    // the task.
                    result.add(ids.getLong(i));
                }
                return result;
            }
        });
    }

    // Badges

    /** The badge of a user type, or 0 for a type without one. */
    public static int getUserTypeBadgeResId(String userType, String userSubType, Boolean starOfWeek) {
        // Needed because switching on a null String would throw a NullPointerException.
        if (userType == null) {
            return 0;
        }
        // The result depends only on userType. For example, "Expert" gives bc_ico_good, while
        // "Normal" or an unknown type gives 0.
        switch (userType) {
            case "Brand":
            case "Publisher":
            case "Expert":
            case "Master":
            case "CL":
                return DrawableResources.bc_ico_good;
            default:
                return 0;
        }
    }

    /** The star-of-the-week badge, or 0 when the user is not a star of the week. */
    public static int getStarOfWeekBadgeResId(String userType, Boolean starOfWeek) {
        // A null starOfWeek counts as false, and the check avoids unboxing a null. userType does
        // not affect the result.
        return starOfWeek != null && starOfWeek ? DrawableResources.bc_ico_badge_star_xs : 0;
    }

    /** The user types that always show the "good" badge. */
    public static boolean isGoodBadgeUserType(String userType) {
        // The equals calls are made on the literals, so a null userType gives false instead of
        // throwing.
        return "Expert".equals(userType) || "Master".equals(userType) || "CL".equals(userType);
    }
}
