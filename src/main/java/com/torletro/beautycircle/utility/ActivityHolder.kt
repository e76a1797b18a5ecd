/*
 * Forwards activities to a shared subject that only this object can assign; an emit is dropped
 * while the subject is null.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import io.reactivex.subjects.PublishSubject

object ActivityHolder {
    var activitySubject: PublishSubject<Activity>? = null
        private set

    fun emitActivity(activity: Activity) { activitySubject?.onNext(activity) }
}
