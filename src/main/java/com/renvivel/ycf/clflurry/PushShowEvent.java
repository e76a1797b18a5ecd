/*
 * Records that a push notification was shown, with the same fields as the received event but
 * version 1.
 */
package com.renvivel.ycf.clflurry;

import com.pf.common.push.PushProvider;

import java.util.HashMap;
import java.util.Map;

public class PushShowEvent extends EventRecord {

    public PushShowEvent(String nid, PushProvider provider, String initialId, String filteredReason) {
        // skipInitial is true, so the given initialId is sent instead of the shared initial id;
        // the provider must be non-null.
        super("YCF_PushNotificationShow", true);

        populate(nid, provider.name(), initialId, filteredReason);
    }

    private void populate(String notificationID, String provider, String initialId, String filteredReason) {
        Map<String, String> params = new HashMap<>();
        params.put("Nid", notificationID);
        params.put("Provider", provider);
        params.put("initial_id", initialId);
        params.put("filteredReason", filteredReason);
        params.put("ver", "1");

        buildParameters(params);
    }
}
