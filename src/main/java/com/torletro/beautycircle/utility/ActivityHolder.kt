package com.torletro.beautycircle.utility

import android.app.Activity
import reactive.core.subjects.EventSubject

object ActivityHolder {
    var activitySubject: EventSubject<Activity>? = null
        private set

    /**
     * Does nothing while activitySubject is null. Only this object can assign it.
     */
    fun emitActivity(activity: Activity) { activitySubject?.emit(activity) }
}
