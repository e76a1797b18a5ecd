/*
 * Shows a share dialog for one prepared share item and sends it to a chosen target. The private
 * constructor takes its settings from ShareDialogBuilder, then builds a SharePanel helper whose
 * target list depends on whether the MIME type is video/mp4 and on SharePanel.isChinaRegion.
 * onCreate wires the back button, two fixed buttons and a RecyclerView of resolved apps, and
 * rebuilds that list each time the activity resumes. Panel targets and fixed buttons end in
 * onShareTargetClicked, list entries in the adapter filter, and both call into the SharePanel
 * helper. The shared flag records that onShareTargetClicked ran and is read through isShared.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.BaseDialog;

import com.pf.common.android.WeakActivityCallbacks;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ClickThrottler2;
import com.renvivel.ycf.R;
import com.renvivel.ycf.BusyIndicatorSource;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.List;
import java.util.Locale;

public final class ShareDialog2 extends BaseDialog {
    private final ShareActionProvider shareProvider;
    private final String mimeType;
    private final SharePanel.ShareData shareItem;
    private final RecyclerView shareRecyclerView;
    private final SharePanel shareHelper;
    private final boolean dismissOnShare;
    /**
     * Set only at the end of onShareTargetClicked and never cleared; picks made in the
     * RecyclerView go through the adapter filter instead and leave it unchanged.
     */
    private boolean shared;

    /**
     * Returns true only when the resolved activity is one of the two listed classes in that
     * package, after starting the matching share; the package name is lowercased with Locale.US
     * but the class name is compared exactly. Any other app returns false, so the caller shares to
     * it through its resolve info.
     */
    private boolean handleSpecialShare(ShareAppAdapter.ShareAppItem shareAppItem) {
        final String pkg = shareAppItem.resolveInfo.activityInfo.packageName.toLowerCase(Locale.US);
        final String cls = shareAppItem.resolveInfo.activityInfo.name;

        if ("com.tencent.mm".equals(pkg)) { // WeChat
            if ("com.tencent.mm.ui.tools.ShareImgUI".equals(cls)) {
                shareToWeChat();
                return true;
            }

            if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(cls)) {
                shareToMoments();
                return true;
            }
        }

        return false;
    }

    /**
     * Only the exact string video/mp4 counts as video; other video types, and a null MIME type,
     * get the image target lists.
     */
    private static boolean isVideoMime(String mime) {
        return "video/mp4".equals(mime);
    }

    /**
     * Four outcomes: image with isChinaRegion false gives SHARE_TARGETS_FULL, image with it true
     * gives SHARE_TARGETS_WECHAT_FIRST, video with it false gives SHARE_TARGETS_FULL_ALT, and
     * video with it true gives SharePanel.getDefaultTargets().
     */
    private static List<SharePanel.ShareTarget> getShareTargets(String mime) {
        return (isVideoMime(mime)) ? getVideoTargets() : getImageTargets();
    }

    private static List<SharePanel.ShareTarget> getImageTargets() {
        return SharePanel.isChinaRegion() ? SharePanel.SHARE_TARGETS_WECHAT_FIRST : SharePanel.SHARE_TARGETS_FULL;
    }

    private static List<SharePanel.ShareTarget> getVideoTargets() {
        return SharePanel.isChinaRegion() ? SharePanel.getDefaultTargets() : SharePanel.SHARE_TARGETS_FULL_ALT;
    }

    private void setupBackButton() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupShareButtons() {
        // The activity must implement ClickThrottler2.Throttleable or this cast throws
        // ClassCastException; each button listener is wrapped by the throttler's default
        // throttling.
        final ClickThrottler2 throttler = ((ClickThrottler2.Throttleable) getActivity()).getThrottler();
        // Only these two buttons are wired here; the other ids handled in onShareTargetClicked
        // arrive through the SharePanel listener. The empty package name is never used, because
        // both ids have their own case in the switch.
        final int[] ids = {
                R.id.facebookButton,
                R.id.makeupButton,
        };

        for (final int buttonId : ids) {
            findViewById(buttonId).setOnClickListener(throttler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareTargetClicked(buttonId, "");
                }
            }));
        }
    }

    /**
     * Builds a new adapter from whatever shareHelper.queryResolveInfos returns at that moment and
     * replaces the RecyclerView's adapter; onCreate and every activity resume call it.
     */
    private void setupShareList() {
        final ShareAppAdapter adapter = new ShareAppAdapter(getActivity(), shareHelper.queryResolveInfos());
        adapter.setAllClickFilters(new SelectableAdapter.HolderFilter() {
            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                // The position is read when the click happens, so the item matches the row as
                // currently bound. These clicks bypass onShareTargetClicked, so they neither set
                // shared nor dismiss the dialog.
                final ShareAppAdapter.ShareAppItem shareAppItem = adapter.getItem(holder.getAdapterPosition());
                if (!handleSpecialShare(shareAppItem)) {
                    shareHelper.shareToResolvedApp(shareItem, shareAppItem.resolveInfo);
                }
                return true;
            }
        });
        shareRecyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        setupBackButton();
        setupShareButtons();
        setupShareList();
    }

    /**
     * Called from the constructor after shareProvider and mimeType are assigned, since the builder
     * setup reads both, and shareAppContainer must already exist in the inflated layout. The panel
     * is capped at four targets, and its listener passes the target's button id and package name
     * to onShareTargetClicked.
     */
    private SharePanel createShareHelper() {
        final SharePanel.Builder builder = SharePanel.builder(getActivity(), findViewById(R.id.shareAppContainer), shareProvider);
        builder.setMaxTargets(4);
        builder.setListener(new SharePanel.ShareTargetListener() {
            @Override
            public void onTargetSelected(SharePanel.ShareTarget shareTarget) {
                onShareTargetClicked(shareTarget.buttonId, shareTarget.packageName);
            }
        });
        builder.setMimeType(mimeType);
        builder.setTargets(getShareTargets(mimeType));
        builder.setAlternativeTargets(SharePanel.YOUCAM_APP_TARGETS);
        return builder.build();
    }

    /**
     * Known button ids get their dedicated SharePanel call; any other id shares by intent to
     * packageName. It then marks shared and, if the builder enabled it, dismisses the dialog; on
     * the two asynchronous paths this happens before data preparation finishes.
     */
    private void onShareTargetClicked(int id, String packageName) {
        switch (id) {
            case R.id.facebookButton:
                shareHelper.shareToFacebook(shareItem);
                break;
            case R.id.instagramButton:
                shareHelper.shareToInstagram(shareItem);
                break;
            case R.id.makeupButton:
                shareHelper.shareToBeautyCircle(shareItem, "BC_POST", CrossType.YCF_SHARE_PHOTOFUN);
                break;
            case R.id.weiboButton:
                shareHelper.shareToWeibo(shareItem);
                break;
            case R.id.weChatButton:
                shareToWeChat();
                break;
            case R.id.weChatMomentButton:
                shareToMoments();
                break;
            default:
                shareHelper.shareWithIntent(shareItem, packageName);
                break;
        }

        shared = true;
        if (dismissOnShare) {
            dismiss();
        }
    }

    private void shareToWeChat() {
        // Image data is handed to WeChat directly. Anything else goes through prepareShareData
        // first, with a loading indicator from the activity, which must be a BusyIndicatorSource. A
        // failure shows the error dialog instead of sharing.
        if (mimeType.startsWith("image/")) {
            shareHelper.shareToWeChat(shareItem);
        } else {
            final LoadingIndicator loadingIndicator = ((BusyIndicatorSource) getActivity()).showBusyIndicator();
            // Both subscription and delivery run on the main thread, and doFinally closes the
            // indicator whether the Single succeeds or fails.
            SharePanel.prepareShareData(shareItem)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() {
                            loadingIndicator.close();
                        }
                    })
                    .subscribe(new ConsumerSingleObserver<>(new Consumer<SharePanel.ShareData>() {
                @Override
                public void accept(SharePanel.ShareData shareData) {
                    shareHelper.shareToWeChat(shareData);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    DialogUtils2.showShareUploadError(getActivity());
                }
            }));
        }
    }

    /**
     * Same flow as shareToWeChat, ending in shareToWeChatMoment instead. mimeType must be non-null
     * because startsWith is called on it, and for non-image types the activity must be a
     * BusyIndicatorSource or the cast throws.
     */
    private void shareToMoments() {
        if (mimeType.startsWith("image/")) {
            shareHelper.shareToWeChatMoment(shareItem);
        } else {
            final LoadingIndicator loadingIndicator = ((BusyIndicatorSource) getActivity()).showBusyIndicator();
            SharePanel.prepareShareData(shareItem)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() {
                            loadingIndicator.close();
                        }
                    })
                    .subscribe(new ConsumerSingleObserver<SharePanel.ShareData>(new Consumer<SharePanel.ShareData>() {
                @Override
                public void accept(SharePanel.ShareData shareData) {
                    shareHelper.shareToWeChatMoment(shareData);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    DialogUtils2.showShareUploadError(getActivity());
                }
            }));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        // Nothing here keeps a reference to this callbacks object; it is tied to the activity
        // through WeakActivityCallbacks and rebuilds the app list on each resume.
        new WeakActivityCallbacks(getActivity()) {
            @Override
            protected void onResume() {
                setupShareList();
            }
        };
    }

    /**
     * True once onShareTargetClicked has dispatched a share, regardless of its outcome; for
     * example, a failed preparation shows the error dialog yet still leaves this true.
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Activity and provider are required and checked for null up front, while the MIME type and
     * share data stay null unless set, and dismissOnShare defaults to false.
     */
    static final class ShareDialogBuilder {
        private final Activity activity;
        private final ShareActionProvider shareProvider;

        private String mimeType;
        private SharePanel.ShareData shareItem;
        private boolean dismissOnShare;

        public ShareDialogBuilder(Activity activity, ShareActionProvider shareProvider) {
            ObjectHelper.checkNotNullWithMessage(activity, "activity is null!!!");
            this.activity = activity;
            ObjectHelper.checkNotNullWithMessage(shareProvider, "provider is null!!!");
            this.shareProvider = shareProvider;
        }

        /**
         * Returns the shown dialog so the caller can later read isShared.
         */
        public ShareDialog2 show() {
            final ShareDialog2 shareDialog = build();
            shareDialog.show();
            return shareDialog;
        }

        public ShareDialog2 build() {
            return new ShareDialog2(this);
        }

        public ShareDialogBuilder enableDismissOnShare() {
            dismissOnShare = true;
            return this;
        }

        public ShareDialogBuilder setShareData(SharePanel.ShareData item) {
            shareItem = item;
            return this;
        }

        public ShareDialogBuilder setMimeType(String mime) {
            mimeType = mime;
            return this;
        }
    }

    /**
     * Field order matters: the four settings and the RecyclerView are assigned before
     * createShareHelper, which reads shareProvider and mimeType and looks up views in the layout
     * passed to super.
     */
    private ShareDialog2(ShareDialogBuilder builder) {
        super(builder.activity, R.layout.dialog_fun_cam_share);

        shareProvider = builder.shareProvider;
        mimeType = builder.mimeType;
        shareItem = builder.shareItem;
        dismissOnShare = builder.dismissOnShare;

        shareRecyclerView = (RecyclerView) findViewById(R.id.shareRecyclerView);
        shareHelper = createShareHelper();
    }
}
