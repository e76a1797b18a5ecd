package com.torletro.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.R;
import com.torletro.you.chat.ChatManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import standin.FeedServer;

/** A message request's link (ybc://messages?MSRId=N) opens the dialog on the request's official room with its messages. */
@RunWith(AppTestRunner.class)
public class ChatRequestLinkTest {

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signInAnn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\",\"isChatable\":true},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        await(() -> ChatManager2.getInstance().isConnected());
    }

    @After
    public void signOut() throws Exception {
        ChatManager2.getInstance().disconnect();
        await(() -> !ChatManager2.getInstance().isConnected());
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void requestLinkOpensOfficialRoomWithItsMessage() throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://messages?MSRId=7"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = null;
        for (Intent next; open == null && (next = shadowOf(link).getNextStartedActivity()) != null; ) {
            open = ChatDialogActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        assertEquals("7", open.getStringExtra("msrId"));
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, open).setup().get();

        View list = dialog.findViewById(R.id.ChatMessageListView);
        await(() -> dialog.isFinishing() || shows(list, "Welcome! New looks every week."));
        assertFalse(dialog.isFinishing());
        assertTrue(shows(list, "Welcome! New looks every week."));
        assertTrue(shows(dialog.findViewById(android.R.id.content), "Official News"));
    }
}
