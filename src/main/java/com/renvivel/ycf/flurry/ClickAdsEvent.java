/*
 * Records an ad click as "ClickAds", taking the source from a static field that starts as More and
 * that callers set before constructing.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ClickAdsEvent extends BaseEvent {

    public static SourceName sourceName = SourceName.More;

    public enum SourceName {
        Templates,
        Share,
        More,
        CameraNavigator
    }

    public ClickAdsEvent() {
        super("ClickAds");

        Map<String, String> params = new HashMap<>();
        params.put("SourceName", String.valueOf(sourceName));

        setParams(params);
    }
}
