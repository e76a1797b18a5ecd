/*
 * Runs as a PromisedTask whose run blocks its thread. It reads the chat account from Globals,
 * starts ChatManager2.connect and waits on a latch until the listener's first callback releases
 * it.
 */
package com.torletro.beautycircle.model.network;

import android.util.Pair;

import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.chat.ChatManager2;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connects the chat of the recorded chat account (user id, with the account token) and answers
 * whether it is connected; gives up after 30 seconds.
 */
class ChatConnectTask extends PromisedTask<Void, Void, Boolean> {
    @Override
    protected Boolean run(Void ignore) throws Throwable {
        Pair<String, Long> account = Globals.getChatAccount();
        // With no account or no user id, it answers false without trying to connect.
        if (account == null || account.second == null) {
            return false;
        }
        // The latch holds one count, so whichever listener callback fires first ends the wait. The
        // AtomicBoolean carries the state from the callback's thread to this one.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean connected = new AtomicBoolean();
        ChatManager2.getInstance().connect(String.valueOf(account.second), AccountManager.getAccountToken(), false,
                new ChatManager2.ConnectionListener() {
                    @Override
                    public void onConnectionChanged(boolean isConnected) {
                        connected.set(isConnected);
                        done.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        // An error leaves connected at its initial false, so the task answers
                        // false.
                        done.countDown();
                    }
                });
        // The await result is ignored: on a timeout the task returns whatever connected holds,
        // which stays false unless a callback set it.
        done.await(30, TimeUnit.SECONDS);
        return connected.get();
    }
}
