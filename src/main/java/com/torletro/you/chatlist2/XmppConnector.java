/*
 * Decides whether the chat client may use XMPP and then connects with the session's jid and token.
 * checkJidAndHeartbeat is the entry point: without a jid it first fetches the user's own info into
 * the session and only then continues. If XMPP is not yet enabled, a contact version of "0" sends
 * a heartbeat and enables and connects only on a "1" reply; any other version enables and connects
 * at once.
 */
package com.torletro.you.chatlist2;

import android.util.Log;

import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.torletro.you.friends.UserInfo;

public class XmppConnector {
    private static final String tag = "c";
    private FriendsClient connection;
    private ApiRequest heartbeatTask;
    private ApiRequest selfInfoTask;

    /**
     * Only the exact reply "1" enables and connects. Errors, null or any other reply leave XMPP
     * disabled, and nothing retries.
     */
    private class HeartbeatCallback implements ApiRequest.ResultCallback<String>, ApiRequest.ErrorCallback {
        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onComplete(String result) {
            Log.d(tag,"heartbeat result="+result);
            if(result!=null && result.equals("1")){
                enableXmpp();
                connectXmpp();
            }
        }
    }

    private class SelfInfoCallback implements ApiRequest.ResultCallback<UserInfo>, ApiRequest.ErrorCallback {

        @Override
        public void onError(String errorMsg) {
            Log.d(tag,"[GetSelfInfoCallback] errorMsg="+errorMsg);
        }

        @Override
        public void onComplete(UserInfo result) {
            Log.d(tag,"[GetSelfInfoCallback] onComplete");

            // A null result ends the flow with no connect attempt.
            if(result != null) {
                UserSession.getInstance().setSelfInfo(result);
                checkAndConnect();
            }
            else  {
                Log.d(tag,"[GetSelfInfoCallback] result is null.");
            }
        }
    }

    private void checkAndConnect(){
        Log.d(tag,"[checkAndConnect] start");

        if(!ChatManager2.getInstance().isXmppEnabled()){
            // If XMPP not enable.
            // we check current user's Contact version.
            if(isCvEmpty()) {
                Log.d(tag,"[checkAndConnect] cv is empty");

                // If cv is 0. We send a heartbeat and connect only if the result is "1".
                HeartbeatCallback callback = new HeartbeatCallback();
                heartbeatTask = SocialApi.sendHeartbeat(connection, callback, callback);
                heartbeatTask.start();
            }
            else{
                // If cv is not 0. We directly active XMPP.
                Log.d(tag,"[checkAndConnect] cv is not empty");

                enableXmpp();
                connectXmpp();
            }
        }
        else{
            Log.d(tag,"[checkAndConnect] xmpp is enable");
            // If XMPP already enable connect with latest jid.
            connectXmpp();

        }
    }

    private void enableXmpp(){
        ChatManager2.getInstance().setXmppEnabled(true);
    }

    /**
     * Stores the client first, because every later request in this flow uses that field.
     */
    public void checkJidAndHeartbeat(FriendsClient client){
        Log.d(tag,"[checkJIDAndHeartbeatBeforeConnect] start");

        connection = client;
        String jid = UserSession.getInstance().getJid();
        // Null and empty jids are treated the same: both fetch the user info before connecting.
        if(jid == null || jid.isEmpty()){
            // Fetch the user info first, then continue with the connect flow.
            Log.d(tag,"[connectXMPP] jid is null or empty.");
            SelfInfoCallback callback = new SelfInfoCallback();
            selfInfoTask = SocialApi.getUserInfo(connection, callback, callback);
            selfInfoTask.start();

        }else{
            checkAndConnect();
        }
    }
    public void connectXmpp(){
        Log.d(tag,"[doConnectXMPP] start. jid="+UserSession.getInstance().getJid());
        // The jid and token are read from the session when the call is made, so values stored by
        // the user-info fetch are used.
        ChatManager2.getInstance().connect(UserSession.getInstance().getJid(), UserSession.getInstance().getSessionToken(), false, null);
    }
    public boolean isCvEmpty(){
        // Only the exact string "0" counts as empty.
        return UserSession.getInstance().getContactVersion().equals("0");
    }
}
