/*
 * Exercises AccountManager's sign-in through a login deep link handled by DeepLinkActivity and
 * through direct handleLogin calls. It also checks resets that sign out, reload the account, or
 * switch the server mode. The After method signs out with the saved mode after each test, so no
 * account carries into the next one. The listener added by one test is removed in finally.
 */
package com.torletro.beautycircle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Signing in: the account server's answer (the login deep link) signs the account in and is kept per server mode. */
@RunWith(AppTestRunner.class)
public class AccountSignInTest {
    @After
    public void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    @Test
    public void loginLinkSignsInAndIsKeptPerServerMode() throws Exception {
        Uri link = new Uri.Builder().scheme("ybc").authority("login")
                .appendPath("{\"token\":\"standin-token-ann\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"},\"source\":\"facebook\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // Idling lets the login started by the deep link activity finish before the account is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("standin-token-ann", AccountManager.getAccountToken());
        assertEquals(Long.valueOf(1), AccountManager.getUserId());
        // The source facebook in the answer maps to AccountSource.FACEBOOK.
        assertEquals(AccountManager.AccountSource.FACEBOOK, AccountManager.getAccountSource());

        // A reset with the saved server mode reloads the account kept for that mode, so Ann's
        // token and name come back.
        AccountManager.resetAccount(false, true, BeautyCircle.getSavedServerMode()).get();
        assertEquals("standin-token-ann", AccountManager.getAccountToken());
        assertEquals("Ann", AccountManager.getUserInfo().displayName);

        // No account was kept for the other mode, DEMO1, so no token is loaded.
        AccountManager.resetAccount(false, true, "DEMO1").get();
        assertNull(AccountManager.getAccountToken());
    }

    /** A reset that reloads the account (as when the token expired) tells the change listeners of the sign-out. */
    @Test
    public void resetWithReloadTellsChangeListenersOfTheSignOut() throws Exception {
        // Signs in directly with the answer JSON. This answer has no source.
        AccountManager.handleLogin("{\"token\":\"standin-token-ann\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> heard = new ArrayList<>();
        AccountManager.AccountChangeListener listener = new AccountManager.AccountChangeListener() {
            @Override
            public void onLogined() {
                heard.add("in");
            }

            @Override
            public void onLogouted() {
                heard.add("out");
            }
        };
        // The listener is added only after the sign-in, so it hears the reset alone and not the
        // login.
        AccountManager.addListener(listener);
        try {
            AccountManager.resetAccount(true, true, BeautyCircle.getSavedServerMode()).get();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one event is heard, the sign-out, and no sign-in follows it even though the
            // reset reloads the account.
            assertEquals(Collections.singletonList("out"), heard);
        } finally {
            AccountManager.removeListener(listener);
        }
    }

    @Test
    public void answerWithoutTokenSignsNobodyIn() {
        // The answer has user info but no token, and neither is stored.
        AccountManager.handleLogin("{\"userInfo\":{\"id\":7}}");
        assertNull(AccountManager.getAccountToken());
        assertNull(AccountManager.getUserInfo());
    }
}
