/*
 * Runs under AppTestRunner, so the app starts with its content providers and test servers, and
 * checks notification campaigns end to end. One test has the app fetch campaigns from the server
 * and waits for the due one to be posted while the later one stays queued. Another feeds a push
 * message through FirebaseMessagingServicePf and follows the posted notification into
 * DeepLinkActivity. Two more call nextScheduledTime directly with allowed hours 8 to 22 and expect
 * a due time past 22 o'clock to move to 08:00 the next morning.
 */
package com.renvivel.rulenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvivel.model.Model;
import com.pf.common.push.FirebaseMessagingServicePf;
import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.activity.DeepLinkActivity;
import com.renvivel.ycf.activity.NoticeActivity;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInServers;

/** Campaigns reach the scheduler from the app server and from a push, and a due one is posted and opens its link. */
@RunWith(AppTestRunner.class)
public class CampaignDeliveryTest {
    /**
     * Taken from the application before each test; awaitNotification reads the posted
     * notifications through its Robolectric shadow.
     */
    private NotificationManager notifications;

    @Before
    public void allowEveryHour() {
        // As Globals does with the stand-in's init answer (allowNotifyFrom 0, allowNotifyTo 24).
        NotificationRuleManager.setAllowNotifyHours(0, 24);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls up to 300 rounds. Each round idles the main looper for 50 ms and sleeps 20 ms so
     * background threads can post. It returns the first notification with this title, or null
     * after about 6 s of real sleep.
     */
    private Notification awaitNotification(String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    return n;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void serverCampaignDueNowIsPostedAndTheLaterOneQueued() throws Exception {
        // What Globals' start enqueues.
        NotificationRuleManager.refreshCampaigns(ParamsTask.createParams(NotificationRuleManager.getLastModified()));
        // The server's campaign titled "New stickers" is expected to be due now.
        Notification posted = awaitNotification("New stickers");
        assertNotNull(posted);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // The notification's content intent carries the campaign's link as its data.
        assertEquals("ycf://notice_page", open.getDataString());
        assertFalse(StandInServers.app().received("/getCampaigns").isEmpty());

        // Waiting for the later one also lets the scheduler move the posted one out of its queue.
        assertNull(awaitNotification("New frames"));
        // The store named "NotificationRules" is read back: it still holds the later campaign, but
        // not the one already posted.
        NotificationCampaignStore queued = new NotificationCampaignStore("NotificationRules");
        assertNotNull(queued.getCampaign("standin_campaign_tomorrow"));
        assertNull(queued.getCampaign("standin_campaign_now"));
    }

    @Test
    public void pushedCampaignWithJsonTextFieldsIsPostedAndOpensItsLink() throws Exception {
        // Times are formatted in UTC with the pattern the campaign JSON uses.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The rule time is one minute before now, so the campaign is already due; an endDate one
        // day (86 400 000 ms) ahead keeps it from expiring.
        long now = System.currentTimeMillis();
        // A push message's data is a flat map of strings: rules and actions come as JSON text.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("campaignID", "pushed_campaign")
                .addData("campaignVersion", "1.0")
                .addData("endDate", utc.format(new Date(now + 86400000L)))
                .addData("rules", "[{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":\"" + utc.format(new Date(now - 60000L)) + "\"}]")
                .addData("actions", "[{\"actionType\":\"Message\",\"message\":{\"title\":\"Pushed\",\"body\":\"A pushed campaign\","
                        + "\"url\":\"ycf://notice_page\"}}]")
                .build();
        // Robolectric creates the service, and the test hands it the message directly, as Firebase
        // would on delivery.
        Robolectric.setupService(FirebaseMessagingServicePf.class).onMessageReceived(message);

        Notification posted = awaitNotification("Pushed");
        assertNotNull(posted);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoticeActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overdueCampaignLateInTheEveningIsScheduledForTheMorning() {
        // Allowed hours 8 to 22, so 23:00 falls outside them.
        NotificationRuleManager.setAllowNotifyHours(8, 22);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The rule was met a minute ago and the campaign ends in three days, so it is overdue at
        // any time before then.
        NotificationCampaign due = Model.fromJson(NotificationCampaign.class, "{\"campaignID\":\"due\",\"campaignVersion\":\"1.0\","
                + "\"endDate\":\"" + utc.format(new Date(now + 3 * 86400000L)) + "\","
                + "\"rules\":[{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":\"" + utc.format(new Date(now - 60000L)) + "\"}]}");
        // evening is tomorrow at 23 in the local zone, with minutes and seconds kept from now.
        // Passed as the current time, it is past the 22 o'clock limit, so the result must be 08:00
        // on the morning after.
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DATE, 1);
        evening.set(Calendar.HOUR_OF_DAY, 23);

        Date next = NotificationRuleManager.nextScheduledTime(Collections.singletonList(due), evening.getTimeInMillis());
        assertNotNull(next);
        Calendar morning = Calendar.getInstance();
        morning.setTime(next);
        assertEquals(8, morning.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.after(evening.getTime()));
    }

    @Test
    public void campaignDueLateTomorrowEveningIsScheduledForTheMorningAfter() {
        NotificationRuleManager.setAllowNotifyHours(8, 22);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DATE, 1);
        evening.set(Calendar.HOUR_OF_DAY, 23);
        // Here the rule time is itself tomorrow at 23:00, while the current time is now, so the
        // due time falls outside the allowed hours.
        NotificationCampaign later = Model.fromJson(NotificationCampaign.class, "{\"campaignID\":\"later\",\"campaignVersion\":\"1.0\","
                + "\"endDate\":\"" + utc.format(new Date(evening.getTimeInMillis() + 3 * 86400000L)) + "\","
                + "\"rules\":[{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":\"" + utc.format(evening.getTime()) + "\"}]}");

        // The due time is expected to be pushed to 08:00 after that evening.
        Date next = NotificationRuleManager.nextScheduledTime(Collections.singletonList(later), System.currentTimeMillis());
        Calendar morning = Calendar.getInstance();
        morning.setTime(next);
        assertEquals(8, morning.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.after(evening.getTime()));
    }
}
