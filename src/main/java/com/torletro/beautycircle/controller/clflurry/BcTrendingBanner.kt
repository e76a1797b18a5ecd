/*
 * Reports a BC_Trending_Banner analytics event on construction, carrying the operation, the given
 * banner id and version 1, so creating an instance is the whole report.
 */
package com.torletro.beautycircle.controller.clflurry

import app.analytics.AnalyticsEvent

class BcTrendingBanner(operation: Operation, bannerId: String) : AnalyticsEvent("BC_Trending_Banner") {

    init {
        val params: MutableMap<String, String> = HashMap()
        params["operation"] = operation.toString()
        params["banner_id"] = bannerId
        params["ver"] = "1"
        setParams(params)
        addCommonParamsAndReport()
    }

    enum class Operation {
        show, click
    }
}
