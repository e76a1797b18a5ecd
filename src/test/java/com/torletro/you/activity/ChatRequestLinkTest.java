/*
 * Opens a messages deep link with Robolectric, finds the chat dialog that the link activity
 * starts, and waits for the room's welcome text and title.
 */
package com.torletro.you.activity;

import static com.torletro.you.activity.ChatTestSupport.await;
import static com.torletro.you.activity.ChatTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.you.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;



/** A message request's link (ybc://messages?MSRId=N) opens the dialog on the request's official room with its messages. */
@RunWith(AppTestRunner.class)
public class ChatRequestLinkTest {

    @Rule
    public final TestRule ann = ChatTestSupport.signedInAnn();

    @Test
    public void requestLinkOpensOfficialRoomWithItsMessage() throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://messages?MSRId=7"))).setup().get();
        // Lets the link activity's posted work run so that it has started its activities.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = null;
        // Pops started intents until one targets the dialog or none remain; if none does, open
        // stays null and the next line fails.
        for (Intent next; open == null && (next = shadowOf(link).getNextStartedActivity()) != null; ) {
            open = ChatDialogActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        assertEquals("7", open.getStringExtra("msrId"));
        ChatDialogActivity dialog = Robolectric.buildActivity(ChatDialogActivity.class, open).setup().get();

        View list = dialog.findViewById(R.id.ChatMessageListView);
        // Also stops waiting when the dialog finishes itself, so a dialog that closes is reported
        // by the next assertion.
        await(() -> dialog.isFinishing() || shows(list, "Welcome! New looks every week."));
        assertFalse(dialog.isFinishing());
        assertTrue(shows(list, "Welcome! New looks every week."));
        // The room's name is searched in the whole content view, not just the list.
        assertTrue(shows(dialog.findViewById(android.R.id.content), "Official News"));
    }
}
