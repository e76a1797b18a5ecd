/*
 * Launches a share of a cached image or video into one specific activity of the package in
 * WECHAT_PACKAGE_NAME. shareImage and shareVideo fix the MIME type and call shareWithApp.
 * shareWithApp asks findShareActivityInfo to choose the timeline or chat activity name, and
 * findShareActivity to confirm through PackageManager that this activity is installed and accepts
 * ACTION_SEND. A match is started with an explicit intent that carries the content URI; no match
 * shows an error toast.
 */
package com.renvivel.ycf.kernelctrl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.renvivel.ycf.R;
import com.pf.common.AppContext;
import com.pf.common.utility.UriUtils;

import java.util.List;

class ShareHelper
{
	private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
	private static final String WECHAT_TIMELINE_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static final String WECHAT_CHAT_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";

	/**
	 * Returns the first resolved activity whose filter has both the action and the category, whose
	 * package equals p_packageName exactly, and whose class name matches p_activityInfoName
	 * ignoring case; returns null when none does.
	 */
	private static ActivityInfo findShareActivity(PackageManager p_PackageManager, String p_packageName, String p_activityInfoName, String p_action, String p_category, String p_mimeType)
	{
		Intent shareIntent = null;

		if (p_action == null)
		{
			shareIntent = new Intent();
		}
		else
		{
			shareIntent = new Intent(p_action);
		}

		shareIntent.addCategory(p_category);

		if (p_mimeType != null)
		{
			shareIntent.setType(p_mimeType);
		}
		
		// GET_RESOLVED_FILTER makes each ResolveInfo carry its filter; without it the filter would
		// be null and the loop below would match nothing.
		List<ResolveInfo> installedApps = p_PackageManager.queryIntentActivities(shareIntent, PackageManager.GET_RESOLVED_FILTER);
		
		for (ResolveInfo resolveInfo : installedApps)
		{
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			IntentFilter intentFilter = resolveInfo.filter;
			
			if (intentFilter != null)
			{
				if (intentFilter.hasAction(p_action) && intentFilter.hasCategory(p_category))
				{																
					if (activityInfo.packageName.equals(p_packageName) && p_activityInfoName.equalsIgnoreCase(activityInfo.name))
					{
						return activityInfo;
					}
				}
			}
		}

		return null;
	}
	
	private static ActivityInfo findShareActivityInfo(String p_mimeType, boolean isShareToMoment)
	{
		try
		{
			// true picks the timeline activity name and false the chat one; any exception thrown
			// during the lookup yields null.
			String wechatClassName = isShareToMoment ? WECHAT_TIMELINE_CLASS_NAME : WECHAT_CHAT_CLASS_NAME;
			return findShareActivity(AppContext.get().getPackageManager(),
									 WECHAT_PACKAGE_NAME,
									 wechatClassName,
									 Intent.ACTION_SEND,
									 Intent.CATEGORY_DEFAULT,
									 p_mimeType);
		}
		catch (Throwable ignore) {}
		
		return null;
	}
	
	private static void shareWithApp(final Activity p_context, final Uri p_CacheUri, boolean isWeChatApp, final String p_mimeType)
	{
		ActivityInfo wechatActivityInfo = findShareActivityInfo(p_mimeType, isWeChatApp);
		
		if (wechatActivityInfo != null)
		{
			Intent intent = new Intent();
			intent.setType(p_mimeType);
			intent.setClassName(wechatActivityInfo.packageName, wechatActivityInfo.name);
			intent.setAction(Intent.ACTION_SEND);
			// The file URI is turned into a content URI, and read permission is granted so the
			// receiving app can open the stream.
			intent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(p_CacheUri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			p_context.startActivity(intent);
		}
		else
		{
			// Shown when the target activity is not found or the lookup threw.
			Toast.makeText(p_context, p_context.getString(R.string.more_error), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Returns true in every case, even when only the error toast was shown.
     */
    static boolean shareImage(final Activity activity, final Uri cacheUri, boolean isWeChatApp)
    {
	    shareWithApp(activity, cacheUri, isWeChatApp, "image/*");
	    return true;
    }
	
	static boolean shareVideo(final Activity activity, final Uri cacheUri, final Bitmap videoPreviewImg, boolean isWeChatApp)
	{
		shareWithApp(activity, cacheUri, isWeChatApp, "video/mp4");
		return true;
	}
}
