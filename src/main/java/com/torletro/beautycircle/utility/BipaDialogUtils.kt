package com.torletro.beautycircle.utility

import android.app.Activity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.clflurry.BipaDialogEvent
import com.torletro.you.utility.BipaDialogHelper

/**
 * Each dialog callback reports its matching BIPA_Dialog event, and onFinish reports nothing.
 */
object BipaDialogUtils {
    @JvmStatic
    fun showBipaDialog() = BipaDialogHelper.show(object : BipaDialogHelper.Callback {
        override fun onFinish() {
            // do nothing.
        }

        override fun onCancel() {
            // These events do not report when constructed, so the explicit report call is
            // required.
            BipaDialogEvent(BipaDialogEvent.Operation.cancel).addCommonParamsAndReport()
        }

        override fun onAgree() {
            BipaDialogEvent(BipaDialogEvent.Operation.agree).addCommonParamsAndReport()
        }

        override fun onShow() {
            BipaDialogEvent(BipaDialogEvent.Operation.show).addCommonParamsAndReport()
        }

        override fun onOpenUrl(activity: Activity, title: String, url: String) {
            Intents.openWebPage(activity, url, 0, 0, title, false)
        }
    })
}
