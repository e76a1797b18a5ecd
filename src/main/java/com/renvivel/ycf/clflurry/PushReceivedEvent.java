/*
 * Records that a push notification arrived, with its id, provider, source id and the reason it was
 * filtered.
 */
package com.renvivel.ycf.clflurry;

import com.pf.common.push.PushProvider;

import java.util.HashMap;
import java.util.Map;

public class PushReceivedEvent extends EventRecord {

    public PushReceivedEvent(final String nid,
                             final PushProvider provider,
                             final String sessionSourceId,
                             final String filteredReason)
    {
        super("YCF_PushNotificationReceived", true);

        // Calls name() on the provider, so a null provider throws NullPointerException before
        // anything is recorded.
        populate(nid, provider.name(), sessionSourceId, filteredReason);
    }

    private void populate(String notificationID, String provider, String sessionSourceId, String filteredReason) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Nid", notificationID);
        parameters.put("Provider", provider);
        parameters.put("initial_id", sessionSourceId);
        // A null or empty reason is removed by buildParameters and leaves no filteredReason key.
        parameters.put("filteredReason", filteredReason);
        parameters.put("ver", "2");

        buildParameters(parameters);
    }
}
