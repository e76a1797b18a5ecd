/*
 * Builds the "YCP_Share_to" event with the operation name and version "2"; only the share
 * operation also gets a share_to target.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YCP_Share_ToEvent extends BaseClEvent {

    public enum OperationType {
        show,
        share
    }

    public YCP_Share_ToEvent(OperationType operationType, String additionalParams) {
        super("YCP_Share_to");

        Map<String, String> params = new HashMap<>();
        params.put("operation", operationType.toString());

        if (OperationType.share == operationType) {
            // A null or empty target is sent as the literal text "null", so every share event
            // carries share_to.
            if (null == additionalParams || additionalParams.isEmpty())
                additionalParams = "null";

            params.put("share_to", additionalParams);
        }


        params.put("ver", "2");

        setParams(params);
    }
}
