/*
 * Builds NotificationCampaign objects from JSON text through Model.fromJson and checks shouldShow
 * against the current time, along with NotificationUtils.compareVersion. The helpers format times
 * in UTC with the campaign date pattern and wrap any rule list in a campaign that has one Message
 * action, titled T with body B.
 */
package com.renvivel.rulenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivel.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A pushed campaign, parsed from the server's JSON, shows only while all its rules pass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCampaignTest {
    private static final long HOUR = 3600_000L;

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * rules is pasted between brackets as given, so an empty string gives an empty rule list.
     */
    private static NotificationCampaign campaign(String version, long end, String rules) {
        return Model.fromJson(NotificationCampaign.class, "{\"campaignID\":\"c1\",\"campaignVersion\":\"" + version
                + "\",\"endDate\":\"" + utc(end) + "\",\"rules\":[" + rules + "],"
                + "\"actions\":[{\"actionType\":\"Message\",\"message\":{\"title\":\"T\",\"body\":\"B\"}}]}");
    }

    private static String utcRule(long start, long end) {
        return "{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":\"" + utc(start) + "\",\"utcDateTimeEnd\":\"" + utc(end) + "\"}";
    }

    @Test
    public void showsInsideItsDateWindow() {
        long now = System.currentTimeMillis();
        NotificationCampaign shown = campaign("1.0", now + 48 * HOUR, utcRule(now - HOUR, now + HOUR));
        assertTrue(shown.shouldShow());
        assertEquals("T", shown.getTitle());
        assertEquals("B", shown.getMessage());

        // A window that starts an hour ahead, and one that ended an hour ago, must both hide the
        // campaign.
        assertFalse(campaign("1.0", now + 48 * HOUR, utcRule(now + HOUR, now + 2 * HOUR)).shouldShow());
        assertFalse(campaign("1.0", now + 48 * HOUR, utcRule(now - 2 * HOUR, now - HOUR)).shouldShow());
    }

    @Test
    public void expiredUnsupportedOrUnknownNeverShows() {
        long now = System.currentTimeMillis();
        // A past endDate, version 2.0 or an unknown rule type each hide the campaign, while an
        // empty rule list lets it show.
        assertFalse(campaign("1.0", now - HOUR, utcRule(now - 2 * HOUR, now + HOUR)).shouldShow());
        assertFalse(campaign("2.0", now + 48 * HOUR, utcRule(now - HOUR, now + HOUR)).shouldShow());
        assertFalse(campaign("1.0", now + 48 * HOUR, "{\"ruleType\":\"Moon\"}").shouldShow());
        assertTrue(campaign("1.0", now + 48 * HOUR, "").shouldShow());
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        // Parts compare as numbers, so "1.10" is above "1.9"; a missing trailing part equals 0;
        // two nulls give -1.
        assertTrue(NotificationUtils.compareVersion("1.10", "1.9") > 0);
        assertEquals(0, NotificationUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, NotificationUtils.compareVersion(null, null));
    }
}
