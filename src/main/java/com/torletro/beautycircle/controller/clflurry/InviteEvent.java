/*
 * Records BC_Invite events carrying a shared source, the operation, a tile, an optional register
 * account and the version. The source is static state: setSource changes it for every later
 * InviteEvent, and until then it is "search".
 */
package com.torletro.beautycircle.controller.clflurry;

import com.torletro.beautycircle.utility.AccountManager;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class InviteEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Invite";
    // __VER__
    public static final String VERSION = "2";

    // __SOURCE_TAG__
    private static String source = "search";

    public InviteEvent(String operation, String tile) {
        super(EVENT_TAG);

        final Enum product = AccountManager.getRegisterAccount();

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("source", source);
        params.put("operation", operation);
        params.put("tile", tile);

        // register_account is written only when AccountManager.getRegisterAccount() returns a
        // value, using that enum's toString.
        if (product != null)
            params.put("register_account", product.toString());

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    public static void setSource(String source) {
        InviteEvent.source = source;
    }
}
