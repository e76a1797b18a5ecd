/*
 * Records a referral string as ReferralInfo; a null or empty string is dropped, leaving only the
 * shared fields.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class ReferralEvent extends EventRecord {

    public ReferralEvent(String referralString) {
        super("ReferralInfo");

        Map<String, String> params = new HashMap<>();
        params.put("ReferralString", referralString);
        buildParameters(params);
    }
}
