/*
 * Builds the rows of a share chooser and dispatches a share when a row is picked. The constructor
 * fills one list: built-in share actions from ShareActionProvider come first, then every activity
 * resolved for the MIME type. getView draws each row's icon and label, and sendAt/sendItem route
 * the chosen row to its target. Most targets launch an activity and return an already-completed
 * future holding the input URIs. Invalid input gives a failed future, and WeChat video shares
 * complete later once the data is prepared. Collage and Scene also set the StatusManager image
 * state under the shared sessionUuid before they start their activity.
 */
package com.renvivel.ycf.pages.shareview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.beautycircle.controller.activity.WbShareActivity;
import com.torletro.beautycircle.BeautyCircleRegistry;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.ShareActionProvider.ShareActionType;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.utility.MarketUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * List adapter whose positions index shareItems, so the position a view reports can be passed
 * straight to sendAt.
 */
public class ShareItemAdapter extends BaseAdapter {

    private Activity activity;
    private ShareActionProvider shareActionProvider;
    /**
     * Activities that can receive the media, queried once in initItems. Its indexes do not count
     * the share-action rows that come before these entries in shareItems.
     */
    private List<ResolveInfo> resolveInfos;
    private List<ShareItem> shareItems;
    private PackageManager packageManager;
    private ShareActionProvider.ShareFilterType filter;
    private String mimeType;

    /**
     * Created once when the class loads and shared by every adapter instance. Collage and Scene
     * pass it to StatusManager so their image selections are recorded under the same session.
     */
    public static final UUID sessionUuid = UUID.randomUUID();

    /**
     * mimeType must be set before initItems runs, because both the Weibo resolver and the resolver
     * query read it.
     */
    public ShareItemAdapter(Activity activity, String mimeType, ShareActionProvider.ShareFilterType filter) {
        this.activity = activity;
        this.filter = filter;
        this.packageManager = activity.getPackageManager();
        shareActionProvider = new ShareActionProvider(activity, this.filter, mimeType);
        this.mimeType = mimeType;
        initItems();
    }

    /**
     * Share actions are added first, in the provider's order, and resolved activities follow. For
     * example, 3 action types and 5 resolved apps give a count of 8, and position 3 is the first
     * resolved app.
     */
    private void initItems() {
        shareItems = new ArrayList<>();
        for (ShareActionType actionType : shareActionProvider.getShareActionTypes()) {
            ShareItem item = new ShareItem();
            item.setType(ShareItem.ShareItemType.ShareAction);
            item.setShareActionType(actionType);

            if (ShareActionType.Weibo == actionType) { ///if share action is to WB, there is no resolveInfo.
                // A ResolveInfo is built by hand here so that getItem returns a non-null value for
                // Weibo, unlike the other share actions.
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                item.setResolveInfo(resolveInfo);
            }
            shareItems.add(item);
        }

        if (resolveInfos == null) {
            resolveInfos = "video/mp4".equals(mimeType)
                    ? shareActionProvider.queryResolveInfos("video/mp4", ShareActionProvider.ShareFilterType.single, shareActionProvider.getExcludeList())
                    : shareActionProvider.queryResolveInfos("image/*", filter, shareActionProvider.getExcludeList());
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            ShareItem item = new ShareItem();
            item.setType(ShareItem.ShareItemType.IntentActivity);
            item.setResolveInfo(resolveInfo);
            shareItems.add(item);
        }
    }

    @Override
    public int getCount() {
        return shareItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for share-action rows other than Weibo, because only resolved rows and
        // Weibo carry a ResolveInfo.
        return shareItems.get(i).getResolveInfo();
    }

    /**
     * Indexes resolveInfos, not shareItems. Callers holding an adapter position must first
     * subtract the number of share-action rows.
     */
    public ResolveInfo getResolveInfoAt(int i) {
        return resolveInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both start as null, so a position outside the list, or an action with no installed
        // activity, renders a row with no icon and no text.
        CharSequence label = null;
        Drawable icon = null;
        if (position < getCount()) {
            ShareItem shareItem = shareItems.get(position);
            // Share-action rows use fixed app resources or a looked-up ActivityInfo. Resolved rows
            // use the icon and label of their ResolveInfo.
            if (shareItem.getType() == ShareItem.ShareItemType.ShareAction) {
                ShareActionType actionType = shareItem.getShareActionType();
                if (actionType != null) {
                    if (ShareActionType.Facebook == actionType) {
                        // The installed app's own icon is preferred, and the bundled icon is used
                        // when no activity is found. The label always comes from app strings.
                        final ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                        icon = (activityInfo != null) ? activityInfo.loadIcon(packageManager) : Globals.getDrawableCompat(R.drawable.icon_katana);
                        label = Globals.getInstance().getText(R.string.share_Facebook);
                    } else if (ShareActionType.Collage == actionType) {
                        icon = Globals.getDrawableCompat(R.drawable.btn_share_collage_n);
                        label = Globals.getInstance().getText(R.string.common_Collage);
                    } else if (ShareActionType.YouCamMakeup == actionType) {
                        final ActivityInfo activityInfo = ShareActionProvider.getYouCamMakeupActivityInfo();
                        if (activityInfo != null) {
                            icon = activityInfo.loadIcon(packageManager);
                            label = activityInfo.loadLabel(packageManager);
                        } else {
                            icon = Globals.getDrawableCompat(R.drawable.btn_share_ycm_n);
                            label = Globals.getInstance().getText(R.string.share_makeup);
                        }
                    } else if (ShareActionType.Scene == actionType) {
                        icon = Globals.getDrawableCompat(R.drawable.icon_share_scene);
                        label = Globals.getInstance().getText(R.string.common_Scene);
                    } else if (ShareActionType.U == actionType) {
                        final ActivityInfo u_info = PackageUtils.queryActivityInfo(
                                activity.getPackageManager(),
                                "com.torletro.U",
                                Intent.ACTION_SEND,
                                Intent.CATEGORY_DEFAULT,
                                "image/*");
                        icon = (u_info != null) ? u_info.loadIcon(packageManager) : Globals.getDrawableCompat(R.drawable.icon_share_u);
                        label = Globals.getInstance().getText(R.string.share_list_title_U);
                    } else if (ShareActionType.WechatMoments == actionType) {
                        icon = Globals.getDrawableCompat(R.drawable.ico_sns_wechat_moment);
                        label = Globals.getInstance().getText(R.string.share_wechat_moments);
                    } else if (ShareActionType.BeautyCircle == actionType) {
                        icon = Globals.getDrawableCompat(R.drawable.icon_share_bc);
                        label = Globals.getInstance().getText(R.string.Beauty_Circle);
                    } else {
                        // Covers action types without a dedicated branch. If no activity is found,
                        // the label stays null and the icon is left empty.
                        final ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                        if (activityInfo == null) {
                            label = null;
                        } else {
                            icon = activityInfo.loadIcon(packageManager);
                            label = activityInfo.loadLabel(packageManager);
                        }
                    }
                }
            } else {
                ResolveInfo resolveInfo = shareItem.getResolveInfo();
                if (resolveInfo != null) {
                    icon = resolveInfo.loadIcon(packageManager);
                    label = resolveInfo.loadLabel(packageManager);
                }
            }
        }
        // A recycled view is reused as-is. A new ShareItemView is expected to contain the
        // shareItemIcon and shareItemLabel children looked up below.
        if (convertView == null) {
            convertView = new ShareItemView(activity);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.shareItemIcon);
        TextView labelView = (TextView) convertView.findViewById(R.id.shareItemLabel);
        imageView.setImageDrawable(icon);
        labelView.setText(label);
        return convertView;
    }

    /**
     * Rejects negative or too-large positions with a failed future instead of throwing, so callers
     * handle every outcome through the future.
     */
    public ListenableFuture<ArrayList<Uri>> sendAt(int i, final ArrayList<Uri> mediaUris) {
        if (i < shareItems.size() && i >= 0) {
            ShareItem shareItem = shareItems.get(i);
            return sendItem(shareItem, mediaUris);
        }
        return Futures.immediateFailedFuture(new NoSuchElementException("position not exists"));
    }

    /**
     * Dispatches on the action type. A guard that fails returns a failed future. Every other path,
     * including paths that start nothing (Collage with an unknown path, Scene with no pending
     * timestamp, an unresolved default action), reaches the completed future at the end.
     */
    public ListenableFuture<ArrayList<Uri>> sendItem(ShareItem item, final ArrayList<Uri> mediaUris) {
        if (item.getType() == ShareItem.ShareItemType.ShareAction) {
            ShareActionType actionType = item.getShareActionType();
            if (actionType != null) {
                if (actionType == ShareActionType.Facebook) {
                    // Facebook alone checks for null or empty input. Only the first URI is shared.
                    if (mediaUris == null || mediaUris.size() < 1) {
                        Log.e("BC_LOG", "The media uris is empty");
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }

                    if (Globals.isBetaBuild()) { ///Facebook is conflicted with release build so we disable its sharing feature
                        Globals.showToast((CharSequence) "Facebook is malfunction on beta build. Because Facebook provider ID is conflicted with release build.");
                        return Futures.immediateFailedFuture(new UnsupportedOperationException("Beta build can't share to Facebook"));
                    }
                    ShareActionProvider.shareToFacebook(activity, mediaUris.get(0), mimeType);
                } else if (actionType == ShareActionType.Collage) {
                    // Collage, Scene, WeChat and Weibo need exactly one URI. Two or more fail here
                    // with the same message used for empty input.
                    if (mediaUris.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Uri selectUri = mediaUris.get(0);
                    final ImageDao mDao = DatabaseHolder.getImageDao();
                    // A value above -1 means the path was found in the image database. Otherwise
                    // no activity is started, yet the call still reports success.
                    long mid = mDao.findIdByPath(selectUri.getPath());
                    if (mid > -1) {
                        long iid = mDao.getImageId(mid);
                        StatusManager.getInstance().setCurrentImageId(iid);
                        List<Long> uris = null;
                        // A pending timestamp of -1 means none is set. In that case setImageIds
                        // gets null instead of a one-element list.
                        if (Globals.getInstance().getPendingTimestamp() != -1) {
                            uris = new ArrayList<Long>();
                            uris.add(Globals.getInstance().getPendingTimestamp());
                        }
                        StatusManager.getInstance().setImageIds(uris, ShareItemAdapter.sessionUuid);
                        LibraryPickerActivity.State state = new LibraryPickerActivity.State(1, 6, ViewName.collageView);
                        Intent intent = new Intent(activity, LibraryPickerActivity.class);
                        // CLEAR_TOP is paired with finishing the current activity, so the picker
                        // replaces the share screen and does not stack on top of it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else if (actionType == ShareActionType.YouCamMakeup) {
                    ActivityInfo info = ShareActionProvider.getYouCamMakeupActivityInfo();
                    if (info == null) {
                        MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.youcammakeup", "share");
                    } else {
                        String packageName = info.packageName;
                        // The String named activity hides the field inside this block, which is
                        // why the share call uses this.activity.
                        String activity = info.name;
                        ShareActionProvider.shareToComponent(this.activity, packageName, activity, "image/*", mediaUris);
                    }
                } else if (actionType == ShareActionType.Scene) {
                    if (mediaUris.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Uri selectUri = mediaUris.get(0);
                    final ImageDao mDao = DatabaseHolder.getImageDao();
                    long mid = mDao.findIdByPath(selectUri.getPath());
                    if (mid > -1) {
                        // Only a set pending timestamp lets Scene start. That timestamp becomes
                        // the current image id, and the image-id list is cleared for the session.
                        final long IMAGEID_NOT_INITIALLED = -1L;
                        if (IMAGEID_NOT_INITIALLED != Globals.getInstance().getPendingTimestamp()) {
                            StatusManager.getInstance().setCurrentImageId(Globals.getInstance().getPendingTimestamp(), sessionUuid);
                            StatusManager.getInstance().setImageIds(null, sessionUuid);
                            // Go to app for send to scene.
                            Intent intent = new Intent(activity, SceneActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                } else if (actionType == ShareActionType.U) {
                    ActivityInfo targetActivityInfo = PackageUtils.queryActivityInfo(
                            activity.getPackageManager(),
                            "com.torletro.U",
                            Intent.ACTION_SEND,
                            Intent.CATEGORY_DEFAULT,
                            mimeType);

                    // If the release package has no matching ACTION_SEND activity, the beta
                    // package is tried next. If both fail, the Play Store page is opened.
                    if (targetActivityInfo == null) {
                        targetActivityInfo = PackageUtils.queryActivityInfo(
                                activity.getPackageManager(),
                                "com.torletro.U_beta",
                                Intent.ACTION_SEND,
                                Intent.CATEGORY_DEFAULT,
                                mimeType);
                    }
                    if (targetActivityInfo != null) {
                        String packageName = targetActivityInfo.packageName;
                        // As in the YouCamMakeup branch, the local String hides the activity field
                        // for the rest of this block.
                        String activity = targetActivityInfo.name;
                        final Intent intent = new Intent();
                        intent.setClassName(packageName, activity);
                        intent.setType(mimeType);
                        intent.setAction(Intent.ACTION_SEND);
                        if (mediaUris != null && mediaUris.size() > 0) {
                            // Only the first URI is sent, converted to a content URI. The
                            // read-permission flag below lets the receiving app open it.
                            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(mediaUris.get(0)));
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("ProductName", "YouCamFun");
                        this.activity.startActivity(intent);
                    } else {
                        // The local String is out of scope here, so activity refers to the
                        // Activity field again.
                        MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.U", "share");
                    }
                } else if (actionType == ShareActionType.WeChat || actionType == ShareActionType.WechatMoments) {
                    if (mediaUris.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    String path = mediaUris.get(0).getPath();
                    File file = new File(path);
                    // The URI's path is checked on the file system. A missing file shows a toast
                    // with the path and fails the future.
                    if (!file.exists()) {
                        String messageText = activity.getString(R.string.Message_Dialog_File_Not_Found);
                        Toast.makeText(activity, messageText + " path = " + path, Toast.LENGTH_LONG).show();
                        return Futures.immediateFailedFuture(new FileNotFoundException("media file not exists"));
                    } else if ("video/mp4".equals(mimeType)) {
                        // Video returns shareVideo's future directly, so the caller's future
                        // completes only after the asynchronous preparation finishes.
                        return shareVideo(activity, mediaUris, actionType == ShareActionType.WechatMoments);
                    } else {
                        ShareActionProvider.shareImageToWeChat(activity, mediaUris.get(0), actionType == ShareActionType.WechatMoments);
                    }
                } else if (actionType == ShareActionType.Weibo) {
                    if (mediaUris.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Intent intent = new Intent(activity, WbShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("WbShareMimeType", mimeType);
                    // The receiving activity gets a file path from getPath(), not the URI itself,
                    // together with the MIME type.
                    bundle.putString("wbShareImage", mediaUris.get(0).getPath());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (actionType == ShareActionType.BeautyCircle) {
                    // Sends the first URI's string form. No size check is made on this path.
                    BeautyCircleRegistry.shareMedia(activity, mediaUris.get(0).toString(), null);
                } else {
                    // Any other action type is sent only when an activity for it exists. Otherwise
                    // nothing is launched, and the call still returns success.
                    ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                    if (activityInfo != null) {
                        shareToActivity(activityInfo, mediaUris);
                    }
                }
            }
        } else {
            ResolveInfo resolveInfo = item.getResolveInfo();
            if (resolveInfo != null) {
                // Resolved rows reuse the activityInfo from their ResolveInfo, so a null
                // ResolveInfo is skipped without error.
                shareToActivity(resolveInfo.activityInfo, mediaUris);
            }
        }
        return Futures.immediateFuture(mediaUris);
    }

    /**
     * Only the first URI is prepared, and the future completes with the full input list once the
     * WeChat call has been made.
     */
    private ListenableFuture<ArrayList<Uri>> shareVideo(Activity activity, ArrayList<Uri> uris, boolean toWechatTimeline) {
        final Uri input = uris.get(0);
        final boolean moments = toWechatTimeline;
        final SettableFuture<ArrayList<Uri>> future = SettableFuture.create();
        // Observing on the Android main thread means both consumers run on the UI thread, where
        // the WeChat share calls and future completion happen.
        SharePanel.prepareShareData(new SharePanel.ShareData(input, null))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ConsumerSingleObserver<>(new Consumer<SharePanel.ShareData>() {
                    @Override
                    public void accept(SharePanel.ShareData shareContent) {
                        // alternateUri is preferred when preparation produced one; otherwise
                        // originalUri is used.
                        Uri shareUri = shareContent.alternateUri != null ? shareContent.alternateUri : shareContent.originalUri;
                        if (moments) {
                            ShareActionProvider.shareVideoToWeChatMoments(activity, shareUri, shareContent.bitmap);
                        } else {
                            ShareActionProvider.shareVideoToWeChat(activity, shareUri, shareContent.bitmap);
                        }
                        future.set(uris);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // Any preparation error fails the returned future, so the caller sees the
                        // same failure path as the synchronous guards in sendItem.
                        future.setException(t);
                    }
                }));
        return future;
    }

    /**
     * Video sends only the first URI, passing it as both arguments. Images send the whole list, so
     * multi-item receivers get every URI.
     */
    public void shareToActivity(ActivityInfo activityInfo, final ArrayList<Uri> mediaUris) {
        if ("video/mp4".equals(mimeType)) {
            shareActionProvider.shareVideo(activityInfo, mediaUris.get(0), mediaUris.get(0));
        } else {
            shareActionProvider.shareImages(activityInfo, mediaUris);
        }
    }
}
