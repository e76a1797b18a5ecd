package com.renvivel.ycf.kernelctrl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.pf.common.utility.UriUtils;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shares images and videos to other apps through Android intents: the built-in share actions
 * (Facebook, WeChat, Weibo, the makeup app, U, ...) and the ordinary ACTION_SEND /
 * ACTION_SEND_MULTIPLE targets installed on the device.
 */
public class ShareActionProvider {

    public enum ShareFilterType {
        /** one media: ACTION_SEND */
        single,
        /** several medias: ACTION_SEND_MULTIPLE */
        multiple
    }

    public enum ShareActionType {
        YouCamMakeup(PACKAGE_YMK, null),
        BeautyCircle(null, null),
        Collage(null, null),
        Scene(null, null),
        U(PACKAGE_U, null),
        Facebook(PACKAGE_FACEBOOK, null),
        WeChat(PACKAGE_WECHAT, WECHAT_CHAT_CLASS_NAME),
        WechatMoments(PACKAGE_WECHAT, WECHAT_TIMELINE_CLASS_NAME),
        Weibo(PACKAGE_WEIBO, null);

        final String packageName;
        final String className;

        ShareActionType(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }
    }

    static final String PACKAGE_YMK = "com.torletro.youcammakeup";
    static final String PACKAGE_U = "com.torletro.U";
    static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    static final String PACKAGE_WECHAT = "com.tencent.mm";
    static final String PACKAGE_WEIBO = "com.sina.weibo";
    static final String WECHAT_TIMELINE_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    static final String WECHAT_CHAT_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String VIDEO_MIME = "video/mp4";

    private final Activity activity;
    private final ShareFilterType filterType;
    private final String mimeType;

    public ShareActionProvider(Activity activity, ShareFilterType filterType, String mimeType) {
        this.activity = activity;
        this.filterType = filterType;
        this.mimeType = mimeType;
    }

    /**
     * The built-in actions offered for this provider's media: the in-app ones (Collage, Scene) only
     * for one image, the WeChat pair and Weibo only when installed, Facebook always (the store opens
     * when it is missing).
     */
    public List<ShareActionType> getShareActionTypes() {
        List<ShareActionType> types = new ArrayList<>();
        boolean video = VIDEO_MIME.equals(mimeType);
        if (!video) {
            types.add(ShareActionType.YouCamMakeup);
            types.add(ShareActionType.BeautyCircle);
            if (filterType == ShareFilterType.single) {
                types.add(ShareActionType.Collage);
                types.add(ShareActionType.Scene);
            }
            types.add(ShareActionType.U);
        }
        types.add(ShareActionType.Facebook);
        if (filterType == ShareFilterType.single) {
            if (getActivityInfo(ShareActionType.WeChat, mimeType) != null) {
                types.add(ShareActionType.WeChat);
            }
            if (getActivityInfo(ShareActionType.WechatMoments, mimeType) != null) {
                types.add(ShareActionType.WechatMoments);
            }
            if (!video && getActivityInfo(ShareActionType.Weibo, mimeType) != null) {
                types.add(ShareActionType.Weibo);
            }
        }
        return types;
    }

    /** The packages the built-in actions already cover, so the plain target list leaves them out. */
    public String[] getExcludeList() {
        List<String> packages = new ArrayList<>();
        packages.add(activity.getPackageName());
        for (ShareActionType type : getShareActionTypes()) {
            if (type.packageName != null && !packages.contains(type.packageName)) {
                packages.add(type.packageName);
            }
        }
        return packages.toArray(new String[0]);
    }

    /**
     * The activities that take ACTION_SEND (single) or ACTION_SEND_MULTIPLE (multiple) of the mime
     * type, without those of the excluded packages.
     */
    public List<ResolveInfo> queryResolveInfos(String mimeType, ShareFilterType filterType, String[] excludedPackages) {
        Intent intent = new Intent(filterType == ShareFilterType.multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<String> excluded = excludedPackages == null ? Collections.<String>emptyList() : Arrays.asList(excludedPackages);
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && !excluded.contains(info.activityInfo.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Sends the images to the activity: one with ACTION_SEND, several with ACTION_SEND_MULTIPLE. */
    public void shareImages(ActivityInfo activityInfo, ArrayList<Uri> uris) {
        if (activityInfo == null || uris == null || uris.isEmpty()) {
            return;
        }
        startShare(activity, buildShareIntent(activityInfo.packageName, activityInfo.name, mimeType, uris));
    }

    /**
     * Sends the video to the activity. A second uri that differs from the video (an uploaded link)
     * goes along as the text.
     */
    public void shareVideo(ActivityInfo activityInfo, Uri videoUri, Uri linkUri) {
        if (activityInfo == null || videoUri == null) {
            return;
        }
        Intent intent = buildShareIntent(activityInfo.packageName, activityInfo.name, VIDEO_MIME, Collections.singletonList(videoUri));
        if (linkUri != null && !linkUri.equals(videoUri)) {
            intent.putExtra(Intent.EXTRA_TEXT, linkUri.toString());
        }
        startShare(activity, intent);
    }

    /** The installed activity that takes ACTION_SEND of the mime type for the action, or null. */
    public static ActivityInfo getActivityInfo(ShareActionType actionType, String mimeType) {
        if (actionType == null || actionType.packageName == null) {
            return null;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (mimeType != null) {
                intent.setType(mimeType);
            }
            PackageManager pm = Globals.getInstance().getPackageManager();
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null && actionType.packageName.equals(activityInfo.packageName)
                        && (actionType.className == null || actionType.className.equalsIgnoreCase(activityInfo.name))) {
                    return activityInfo;
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /** The makeup app's image share activity, or null when the app is not installed. */
    public static ActivityInfo getYouCamMakeupActivityInfo() {
        return getActivityInfo(ShareActionType.YouCamMakeup, "image/*");
    }

    /** Sends the uris to one named activity. */
    public static void shareToComponent(Activity activity, String packageName, String className, String mimeType, ArrayList<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        startShare(activity, buildShareIntent(packageName, className, mimeType, uris));
    }

    /** Sends the media to Facebook's share activity; the store page opens when Facebook is missing. */
    public static void shareToFacebook(Activity activity, Uri uri, String mimeType) {
        ActivityInfo info = getActivityInfo(ShareActionType.Facebook, mimeType);
        if (info == null) {
            com.renvivel.ycf.utility.MarketUtils.openInPlayStoreWithReferrer(activity, PACKAGE_FACEBOOK, "share");
            return;
        }
        startShare(activity, buildShareIntent(info.packageName, info.name, mimeType, Collections.singletonList(uri)));
    }

    /** Images go to WeChat as files; other media (videos) go as an uploaded link. */
    public static boolean canShareFileDirectly(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** On beta builds only file shares reach WeChat: the link share is tied to the release build. */
    public static boolean isUnsupportedInBeta(String mimeType) {
        return Globals.isBetaBuild() && !canShareFileDirectly(mimeType);
    }

    public static boolean shareImageToWeChat(Activity activity, Uri uri, boolean toMoments) {
        return ShareHelper.shareImage(activity, uri, toMoments);
    }

    public static boolean shareVideoToWeChat(Activity activity, Uri uri, Bitmap preview) {
        return ShareHelper.shareVideo(activity, uri, preview, false);
    }

    public static boolean shareVideoToWeChatMoments(Activity activity, Uri uri, Bitmap preview) {
        return ShareHelper.shareVideo(activity, uri, preview, true);
    }

    private static Intent buildShareIntent(String packageName, String className, String mimeType, List<Uri> uris) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setType(mimeType);
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(uris.get(0)));
        } else {
            ArrayList<Uri> streams = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                streams.add(UriUtils.toContentUri(uri));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void startShare(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.more_error), Toast.LENGTH_LONG).show();
        }
    }
}
