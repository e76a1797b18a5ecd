/*
 * Models one rule-based notification campaign, read from JSON, along with the logic that decides
 * whether to show it. A campaign is shown only if it has an ID, a supported version and a
 * parseable end date that has not passed, and every Rule in it is satisfied at that moment. Rules
 * test time windows, days since the app was last used, Wi-Fi state or screen state. The first
 * action of type "Message" supplies the title, body and link used through
 * PushRegistry.MessageData.
 */
package com.renvivel.rulenotification;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.pf.common.push.PushRegistry;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.Log;

import java.util.Date;
import java.util.List;

/**
 * Most of the MessageData getters fall back to an empty string when there is no Message action.
 * getLink falls back to null instead.
 */
public class NotificationCampaign extends Model implements PushRegistry.MessageData
{
    public static class Message extends Model
    {
        public String title;
        public String body;
        public Uri url;
    }

    /**
     * actionType is matched exactly against TYPE_MESSAGE, so a different case such as "message" is
     * not found by getMessageAction.
     */
    public static class Action extends Model
    {
        public static final String TYPE_MESSAGE = "Message";

        public String actionType;
        public Message message;
    }

    /**
     * Rule type names are matched exactly and are case-sensitive. Status values, by contrast, are
     * compared without regard to case.
     */
    public static class Rule extends Model
    {
        public static final String TYPE_NOT_ACTIVE = "NotActive";
        public static final String TYPE_UTC_DATETIME = "UTCDateTime";
        public static final String TYPE_LOCAL_DATETIME = "LocalDateTime";
        public static final String TYPE_SCREEN_UNLOCK = "ScreenUnlock";
        public static final String TYPE_WIFI = "Wifi";

        public static final String STATUS_ON = "ON";
        public static final String STATUS_OFF = "OFF";

        public String ruleType;
        public String utcDateTime;
        public String utcDateTimeEnd;
        public String localDateTime;
        public String localDateTimeEnd;
        public String status;
        public String days;

        /**
         * Gives the date from which the rule applies. Local date fields are parsed with false and
         * UTC fields with true. NotActive rules compute their date from the last app use. Every
         * other type returns null.
         */
        private Date getStartDate()
        {
            if (TYPE_LOCAL_DATETIME.equals(ruleType))
                return NotificationUtils.parseDate(localDateTime, false);
            else if (TYPE_UTC_DATETIME.equals(ruleType))
                return NotificationUtils.parseDate(utcDateTime, true);
            else if (TYPE_NOT_ACTIVE.equals(ruleType))
                return computeNotActiveDate();
            else
                return null;
        }

        /**
         * Only the two date-time types can have an end date. A null or unparseable end leaves the
         * window open-ended.
         */
        private Date getEndDate()
        {
            if (TYPE_LOCAL_DATETIME.equals(ruleType))
                return NotificationUtils.parseDate(localDateTimeEnd, false);
            else if (TYPE_UTC_DATETIME.equals(ruleType))
                return NotificationUtils.parseDate(utcDateTimeEnd, true);
            else
                return null;
        }

        /**
         * Gives the date a NotActive rule starts to pass: the last-use stamp plus the given number
         * of days, at hour 18. For example, with a last use on a Monday and days "3", the result
         * is that Thursday at 18:00.
         */
        private Date computeNotActiveDate()
        {
            long lastUseStamp = NotificationRuleManager.getAppLastUseStamp();
            // A stamp of 0 is treated as no recorded use, and then the rule can never pass.
            if (this.days == null || lastUseStamp == 0)
                return null;

            try
            {
                // If days is not numeric, parseInt throws, and the catch below turns that into
                // null, so the rule fails.
                int days = Integer.parseInt(this.days);
                return DateTimeUtils.addDaysAtHour(new Date(lastUseStamp), days, 18);
            }
            catch (Exception ignored)
            {
                return null;
            }
        }

        /**
         * Checks one rule against the current device state. Any rule type without a case here
         * returns false, so one unknown rule makes the whole campaign fail.
         */
        public boolean isRuleSatisfied()
        {
            if (ruleType == null)
                return false;

            switch (ruleType)
            {
                case TYPE_LOCAL_DATETIME:
                case TYPE_UTC_DATETIME:
                    {
                        Date start = getStartDate();
                        Date end = getEndDate();
                        Date current = new Date(System.currentTimeMillis());

                        // The start is inclusive and the end exclusive. Take a start of 10:00 and
                        // an end of 12:00: the rule passes at 10:00 and at 11:59, and fails at
                        // 12:00. A missing start always fails.
                        boolean success = start != null && current.getTime() >= start.getTime();
                        if (end != null)
                            success = success && end.getTime() > current.getTime();

                        Log.i("Rooster", String.format("   - %s: Rule(%s), Require(%s), End(%s), Current(%s)",
                                statusText(success), ruleType,
                                start != null ? DateTimeUtils.formatDateTime(start) : "NoDate",
                                end != null ? DateTimeUtils.formatDateTime(end) : "NoDate",
                                DateTimeUtils.formatDateTime(current)));
                        return success;
                    }
                case TYPE_NOT_ACTIVE:
                    {
                        Date current = new Date(System.currentTimeMillis());
                        Date shouldActiveDate = computeNotActiveDate();

                        boolean success = shouldActiveDate != null &&
                                                  current.getTime() >= shouldActiveDate.getTime();

                        Log.i("Rooster", String.format("   - %s: Rule(%s), Require(%s days/%s), Current(%s)",
                                statusText(success), ruleType, days,
                                shouldActiveDate != null ? DateTimeUtils.formatDateTime(shouldActiveDate) : "NoDate",
                                DateTimeUtils.formatDateTime(current)));
                        return success;
                    }
                case TYPE_WIFI:
                    {
                        boolean success = false;
                        boolean wifiConnected = NotificationUtils.isWifiConnected();

                        // Status "ON" requires Wi-Fi to be connected. Any other status, including
                        // null or "OFF", requires Wi-Fi to be disconnected.
                        success = STATUS_ON.equalsIgnoreCase(status) == wifiConnected;

                        Log.i("Rooster", String.format("   - %s: Rule(%s), Require(%s), Current(%s)",
                                statusText(success), ruleType, status, wifiConnected ? STATUS_ON : STATUS_OFF));
                        return success;
                    }
                case TYPE_SCREEN_UNLOCK:
                    {
                        boolean success = false;
                        boolean screenOn = NotificationUtils.isScreenOnAndUnlocked();

                        // "ON" requires the screen to be on and unlocked. "OFF" passes whatever
                        // the screen state. Any other status passes only while the screen is off
                        // or locked.
                        success = STATUS_ON.equalsIgnoreCase(status) == screenOn;
                        if (STATUS_OFF.equalsIgnoreCase(status))
                            success = true;

                        Log.i("Rooster", String.format("   - %s: Rule(%s), Require(%s), Current(%s)",
                                statusText(success), ruleType, status, screenOn ? STATUS_ON : STATUS_OFF));
                        return success;
                    }
            }

            return false;
        }
    }

    /**
     * The highest campaignVersion this code accepts is checked against this value by
     * isVersionSupported.
     */
    private static final String COMPASS_VERSION = "1.0";

    public String campaignID;
    public String campaignVersion;
    public String icon;
    public String endDate;
    public List<Rule> rules;
    public List<Action> actions;
    public long lastModified;

    /**
     * Builds a one-line text for logging. A null rules or actions list, or an empty one, leaves
     * its section out, and types are joined with "|", as in "Rules (Wifi|UTCDateTime)".
     */
    public String describe()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ID(");
        sb.append(campaignID);
        sb.append("), EndDate (");
        sb.append(endDate);
        sb.append("), ");

        if (rules != null && !rules.isEmpty())
        {
            boolean first = true;
            for (Rule rule : rules)
            {
                sb.append(first ? "Rules (" : "|");
                sb.append(rule.ruleType);
                first = false;
            }
            sb.append("), ");
        }

        if (actions != null && !actions.isEmpty())
        {
            boolean first = true;
            for (Action action : actions)
            {
                sb.append(first ? "Actions (" : "|");
                sb.append(action.actionType);
                first = false;
            }
            sb.append(")");
        }

        return sb.toString();
    }

    @Override
    public Uri getLink()
    {
        // Each call to getMessageAction scans the actions list again. The link comes from the
        // first Message action only.
        return getMessageAction() != null ? getMessageAction().url : null;
    }

    @Override
    public String getMessage()
    {
        return getMessageAction() != null ? getMessageAction().body : "";
    }

    @Override
    public String getTitle()
    {
        return getMessageAction() != null ? getMessageAction().title : "";
    }

    @Override
    public String getNoticeId()
    {
        // Campaigns carry no notice id or iid, so both give an empty string rather than null.
        return "";
    }

    @Override
    public String getIid()
    {
        return "";
    }

    @Override
    public String getTickerText()
    {
        return getMessageAction() != null ? getMessageAction().title : "";
    }

    @Override
    public Object getRawData()
    {
        return this;
    }

    @Override
    public boolean isSilent()
    {
        return false;
    }

    public String getIconUrl()
    {
        return "";
    }

    @Override
    public String getNid()
    {
        return campaignID;
    }

    @Override
    public String toJson()
    {
        return Model.toJson(this);
    }

    /**
     * Returns the message of the first action whose type is "Message". Later Message actions are
     * ignored, and so is a null message on the matched action.
     */
    public Message getMessageAction()
    {
        if (actions == null)
            return null;

        for (Action action : actions)
        {
            if (Action.TYPE_MESSAGE.equals(action.actionType))
                return action.message;
        }

        return null;
    }

    /**
     * Combines validity, expiry and every rule. Using &= rather than && means each rule is still
     * checked and logged after one has failed. A null rules list gives false, but an empty list
     * gives true once the campaign is valid and not expired.
     */
    public boolean shouldShow()
    {
        boolean expired = isExpired();
        Log.i("Rooster", String.format("Check Campaign(%s), Ver(%s) isExpire(%s), Rules(%s)",
                campaignID, campaignVersion, String.valueOf(expired), rules == null ? "null" : String.valueOf(rules.size())));

        if (!isValid())
            return false;

        boolean meetRules = false;
        if (rules != null && !expired)
        {
            meetRules = true;
            for (Rule rule : rules)
            {
                meetRules &= rule.isRuleSatisfied();
            }
        }

        Log.i("Rooster", String.format("Check Campaign(%s) Result(%s)", campaignID, statusText(meetRules)));
        return meetRules;
    }

    public boolean isVersionSupported()
    {
        // Supported when compareVersion on the built-in version and campaignVersion gives zero or
        // more. How null or badly formed versions come out depends on NotificationUtils.
        return NotificationUtils.compareVersion(COMPASS_VERSION, campaignVersion) >= 0;
    }

    /**
     * Each failed check logs its reason and returns at once. Only the ID, the version and whether
     * the end date parses are checked here; expiry is a separate check.
     */
    public boolean isValid()
    {
        if (TextUtils.isEmpty(campaignID))
        {
            Log.i("Rooster", "[isValid] no campaignID");
            return false;
        }

        if (!isVersionSupported())
        {
            Log.i("Rooster", "[isValid] unsupported campaignVersion(" + campaignVersion + "), Required(" + COMPASS_VERSION + ")");
            return false;
        }

        Date endDate = parseEndDate();
        if (endDate == null)
        {
            Log.i("Rooster", "[isValid] invalid endDate: " + this.endDate);
            return false;
        }

        return true;
    }

    public boolean isExpired()
    {
        // An end date that is missing or cannot be parsed counts as expired. The end instant
        // itself counts as expired too, since the comparison uses >=.
        Date endDate = parseEndDate();
        if (endDate == null)
            return true;
        return System.currentTimeMillis() >= endDate.getTime();
    }

    @Nullable
    private Date parseEndDate()
    {
        // Parsed with the same true flag as the rule's utcDateTime fields.
        return NotificationUtils.parseDate(endDate, true);
    }

    /**
     * Returns the latest start date among the rules. Rules with no start date are skipped, and
     * null comes back if none has one. NotActive rules count too, through the last-use stamp.
     */
    @Nullable
    Date getLatestRuleDate()
    {
        if (rules == null)
            return null;

        Date date = null;
        for (Rule rule : rules)
        {
            Date ruleDate = rule.getStartDate();
            if (ruleDate == null)
                continue;

            if (date == null || date.before(ruleDate))
            {
                date = ruleDate;
            }
        }

        return date;
    }

    /**
     * ORs together the Wi-Fi listening bits that the rules call for. One ON rule and one OFF rule
     * give 0x04 | 0x08 = 0x0C. Rules of other types, and Wi-Fi rules with any other status, add
     * nothing.
     */
    int countWifiFlags()
    {
        int result = 0;
        if (rules != null)
        {
            for (Rule rule : rules)
            {
                if (Rule.TYPE_WIFI.equals(rule.ruleType))
                {
                    if (Rule.STATUS_ON.equalsIgnoreCase(rule.status))
                    {
                        result |= NotificationNetworkReceiver.NETWORK_LISTEN_WIFI_ON;
                        continue;
                    }
                    else if (Rule.STATUS_OFF.equalsIgnoreCase(rule.status))
                    {
                        result |= NotificationNetworkReceiver.NETWORK_LISTEN_WIFI_OFF;
                        continue;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gives the PASS or FAIL word used in the rule-check log lines.
     */
    public static String statusText(boolean isSuccess)
    {
        return isSuccess ? "PASS" : "FAIL";
    }
}
