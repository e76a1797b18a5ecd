/*
 * Turns dialog Listener callbacks into BIPA_Dialog events and StateListener calls. Start only
 * reports the shown state; stop reports cancel and then dismissal; pause reports agree and then
 * calls onError; resume reports show. onEvent opens the url as a web page with the given title.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.clflurry.BipaDialogEvent
import ui.utility.callback.Listener

class BipaDialogBridge(private val activity: Activity, private val callback: StateListener) : Listener {
    override fun onStart() { callback.onShown() }
    override fun onStop() {
        BipaDialogEvent(BipaDialogEvent.Operation.cancel).addCommonParamsAndReport()
        callback.onDismissed()
    }
    override fun onPause() {
        BipaDialogEvent(BipaDialogEvent.Operation.agree).addCommonParamsAndReport()
        callback.onError()
    }
    override fun onResume() { BipaDialogEvent(BipaDialogEvent.Operation.show).addCommonParamsAndReport() }
    override fun onEvent(title: String, url: String) {
        Intents.openWebPage(activity, url, 0, 0L, title, false)
    }
}
