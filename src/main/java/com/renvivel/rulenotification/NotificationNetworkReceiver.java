/*
 * Decides, on each network-change broadcast, whether to re-run the notification check. The
 * decision rests on a set of listen flags kept in a static, process-wide field that callers
 * replace as a whole with setFlags. Each flag is its own bit, so flags combine with OR, as
 * countWifiFlags does for the Wi-Fi bits. The check is called directly in onReceive, without
 * goAsync.
 */
package com.renvivel.rulenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pf.common.utility.Log;

public class NotificationNetworkReceiver extends BroadcastReceiver
{
    public static final int NETWORK_LISTEN_NONE = 0x00;
    public static final int NETWORK_LISTEN_NETWORK_OFF = 0x01;
    public static final int NETWORK_LISTEN_NETWORK_ON = 0x02;
    public static final int NETWORK_LISTEN_WIFI_ON = 0x04;
    public static final int NETWORK_LISTEN_WIFI_OFF = 0x08;

    /**
     * Starts as NONE, so broadcasts are ignored until setFlags is called. The value is not
     * persisted, so it resets whenever a new process starts.
     */
    private static int listenFlags = NETWORK_LISTEN_NONE;

    public static void setFlags(int flags)
    {
        // Replaces every flag at once rather than adding to the existing ones.
        listenFlags = flags;
    }

    /**
     * Returns true if any bit of the given mask is set. A mask of 0 always gives false.
     */
    public static boolean hasFlag(int flag)
    {
        return (listenFlags & flag) != 0;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean shouldHandle = false;
        if (listenFlags != NETWORK_LISTEN_NONE)
        {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, info is null and nothing is done, so NETWORK_OFF does not
            // fire in that case.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null)
            {
                Log.i("Rooster", "from NotificationNetworkReceiver type=" + info.getType());

                if (info.isConnected())
                {
                    // Any one of three conditions is enough. Example: with flags 0x08 and a
                    // connected mobile network, NETWORK_ON is unset but WIFI_OFF matches a
                    // non-Wi-Fi type, so the check runs.
                    shouldHandle = hasFlag(NETWORK_LISTEN_NETWORK_ON);
                    if (hasFlag(NETWORK_LISTEN_WIFI_ON) && info.getType() == ConnectivityManager.TYPE_WIFI)
                        shouldHandle = true;
                    // connected, but not through wifi
                    if (hasFlag(NETWORK_LISTEN_WIFI_OFF) && info.getType() != ConnectivityManager.TYPE_WIFI)
                        shouldHandle = true;
                }
                else
                {
                    shouldHandle = hasFlag(NETWORK_LISTEN_NETWORK_OFF);
                }
            }
        }

        if (shouldHandle)
        {
            Log.i("Rooster", "Invoke Notification from NotificationNetworkReceiver");
            NotificationRuleManager.invokeNotifications(false);
        }
    }

    /**
     * Joins the names of the set bits with " | ", then trims the last separator. For example, 0x06
     * gives "NETWORK_LISTEN_NETWORK_ON | NETWORK_LISTEN_WIFI_ON". Bits outside the four known ones
     * are dropped, so 0x10 gives an empty string.
     */
    public static String flagsToString(int flags)
    {
        if (flags == NETWORK_LISTEN_NONE)
            return flagName(NETWORK_LISTEN_NONE);

        String result = "";
        if ((flags & NETWORK_LISTEN_NETWORK_OFF) != 0)
            result += flagName(NETWORK_LISTEN_NETWORK_OFF) + " | ";
        if ((flags & NETWORK_LISTEN_NETWORK_ON) != 0)
            result += flagName(NETWORK_LISTEN_NETWORK_ON) + " | ";
        if ((flags & NETWORK_LISTEN_WIFI_ON) != 0)
            result += flagName(NETWORK_LISTEN_WIFI_ON) + " | ";
        if ((flags & NETWORK_LISTEN_WIFI_OFF) != 0)
            result += flagName(NETWORK_LISTEN_WIFI_OFF) + " | ";

        //remove last " | "
        if (result.length() > 3)
            result = result.substring(0, result.length() - 3);
        return result;
    }

    /**
     * Only the single flag values and NONE have names. A combined value such as 0x03 gives
     * NETWORK_LISTEN_UNKNOWN.
     */
    public static String flagName(int flag)
    {
        switch (flag)
        {
            case NETWORK_LISTEN_NETWORK_OFF:
                return "NETWORK_LISTEN_NETWORK_OFF";
            case NETWORK_LISTEN_NETWORK_ON:
                return "NETWORK_LISTEN_NETWORK_ON";
            case NETWORK_LISTEN_WIFI_ON:
                return "NETWORK_LISTEN_WIFI_ON";
            case NETWORK_LISTEN_WIFI_OFF:
                return "NETWORK_LISTEN_WIFI_OFF";
            case NETWORK_LISTEN_NONE:
                return "NETWORK_LISTEN_NONE";
        }

        return "NETWORK_LISTEN_UNKNOWN";
    }
}
