package com.torletro.beautycircle.controller.tracking;

import com.renvivel.ycf.clflurry.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that was answered, posted on the event bus (recorded as "BC_Network_Response"): the
 * host, path and query of the request, the answer's status code and how long it took (ms).
 */
public class NetworkResponseEvent extends EventRecord {
    public final String host;
    public final String url;
    public final String query;
    public final String responseCode;
    public final String duration;

    public NetworkResponseEvent(String host, String url, String query, String responseCode, String duration) {
        super("BC_Network_Response");
        this.host = host;
        this.url = url;
        this.query = query;
        this.responseCode = responseCode;
        this.duration = duration;
        Map<String, String> params = new HashMap<>();
        params.put("host", host);
        params.put("url", url);
        params.put("query", query);
        params.put("response_code", responseCode);
        params.put("duration", duration);
        buildParameters(params);
    }
}
