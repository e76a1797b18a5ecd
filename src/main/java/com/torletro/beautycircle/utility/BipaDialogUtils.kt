package com.torletro.beautycircle.utility

import android.app.Activity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.clflurry.BipaDialogEvent
import com.torletro.beautycircle.Globals
import ui.utility.callback.BackupConfirmFlow
import ui.utility.callback.Listener

/**
 * Each dialog callback reports its matching BIPA_Dialog event, and onStart (no dialog needed)
 * reports nothing. The dialog (BackupConfirmFlow) shows on the current screen.
 */
object BipaDialogUtils {
    @JvmStatic
    fun showBipaDialog() = Globals.currentActivity.let { activity -> BackupConfirmFlow().start(activity, object : Listener {
        override fun onStart() {
            // do nothing.
        }

        override fun onStop() {
            // These events do not report when constructed, so the explicit report call is
            // required.
            BipaDialogEvent(BipaDialogEvent.Operation.cancel).addCommonParamsAndReport()
        }

        override fun onPause() {
            BipaDialogEvent(BipaDialogEvent.Operation.agree).addCommonParamsAndReport()
        }

        override fun onResume() {
            BipaDialogEvent(BipaDialogEvent.Operation.show).addCommonParamsAndReport()
        }

        override fun onEvent(title: String, url: String) {
            Intents.openWebPage(activity, url, 0, 0, title, false)
        }
    }) }
}
