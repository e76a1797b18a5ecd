/*
 * Builds the list of share destinations shown in a share panel and carries out a share when the
 * user picks one. Construction fills `items` once: first one entry per action type from
 * ShareActionProvider, then one per activity that can receive the current MIME type. getView draws
 * an icon and label for each entry, and shareAt/share dispatch on the entry's kind and action
 * type. Every share path returns a ListenableFuture of the input uris. Most paths complete at
 * once, bad input gives a failed future, and WeChat video completes only after the video data has
 * been prepared. The MIME type fixed at construction decides both which activities are queried and
 * whether the image or video path is taken.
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
import com.torletro.beautycircle.BcTools;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.database.MediaStoreQuery;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.ShareActionProvider.ShareActionType;
import com.renvivel.ycf.kernelctrl.ShareActionProvider.ShareFilterType;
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

public class ShareAdapter2 extends BaseAdapter {
    /**
     * Activities resolved for the MIME type. They are appended after the action entries, so they
     * always occupy the tail positions of `items`.
     */
    private List<ResolveInfo> resolveInfos;
    /**
     * Backing list for the adapter. Positions used by getView, getItem and shareAt all index into
     * it, with action entries first in provider order.
     */
    private List<ShareItem> items;
    private PackageManager packageManager;
    private Activity activity;
    private ShareActionProvider actionProvider;
    private ShareFilterType filterType;
    private String mimeType;
    /**
     * Static, so a single random id is created when the class loads and is shared by every adapter
     * instance. It is passed to StatusManager whenever the Collage or Scene paths change the
     * selected image ids.
     */
    public static final UUID sessionId = UUID.randomUUID();


    /**
     * Fields must be set before initItems runs, because initItems reads both actionProvider and
     * mimeType.
     */
    public ShareAdapter2(final Activity activity, String mimeType, ShareFilterType filterType) {
        this.activity = activity;
        this.filterType = filterType;
        this.packageManager = activity.getPackageManager();
        this.actionProvider = new ShareActionProvider(activity, filterType, mimeType);
        this.mimeType = mimeType;
        initItems();
    }

    /**
     * Rebuilds `items` from scratch, but it reuses resolveInfos if they are already filled rather
     * than querying again.
     */
    private void initItems() {
        items = new ArrayList<>();
        List<ShareActionProvider.ShareActionType> actionTypes = actionProvider.getShareActionTypes();
        for (ShareActionProvider.ShareActionType t : actionTypes) {
            ShareItem item = new ShareItem();
            item.setType(ShareItem.ShareItemType.ShareAction);
            item.setShareActionType(t);
            // Only Weibo action entries get a ResolveInfo, holding the provider's ActivityInfo.
            // Every other action entry keeps a null ResolveInfo.
            if (ShareActionProvider.ShareActionType.Weibo == t) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = ShareActionProvider.getActivityInfo(t, mimeType);
                item.setResolveInfo(resolveInfo);
            }
            items.add(item);
        }
        if (resolveInfos == null) {
            if ("video/mp4".equals(mimeType)) {
                // Only support one video at moment
                resolveInfos = actionProvider.queryResolveInfos(mimeType, ShareFilterType.single, actionProvider.getExcludeList());
            }
            else {
                resolveInfos = actionProvider.queryResolveInfos("image/*", filterType, actionProvider.getExcludeList());
            }
        }
        for (ResolveInfo resolve : resolveInfos) {
            ShareItem item = new ShareItem();
            item.setType(ShareItem.ShareItemType.IntentActivity);
            item.setResolveInfo(resolve);
            items.add(item);
        }
    }

    /**
     * Only the first uri is used. The returned future stays pending until prepareShareData emits,
     * then it completes with the full input list after the WeChat call. Any error from preparation
     * fails the future with that throwable.
     */
    private ListenableFuture<ArrayList<Uri>> processVideoUris(final Activity activity, final ArrayList<Uri> uris, final boolean asPost) {
        Uri media = uris.get(0);
        final SettableFuture<ArrayList<Uri>> future = SettableFuture.create();

        SharePanel.prepareShareData(new SharePanel.ShareData(media, null))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ConsumerSingleObserver<>(new Consumer<SharePanel.ShareData>() {
                    @Override
                    public void accept(SharePanel.ShareData vd) {
                        // Uses the prepared alternate uri when there is one and falls back to the
                        // original uri otherwise.
                        Uri uri = vd.alternateUri != null ? vd.alternateUri : vd.originalUri;
                        if (asPost) {
                            ShareActionProvider.shareVideoToWeChatMoments(activity, uri, vd.bitmap);
                        } else {
                            ShareActionProvider.shareVideoToWeChat(activity, uri, vd.bitmap);
                        }
                        future.set(uris);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        future.setException(throwable);
                    }
                }));

        return future;
    }


    /**
     * Returns the entry's ResolveInfo. For action entries other than Weibo this is null.
     */
    @Override
    public ResolveInfo getItem(int position) {
        return items.get(position).getResolveInfo();
    }

    /**
     * Rejects out-of-range positions without throwing. For example, with 5 items, position 5 or -1
     * returns a future already failed with NoSuchElementException.
     */
    public ListenableFuture<ArrayList<Uri>> shareAt(int position, final ArrayList<Uri> medias) {
        if (position >= 0 && position < items.size()) {
            return share(items.get(position), medias);
        }
        return Futures.immediateFailedFuture(new NoSuchElementException("position not exists"));
    }

    /**
     * Branches on the entry kind and then on the action type. Validation failures return a failed
     * future straight away, and the WeChat video branch returns a pending future. Every other
     * path, including Collage or Scene when no match is found, falls through to a completed future
     * holding `medias`.
     */
    public ListenableFuture<ArrayList<Uri>> share(ShareItem item, final ArrayList<Uri> medias) {
        if (item.getType() == ShareItem.ShareItemType.ShareAction) {
            ShareActionProvider.ShareActionType actionType = item.getShareActionType();
            if (actionType != null) {
                if (actionType == ShareActionType.Facebook) {
                    // Facebook only checks for null or empty input, then shares the first uri
                    // alone.
                    if (medias == null || medias.size() < 1) {
                        Log.i("BC_LOG", "The media uris is empty");
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    if (Globals.isBetaBuild()) {
                        Globals.showToast("Facebook is malfunction on beta build. Because Facebook provider ID is conflicted with release build.");
                        return Futures.immediateFailedFuture(new UnsupportedOperationException("Beta build can't share to Facebook"));
                    }
                    ShareActionProvider.shareToFacebook(activity, medias.get(0), mimeType);
                }
                else if (actionType == ShareActionType.Collage) {
                    // Any count other than exactly one fails here, so two uris fail just as zero
                    // does.
                    if (medias.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Uri mediaUri = medias.get(0);
                    MediaStoreQuery q = DatabaseManager.getFileStore();
                    // Looks up the media id by file path. A value of -1 or lower means no record
                    // was found, in which case nothing is launched and the call still reports
                    // success.
                    final long mediaId = q.getIdByPath(mediaUri.getPath());
                    if (mediaId > -1) {
                        final long segmentId = q.getAlbumId(mediaId);
                        StatusManager.getInstance().setSelectedId(segmentId);
                        ArrayList<Long> content = null;
                        // A pending timestamp of -1 means there is none. In that case null is
                        // passed as the image id list instead of a one-element list.
                        if (Globals.getInstance().getPendingTimestamp() != -1) {
                            content = new ArrayList<>();
                            content.add(Globals.getInstance().getPendingTimestamp());
                        }
                        StatusManager.getInstance().setImageIds(content, sessionId);

                        // Create a new library picker state to start collage mode
                        LibraryPickerActivity.State state =
                        new LibraryPickerActivity.State(1, 6, ViewName.collageView);
                        Intent intent = new Intent(activity, LibraryPickerActivity.class);
                        // CLEAR_TOP together with finish() means the current activity is closed
                        // after the picker starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("LibraryPickerActivity_STATE", state);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                else if (actionType == ShareActionType.YouCamMakeup) {
                    // A null ActivityInfo means no YouCam Makeup activity was found, so the user
                    // is sent to the Play Store with referrer "share" instead.
                    ActivityInfo activityInfo = ShareActionProvider.getYouCamMakeupActivityInfo();
                    if (activityInfo == null) {
                        MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.youcammakeup", "share");
                    } else {
                        String packageName = activityInfo.packageName;
                        String className = activityInfo.name;
                        ShareActionProvider.shareToComponent(activity, packageName, className, "image/*", medias);
                    }
                }
                else if (actionType == ShareActionType.Scene) {
                    if (medias.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Uri mediaUri = medias.get(0);
                    MediaStoreQuery q = DatabaseManager.getFileStore();
                    final long mediaId = q.getIdByPath(mediaUri.getPath());
                    // Both the media record and a pending timestamp are required. If either is
                    // missing, nothing is launched.
                    if (mediaId > -1 && Globals.getInstance().getPendingTimestamp() != -1) {
                        // Select only the pending image and start SceneActivity
                        StatusManager.getInstance().setCurrentImageId(Globals.getInstance().getPendingTimestamp(), sessionId);
                        // Clears the image id list after setting the current image, so only the
                        // pending image remains selected.
                        StatusManager.getInstance().setImageIds(null, sessionId);
                        Intent intent = new Intent(activity, SceneActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                else if (actionType == ShareActionType.U) {
                    // Looks for a SEND activity for the MIME type in the "com.torletro.U" package
                    // first, then in its beta package. If neither is found, the Play Store page is
                    // opened.
                    ActivityInfo activityInfo = PackageUtils.queryActivityInfo(activity.getPackageManager(), "com.torletro.U", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, mimeType);
                    // Fallback to beta
                    if (activityInfo == null) activityInfo = PackageUtils.queryActivityInfo(activity.getPackageManager(), "com.torletro.U_beta", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, mimeType);
                    if (activityInfo != null) {
                        String packageName = activityInfo.packageName;
                        String className = activityInfo.name;

                        Intent shareIntent = new Intent();
                        shareIntent.setClassName(packageName, className);
                        shareIntent.setType(mimeType);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Only the first uri is attached, converted to a content uri. The
                        // read-permission flag that follows lets the receiving app open it.
                        if (medias != null && medias.size()> 0 ) shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, UriUtils.toContentUri(medias.get(0)));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra("ProductName", "YouCamFun");
                        activity.startActivity(shareIntent);
                    }
                    else {
                        MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.U", "share");
                    }
                }
                else if (actionType == ShareActionType.WeChat || actionType == ShareActionType.WechatMoments) {
                    // The file is checked on disk through the uri path. A missing file shows a
                    // toast containing the path and fails the future with FileNotFoundException.
                    if (medias.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    Uri media = medias.get(0);
                    String filePath = media.getPath();
                    boolean isExists = (new File(filePath)).exists();
                    if (!isExists) {
                        String fileNotFoundMsg = activity.getString(R.string.Message_Dialog_File_Not_Found);
                        Toast.makeText(activity, fileNotFoundMsg + " path = " + filePath, Toast.LENGTH_LONG).show();
                        return Futures.immediateFailedFuture(new FileNotFoundException("media file not exists"));
                    }
                    if ("video/mp4".equals(mimeType)) {
                        // Moments posts are chosen for WechatMoments and chat shares for WeChat.
                        // The same flag is used for images below.
                        final boolean asPost = actionType == ShareActionType.WechatMoments;
                        return processVideoUris(activity, medias, asPost);
                    }
                    else {
                        ShareActionProvider.shareImageToWeChat(activity, medias.get(0), actionType == ShareActionType.WechatMoments);
                    }
                }
                else if (actionType == ShareActionType.Weibo) {
                    if (medias.size() != 1) {
                        return Futures.immediateFailedFuture(new InvalidParameterException("media uris can't be empty"));
                    }
                    // Weibo goes through WbShareActivity, which receives the MIME type and the
                    // first uri's file path as extras.
                    Intent shareIntent = new Intent(activity, WbShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("WbShareMimeType", mimeType);
                    bundle.putString("wbShareImage", medias.get(0).getPath());
                    shareIntent.putExtras(bundle);
                    activity.startActivity(shareIntent);
                }
                else if (actionType == ShareActionType.BeautyCircle) {
                    // Only the first uri is passed, as a string.
                    BcTools.startWritePost(activity, medias.get(0).toString(), null);
                }
                else {
                    // Any other action type is shared to the activity the provider maps it to. If
                    // there is none, nothing happens.
                    ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                    if (activityInfo != null) {
                        shareToActivity(activityInfo, medias);
                    }
                }
            }
        }
        else {
            // Entries from the resolved-activity query share directly to their own ActivityInfo.
            ResolveInfo resolve = item.getResolveInfo();
            if (resolve != null) {
                shareToActivity(resolve.activityInfo, medias);
            }
        }
        return Futures.immediateFuture(medias);
    }

    /**
     * Video shares pass the first uri as both arguments. Images pass the whole list, so several
     * images can go to one activity.
     */
    public void shareToActivity(ActivityInfo activityInfo, ArrayList<Uri> medias) {
        if ("video/mp4".equals(mimeType)) {
            actionProvider.shareVideo(activityInfo, medias.get(0), medias.get(0));
        }
        else {
            actionProvider.shareImages(activityInfo, medias);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Chooses the icon and label from the same branching as share. A position at or past the item
     * count leaves both null, so an empty row is drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable iconDrawable = null;
        CharSequence label = null;
        int size = items.size();
        if (position < size) {
            ShareItem item = items.get(position);
            if (item.getType() == ShareItem.ShareItemType.ShareAction) {
                ShareActionProvider.ShareActionType actionType = item.getShareActionType();
                if (actionType != null) {
                    if (actionType == ShareActionType.Facebook) {
                        ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                        // Falls back to a bundled icon when no Facebook activity resolves; the
                        // label always comes from resources.
                        iconDrawable = activityInfo != null ? activityInfo.loadIcon(packageManager) : Globals.getDrawableCompat(R.drawable.icon_katana);
                        label = Globals.getInstance().getText(R.string.share_Facebook);
                    } else if (actionType == ShareActionType.Collage) {
                        iconDrawable = Globals.getDrawableCompat(R.drawable.btn_share_collage_n);
                        label = Globals.getInstance().getText(R.string.common_Collage);
                    } else if (actionType == ShareActionType.YouCamMakeup) {
                        ActivityInfo activityInfo = ShareActionProvider.getYouCamMakeupActivityInfo();
                        if (activityInfo != null) {
                            iconDrawable = activityInfo.loadIcon(packageManager);
                            label = activityInfo.loadLabel(packageManager);
                        } else {
                            iconDrawable = Globals.getDrawableCompat(R.drawable.btn_share_ycm_n);
                            label = Globals.getInstance().getText(R.string.share_makeup);
                        }
                    } else if (actionType == ShareActionType.Scene) {
                        iconDrawable = Globals.getDrawableCompat(R.drawable.icon_share_scene);
                        label = Globals.getInstance().getText(R.string.common_Scene);
                    } else if (actionType == ShareActionType.U) {
                        ActivityInfo shareActivityInfo = PackageUtils.queryActivityInfo(activity.getPackageManager(), "com.torletro.U", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
                        iconDrawable = shareActivityInfo != null ? shareActivityInfo.loadIcon(packageManager) : Globals.getDrawableCompat(R.drawable.icon_share_u);
                        label = Globals.getInstance().getText(R.string.share_list_title_U);
                    } else if (actionType == ShareActionType.WechatMoments) {
                        // WechatMoments uses fixed resources, while WeChat itself is drawn by the
                        // final branch from its resolved activity.
                        iconDrawable = Globals.getDrawableCompat(R.drawable.ico_sns_wechat_moment);
                        label = Globals.getInstance().getText(R.string.share_wechat_moments);
                    } else if (actionType == ShareActionType.BeautyCircle) {
                        iconDrawable = Globals.getDrawableCompat(R.drawable.icon_share_bc);
                        label = Globals.getInstance().getText(R.string.Beauty_Circle);
                    } else {
                        // Action types with no special case are drawn from the provider's
                        // activity. If none resolves, icon and label stay null.
                        ActivityInfo activityInfo = ShareActionProvider.getActivityInfo(actionType, mimeType);
                        if (activityInfo != null) {
                            iconDrawable = activityInfo.loadIcon(packageManager);
                            label = activityInfo.loadLabel(packageManager);
                        }
                    }
                }
            } else {
                ResolveInfo resolve = item.getResolveInfo();
                if (resolve != null) {
                    iconDrawable = resolve.loadIcon(packageManager); // get the icon from the activity
                    label = resolve.loadLabel(packageManager); // get label from the activity
                }
            }
        }
        // create the view for share item
        View itemView ;
        // A recycled view is reused as is, so it must contain the shareItemIcon and shareItemLabel
        // views, which a ShareItemView from this adapter does.
        if (convertView == null) {
            itemView = new ShareItemView(activity);
        }
        else {
            itemView = convertView;
        }
        ImageView shareIcon = (ImageView) itemView.findViewById(R.id.shareItemIcon);
        TextView shareLabel = (TextView) itemView.findViewById(R.id.shareItemLabel);
        shareIcon.setImageDrawable(iconDrawable);
        shareLabel.setText(label);
        return itemView;
    }
}
