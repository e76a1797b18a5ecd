/*
 * Records a click on a URL inside a notice item, sending the item's numeric id as a string with
 * version 2.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class NoticeItemUrlClickEvent extends EventRecord {

    public NoticeItemUrlClickEvent(long noticeItemID) {
        super("YCF_Notice_Item_Url_Clicks");

        Map<String, String> params = new HashMap<>();
        params.put("Notice Item ID", String.valueOf(noticeItemID));
        params.put("ver", "2");

        buildParameters(params);
    }
}
