/*
 * Push handler for PushRegistry that stores provider tokens and turns incoming messages into
 * system notifications. onMessage saves each new token as the single registration id, registers it
 * through BcTools, writes it to a file in consultation or test mode, and reports MI and FIREBASE
 * ids. tryHandle classifies each message with filterReason, sends received and show events, and
 * for unfiltered messages posts a notification. Its intent opens DeepLinkActivity with iid, Nid
 * and Provider extras, which getIid, getNid and getProvider read back later. The highest accepted
 * Nid lives in preferences, and notificationCounter is shared static state across all
 * notifications.
 */
package com.renvivel.ycf.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.torletro.beautycircle.BcTools;
import com.renvivel.rulenotification.NotificationCampaign;
import com.renvivel.rulenotification.NotificationRuleManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.DeepLinkActivity;
import com.renvivel.ycf.clflurry.EventRecord;
import com.renvivel.ycf.clflurry.IdTableEvent;
import com.renvivel.ycf.clflurry.PushReceivedEvent;
import com.renvivel.ycf.clflurry.PushShowEvent;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.pf.common.AppContext;
import com.pf.common.push.PfPushProviders;
import com.pf.common.push.PushRegistry;
import com.pf.common.push.PushRegistry.MessageData;
import com.pf.common.push.PushRegistry.TokenSupplier;
import com.pf.common.push.PushProvider;
import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lib.annotation.Keep;

public class PushListener implements PushRegistry.PushHandler {
    private static final String TAG = "PushListener";
    private static final String REGISTRATION_ID = "registration_id";
    /**
     * Computed once, when the class is loaded.
     */
    private static final String storageDir = Globals.getExternalFilesDirPath() + "/renvivel/ycf";

    /**
     * The constant names are sent as strings in PushReceivedEvent and PushShowEvent via name(), so
     * renaming a constant changes the reported values.
     */
    @Keep
    public enum FilteredReason {
        /** Normal push, not been filtered.  */
        NONE,
        /** Message data format is wrong. */
        FORMAT_ERROR,
        /** NId exists.  */
        NID_EXIST,
        /** In brand mode.  */
        IN_BRAND_MODE,
        /** Settings - notification off.  */
        NOTIFICATION_OFF,
        UNUSED_GCM_MESSAGE_TYPE,
        /** A MessageHandler has been stepped in.  */
        EXTERNAL_HANDLED,
        /** Silent push.  */
        IS_SILENT,
        /** A Rule based push. Handled by Rule Based push receiver.  */
        RULE_BASED_HANDLED
    }

    /**
     * Accepts a Nid only if it is numerically greater than the stored one, and stores it as a side
     * effect. Example: stored 100, "101" stores 101 and returns true; a second call with "101"
     * then returns false. A non-numeric Nid becomes -1 and is always rejected.
     */
    public static boolean isNewerNid(String nid) {
        long sNId = -1;
        try {
            sNId = Long.valueOf(nid);
        } catch (NumberFormatException e) {
            Log.i(TAG, "sNId is not a number! Nid=" + nid);
        }

        // Default 0 when nothing is stored yet, so "0" or negative Nids are rejected on a fresh
        // install.
        long curNId = PreferenceHelper.getMessageNId(0);

        if (sNId <= curNId) {
            Log.i(TAG, "Ignore this NId, because the newNId(" + sNId + ") <= curNID(" + curNId + ")");
            return false;
        } else {
            PreferenceHelper.setMessageNId(sNId);
            return true;
        }
    }

    /**
     * Writes "token=<token>" to <provider>_id.txt under storageDir, only in consultation or test
     * mode. The write is skipped when the stored token matches and the file already exists. IO
     * errors are swallowed.
     */
    private static void saveProviderToken(PushProvider provider, String token) {
        if (!NetworkManager.isConsultationOrTestMode()) {
            return;
        }
        String currentToken = PreferenceHelper.getPushNotificationToken(provider);
        File outputFile = new File(storageDir, provider.name() + "_id.txt");
        if (currentToken.equals(token) && outputFile.exists()) {
            return;
        }
        PreferenceHelper.setPushNotificationToken(provider, token);
        outputFile.delete();
        File dir = outputFile.getParentFile();
        // If the directory cannot be created, the preference is already updated but no file
        // exists. A later call with the same token therefore fails the existence check and tries
        // again.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        BufferedWriter bw = null;
        try {
            outputFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(outputFile));
            bw.write("token=" + token);
            bw.write(Globals.lineSeparator);
        } catch (IOException ignore) {

        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException ignore) {

                }
            }
        }

    }

    /**
     * Used only in a log message; a missing package surfaces as a RuntimeException.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The keys "iid", "Provider" and "Nid" match the extras tryHandle puts on the notification
     * intent. Any missing extra or bundle yields an empty string.
     */
    public static String getIid(Intent intent) {
        return (intent.getExtras() != null && intent.getExtras().containsKey("iid")) ? intent.getExtras().getString("iid") : "";
    }

    public static String getProvider(Intent intent) {
        return (intent.getExtras() != null && intent.getExtras().containsKey("Provider")) ? intent.getExtras().getString("Provider") : "";
    }

    public static String getNid(Intent intent) {
        return (intent.getExtras() != null && intent.getExtras().containsKey("Nid")) ? intent.getExtras().getString("Nid") : "";
    }

    private static int notificationCounter = 0;

    /**
     * Pre-increments and wraps, so ids stay positive. The first id after process start is 1, and a
     * counter at Integer.MAX_VALUE - 1 resets to 1 instead of returning MAX_VALUE.
     */
    private static int nextNotificationId() {
        if (++notificationCounter == Integer.MAX_VALUE) notificationCounter = 1;
        return notificationCounter;
    }

    /**
     * An "iid" extra takes precedence and marks the session as push-sourced. Otherwise a data URI
     * with SourceType=qr_code (any case) records its SourceId as the QR code source. URI parsing
     * errors, such as a non-hierarchical URI, are caught and only logged.
     */
    public static void setupEventInitialId(Intent intent) {
        if (intent == null) {
            return;
        }
        String iid = intent.getStringExtra("iid");
        if (!TextUtils.isEmpty(iid)) {
            EventRecord.setInitialPushSource(iid);
            EventRecord.setPushNotificationSourceId(iid);
            return;
        }
        if (intent.getData() == null || TextUtils.isEmpty(intent.getData().toString())) {
            return;
        }
        try {
            Uri u = intent.getData();
            String sourceType = u.getQueryParameter("SourceType");
            if ("qr_code".equalsIgnoreCase(sourceType)) {
                String sourceId = u.getQueryParameter("SourceId");
                EventRecord.setInitialQrCodeSource(sourceId);
                EventRecord.setQrCodeSourceId(sourceId);
            }
        } catch (Exception e) {
            Log.i(TAG, "setupEventInitialId failed: " + e);
        }
    }

    /**
     * An empty string means no token has been saved yet through saveRegistrationId.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = PreferenceHelper.getString(REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration not found.");
            return "";
        }

        Log.i(TAG, "getRegistrationId(), registrationId=" + registrationId);
        return registrationId;
    }

    /**
     * Order matters. NotificationCampaign instances skip every check. Rule-based campaigns are
     * consumed before the Nid check, so they never advance the stored Nid. isNewerNid runs only
     * after the earlier checks pass and records the Nid even when notifications turn out to be
     * off, so such a message is consumed and not shown later.
     */
    private FilteredReason filterReason(MessageData messageData) {
        if (messageData instanceof NotificationCampaign) {
            return FilteredReason.NONE;
        } else if (messageData.isSilent()) {
            return FilteredReason.IS_SILENT;
        } else if (messageData.getRawData() == null)
            return FilteredReason.FORMAT_ERROR;
        else if (NotificationRuleManager.addCampaign(messageData.toJson()))
            return FilteredReason.RULE_BASED_HANDLED;
        else if (TextUtils.isEmpty(messageData.getNid()) || !isNewerNid(messageData.getNid()))
            return FilteredReason.NID_EXIST;
        else if (!PreferenceHelper.isEventsNotificationEnabled())
            return FilteredReason.NOTIFICATION_OFF;

        // Reached only for a non-silent, well-formed message with a new Nid while event
        // notifications are enabled.
        return FilteredReason.NONE;

    }

    /**
     * providerName is passed from onMessage (the push provider that issued the token).
     */
    private static void saveRegistrationId(Context context, String regId, String providerName) {
        Log.d(TAG, "Saving regId(" + regId + ") on app version (" + getAppVersionCode(context) + ")");
        // A single key for all providers, so the token from the most recent onMessage call
        // overwrites any earlier one.
        PreferenceHelper.putString(REGISTRATION_ID, regId);
        BcTools.registerPushToken(regId, providerName);
    }

    private static String getNoticeId(MessageData md) {
        return md.getNoticeId();
    }

    @Override
    public void onMessage(PushProvider provider, TokenSupplier token) {
        Log.i(TAG, "provider=" + provider.name() + ", token.get()=" + token.get());
        // The provider is switched on or off to match the user's event notification setting each
        // time a token arrives.
        provider.enable(PreferenceHelper.isEventsNotificationEnabled());
        saveRegistrationId(Globals.getInstance(), token.get(), provider.name());
        saveProviderToken(provider, token.get());

        // Provider names are compared case-insensitively; MI tokens are reported as the MiPush id
        // and FIREBASE tokens as the FCM id.
        if ("MI".equalsIgnoreCase(provider.name())) {
            IdTableEvent.IdTableBuilder builder = IdTableEvent.builder();
            builder.setMipushId(token.get());
            builder.send();
        }

        if ("FIREBASE".equalsIgnoreCase(provider.name())) {
            IdTableEvent.IdTableBuilder builder = IdTableEvent.builder();
            builder.setFcmId(token.get());
            builder.send();
        }
    }

    /**
     * Returns true for every message, including filtered ones.
     */
    @Override
    public boolean tryHandle(
            PushProvider provider,
            Context context,
            MessageData messageData) {

        FilteredReason errMsg = filterReason(messageData);
        // Rule-handled messages are reported under the RuleBased provider. Messages that arrive
        // from the RuleBased provider and are not rule-handled get no received event here.
        if (errMsg == FilteredReason.RULE_BASED_HANDLED) {
            new PushReceivedEvent(
                    messageData.getNid(),
                    PfPushProviders.RuleBased,
                    messageData.getIid(), errMsg.name()).send();
        } else if (provider != PfPushProviders.RuleBased) {
            new PushReceivedEvent(
                    messageData.getNid(),
                    provider,
                    messageData.getIid(), errMsg.name()).send();
        }

        Log.i(TAG, "PushListener.FilteredReason reason=" + errMsg.name());

        if (errMsg == FilteredReason.NONE) {
            new PushShowEvent(messageData.getNid(), provider, messageData.getIid(), errMsg.name()).send();
            GetStatusTask.clearCache();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri url = messageData.getLink();
            if (url == null) {
                url = Uri.parse("ycf://notice_page");
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the intent may be launched from a
            // non-activity context.
            Intent notificationIntent = new Intent(context, DeepLinkActivity.class)
                    .setData(url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("iid", messageData.getIid());
            notificationIntent.putExtra("Nid", messageData.getNid());
            notificationIntent.putExtra("Provider", provider.name());
            notificationIntent.putExtra("PushNotification", true);
            notificationIntent.putExtra("NoticeId", getNoticeId(messageData));
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras.
            final int notificationId = nextNotificationId();
            // With FLAG_UPDATE_CURRENT, a request code reused after the counter wraps gets its
            // extras replaced, not a stale intent.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_stat_notification);
            mBuilder.setAutoCancel(true);
            mBuilder.setLights(0xE63082, 1000, 1000);
            mBuilder.setContentTitle(messageData.getTitle());
            final NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
            bs.bigText(messageData.getMessage());
            mBuilder.setStyle(bs);
            mBuilder.setContentText(messageData.getMessage());
            // An empty ticker text is passed as null so that no ticker is set.
            mBuilder.setTicker(TextUtils.isEmpty(messageData.getTickerText()) ? null : messageData.getTickerText());
            mBuilder.setContentIntent(contentIntent);
            // A channel id is set only on Android O and later, and only when AppContext provides a
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = AppContext.getNotificationChannel();
                if (channel != null) {
                    mBuilder.setChannelId(channel.getId());
                }
            }
            final Notification notification = mBuilder.build();
            // Uses the same id as the PendingIntent request code, so each notification gets its
            // own slot.
            notificationManager.notify(notificationId, notification);
        }
        return true;
    }
}
