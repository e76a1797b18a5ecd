/*
 * Builds and reports a "Benchmark_Network" analytics event. One constructor records a request's
 * domain, shortened API path, response code and time. The other records only the shared timing
 * label that setTiming last stored.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import com.pf.common.utility.Defaults;

import java.util.HashMap;
import java.util.Map;

public class BenchmarkNetwork extends AnalyticsEvent {

    /**
     * Shared by every instance; the no-argument constructor reads it, so setTiming must run first
     * to change it from "global".
     */
    private static String timing = "global";

    public BenchmarkNetwork(String domain, String api, String ret, String time) {
        super("Benchmark_Network");
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        // Cuts the API down to the part after the domain and the following separator, with slashes
        // turned into underscores. For domain "host" and api "x/host/a/b", indexOf gives 2, index
        // is 2+4+1=7, and "a/b" becomes "a_b". If the domain is absent, indexOf returns -1 and the
        // cut starts at domain.length().
        if (api != null && api.length() > domain.length()) {
            int start = api.indexOf(domain);
            int index = start + domain.length() + 1;
            String shortApi = index <= api.length() ? api.substring(index).replace("/", "_") : null;
            params.put("api", Defaults.stringOrEmpty(shortApi));
        }
        params.put("responseCode", ret);
        params.put("responseTime", time);
        setParams(params);
        addCommonParamsAndReport();
    }

    public static void setTiming(String value) {
        timing = value;
    }

    /**
     * Sends only the timing key; no request details are added.
     */
    public BenchmarkNetwork() {
        super("Benchmark_Network");
        Map<String, String> params = new HashMap<>();
        params.put("timing", timing);
        setParams(params);
        addCommonParamsAndReport();
    }
}
