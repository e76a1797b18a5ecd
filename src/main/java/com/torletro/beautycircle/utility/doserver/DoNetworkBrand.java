/*
 * Describes the JSON shapes of brand data as Gson models, and fetches one brand record through the
 * same task chain used by DoNetworkBA. The chain runs manager instance, request built from the
 * manager's getBrand URL, POST without retry, response extraction, then parsing. Several models
 * keep nested data as raw strings; only BrandResult.info is decoded here, on demand, by the shared
 * Gson. fetchBrand turns caching on by default, while fetchBrandWithCache lets the caller choose.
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

import java.util.List;

public class DoNetworkBrand {
    private static final Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        gson = builder.create();
    }

    /**
     * Field names are the JSON keys as sent. All are ints and stay 0 when a key is missing.
     */
    @InheritedMarker
    public static class SpecialServiceHour extends Model {
        private int bDate, bMon, bHr, bMin;
        private int eDate, eMon, eHr, eMin;
    }

    @InheritedMarker
    public static class NormalServiceHour extends Model {
        private int bDay, bHr, bMin;
        private int eDay, eHr, eMin;
    }

    @InheritedMarker
    public static class ServiceHours extends Model {
        private List<NormalServiceHour> normal;
        private List<SpecialServiceHour> special;
    }

    @InheritedMarker
    public static class ServiceHoursResult extends Model {
        private String serviceHours;
    }

    @InheritedMarker
    public static class Tool extends Model {
        private String guid;
    }

    @InheritedMarker
    public static class SkinCare extends Model {
        private String prodId;
    }

    @InheritedMarker
    public static class Look extends Model {
        private String name, guid, thumb;
    }

    @InheritedMarker
    public static class Sku extends Model {
        private String guid;
        private List<String> itemGUIDs;
    }

    @InheritedMarker
    public static class ExtraInfo extends Model {
        private boolean mbrOnly, defRec;
        private String pBanner, lBanner, brandLogo;
        private String contactUrl;
        private String poc;
    }

    @InheritedMarker
    public static class Info extends Model {
        private boolean enableSkuLink;
        private String platform;
        private String version;
        private String versionType;
        private String product;
    }

    @InheritedMarker
    public static class ProductObjects extends Model {
        private List<Look> looks;
        private List<SkinCare> skinCare;
        private List<Tool> tool;
        private List<Sku> skus;
    }

    @InheritedMarker
    public static class FormProducts extends Model {
        private String info;
        private String prodObjs;
        private String formId;
    }

    /**
     * The JSON key prodObjs is stored in productObjects as a plain string; nothing here parses it
     * into ProductObjects.
     */
    @InheritedMarker
    public static class Products extends Model {
        private long id;
        @SerializedName("prodObjs")
        private String productObjects;
        private String info;
    }

    @InheritedMarker
    public static class GetServiceHoursResult extends Model {
        private List<BrandResult> brands;
        private BrandResult defBrand;
    }

    @InheritedMarker
    public static class ListBrandResult extends Model {
        private int freeBACount;
        private List<BrandResult> brands;
        private BrandResult defBrand;
    }

    @InheritedMarker
    public static class BrandInfo extends Model {
        private long userId;
        private String name;
        private String avatar;
        private String iconUrl;

        /**
         * Returns an empty string instead of null when the avatar key is missing or null.
         */
        public String getAvatar() {
            return avatar == null ? "" : avatar;
        }
    }

    @InheritedMarker
    public static class BrandResult extends Model {
        /**
         * serverId is filled from the JSON key mServId. info holds a JSON string that getBrandInfo
         * reads in the BrandInfo shape.
         */
        private long id;
        private String locale;
        private String serviceHour;
        private String serviceHours;
        private int fee;
        private String extraInfo;
        private int active;
        private String info;
        @SerializedName("mServId")
        private String serverId;

        public int getActive() {
            return active;
        }

        public int getFee() {
            return fee;
        }

        /**
         * Parses info again on every call rather than caching it, so each call returns a new
         * BrandInfo. Gson returns null when info is null or empty.
         */
        public BrandInfo getBrandInfo() {
            return gson.fromJson(info, BrandInfo.class);
        }

        public String getServerId() {
            return serverId;
        }

        public String getServiceHour() {
            return serviceHour;
        }
    }

    @InheritedMarker
    public static class Result<T> extends Model {
        /**
         * Accepts either result or results as the key, so the same wrapper reads replies that use
         * either name. If both appear, the one that comes later in the JSON wins.
         */
        @SerializedName(value = "result", alternate = {"results"})
        private T result;

        public T getResult() {
            return result;
        }
    }

    /**
     * Defaults to the cached variant, unlike DoNetworkBA.fetchIsBA, which defaults to no cache.
     */
    public static PromisedTask<?, ?, Result<BrandResult>> fetchBrand(long brandId) {
        return fetchBrandWithCache(brandId, true);
    }

    public static PromisedTask<?, ?, Result<BrandResult>> fetchBrandWithCache(
            final long brandId, final boolean useCache) {
        PromisedTask instanceTask = DoNetworkManager.getInstanceTask();
        PromisedTask<DoNetworkManager, Void, HttpRequest> brandTask = new PromisedTask<DoNetworkManager, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(DoNetworkManager param) {
                HttpRequest request = new HttpRequest(param.response.brand.getBrand);
                request.addParam("id", brandId);
                // With caching on, redirects are followed, and a TimeGapCachePolicy of 3,600,000
                // ms (one hour) is installed as the response handler together with the session
                // response parser. Unlike the BA request, retry is not enabled here.
                if (useCache) {
                    request.setFollowRedirects(true);
                    request.setResponseHandler(new TimeGapCachePolicy(3600 * 1000));
                    request.setListener(new NetworkSession.ResponseParser());
                }
                return request;
            }
        };
        instanceTask.then(brandTask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> doServerTask = NetTask.postNoRetry();
        brandTask.then(doServerTask);
        PromisedTask responseTask = DoNetworkManager.createResponseTask();
        doServerTask.then(responseTask);
        PromisedTask<String, Void, Result<BrandResult>> resultTask = new PromisedTask<String, Void, Result<BrandResult>>() {
            @Override
            protected Result<BrandResult> run(String param) {
                DoNetworkManager.getLogger().logInfo("DoNetworkBrand", "[getBrand]" + param);
                // The TypeToken keeps the generic argument, so result is built as a BrandResult
                // rather than a map.
                return gson.fromJson(param, new TypeToken<Result<BrandResult>>() {}.getType());
            }
        };
        responseTask.then(resultTask);
        return resultTask;
    }

}
