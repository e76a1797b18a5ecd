package com.torletro.beautycircle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.work.impl.WorkManagerImpl;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Signing in: the account server's answer (the login deep link) signs the account in and is kept per server mode. */
@RunWith(AppTestRunner.class)
public class AccountSignInTest {
    /** Android installs the manifest's WorkManager initializer once a process; each test here starts the app anew. */
    @BeforeClass
    public static void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    @After
    public void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
        forgetWorkManager();
    }

    @Test
    public void loginAnswerSignsInAndIsStored() throws Exception {
        AccountManager.handleLogin("{\"token\":\"t1\",\"userInfo\":{\"id\":7,\"displayName\":\"Ann\"},\"source\":\"facebook\"}");
        assertEquals("t1", AccountManager.getAccountToken());
        assertEquals(Long.valueOf(7), AccountManager.getUserId());
        assertEquals(AccountManager.AccountSource.FACEBOOK, AccountManager.getAccountSource());

        AccountManager.resetAccount(false, true, BeautyCircle.getSavedServerMode()).get();
        assertEquals("t1", AccountManager.getAccountToken());
        assertEquals("Ann", AccountManager.getUserInfo().displayName);

        AccountManager.resetAccount(false, true, "DEMO1").get();
        assertNull(AccountManager.getAccountToken());
    }

    @Test
    public void answerWithoutTokenSignsNobodyIn() {
        AccountManager.handleLogin("{\"userInfo\":{\"id\":7}}");
        assertNull(AccountManager.getAccountToken());
        assertNull(AccountManager.getUserInfo());
    }
}
