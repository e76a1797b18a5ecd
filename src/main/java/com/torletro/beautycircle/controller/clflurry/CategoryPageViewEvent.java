/*
 * Reports a BC_PageView_Category event with the category name as its single parameter and no ver
 * key.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////
//  BC_PageView_Category
////////////////////////////////////////////////////////////////////////////////////
public class CategoryPageViewEvent extends AnalyticsEvent {
    public CategoryPageViewEvent(String categoryName) {
        super("BC_PageView_Category");
        // The name is stored as given; HashMap accepts a null value, so a null name is kept as
        // null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", categoryName);
        setParams(params);
        addCommonParamsAndReport();
    }
}
