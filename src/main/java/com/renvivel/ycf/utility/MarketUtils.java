package com.renvivel.ycf.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renvivel.ycf.Globals;

public class MarketUtils
{
    public static final String marketUrlPrefix = "market://details?id=";
    private static final String webUrlPrefix = "http://play.google.com/store/apps/details?id=";
    /**
     * This is read once at class load, so Globals must be initialised before MarketUtils is first
     * touched.
     */
    private static String packageName = Globals.getInstance().getPackageName();
    private static final Uri marketUri = Uri.parse(marketUrlPrefix + packageName);
    private static final Uri webUri = Uri.parse(webUrlPrefix + packageName);

    /*
        Try to open Google play in app first, if google play doesn't exists, try to open URL
     */
    public static boolean openInPlayStore(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            // ActivityNotFoundException means no app handles market: links, so the web URL is
            // tried instead. An exception from that fallback propagates, because the later catch
            // covers only this first call.
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            //not exist Google play
            activity.startActivity(new Intent(Intent.ACTION_VIEW, webUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (Exception e)
        {
            // Any other failure reports false instead of throwing.
            return false;
        }
        return true;
    }

    /*
        Try to open Google play in app first, if google play doesn't exists, try to open URL
     */
    public static boolean openInPlayStoreWithReferrer(Activity activity, String appId, String referrerName)
    {
        // The referrer is already URL-encoded (%3D is '=', %26 is '&'), so the store receives
        // utm_source and utm_campaign as one referrer value. referrerName is appended as given,
        // without encoding.
        String referrer = "&referrer=utm_source%3Dycf%26utm_campaign%3D" + referrerName;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlPrefix + appId + referrer)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            //not exist Google play
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrlPrefix + appId + referrer)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
}
