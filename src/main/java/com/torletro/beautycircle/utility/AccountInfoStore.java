/*
 * Persists string settings as user data on one Android account of an app-specific type. Reads look
 * up an existing account and never create one, while writes create it on demand, marked with
 * AM_VERSION "1" so later lookups recognize it. A write goes through only when the stored value
 * differs, and each real write bumps a shared counter used for debug logging.
 */
package com.torletro.beautycircle.utility;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.StringResourceIds;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Used to save user's setting to local account manager.
 */
public class AccountInfoStore {

    /**
     * Type and label are read from string resources when the class loads; the label becomes the
     * account name when an account is created.
     */
    private static final String accountType = ResUtils.getString(StringResourceIds.bc_account_manager_type);
    private static final String accountLabel = ResUtils.getString(StringResourceIds.bc_account_manager_label);

    /**
     * Counts writes that actually changed a value, shared by all threads; it feeds only the debug
     * log.
     */
    private static AtomicInteger writeCount = new AtomicInteger();

    static {
        Log.d("Account Manager,  ACCOUNT_TYPE: (" + accountType + "), ACCOUNT_LABEL: (" + accountLabel + ")");
    }

    private static void logWrite(final String key) {
        final int count = writeCount.incrementAndGet();
        if (AppContext.isDebuggable()) {
            Log.e(10, "Write AccountManager (" + count + ")" + ", key(" + key + ")");
        }
    }

    /**
     * Scans accounts of this type and returns the first whose AM_VERSION user data is "1"; returns
     * null when none match or the lookup throws.
     */
    private static Account findAccount(Context context) {
        try {
            android.accounts.AccountManager am = android.accounts.AccountManager.get(context);
            Account[] amAccounts = am.getAccountsByType(accountType);
            Account amAccount = null;
            for (Account account : amAccounts) {
                final String version = am.getUserData(account, "AM_VERSION");
                if ("1".equals(version)) {
                    amAccount = account;
                    break;
                }
            }
            return amAccount;
        } catch (Exception e) {
            Log.e("findAccount", "name:" + accountLabel + ", type:" + accountType, e);
        }
        return null;
    }

    /**
     * Appends a fixed suffix, so "abc" gives "abc.AM_BC_ACCOUNT_INFO"; a null argument yields
     * null.
     */
    public static String getAccountInfoKey(final String suffix) {
        if (suffix != null) {
            return suffix + ".AM_BC_ACCOUNT_INFO";
        }
        return null;
    }

    /**
     * Reuses the marked account if found; otherwise adds one with no password and the AM_VERSION
     * marker, returning null if the platform throws SecurityException.
     */
    private static Account getOrCreateAccount(Context context) {
        Account account = findAccount(context);
        if (account != null) {
            return account;
        }

        android.accounts.AccountManager am = android.accounts.AccountManager.get(context);
        Bundle userData = new Bundle();
        userData.putString("AM_VERSION", "1");

        Account amAccount = new Account(accountLabel, accountType);
        try {
            am.addAccountExplicitly(amAccount, null, userData);
        } catch (SecurityException e) {
            Log.e("getAccount", "name:" + accountLabel + ", type:" + accountType, e);
            return null;
        }

        return amAccount;
    }

    /**
     * Read path never creates an account, so this returns null whenever no marked account exists
     * yet.
     */
    public static String getUserData(final Context context, String key) {
        Account account = findAccount(context);
        return account != null ? readUserData(context, account, key) : null;
    }

    private static String readUserData(Context context, Account account, String key) {
        if (account == null) {
            return null;
        }
        android.accounts.AccountManager am = android.accounts.AccountManager.get(context);
        return am.getUserData(account, key);
    }

    /**
     * Creates the account if needed; if that fails the value is dropped without any error reaching
     * the caller.
     */
    public static void setUserData(final Context context, String key, String value) {
        Account account = getOrCreateAccount(context);
        if (account != null) {
            writeUserData(context, account, key, value);
        }
    }

    private static void writeUserData(Context context, Account account, String key, String data) {
        if (account == null) {
            return;
        }
        android.accounts.AccountManager am = android.accounts.AccountManager.get(context);
        // TextUtils.equals treats two nulls as equal, so writing "a" twice stores and logs once,
        // and clearing an absent key writes nothing.
        if (!TextUtils.equals(am.getUserData(account, key), data)) {
            logWrite(key);
            am.setUserData(account, key, data);
        }
    }
}
