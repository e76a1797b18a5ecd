/*
 * Builds a BC_Message_Page analytics event carrying the operation name and version 1, and reports
 * it as soon as the event is constructed.
 */
package com.torletro.beautycircle.controller.clflurry

import app.analytics.AnalyticsEvent

class BCMessagePageEvent(operation: Operation) : AnalyticsEvent("BC_Message_Page") {
    init {
        val params: MutableMap<String, String> = HashMap()
        params["operation"] = operation.name
        params["ver"] = "1"
        setParams(params)
        addCommonParamsAndReport()
    }


    enum class Operation {
        show, add_message

    }
}
