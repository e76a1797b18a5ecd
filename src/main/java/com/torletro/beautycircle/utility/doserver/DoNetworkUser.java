/*
 * Models the JSON of the server's user responses and fetches the list of called users.
 * getCalledUsers chains requestCalledUsers into a task that parses the returned string with the
 * shared Gson into a Result of BAInfo. requestCalledUsers builds its own chain of PromisedTasks
 * linked with then, so each stage receives the previous stage's output. BAInfo keeps the BA and
 * brand accounts as nested JSON strings, and its getters parse them on demand into BCAccountInfo,
 * falling back to a default account.
 */
package com.torletro.beautycircle.utility.doserver;

import com.torletro.beautycircle.model.network.NetworkSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renvivel.model.Model;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.json.InheritedMarker;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils2;

import java.util.List;

public class DoNetworkUser {
    /**
     * One Gson is shared by all parsing here. serializeNulls only affects what it writes: null
     * fields are kept when these models are serialized.
     */
    private static final Gson GSON;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        GSON = gsonBuilder.create();
    }

    @InheritedMarker
    public static class BAInfo extends Model {

        private long id;

        /**
         * brandInfo and baInfo hold JSON text, not objects. The getters below parse that text each
         * time they are called.
         */
        private String brandInfo;

        private String baInfo;

        private boolean isActive;

        /**
         * baInfo holds a nested JSON string and is parsed again on every call. A null value or a
         * parse failure gives the default account: userId -1 and empty strings. Empty strings are
         * skipped here as well, as in getBrandAccountInfo.
         */
        public BCAccountInfo getBcAccountInfo() {
            BCAccountInfo result;
            try {
                result = !StringUtils2.isEmpty(baInfo) ? GSON.fromJson(baInfo, BCAccountInfo.class) : new BCAccountInfo();
            } catch (Throwable e) {
                Log.e("DoNetworkUser", "", e);
                result = new BCAccountInfo();
            }
            return result;
        }

        /**
         * Same parsing and fallback as getBcAccountInfo, applied to brandInfo.
         */
        public BCAccountInfo getBrandAccountInfo() {
            BCAccountInfo result;
            try {
                result = !StringUtils2.isEmpty(brandInfo) ? GSON.fromJson(brandInfo, BCAccountInfo.class) : new BCAccountInfo();
            } catch (Throwable e) {
                Log.e("DoNetworkUser", "", e);
                result = new BCAccountInfo();
            }
            return result;
        }

        public boolean isActive() {
            return isActive;
        }

    }

    @InheritedMarker
    public static class AvailableTypeAndInfo extends Model {
        private String type;
        private String on;
    }

    @InheritedMarker
    public static class BCAccountInfo extends Model {
        private final String iconUrl;
        private final long userId;
        private final String avatar;
        private final String name;

        /**
         * Gson uses this no-argument constructor and then sets the final fields reflectively.
         * These defaults therefore remain only for keys the JSON lacks: {"name":"x"} gives userId
         * -1 and an empty iconUrl and avatar.
         */
        BCAccountInfo() {
            iconUrl = "";
            userId = -1;
            avatar = "";
            name = "";
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() { return name; }

        public long getUserId() {
            return userId;
        }
    }

    @InheritedMarker
    public static class CustomerInfo extends Model {
        private long id;
        private String userInfo;
    }

    @InheritedMarker
    public static class Result<T> extends Model {
        /**
         * Boxed, so a response without a next key leaves it null rather than 0.
         */
        private Long next;

        /**
         * Accepts the payload under either key, result or results. Whether a single object or a
         * list is built depends only on T.
         */
        @SerializedName(value = "result", alternate = {"results"})
        private T result;

        public Long getNext() {
            return next;
        }

        public T getResult() {
            return result;
        }
    }

    @InheritedMarker
    public static class GiftInfo extends Model {
        private long amount;
        private String type;
        private String title;
        /**
         * JSON key desc maps to this field.
         */
        @SerializedName("desc")
        private String description;
        private String imgUrl;
        private long calledLen;
        private int onViewed;
    }

    @InheritedMarker
    public static class GiftDetail extends Model {
        private long typeId;
        private long groupId;
        private long beginTime;
        private long endTime;
        private String infos;
        private Boolean claimed;
    }

    @InheritedMarker
    public static class GiftGroup extends Model {
        private long groupId;
        private long beginTime;
        private long endTime;
        private String infos;
    }

    @InheritedMarker
    public static class Stats extends Model {
        private long callLen;
        private long rate;
        private long rateCount;
    }

    /**
     * Lists the users called by userId under the USER role name, paged by limit and the optional
     * next value. The TypeToken keeps the full generic type, so Gson builds BAInfo elements
     * instead of plain maps.
     */
    public static PromisedTask<?, ?, Result<List<BAInfo>>> getCalledUsers(
            final long userId, final int limit, final Long next, final boolean useCache) {
        PromisedTask<?, ?, String> loadTask = requestCalledUsers(userId, DoNetworkManager.UserRole.USER.getName(), limit, next, useCache);
        PromisedTask<String, Object, Result<List<BAInfo>>> res = new PromisedTask<String, Object, Result<List<BAInfo>>>() {
            @Override
            protected Result<List<BAInfo>> run(final String response){
                return GSON.fromJson(
                        response,
                        new TypeToken<Result<List<BAInfo>>>() {
                        }.getType());
            }
        };
        loadTask.then(res);
        return res;
    }

    private static PromisedTask<?, ?, String> requestCalledUsers(
            final long userId, final String userRole, final int limit, final Long next, final boolean useCache) {
        // Chain order: the DoNetworkManager instance, then a request built from its listCalledUser
        // URL, then NetTask.getWithRetry, then DoNetworkManager's response-to-string task, then a
        // verbose log that passes the string on.
        PromisedTask<?, ?, DoNetworkManager> getInstance = DoNetworkManager.getInstanceTask();
        PromisedTask<DoNetworkManager, Void, HttpRequest> request = new PromisedTask<DoNetworkManager, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(DoNetworkManager manager) {
                final HttpRequest httpRequest = new HttpRequest(manager.response.user.listCalledUser);
                httpRequest.addParam("curUserId", userId);
                httpRequest.addParam("curUserRole", userRole);
                httpRequest.addParam("limit", limit);

                // next is sent only when non-null. A first-page call with limit 20 therefore
                // carries only curUserId, curUserRole and limit.
                if (next != null) {
                    httpRequest.addParam("next", next);
                }

                // Caching is opt-in. 5 * 60 * 1000L is 300000 ms, a five-minute gap for
                // TimeGapCachePolicy, and the NetworkSession parser is attached only in this case.
                if(useCache) {
                    httpRequest.setFollowRedirects(true);
                    httpRequest.setResponseHandler(new TimeGapCachePolicy(5 * 60 * 1000L));
                    httpRequest.setListener(new NetworkSession.ResponseParser());
                }

                return httpRequest;
            }
        };
        getInstance.then(request);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> netTask = NetTask.getWithRetry();
        request.then(netTask);
        PromisedTask<?, ?, String> responseTask = DoNetworkManager.createResponseTask();
        netTask.then(responseTask);
        PromisedTask<String, ?, String> res = new PromisedTask<String, Object, String>() {

            // Writes the raw response to the DoNetworkManager logger at verbose level, tagged with
            // the endpoint name. It returns the text unchanged, so the parser sees exactly what
            // was logged.
            protected String logResponse(String response) {
                DoNetworkManager.getLogger().logVerbose(
                        "DoNetworkUser",
                        "[listCalledUser]" + response);
                return response;
            }

            @Override
            protected String run(String response) {
                return logResponse(response);
            }
        };
        responseTask.then(res);
        return res;
    }

}
