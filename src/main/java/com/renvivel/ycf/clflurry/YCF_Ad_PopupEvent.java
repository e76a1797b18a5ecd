/*
 * Collects YCF_Ad_Popup parameters through a builder. The constructor sets operation, and the
 * optional setters add network, with_ad, ad_showtime and staytime. send wraps the map in an event,
 * adds ver=1 and sends it.
 */
package com.renvivel.ycf.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YCF_Ad_PopupEvent extends EventRecord {
    private YCF_Ad_PopupEvent(AdPopupBuilder builder) {
        super("YCF_Ad_Popup");
        // Uses the builder's own map rather than a new one, so ver is written into it and a second
        // send reuses the same entries.
        final Map<String, String> tempParams = builder.params;
        tempParams.put("ver", "1");
        buildParameters(tempParams);
    }

    public static class AdPopupBuilder {
        private final Map<String, String> params = new HashMap<>();

        public AdPopupBuilder(Operation operation) {
            params.put("operation", operation.value);
        }

        public AdPopupBuilder setNetwork(boolean network) {
            params.put("network", network ? "yes" : "no");
            return this;
        }

        public void send() {
            new YCF_Ad_PopupEvent(this).send();
        }

        public AdPopupBuilder setAdShowTime(String adShowTime) {
            // Empty or null strings are skipped, so the key is left out instead of sent blank;
            // setStayTime follows the same rule.
            if (!TextUtils.isEmpty(adShowTime))
                params.put("ad_showtime", adShowTime);
            return this;
        }

        public AdPopupBuilder setStayTime(String stayTime) {
            if (!TextUtils.isEmpty(stayTime))
                params.put("staytime", stayTime);
            return this;
        }

        public AdPopupBuilder setWithAd(boolean withAd) {
            params.put("with_ad", withAd ? "yes" : "no");
            return this;
        }
    }
    
    public enum Operation {
        SHOW("show"),
        CLICK("click"),
        CANCEL("cancel"),
        END("end");

        private final String value;

        Operation(String value) {
            this.value = value;
        }
    }

}
