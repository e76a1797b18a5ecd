/*
 * Reports a BC_Rating_Card analytics event, version 2, as soon as it is constructed, carrying the
 * operation and source strings as given.
 */
package com.torletro.beautycircle.controller.clflurry

import app.analytics.AnalyticsEvent

class RatingCardEvent(operation: String, rating: Int, source: String) : AnalyticsEvent(eventName) {

    companion object {
        private const val eventName = "BC_Rating_Card"
        private const val version = "2"
    }

    init {
        val params: MutableMap<String, String> = HashMap()
        params["source"] = source
        params["operation"] = operation
        // A rating of zero or below counts as no rating and is left out, so a card closed before
        // any star is chosen sends no rating key.
        if (rating > 0) {
            params["rating"] = rating.toString()
        }
        params["ver"] = version
        setParams(params)
        addCommonParamsAndReport()
    }
}
