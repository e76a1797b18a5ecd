/*
 * Builds an event named All_App_GDPR_Agree and passes an empty parameter map to buildParameters.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Reported event: "All_App_GDPR_Agree"
 */
public class GdprAgreeEvent extends EventRecord {
    public GdprAgreeEvent() {
        super("All_App_GDPR_Agree");
        final Map<String, String> tempParams = new HashMap<>();
        buildParameters(tempParams);
    }
}
