/*
 * Records a view of the notice page; its only own parameter is version 2.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class NoticePageViewEvent extends EventRecord {

    public NoticePageViewEvent() {
        super("YCF_PageView_Notice");

        Map<String, String> params = new HashMap<>();
        params.put("ver", "2");
        buildParameters(params);
    }
}
