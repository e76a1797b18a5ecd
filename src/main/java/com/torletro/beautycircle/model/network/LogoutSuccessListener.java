package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.PromisedTask;

/** After the server has signed the account out: drops the local account. */
class LogoutSuccessListener extends PromisedTask<Void, Void, Void> {
    @Override
    protected Void run(Void ignore) throws Throwable {
        AccountManager.resetAccount(true, false, BeautyCircle.getServerMode()).get();
        return null;
    }
}
