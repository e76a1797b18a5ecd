/*
 * Answers the system account manager for this app's account type. Adding an account, updating
 * credentials, and asking for a token while the app holds none all return the same bundle: an
 * intent for BCRegisterActivity carrying the caller's response, which the system can launch so the
 * user signs in. Otherwise a token request returns the token held by the app's own AccountManager
 * utility, together with the account's name and type.
 */
package com.torletro.beautycircle.controller.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.controller.activity.BCRegisterActivity;

/**
 * The system account of the feed: adding one opens the sign-in screen; its token is the token of
 * the signed-in user of the feed (none: the sign-in screen is asked for). Credentials are never
 * kept by the system: there are no properties to edit and no credentials to confirm.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The response is put into the intent so that the sign-in screen can pass its result back to
     * the caller that is waiting on it.
     */
    private Bundle signInIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, BCRegisterActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return signInIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // The fully qualified name picks the app's utility class rather than the
        // android.accounts.AccountManager imported above; a null or empty token both count as
        // signed out.
        String token = com.torletro.beautycircle.utility.AccountManager.getAccountToken();
        if (TextUtils.isEmpty(token)) {
            return signInIntent(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string is returned unchanged as its own label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return signInIntent(response);
    }

    /**
     * Every feature query gets false, whatever features are asked for.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
