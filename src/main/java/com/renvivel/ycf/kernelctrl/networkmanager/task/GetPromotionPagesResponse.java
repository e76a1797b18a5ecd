/*
 * Deserializes a list of promotion pages, each with an id, a page url and a zip url, and lets
 * callers look up a page's url by id or read the reply's status.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.ArrayList;
import java.util.Locale;

public class GetPromotionPagesResponse {

    public PromotionPages promotionPages;

    public GetPromotionPagesResponse(String json) {
        promotionPages = Model.fromJson(PromotionPages.class, json);
    }

    /**
     * Returns the pageURL of the first page whose id equals the argument, or null when nothing was
     * parsed, the argument is null or empty, or no id matches.
     */
    public Uri getPageUrl(String page) {
        if (promotionPages != null && promotionPages.pages != null && page != null && !page.isEmpty()) {
            for (final PromotionPages.Page p : promotionPages.pages) {
                if (page.equals(p.id)) {
                    return p.pageURL;
                }
            }
        }
        return null;
    }

    /**
     * Returns ERROR when nothing or no status was parsed; otherwise the string is upper-cased with
     * Locale.US and matched to the enum, which throws on unknown names.
     */
    public NetworkManager.ResponseStatus getStatus() {
        String statusString = promotionPages != null ? promotionPages.status : null;
        if (statusString == null) {
            return NetworkManager.ResponseStatus.ERROR;
        }
        return NetworkManager.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
    }

    public static class PromotionPages extends Model {
        public String status;
        public ArrayList<Page> pages;

        public static class Page extends Model {
            public String id;
            public Uri pageURL;
            public Uri pageZipURL;
        }
    }

}
