/*
 * Holds a BIPA_Dialog analytics event with its operation and version 1, but never reports it;
 * callers call addCommonParamsAndReport after constructing it.
 */
package com.torletro.beautycircle.controller.clflurry

import app.analytics.AnalyticsEvent

class BipaDialogEvent(operation: Operation) : AnalyticsEvent("BIPA_Dialog") {
    enum class Operation {
        show, agree, cancel
    }

    init {
        val params: MutableMap<String, String> = HashMap()
        params["operation"] = operation.toString()
        params["ver"] = "1"
        setParams(params)
    }
}
