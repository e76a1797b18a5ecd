/*
 * Holds rule-based notification campaigns in a pending store and an archive of shown ones, shows
 * due campaigns through a push handler, and arranges the next wake-up. Campaigns arrive through
 * addCampaign, updateCampaigns or refreshCampaigns, and each path ends in invokeNotifications.
 * Under a shared lock, invokeNotifications offers every pending campaign to showCampaign when the
 * current hour is inside the allowed window, moves shown ones to the archive, drops expired ones,
 * and then asks the scheduler to re-arm. Settings live in named preferences: the allowed hours,
 * the disable flag, and the last-modified and last-use stamps. init must run first, because until
 * it creates the stores addCampaign returns false and invokeNotifications does nothing.
 */
package com.renvivel.rulenotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.push.PfPushProviders;
import com.pf.common.push.PushRegistry;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.PromisedTask;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ui.utility.ToastUtils;

public class NotificationRuleManager {
    /**
     * Taken by invokeNotifications, handleIntent and both schedulers. Java monitors are reentrant,
     * so schedule can take it again inside invokeNotifications without blocking.
     */
    private static final Object LOCK = new Object();
    private static final String PRE_RULE_PARAM_ALLOW_NOTIFY_START_HOUR = "RULE_PARAM_ALLOW_NOTIFY_START_HOUR";
    private static final String PRE_RULE_PARAM_ALLOW_NOTIFY_END_HOUR = "RULE_PARAM_ALLOW_NOTIFY_END_HOUR";
    private static final String PRE_RULE_PARAM_APP_DISABLE_NOTIFICATION = "RULE_PARAM_APP_DISABLE_NOTIFICATION";
    private static final String PRE_LAST_MODIFIED = "LAST_MODIFIED";
    private static final String PRE_APP_LAST_USE_STAMP = "RULE_PARAM_APP_LAST_USE_STAMP";
    /**
     * Read on every call, so a changed window or disable flag takes effect on the next
     * notification pass.
     */
    private static final NamedPreferences preferences = new NamedPreferences("NotificationEnvironment");
    /**
     * Pending campaigns; null until init, and entry points that check it treat null as not ready.
     */
    private static NotificationCampaignStore rules;
    /**
     * Campaigns already handed to the push handler, checked so that a shown campaign is not added
     * again.
     */
    private static NotificationCampaignStore archive;
    /**
     * Created lazily under LOCK on first use and then kept for the life of the process.
     */
    private static Scheduler scheduler;
    /**
     * While null, showCampaign returns false, so nothing is shown or archived and passes only drop
     * expired campaigns.
     */
    private static PushRegistry.PushHandler pushHandler;

    /**
     * Returns true once a campaign is processed: a valid one is added, and an invalid one removes
     * the pending campaign with the same ID. Its lastModified is then recorded and a forced pass
     * runs. Returns false before init, on a parse failure, on an empty ID, or when the ID is
     * already archived.
     */
    public static boolean addCampaign(String campaignInJson) {
        if (rules == null) {
            return false;
        }

        NotificationCampaign newAddedCampaign = Model.fromJson(NotificationCampaign.class, campaignInJson);
        if (newAddedCampaign == null || TextUtils.isEmpty(newAddedCampaign.campaignID)) {
            return false;
        }

        String message = "Add Campaign: " + newAddedCampaign.describe();
        ToastUtils.showDebug(message);
        Log.i("Rooster", message);

        // An archived ID was already shown, so it is ignored rather than shown twice.
        if (archive.containsCampaign(newAddedCampaign.campaignID)) {
            Log.i("Rooster", "Ignore displayed campaign: " + newAddedCampaign.campaignID);
            return false;
        }

        // An invalid copy acts as a withdrawal of the pending campaign with that ID.
        if (newAddedCampaign.isValid()) {
            rules.addCampaign(newAddedCampaign);
        } else {
            if (!TextUtils.isEmpty(newAddedCampaign.campaignID)) {
                rules.removeCampaign(newAddedCampaign.campaignID);
            }
        }

        // Runs on both the add path and the withdrawal path, so the stored stamp tracks the newest
        // campaign seen.
        updateLastModified(newAddedCampaign);

        Log.i("Rooster", "Invoke Notification from addNotificationCampaign");
        // Forced, so the scheduler re-arms even when nothing is shown or expired on this pass.
        invokeNotifications(true);
        return true;
    }

    /**
     * Both the running platform and the app's target must be API 24 or newer to get the
     * WorkManager scheduler. For example, an API 26 device running an app that targets 23 still
     * gets the AlarmManager scheduler.
     */
    private static Scheduler createScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                AppContext.get().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            Log.i("Rooster", " create AlarmSchedulerTargetN");
            //Android 7.0+ with targetSdkVersion >= 24
            return new AlarmSchedulerTargetN();
        } else {
            Log.i("Rooster", " create AlarmSchedulerDefault");
            return new AlarmSchedulerDefault();
        }
    }

    public static boolean isAppNotificationDisabled() {
        return preferences.getBoolean(PRE_RULE_PARAM_APP_DISABLE_NOTIFICATION, false);
    }

    public static int getAllowNotifyStartHour() {
        // With the defaults of 8 and 22, the window is 08:00 to 21:59, because isInAllowHour
        // treats the end hour as exclusive.
        return preferences.getInt(PRE_RULE_PARAM_ALLOW_NOTIFY_START_HOUR, 8);
    }

    public static int getAllowNotifyEndHour() {
        return preferences.getInt(PRE_RULE_PARAM_ALLOW_NOTIFY_END_HOUR, 22);
    }

    public static long getLastModified() {
        // Zero when never set, so the first campaign with a positive lastModified replaces it in
        // updateLastModified.
        return preferences.getLong(PRE_LAST_MODIFIED, 0);
    }

    /**
     * Get the time of app last being used by user
     *
     * @return the time millis of app last being used by user
     */
    public static long getAppLastUseStamp() {
        return preferences.getLong(PRE_APP_LAST_USE_STAMP, 0);
    }

    /**
     * For current campaigns, to get union Wi-Fi flags that fit the time rule
     *
     * @param campaigns         campaign collection
     * @param systemCurrentTime current system time
     * @return union of the flags
     */
    static int unionCampaignFlags(Collection<NotificationCampaign> campaigns, long systemCurrentTime) {
        // Only non-expired campaigns whose latest rule date is missing or already past contribute
        // flags, combined with bitwise OR. For example, due campaigns with 0x1 and 0x4 give 0x5. A
        // campaign whose rule date is still ahead adds nothing.
        int wifiFlags = 0;
        for (NotificationCampaign campaign : campaigns) {
            Date ruleDate = campaign.getLatestRuleDate();
            if (!campaign.isExpired()
                    && (ruleDate == null || ruleDate.getTime() < systemCurrentTime)) {
                wifiFlags |= campaign.countWifiFlags();
            }
        }
        return wifiFlags;
    }

    /**
     * Get will-be-allowed show notification time
     *
     * @param showTime intended display time
     * @return real display time
     */
    static Date nextAllowedTime(Date showTime) {
        // An hour at or after the end hour goes to day +1 at the start hour, and an hour before
        // the start goes to day +0 at the start hour. With the 8–22 defaults, 23:30 moves to
        // next-day 08:00, 06:00 moves to 08:00 the same day, and 14:00 is returned as is.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(showTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= getAllowNotifyEndHour()) {
            return DateTimeUtils.addDaysAtHour(showTime, 1, getAllowNotifyStartHour());
        } else if (hourOfDay < getAllowNotifyStartHour()) {
            return DateTimeUtils.addDaysAtHour(showTime, 0, getAllowNotifyStartHour());
        } else {
            return showTime;
        }
    }

    /**
     * Get the nearest show time in collection after current time
     *
     * @param campaigns         campaign collection
     * @param systemCurrentTime current system time
     * @return The nearest suitable notification time for notification campaign collection
     */
    static Date nextScheduledTime(Collection<NotificationCampaign> campaigns, long systemCurrentTime) {
        // Expired campaigns and campaigns without a rule date are skipped. Null means there is
        // nothing to wait for. For example, at 23:00 an overdue campaign yields next-day 08:00 and
        // one due at next-day 10:00 yields 10:00, so 08:00 wins as the earliest.
        Date nextExecutionTime = null;
        Date currentTime = new Date(systemCurrentTime);
        for (NotificationCampaign campaign : campaigns) {
            Date ruleDate = campaign.getLatestRuleDate();
            if (!campaign.isExpired() && ruleDate != null) {
                if (ruleDate.getTime() > systemCurrentTime) {// show notification in the future
                    Date ruleShowTime = nextAllowedTime(ruleDate);
                    if (nextExecutionTime == null || nextExecutionTime.after(ruleShowTime)) {
                        nextExecutionTime = ruleShowTime; // get the recent future time
                    }
                } else {// current time has been exceeded
                    // show immediately in the allowed hours, else when they next begin
                    Date recentPredictShowTime = nextAllowedTime(currentTime);
                    if (nextExecutionTime == null || nextExecutionTime.after(recentPredictShowTime)) {
                        nextExecutionTime = recentPredictShowTime;
                    }
                }
            }
        }
        return nextExecutionTime;
    }

    /**
     * The result decides whether invokeNotifications archives the campaign. A disabled app, a null
     * campaign, a false shouldShow or a missing handler all give false.
     */
    private static boolean showCampaign(NotificationCampaign campaign) {
        if (isAppNotificationDisabled() || campaign == null || !campaign.shouldShow()) {
            return false;
        }

        if (pushHandler != null) {
            Log.i("Rooster", "Show Campaign: " + campaign.describe());
            // The result of tryHandle is not read, so handing the campaign over counts as shown.
            pushHandler.tryHandle(PfPushProviders.RuleBased, AppContext.get(), campaign);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces both stores and runs a forced pass, which also creates the scheduler and arms it.
     */
    public static void init() {
        rules = new NotificationCampaignStore("NotificationRules");
        archive = new NotificationCampaignStore("NotificationRulesArchive");
        Log.i("Rooster", "Invoke Notification from init");
        invokeNotifications(true);
    }

    /**
     * Invoke Notifications
     *
     * @param force true: must set new schedule, false: only set new schedule when any campaign is handled
     */
    static void invokeNotifications(boolean force) {
        synchronized (LOCK) {
            // Before init there is nothing to check, and no scheduler is created.
            if (rules == null)
                return;

            if (scheduler == null) {
                scheduler = createScheduler();
            }

            Collection<NotificationCampaign> allCampaigns = rules.getAllCampaigns();
            Date currentTime = new Date(System.currentTimeMillis());
            // Outside the window nothing is shown, but expired campaigns are still removed below.
            boolean isAllowNotification = isInAllowHour(currentTime);
            if (!isAllowNotification) {
                Log.i("Rooster", "Invoked Result: Not in Allow Hour(" + getAllowNotifyStartHour() + "-" + getAllowNotifyEndHour()
                        + "), Now(" + DateTimeUtils.formatDateTimeLegacy(currentTime) + ")");
            }
            int invoked = 0;
            int expired = 0;
            for (NotificationCampaign campaign : allCampaigns) {
                // Short-circuits, so showCampaign is never called outside the allowed hours.
                boolean isShown = isAllowNotification && showCampaign(campaign);
                if (isShown) {
                    rules.removeCampaign(campaign.campaignID);
                    // Archiving keeps addCampaign and updateCampaigns from putting the campaign
                    // back.
                    archive.addCampaign(campaign);
                    invoked++;
                } else if (campaign.isExpired()) {
                    // Expired campaigns are dropped without archiving, so the archive check does
                    // not stop a later update from adding them again.
                    rules.removeCampaign(campaign.campaignID);
                    expired++;
                }
            }

            // reset schedule alarm if force or invoked or expired
            if (force || invoked > 0 || expired > 0) {
                // With force false and no change, the existing alarm or work request stays as it
                // is.
                scheduler.schedule();
            }
            Log.i("Rooster", "Invoked Result: total(" + allCampaigns.size() + "), invoked(" + invoked + ")" +
                    ", expired(" + expired + "), force(" + force + ")");
        }
    }

    /**
     * Determine whether current time is in configured allow time
     *
     * @param currentTime the time
     * @return true: current time in configured allow time,  false: not in configured allow time
     */
    static boolean isInAllowHour(Date currentTime) {
        // The start hour is inclusive and the end hour exclusive. With 8 and 22, 21:59 passes and
        // 22:00 fails. When start equals end, which setAllowNotifyHours accepts, no hour passes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= getAllowNotifyStartHour() && hourOfDay < getAllowNotifyEndHour();
    }

    /**
     * Does not check rules, so it works before init. The WorkManager scheduler always answers
     * false.
     */
    public static boolean handleIntent(final Intent intent) {
        synchronized (LOCK) {
            if (scheduler == null) {
                scheduler = createScheduler();
            }
            return scheduler.isRuledIntent(intent);
        }
    }

    /**
     * Set Allow notification time configuration
     *
     * @param startTime interval begin hour
     * @param endTime   interval end hour
     */
    public static void setAllowNotifyHours(int startTime, int endTime) {
        // Accepts hours 0 to 24 with start <= end and silently ignores anything else. An end of 24
        // allows every hour from the start through 23, since HOUR_OF_DAY never exceeds 23.
        if (startTime < 0 || startTime > 24 || endTime < 0 || endTime > 24 || startTime > endTime) {
            return;
        }
        Log.i("Rooster", "Set Allow Notify Hour (" + startTime + "-" + endTime + ")");
        // No pass is run here, so the new window applies from the next invokeNotifications.
        preferences.putIntIfChanged(PRE_RULE_PARAM_ALLOW_NOTIFY_START_HOUR, startTime);
        preferences.putIntIfChanged(PRE_RULE_PARAM_ALLOW_NOTIFY_END_HOUR, endTime);
    }

    /**
     * Set whether disable notification feature
     *
     * @param disable true: disable notification, false: enable it.
     */
    public static void setAppNotificationDisabled(boolean disable) {
        Log.i("Rooster", "Set DisableNotification (" + disable + ")");
        // Only a real change writes the flag and forces a pass. Re-enabling lets campaigns that
        // stayed pending while disabled be shown if the hour allows.
        if (isAppNotificationDisabled() != disable) {
            preferences.putBooleanIfChanged(PRE_RULE_PARAM_APP_DISABLE_NOTIFICATION, disable);
            invokeNotifications(true);
        }
    }

    public static void setLastModified(long lastModified) {
        preferences.putLongIfChanged(PRE_LAST_MODIFIED, lastModified);
    }

    /**
     * Set the time when the app was last used
     */
    public static void setAppLastUseStamp(final long time) {
        // An unchanged stamp does nothing. A new one is stored and forces a pass.
        if (getAppLastUseStamp() != time) {
            preferences.putLongIfChanged(PRE_APP_LAST_USE_STAMP, time);
            Log.i("Rooster", "Invoke Notification from setLastUseStamp (" + DateTimeUtils.formatDateTime(new Date(time)) + ")");
            invokeNotifications(true);
        }
    }

    public static void setPushHandler(PushRegistry.PushHandler handler) {
        pushHandler = handler;
    }

    /**
     * Refresh Campaigns
     *
     * @param request the request used to fetch the campaigns
     */
    public static void refreshCampaigns(HttpRequest request) {
        // Returns at once; updateCampaigns runs only when the fetch task delivers its list.
        NetworkTask.fetchCampaigns(request).then(new PromisedTask<List<NotificationCampaign>, Void, Void>() {
            @Override
            protected Void run(final List<NotificationCampaign> campaignList) {
                updateCampaigns(campaignList);
                return null;
            }
        });
    }

    /**
     * Adds each non-null campaign with a non-null ID that is not archived, without addCampaign's
     * validity check, then runs one forced pass for the whole batch.
     */
    public static void updateCampaigns(Collection<NotificationCampaign> newCampaigns) {
        for (NotificationCampaign newCampaign : newCampaigns) {
            if (newCampaign != null && newCampaign.campaignID != null && archive.getCampaign(newCampaign.campaignID) == null) {
                rules.addCampaign(newCampaign);
                updateLastModified(newCampaign);
            }
        }

        Log.i("Rooster", "Invoke Notification from updateCampaigns");
        invokeNotifications(true);
    }

    public static void updateLastModified(NotificationCampaign campaign) {
        // Keeps the maximum. For example, stamps of 100 and then 80 leave 100 stored.
        if (campaign.lastModified > NotificationRuleManager.getLastModified()) {
            setLastModified(campaign.lastModified);
        }
    }

    // Scheduler for the replacement of Alarm
    private interface Scheduler {

        /**
         * Schedule next time for invoke notifications
         */
        void schedule();

        /**
         * Determines whether a ruled notification intent
         *
         * @param intent ruled notification intent
         * @return true: is ruled notification intent, false: not
         */
        boolean isRuledIntent(final Intent intent);
    }

    // Alarm Scheduler For Android version < 7.0 or targetSdkVersion < 24
    private static class AlarmSchedulerDefault implements Scheduler {
        /**
         * On API 19+ the alarm may fire anywhere from the trigger time up to five minutes later.
         */
        private static final long ALARM_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(5);
        private static final String EXTRA_NOTIFICATION = "INTENT_EXTRA_RULED_NOTIFICATION";
        private static final String EXTRA_VALUE = "Rooster";
        /**
         * Static, so every armed intent is remembered across instances and cancelAlarms can cancel
         * them all before re-arming.
         */
        private static final Collection<PendingIntent> scheduledIntents = new HashSet<>();

        @Override
        public boolean isRuledIntent(Intent intent) {
            // Matches only intents that carry this extra with exactly the value schedule puts on
            // the timer intent.
            return intent.hasExtra(EXTRA_NOTIFICATION) && EXTRA_VALUE.equals(intent.getStringExtra(EXTRA_NOTIFICATION));
        }

        /**
         * Also clears network listening; schedule sets the flags again right after.
         */
        private void cancelAlarms() {
            synchronized (LOCK) {
                AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
                for (PendingIntent pendingIntent : scheduledIntents) {
                    alarmManager.cancel(pendingIntent);
                }
                scheduledIntents.clear();
                NotificationNetworkReceiver.setFlags(NotificationNetworkReceiver.NETWORK_LISTEN_NONE);
            }
        }

        private void setAlarm(int type, long triggerAtMillis, PendingIntent intent) {
            AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    // A failure here is logged and the intent is not recorded, so there is no time
                    // alarm until the next schedule.
                    alarmManager.setWindow(type, triggerAtMillis, ALARM_WINDOW_MILLIS, intent);
                    scheduledIntents.add(intent);
                } catch (Throwable e) {
                    Log.logException("Rooster", e);
                }
            } else {
                alarmManager.set(type, triggerAtMillis, intent);
                scheduledIntents.add(intent);
            }
        }

        @Override
        public void schedule() {
            if (rules == null)
                return;

            synchronized (LOCK) {

                // Clearing first leaves at most one time alarm and the current network flags after
                // this call.
                cancelAlarms();

                Collection<NotificationCampaign> allCampaigns = rules.getAllCampaigns();

                long currentSysTime = System.currentTimeMillis();
                Log.i("Rooster", String.format("Setup Alarm, Now(%s)", DateTimeUtils.formatDateTime(new Date(currentSysTime))));

                // set up time alarm (for next notification)
                Date next = nextScheduledTime(allCampaigns, currentSysTime);
                if (next != null) {
                    Context context = AppContext.get();
                    Intent timerIntent = new Intent(context, NotificationAlarmReceiver.class).putExtra(EXTRA_NOTIFICATION, EXTRA_VALUE);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single broadcast and
                    // refreshes its extras; FLAG_ONE_SHOT lets it be sent only once.
                    PendingIntent operation = PendingIntent.getBroadcast(context, 0, timerIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | 0x2);
                    // Wall-clock time matching the millis from nextScheduledTime, and it wakes the
                    // device.
                    setAlarm(AlarmManager.RTC_WAKEUP, next.getTime(), operation);
                    Log.i("Rooster", "   - Setup Time Alarm = (" + DateTimeUtils.formatDateTime(next) + ")");
                } else {
                    Log.i("Rooster", "   - Setup Time Alarm = No Time Alarm");
                }

                // set up network alarm (for schedules)
                int wifiFlags = unionCampaignFlags(allCampaigns, currentSysTime);
                // Receives the union of flags from campaigns that are already due; a zero union
                // passes no flags.
                NotificationNetworkReceiver.setFlags(wifiFlags);
                Log.i("Rooster", String.format("   - Setup Network Alarm = (0x%08x): %s", wifiFlags, NotificationNetworkReceiver.flagsToString(wifiFlags)));
                Log.i("Rooster", "Setup Alarm, Done");
            }
        }
    }

    // Alarm Scheduler For Android 7.0+ with targetSdkVersion >= 24
    private static class AlarmSchedulerTargetN implements Scheduler {
        private static final String PERIODIC_WORK_REQUEST_NAME = "RuleBaseWorker_PERIODIC";
        private static final String ONE_TIME_WORK_REQUEST_NAME = "RuleBaseWorker_ONETIME";
        /**
         * Built once, so every schedule call offers the same request and ID, repeating the worker
         * every 12 hours whatever the campaign times.
         */
        private static final PeriodicWorkRequest PERIODIC_WORK_REQUEST =
                new PeriodicWorkRequest.Builder(RuledNotificationWorker.class, 12, TimeUnit.HOURS)
                        .addTag(PERIODIC_WORK_REQUEST_NAME)
                        .build();

        @Override
        public boolean isRuledIntent(Intent intent) {
            // Work runs without AlarmManager broadcasts, so handleIntent never claims an intent on
            // this path.
            return false; // AlarmManager not trigger
        }

        @Override
        public void schedule() {
            if (rules == null) {
                return;
            }

            synchronized (LOCK) {
                Collection<NotificationCampaign> allCampaigns = rules.getAllCampaigns();

                long currentSysTime = System.currentTimeMillis();
                Log.i("Rooster", String.format("Setup Alarm, Now(%s)", DateTimeUtils.formatDateTime(new Date(currentSysTime))));

                // set up time alarm (for next notification)
                Date next = nextScheduledTime(allCampaigns, currentSysTime);
                if (next != null) {
                    // Zero when an overdue campaign is due now in the allowed hours. A rule date
                    // 90 000 ms ahead in the allowed hours gives 90 000.
                    long nextShowDelayInMillis = next.getTime() - currentSysTime;
                    // The computed delay starts the worker at the chosen time.
                    OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(RuledNotificationWorker.class)
                            .addTag(ONE_TIME_WORK_REQUEST_NAME)
                            .setInitialDelay(nextShowDelayInMillis, TimeUnit.MILLISECONDS)
                            .build();

                    // REPLACE under one unique name cancels the earlier one-time request, so only
                    // the latest time is pending. When next is null, any earlier request is left
                    // untouched.
                    WorkManager.getInstance()
                            .beginUniqueWork(ONE_TIME_WORK_REQUEST_NAME, ExistingWorkPolicy.REPLACE, oneTimeRequest)
                            .enqueue();

                    Log.i("Rooster", "   - Setup OneTimeWorkRequest = (" + DateTimeUtils.formatDateTime(next) + ")"
                            + ", id:" + oneTimeRequest.getId());
                } else {
                    Log.i("Rooster", "   - Setup OneTimeWorkRequest = None");
                }

                // Enqueues only when no work exists under the name, so repeated schedule calls do
                // not restart the 12-hour period. The callback can run after schedule has returned
                // and LOCK is released.
                FutureUtils.addCallback(WorkManager.getInstance().getWorkInfosForUniqueWork(PERIODIC_WORK_REQUEST_NAME), new FutureCallback<List<WorkInfo>>() {
                    @Override
                    public void onSuccess(List<WorkInfo> result) {
                        if (CollectionUtils.isEmpty(result)) {
                            WorkManager.getInstance().enqueueUniquePeriodicWork(PERIODIC_WORK_REQUEST_NAME, ExistingPeriodicWorkPolicy.REPLACE, PERIODIC_WORK_REQUEST);
                            Log.i("Rooster", "   - Setup PeriodicWorkRequest id: " + PERIODIC_WORK_REQUEST.getId());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Only logged; the check runs again on the next schedule call.
                        Log.i("Rooster", "Setup PeriodicWorkRequest fail:" + t);
                    }
                }, CallingThread.ANY);

                Log.i("Rooster", "Setup Alarm, Done");
            }
        }
    }
}
