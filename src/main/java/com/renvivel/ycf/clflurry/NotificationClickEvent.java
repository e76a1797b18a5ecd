/*
 * Records a notification click with its id, provider and source id.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickEvent extends EventRecord {

    public NotificationClickEvent(String notificationID, String provider, String sessionSourceId) {
        // skipInitial is true so the initial_id given here is not overwritten by the shared one;
        // null or empty arguments are dropped.
        super("YCF_Notification_Clicks", true);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("Nid", notificationID);
        parameters.put("initial_id", sessionSourceId);
        parameters.put("Provider", provider);
        parameters.put("ver", "3");

        buildParameters(parameters);
    }
}
