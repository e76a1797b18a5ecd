/*
 * Holds an ad list that Model.fromJson deserializes into nested Ads, Result, AdUnit and AdUnitItem
 * objects, and derives a status from the parsed "status" string.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.ArrayList;
import java.util.Locale;

public class GetAdsResponse {

    public Ads ads;

    public GetAdsResponse(final String json) {
        this.ads = Model.fromJson(Ads.class, json);
    }

    /**
     * Returns ERROR when parsing gave no Ads or no status; otherwise the string is upper-cased
     * with Locale.US, so "ok" maps to OK, and an unknown name throws IllegalArgumentException from
     * valueOf.
     */
    public NetworkManager.ResponseStatus getStatus() {
        final String statusString = (ads != null) ? ads.status : null;
        if (statusString == null) {
            return NetworkManager.ResponseStatus.ERROR;
        }
        return NetworkManager.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
    }

    public static class Ads extends Model {
        public String status;
        public ArrayList<Result> result;

        public static class Result extends Model{
            public AdUnit adUnit;
            public ArrayList<AdUnitItem> adUnitItems;

            public static class AdUnitItem extends Model{
                public String adSource;
            }

            public static class AdUnit extends Model{
                public String adUnitID;
            }
        }
    }
}
