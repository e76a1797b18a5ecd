/*
 * Builds two request pipelines against endpoints whose URLs come from the DoNetworkManager
 * instance. One sends a baId and parses the JSON reply into IsBAResult; the other posts an offline
 * notice with the device token, app identifier, OS and locale. Each method links task by task:
 * manager instance, HttpRequest builder, POST without retry, response extraction, then a final
 * step. Each returns that last task, whose result is what callers receive. The shared Gson parses
 * the replies; its serializeNulls setting affects only output, not parsing.
 */
package com.torletro.beautycircle.utility.doserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renvivel.model.Model;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.json.InheritedMarker;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.NetworkSession;

public class DoNetworkBA {
    private static final Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        gson = builder.create();
    }

    /**
     * Gson fills this from the reply's result object by field name, except that the JSON key
     * mServId lands in serverId. Only brandId and isActive are exposed.
     */
    @InheritedMarker
    public static class IsBAResult extends Model {
        private boolean isActive;
        private long brandId;

        private long rate;
        private long rateCount;
        private String brandInfo;
        private String serviceHour;
        private String extraInfo;
        private String apnsToken;
        private String locale;

        @SerializedName("mServId")
        private String serverId;

        private String brandIds;
        private String serviceHours;

        public long getBrandId() {
            return brandId;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    @InheritedMarker
    public static class Result<T> extends Model {
        private T result;

        public T getResult() {
            return result;
        }
    }

    @InheritedMarker
    public static class OnlineResult extends Model {
        @SerializedName("mServId")
        private String serverId;
    }

    /**
     * Same as fetchIsBAWithCache with caching off, so the request goes out with only its baId
     * parameter.
     */
    public static PromisedTask<?, ?, Result<IsBAResult>> fetchIsBA(final long baId) {
        return fetchIsBAWithCache(baId, false);
    }

    public static PromisedTask<?, ?, Result<IsBAResult>> fetchIsBAWithCache(final long baId, final boolean useCache) {
        PromisedTask instanceTask = DoNetworkManager.getInstanceTask();
        PromisedTask<DoNetworkManager, Void, HttpRequest> isBATask = new PromisedTask<DoNetworkManager, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(DoNetworkManager param) {
                HttpRequest request = new HttpRequest(param.response.ba.isBA);
                request.addParam("baId", baId);
                // With caching on, redirects are followed and retry is enabled. A
                // TimeGapCachePolicy with a gap of 86,400,000 ms (24 hours) is set as the error
                // handler, along with the session response parser.
                if (useCache) {
                    request.setFollowRedirects(true);
                    request.setRetry(true);
                    request.setErrorHandler(new TimeGapCachePolicy(3600 * 1000 * 24));
                    request.setListener(new NetworkSession.ResponseParser());
                }
                return request;
            }
        };
        // The generic types line up so that each task's output type is the next task's input type:
        // DoNetworkManager, then HttpRequest, then HttpResponse, then String.
        instanceTask.then(isBATask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> doServerTask = NetTask.postNoRetry();
        isBATask.then(doServerTask);
        PromisedTask responseTask = DoNetworkManager.createResponseTask();
        doServerTask.then(responseTask);
        PromisedTask<String, Void, Result<IsBAResult>> resultTask = new PromisedTask<String, Void, Result<IsBAResult>>() {
            @Override
            protected Result<IsBAResult> run(String param) {
                DoNetworkManager.getLogger().logInfo("DoNetworkBA", "[isBA]" + param);
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds an
                // IsBAResult for the result field instead of a generic map.
                return gson.fromJson(param, new TypeToken<Result<IsBAResult>>() {}.getType());
            }
        };
        responseTask.then(resultTask);
        return resultTask;
    }

    /**
     * Sends all five parameters as given. The reply body is only logged, and the task completes
     * with null.
     */
    public static PromisedTask<?, ?, Void> sendOffline(final String token, final String apnsToken, final String locale) {
        PromisedTask instanceTask = DoNetworkManager.getInstanceTask();
        PromisedTask<DoNetworkManager, Void, HttpRequest> sendOfflineTask
                = new PromisedTask<DoNetworkManager, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(DoNetworkManager param) {
                HttpRequest request = new HttpRequest(param.response.ba.offline);
                request.addParam("token", token);
                request.addParam("app", DoNetworkManager.getAppIdentifier());
                request.addParam("os", "Android");
                request.addParam("apnsToken", apnsToken);
                request.addParam("locale", locale);
                return request;
            }
        };
        instanceTask.then(sendOfflineTask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> doServerTask = NetTask.postNoRetry();
        sendOfflineTask.then(doServerTask);
        PromisedTask responseTask = DoNetworkManager.createResponseTask();
        doServerTask.then(responseTask);
        PromisedTask<String, Void, Void> resultTask = new PromisedTask<String, Void, Void>() {
            @Override
            protected Void run(String param) {
                DoNetworkManager.getLogger().logInfo("DoNetworkBA", "[offline]" + param);
                return null;
            }
        };
        responseTask.then(resultTask);
        return resultTask;
    }
}
