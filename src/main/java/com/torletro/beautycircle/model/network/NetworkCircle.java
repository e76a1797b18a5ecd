/*
 * Wraps each circle call of the feed server in a SessionRequests.Call. In each call, url picks the
 * endpoint from the circle part of the loaded init answer, fill adds the request parameters, and
 * parse turns the body into the result. Reads go through SessionRequests.get and changes through
 * SessionRequests.post, and each method returns the PromisedTask that SessionRequests gives back.
 * Calls that change a circle carry the account token and do not override parse, so their result
 * type is Void. Every method builds a new anonymous call each time it is invoked, and this class
 * keeps no state of its own.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.CircleType;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

/**
 * Circle endpoints of the feed server: a user's circles, one circle, the circle types, followers
 * and creating a circle. URLs come from NetworkSession.initResponse.circle (see SessionRequests).
 */
public class NetworkCircle {

    /** The answer of createCircle: the id of the new circle. */
    public static class CreateCircleResult extends Model {
        /**
         * This is a boxed Long, so it stays null unless parsing the answer sets it.
         */
        public Long circleId;
    }

    /** The circles of user userId, as seen by curUserId. */
    public static PromisedTask<?, ?, ListResult<CircleDetail>> listCircles(final Long userId, final Long curUserId) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<CircleDetail>>() {
            @Override
            String url(Key.Init.Response r) {
                // Every url method here repeats this null check on r.circle, so an init answer
                // without a circle part gives a null URL instead of a NullPointerException.
                return r.circle != null ? r.circle.listCircleByUser : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("userId", userId);
                request.addParam("curUserId", curUserId);
            }

            @Override
            ListResult<CircleDetail> parse(String json) {
                return new ListResult<>(CircleDetail.class, json);
            }
        });
    }

    /** One circle, in a list of one. */
    public static PromisedTask<?, ?, ListResult<CircleDetail>> queryCircle(final Long circleId, final Long userId, final Long curUserId) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<CircleDetail>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.getCircleInfo : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("circleId", circleId);
                // Unlike listCircles, this call sends three ids: the circle, its owner as userId,
                // and the viewer as curUserId.
                request.addParam("userId", userId);
                request.addParam("curUserId", curUserId);
            }

            @Override
            ListResult<CircleDetail> parse(String json) {
                // The answer reuses the list shape, so callers take the circle from the items of
                // the result.
                return new ListResult<>(CircleDetail.class, json);
            }
        });
    }

    /** A page of the circle types. */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> listCircleTypes(final Integer offset, final Integer limit) {
        // Circle types come back as NetworkUtils.PageResult rather than ListResult, so callers
        // handle a different result type here.
        return SessionRequests.get(new SessionRequests.Call<NetworkUtils.PageResult<CircleType>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.listCircleType : null;
            }

            @Override
            void fill(HttpRequest request) {
                // offset and limit are boxed Integers and are passed to addParam as given, without
                // defaults or checks.
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            NetworkUtils.PageResult<CircleType> parse(String json) {
                return new NetworkUtils.PageResult<>(CircleType.class, json);
            }
        });
    }

    /** The followers of circle circleId of user ownerId, as seen by curUserId. */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listCircleFollowers(final long circleId, final long ownerId, final Long curUserId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<UserInfo>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.listFollowerByCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("circleId", circleId);
                // The owner goes out under the parameter name userId, not ownerId.
                request.addParam("userId", ownerId);
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<UserInfo> parse(String json) {
                return new ListResult<>(UserInfo.class, json);
            }
        });
    }

    /** Creates a circle of the given type for the account of token. */
    public static PromisedTask<?, ?, CreateCircleResult> createCircle(final String token, final String circleName, final String description, final Long circleTypeId, final boolean isSecret) {
        // The request is a POST because it creates a circle, and unlike the other changes here its
        // answer is parsed to get the new circle's id.
        return SessionRequests.post(new SessionRequests.Call<CreateCircleResult>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.createCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("circleName", circleName);
                request.addParam("description", description);
                request.addParam("circleTypeId", circleTypeId);
                // isSecret is a primitive boolean, so unlike the boxed id and type values it can
                // never be null.
                request.addParam("isSecret", isSecret);
            }

            @Override
            CreateCircleResult parse(String json) {
                // Model.fromJson maps the body onto CreateCircleResult, which declares only
                // circleId.
                return Model.fromJson(CreateCircleResult.class, json);
            }
        });
    }

    /** Changes name, description, circle type and secrecy of the circle circleId of the account of token. */
    public static PromisedTask<?, ?, Void> updateCircle(final String token, final Long circleId, final String circleName, final String description, final Long circleTypeId, final boolean isSecret) {
        // There is no parse override, so the Void result only tells callers whether the request
        // completed.
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.updateCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                // It sends the same fields as createCircle, plus circleId to pick the circle being
                // changed.
                request.addParam("token", token);
                request.addParam("circleId", circleId);
                request.addParam("circleName", circleName);
                request.addParam("description", description);
                request.addParam("circleTypeId", circleTypeId);
                request.addParam("isSecret", isSecret);
            }
        });
    }

    /** Deletes the circle circleId of the account of token. */
    public static PromisedTask<?, ?, Void> deleteCircle(final String token, final Long circleId) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return r.circle != null ? r.circle.deleteCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                // Only the token and the circle id are sent, so the deletion goes to the circle of
                // the account behind the token.
                request.addParam("token", token);
                request.addParam("circleId", circleId);
            }
        });
    }

    /** Follows (follow true) or unfollows the circle for the account of token. */
    public static PromisedTask<?, ?, Void> followCircle(final String token, final long circleId, final boolean follow) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                // One call serves both directions because follow picks followCircle or
                // unfollowCircle. For example, follow false posts to the unfollow URL with the
                // same token and circleId.
                return r.circle != null ? (follow ? r.circle.followCircle : r.circle.unfollowCircle) : null;
            }

            @Override
            void fill(HttpRequest request) {
                // The parameters are the same for both directions, so only the URL differs.
                request.addParam("token", token);
                request.addParam("circleId", circleId);
            }
        });
    }
}
