/*
 * Routes signals from a web page to registered listeners through one static listener set.
 * handleUri dispatches on the URI host: layout, ready and back signals become plain notifications,
 * and a sign-up request starts a login whose completion broadcasts the new session. A share
 * request opens the share sheet. sendCountlyEvent wraps a JSON event id with the current session
 * and broadcasts it the same way. A listener receives only the notifications sent while it is
 * registered.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import android.net.Uri
import com.torletro.beautycircle.BaseFbActivity
import com.torletro.beautycircle.StringResourceIds
import com.torletro.beautycircle.controller.adapter.ShareAdapter
import com.torletro.beautycircle.controller.clflurry.RegisterEvent
import com.torletro.beautycircle.model.WebHelperStruct.BcEventAppRequest
import com.torletro.beautycircle.model.WebHelperStruct.Session
import com.torletro.beautycircle.model.WebHelperStruct.SessionResponse
import com.renvivel.model.Model
import com.pf.common.utility.Log
import com.pf.common.utility.ResUtils
import org.json.JSONObject

class WebHelper {

    companion object WebHelperDispatcher {

        private val successStatus = "success"

        /**
         * A set, so adding the same listener twice still delivers each notification to it once;
         * addListener and removeListener ignore null.
         */
        private val listeners = HashSet<WebHelperListener>()

        fun addListener(listener: WebHelperListener?) {
            listener?.let {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: WebHelperListener?) {
            listener?.let {
                listeners.remove(listener)
            }
        }

        /**
         * HashSet iteration order is undefined, so listeners must not rely on being called before
         * or after one another.
         */
        private fun notifyListeners(pageTitle: String, action: String, model: Model?) = listeners.forEach {
            it.onResult(pageTitle, action, model)
        }

        fun sendCountlyEvent(json: String) {
            // Reads the event id from the eid field; malformed JSON or a missing eid is logged,
            // and the event is still broadcast with a null name.
            val countlyName = try { JSONObject(json).getString("eid") } catch (e: Exception) {
                Log.i("WebHelper", "sendCountlyEvent: $e")
                null
            }
            // Builds a success session response from the current token and user id; the id is
            // converted through Long back to a string, and a null id stays null.
            val response = Session(
                    AccountManager.getAccountToken(),
                    AccountManager.getUserId()?.toLong()?.toString())
                    .let { sessionObject ->
                        SessionResponse(successStatus, sessionObject)
                    }
            notifyListeners("", "",
                    BcEventAppRequest(
                            countlyName,
                            response))
        }

        fun handleUri(activity: Activity, host: String, uri: Uri) {
            // Hosts not listed here are ignored. For layout, the topbar flag (true when absent)
            // goes in the page title slot as a string, for example "false" for topbar=false.
            when (host) {
                "layout" -> notifyListeners(
                        uri.getBooleanQueryParameter("topbar", true).toString(),
                        "layout", null)
                "web_ready" -> notifyListeners("", "web_ready", null)
                "action_back" -> notifyListeners("", "action_back", null)
                "action_signup_dialog" -> {
                    val from = uri.getQueryParameter("SourceType")
                    // Only ChallengeVote and ChallengeJoin get a custom login title; any other or
                    // missing type leaves the title null.
                    val actionText =
                            when (uri.getQueryParameter("type")) {
                                "ChallengeVote" -> ResUtils.getString(StringResourceIds.challenge_sign_in_vote)
                                "ChallengeJoin" -> ResUtils.getString(StringResourceIds.challenge_sign_in_join)
                                else -> null
                            }
                    RegisterEvent.setSources(from)
                    // This callback notifies listeners only when login completes; errors and
                    // cancels send nothing back to the page.
                    val builder = AccountManager.LoginRequest.Builder(activity, WebHelperSessionCallback())
                    builder.setTitle(actionText)
                    AccountManager.login(builder)
                }
                "action_share" -> {
                    // Missing parameters stay null, imgurl becomes a Uri only when present, and
                    // Pinterest is excluded from the targets.
                    val shareInfo = ShareOutUtils.ShareInfo().apply {
                        linkUrl = uri.getQueryParameter("url")
                        imageUri = uri.getQueryParameter("imgurl")?.let { Uri.parse(it) }
                        title = uri.getQueryParameter("title")
                        description = uri.getQueryParameter("desc")
                        disablePinterest()
                    }
                    // The activity must be a BaseFbActivity; the cast throws for any other
                    // activity.
                    ShareOutUtils.share(
                            activity as BaseFbActivity,
                            shareInfo,
                            ShareAdapter.ShareListMode.EventWhiteList,
                            null,
                            StringResourceIds.bc_share_to)
                }
            }
        }

        private class WebHelperSessionCallback : AccountManager.AccountCallback {
            override fun onError() {
                // do nothing
            }

            override fun onCancel() {
                // do nothing
            }

            /**
             * Needs a non-null user id once login completes, since !! throws otherwise; the
             * refreshed session is broadcast under a fixed event name with empty title and action.
             */
            override fun onComplete() = Session(
                    AccountManager.getAccountToken(),
                    AccountManager.getUserId()!!.toLong().toString())
                    .let { session ->
                        SessionResponse(successStatus, session)
                    }.let {
                        WebHelperDispatcher.notifyListeners("", "",
                                BcEventAppRequest(
                                        "nf.bc.session.update",
                                        it))
                    }
        }
    }

    interface WebHelperListener {
        fun onResult(pageTitle: String, action: String, model: Model?)
    }
}
