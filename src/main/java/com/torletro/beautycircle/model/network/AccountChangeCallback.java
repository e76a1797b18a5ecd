package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.AppInitializer;
import com.torletro.you.UserSession;

/**
 * Once the message module has dropped the data of the previous account, records the new chat
 * account and starts messaging for it, with the new account's token (the drop emptied the session).
 */
class AccountChangeCallback implements AppInitializer.CompletionCallback {
    private final String userSig;
    private final long userId;
    private final String locale;

    AccountChangeCallback(String userSig, long userId, String locale) {
        this.userSig = userSig;
        this.userId = userId;
        this.locale = locale;
    }

    @Override
    public void onComplete() {
        Globals.setChatAccount(userSig, userId);
        UserSession.getInstance().setSessionToken(AccountManager.getAccountToken());
        NetworkManager.initBcMessageIfReady(locale);
    }
}
