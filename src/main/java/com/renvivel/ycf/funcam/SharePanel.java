/*
 * Builds a row of share buttons inside a parent view and sends each share through a
 * per-destination strategy. A Builder collects the target list, alternatives, mime type, cap and
 * listener. The constructor hides every target button, then shows and wires only the targets that
 * are enabled by default, installed, not named in the alternatives and able to receive a send of
 * the mime type. It repeats this on each activity resume. A button click only reports its target
 * to the listener. The caller then invokes a shareTo method, which runs a ShareStrategy whose
 * share step may be refused in beta builds before doShare launches the destination.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.controller.activity.WbShareActivity;
import com.torletro.beautycircle.service.ShareUploader;
import com.torletro.beautycircle.utility.VideoUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.pf.common.AppContext;
import com.pf.common.android.WeakActivityCallbacks;
import com.pf.common.check.Checks;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.ListUtils;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.ViewBatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Takes care of adding click listeners for each available social media
 * service like Facebook, Twitter, etc.
 */
public final class SharePanel {

    /**
     * Order matters: getVisibleTargets walks a list front to back and stops at maxTargets, and
     * entries built with false are never shown. A label resource, as on the facebookButton entry,
     * replaces the installed app's own label.
     */
    public static final List<ShareTarget> SHARE_TARGETS_FULL = ImmutableList.of(
            new ShareTarget("com.instagram.android", R.id.instagramButton),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, true, R.string.share_Facebook),
            new ShareTarget("com.twitter.android", R.id.twitterButton),
            new ShareTarget("com.tencent.mm", R.id.weChatButton, false),
            new ShareTarget("com.sina.weibo", R.id.weiboButton, false) // disabled
    );
    /**
     * Two entries share the com.tencent.mm package with different buttons, so listing that package
     * among the alternatives hides both.
     */
    public static final List<ShareTarget> SHARE_TARGETS_WECHAT_FIRST = ImmutableList.of(
            new ShareTarget("com.tencent.mm", R.id.weChatButton),
            new ShareTarget("com.tencent.mm", R.id.weChatMomentButton, true, R.string.share_Wechat_Moment),
            new ShareTarget("com.sina.weibo", R.id.weiboButton),

            new ShareTarget("com.instagram.android", R.id.instagramButton, false),
            new ShareTarget("com.twitter.android", R.id.twitterButton, false),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, false));
    public static final List<ShareTarget> SHARE_TARGETS_FULL_ALT = ImmutableList.of(
            new ShareTarget("com.instagram.android", R.id.instagramButton),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, true, R.string.share_Facebook),
            new ShareTarget("com.twitter.android", R.id.twitterButton),
            new ShareTarget("com.tencent.mm", R.id.weChatButton, false),
            new ShareTarget("com.sina.weibo", R.id.weiboButton, false) // disabled
    );
    /**
     * getDefaultTargets picks this list for china builds. The first three entries are disabled, so
     * with maxTargets 2 and both apps installed the panel takes weChatButton and
     * weChatMomentButton and then stops.
     */
    private static final List<ShareTarget> SHARE_TARGETS_CHINA = ImmutableList.of(
            new ShareTarget("com.instagram.android", R.id.instagramButton, false),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, false),
            new ShareTarget("com.twitter.android", R.id.twitterButton, false),
            new ShareTarget("com.tencent.mm", R.id.weChatButton),
            new ShareTarget("com.tencent.mm", R.id.weChatMomentButton, true, R.string.share_Wechat_Moment),
            new ShareTarget("com.sina.weibo", R.id.weiboButton));
    /**
     * The weChatMomentButton entry is disabled here, leaving weChatButton and weiboButton as the
     * two enabled entries.
     */
    private static final List<ShareTarget> SHARE_TARGETS_GLOBAL = ImmutableList.of(
            new ShareTarget("com.instagram.android", R.id.instagramButton, false),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, false),
            new ShareTarget("com.twitter.android", R.id.twitterButton, false),
            new ShareTarget("com.tencent.mm", R.id.weChatMomentButton, false, R.string.share_Wechat_Moment),
            new ShareTarget("com.tencent.mm", R.id.weChatButton),
            new ShareTarget("com.sina.weibo", R.id.weiboButton));
    /**
     * Only the facebookButton entry is enabled, so this list yields at most one button.
     */
    public static final List<ShareTarget> SHARE_TARGETS_COMPACT = ImmutableList.of(
            new ShareTarget("com.instagram.android", R.id.instagramButton, false),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, true, R.string.share_Facebook),
            new ShareTarget("com.tencent.mm", R.id.weChatButton, false));
    /**
     * Only the two com.tencent.mm entries are enabled; the last two are never shown.
     */
    public static final List<ShareTarget> SHARE_TARGETS_WECHAT_COMPACT = ImmutableList.of(
            new ShareTarget("com.tencent.mm", R.id.weChatButton),
            new ShareTarget("com.tencent.mm", R.id.weChatMomentButton, true, R.string.share_Wechat_Moment),
            new ShareTarget("com.instagram.android", R.id.instagramButton, false),
            new ShareTarget("com.facebook.katana", R.id.facebookButton, false));
    /**
     * Package names with button id 0 and no label resource, enabled by default.
     */
    public static final List<ShareTarget> YOUCAM_APP_TARGETS = ImmutableList.of(
            new ShareTarget("com.torletro.youcammakeup", 0),
            new ShareTarget("com.renvivel.ycf", 0));

    /**
     * Receives the target behind a clicked button; bindTargetViews throttles the clicks.
     */
    public interface ShareTargetListener {
        /**
         * Default listener used when none or null is given, so bindTargetViews can call the
         * listener without a null check.
         */
        ShareTargetListener NO_OP = new ShareTargetListener() {
            @Override
            public void onTargetSelected(ShareTarget target) {
            }
        };

        void onTargetSelected(ShareTarget target);
    }

    /**
     * Immutable bundle of what is shared. originalUri feeds most strategies, and secondaryUri is
     * passed only with video in IntentShare. alternateUri and bitmap serve the WeChat video paths,
     * where alternateUri replaces originalUri when it is set.
     */
    public static final class ShareData {
        public final Uri originalUri;
        public final Uri secondaryUri;
        public final Uri alternateUri;
        public final Bitmap bitmap;

        /**
         * Leaves alternateUri and bitmap null, so the WeChat video paths fall back to originalUri
         * with no thumbnail.
         */
        public ShareData(Uri originalUri, Uri secondaryUri) {
            this(originalUri, secondaryUri, null, null);
        }

        public ShareData(Uri originalUri, Uri secondaryUri, Uri alternateUri, Bitmap bitmap) {
            this.originalUri = originalUri;
            this.secondaryUri = secondaryUri;
            this.alternateUri = alternateUri;
            this.bitmap = bitmap;
        }
    }

    /**
     * Ties a package name to a button id in parentView. The constructors are private, so the only
     * instances are the lists declared in this class.
     */
    public static final class ShareTarget {
        public final String packageName;
        public final int buttonId;
        private final boolean enabledByDefault;
        private final int labelResId;

        /**
         * Returns the label resource's string, or an empty string when labelResId is 0 or the
         * lookup throws. bindTargetLabel treats an empty result as a signal to use the resolved
         * activity's own label.
         */
        public String getLabel() {
            String label = "";
            try {
                if (labelResId != 0) {
                    label = Globals.getInstance().getString(labelResId);
                }
            } catch (Throwable ignore) {
            }
            return label;
        }

        /**
         * Defaults to enabled and no label override (labelResId 0).
         */
        private ShareTarget(String packageName, int buttonId) {
            this(packageName, buttonId, true);
        }

        private ShareTarget(String packageName, int buttonId, boolean enabledByDefault) {
            this(packageName, buttonId, enabledByDefault, 0);
        }

        private ShareTarget(String packageName, int buttonId, boolean enabledByDefault, int labelResId) {
            this.packageName = packageName;
            this.buttonId = buttonId;
            this.enabledByDefault = enabledByDefault;
            this.labelResId = labelResId;
        }
    }

    /**
     * Template for one share attempt: callers invoke share, subclasses may wrap it with checks,
     * and doShare does the work and returns whether a share was launched.
     */
    private abstract static class ShareStrategy {
        boolean share(ShareData data, String packageName) {
            return doShare(data, packageName);
        }

        abstract boolean doShare(ShareData data, String packageName);
    }

    /**
     * Refuses the share with a toast in beta builds when isBetaUnsupported holds. Because that
     * defaults to true, ImageShare, WeiboCustomShare and FacebookShare are refused in every beta
     * build.
     */
    private static abstract class BetaGuardedShare extends ShareStrategy {
        @Override
        boolean share(ShareData data, String packageName) {
            if (Globals.isBetaBuild() && isBetaUnsupported()) {
                Globals.showToast(Globals.getInstance().getString(R.string.unsupported_by_beta_build));
                // Returning here means doShare never runs.
                return false;
            } else {
                return super.share(data, packageName);
            }
        }

        boolean isBetaUnsupported() {
            return true;
        }
    }

    /**
     * Non-static, because it reads the panel's mimeType and shareProvider.
     */
    private class IntentShare extends ShareStrategy {
        final String intentAction;

        public IntentShare(String action) {
            this.intentAction = Checks.checkNotNull(action);
        }

        @Override
        boolean doShare(ShareData data, String packageName) {
            // Looks up the package's activity for the panel's mime type and this strategy's
            // action, for example the ADD_TO_FEED action that shareToInstagram passes.
            ActivityInfo activityInfo =
                    PackageUtils.findActivityInfo(packageName, mimeType, intentAction);
            shareWithActivity(data, activityInfo);
            return true;
        }

        protected void shareWithActivity(ShareData data, ActivityInfo activityInfo) {
            // Only the two mime types below are handled; any other value, including the builder's
            // default empty string, shares nothing.
            switch (mimeType) {
                case "image/*":
                    // Images go as a one-element list holding originalUri.
                    shareProvider.shareImages(activityInfo, Lists.newArrayList(data.originalUri));
                    break;
                case "video/mp4":
                    shareProvider.shareVideo(activityInfo, data.originalUri, data.secondaryUri);
                    break;
            }
        }
    }

    /**
     * Holds an activity resolved in advance, so doShare skips the package lookup and ignores the
     * package name it receives.
     */
    private final class ResolvedActivityShare extends IntentShare {
        private final ActivityInfo activityInfo;

        ResolvedActivityShare(ActivityInfo activityInfo, String intentAction) {
            super(intentAction);
            this.activityInfo = activityInfo;
        }

        /**
         * Takes the ActivityInfo out of a query result such as those from queryResolveInfos.
         */
        ResolvedActivityShare(ResolveInfo resolveInfo, String intentAction) {
            super(intentAction);
            this.activityInfo = resolveInfo.activityInfo;
        }

        @Override
        boolean doShare(ShareData data, String ignored) {
            shareWithActivity(data, activityInfo);
            return true;
        }
    }

    private final class ImageShare extends BetaGuardedShare {
        @Override
        boolean doShare(ShareData data, String packageName) {
            // When the provider can send the file itself, the image call is used. Otherwise the
            // video call takes alternateUri when set, as prepareShareData produces, and
            // originalUri when not, together with the bitmap.
            if (ShareActionProvider.canShareFileDirectly(mimeType)) {
                return ShareActionProvider.shareImageToWeChat(activity, data.originalUri, true);
            } else {
                return ShareActionProvider.shareVideoToWeChatMoments(activity, data.alternateUri == null ? data.originalUri : data.alternateUri, data.bitmap);
            }
        }
    }

    private final class WeChatShare extends BetaGuardedShare {
        @Override
        boolean isBetaUnsupported() {
            return ShareActionProvider.isUnsupportedInBeta(mimeType);
        }

        @Override
        boolean doShare(ShareData data, String packageName) {
            if (ShareActionProvider.canShareFileDirectly(mimeType)) {
                // Passes false where ImageShare passes true for the same image call.
                return ShareActionProvider.shareImageToWeChat(activity, data.originalUri, false);
            } else {
                return ShareActionProvider.shareVideoToWeChat(activity, data.alternateUri == null ? data.originalUri : data.alternateUri, data.bitmap);
            }
        }
    }

    private final class WeiboCustomShare extends BetaGuardedShare {
        @Override
        boolean doShare(ShareData data, String packageName) {
            // Hands the mime type and originalUri's path to a separate activity instead of the
            // target app, so originalUri must carry a file path.
            Intent wbShare = new Intent(activity, WbShareActivity.class)
                    .putExtra("WbShareMimeType", mimeType)
                    .putExtra("wbShareImage", data.originalUri.getPath());
            activity.startActivity(wbShare);
            return true;
        }
    }

    private final class FacebookShare extends BetaGuardedShare {
        @Override
        boolean doShare(ShareData data, String packageName) {
            // Delegates with the panel's mime type and reports success whatever the call does.
            ShareActionProvider.shareToFacebook(activity, data.originalUri, mimeType);
            return true;
        }
    }

    /**
     * Not beta guarded. type is sent as SHARE_TARGET and also picks the store referrer; crossType
     * is sent as CrossType.
     */
    private final class BeautyCircleShare extends ShareStrategy {
        private final String type;
        private final CrossType crossType;

        BeautyCircleShare(String type, CrossType crossType) {
            this.type = type;
            this.crossType = crossType;
        }

        private void launchYoucamRedirect(Activity activity) {
            // The referrer depends on two things: whether the caller is EditViewActivity, and
            // whether type is U_MESSAGE. Example: from EditViewActivity with U_MESSAGE it is
            // share_photofun_bcm, and from another activity with another type it is share_funcam.
            boolean isUMessage = "U_MESSAGE".equals(type);
            MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.youcammakeup",
                    activity instanceof EditViewActivity
                            ? (isUMessage ? "share_photofun_bcm" : "share_photofun")
                            : (isUMessage ? "share_funcam_bcm" : "share_funcam"));
        }

        @Override
        boolean doShare(ShareData data, String packageName) {
            // A missing or disabled package, or no activity for this mime type, sends the user to
            // the store page and returns false.
            if (!PackageUtils.isPackageEnabled(packageName)) {
                launchYoucamRedirect(activity);
                return false;
            }
            ActivityInfo info = ShareActionProvider.getActivityInfo(ShareActionProvider.ShareActionType.YouCamMakeup, mimeType);
            if (info == null) {
                launchYoucamRedirect(activity);
                return false;
            }

            Intent shareToBeautyCircleIntent = new Intent()
                    .setClassName(info.packageName, info.name)
                    .setType(mimeType)
                    .setAction(Intent.ACTION_SEND)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.share_to_ymk_bc_post_title))
                    .putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_to_ymk_bc_post_description))
                    .putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(data.originalUri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra("SHARE_TARGET", type)
                    .putExtra("SOURCE_APP", "ycf")
                    .putExtra("media", mimeType.equals("image/*") ? "photo" : "video")
                    .putExtra("CategoryType", "SELFIE")
                    .putExtra("CrossType", crossType.getType());
            activity.startActivity(shareToBeautyCircleIntent);
            return true;
        }
    }

    /**
     * Fills the button's appNameTextView with the target's label override or, when that is empty,
     * the resolved activity's label.
     */
    private static void bindTargetLabel(ActivityInfo info, View button, ShareTarget target) {
        PackageManager pm = Globals.getInstance().getPackageManager();
        TextView label = (TextView) button.findViewById(R.id.appNameTextView);
        CharSequence labelText = target.getLabel();
        label.setText(TextUtils.isEmpty(labelText) ? info.loadLabel(pm) : labelText);
    }

    /**
     * Outside china builds the input is returned unchanged. In china builds originalUri is
     * uploaded, and the result carries the returned URL as alternateUri plus a video thumbnail,
     * with originalUri and secondaryUri null. The WeChat paths read alternateUri first.
     */
    public static io.reactivex.Single<ShareData> prepareShareData(final ShareData data) {
        final Uri uri = data.originalUri;
        if (Globals.getInstance().getStoreName().isChinaBuild) {
            return ShareUploader.shareFile(uri, AppContext.get())
                    .map(new io.reactivex.functions.Function<String, ShareData>() {
                        @Override
                        public ShareData apply(String url) {
                            // The thumbnail is read from the local file inside map, so it is taken
                            // only after the upload yields its URL.
                            Bitmap bmp = VideoUtils.getVideoThumbnail(Globals.getInstance(), uri);
                            return new ShareData(null, null, Uri.parse(url), bmp);
                        }
                    });
        } else {
            return io.reactivex.Single.just(data);
        }
    }

    public static Builder builder(Activity activity, View parentView, ShareActionProvider shareProvider) {
        return new Builder(activity, parentView, shareProvider);
    }

    /**
     * China builds get SHARE_TARGETS_CHINA; all others get SHARE_TARGETS_GLOBAL.
     */
    public static List<ShareTarget> getDefaultTargets() {
        if (Globals.getInstance().getStoreName().isChinaBuild) {
            return SHARE_TARGETS_CHINA;
        }
        return SHARE_TARGETS_GLOBAL;
    }

    /**
     * A missing init response counts as an empty country code.
     */
    public static boolean isChinaRegion() {
        InitResponse response = NetworkManager.getInstance().getInitResponse();
        String countryCode;
        if (response != null) {
            countryCode = response.getCountryCode();
        } else {
            countryCode = "";
        }
        boolean empty = TextUtils.isEmpty(countryCode);
        // && binds tighter than ||, so this reads: china build, OR (country present AND CN), OR
        // language chs.
        return Globals.getInstance().getStoreName().isChinaBuild || !empty && "CN".equals(countryCode)
                || "chs".equals(LocaleHelper.getLanguageCode());
    }

    /**
     * Not the negation of isChinaRegion: the language code counts only when no country code is
     * known. Example: country US with language chs makes both methods return true.
     */
    public static boolean isGlobalRegion() {
        InitResponse response = NetworkManager.getInstance().getInitResponse();
        String countryCode;
        if (response != null) {
            countryCode = response.getCountryCode();
        } else {
            countryCode = "";
        }
        boolean hasCountry = !TextUtils.isEmpty(countryCode);
        // Example: no init response and language chs leave hasCountry false, so the last clause
        // fails and the result is false.
        return !Globals.getInstance().getStoreName().isChinaBuild && (!hasCountry || !"CN".equals(countryCode))
                && (hasCountry || !"chs".equals(LocaleHelper.getLanguageCode()));
    }

    private final Activity activity;
    private final View parentView;
    private final ShareActionProvider shareProvider;
    /**
     * Cap on shown buttons; the builder default is 0, which shows none.
     */
    private final int maxTargets;
    private final ShareTargetListener listener;
    private final String mimeType;
    /**
     * Candidate buttons in display order.
     */
    private final List<ShareTarget> targets;
    /**
     * Packages listed here are kept off the button row and are appended to the package list in
     * queryResolveInfos.
     */
    private final List<ShareTarget> alternativeTargets;

    private SharePanel(Builder builder) {
        activity = builder.activity;
        parentView = builder.parentView;
        shareProvider = builder.shareProvider;
        maxTargets = builder.maxTargets;
        listener = builder.listener;
        mimeType = builder.mimeType;
        targets = builder.targets;
        alternativeTargets = builder.alternativeTargets;
        // Collects every target button found in parentView, not just the visible ones, so each
        // refresh can hide them all before binding again.
        final ViewBatch shareTargetViews = ViewBatch.of(getTargetViews());
        // Rebuilds the row on each resume, so the installed-app checks run again.
        new WeakActivityCallbacks(activity) {
            @Override
            protected void onResume() {
                finishAndRefresh(shareTargetViews);
            }
        };
        finishAndRefresh(shareTargetViews);
    }

    private void finishAndRefresh(ViewBatch batch) {
        // Hiding comes first because bindTargetViews only ever makes buttons visible. Without it,
        // a target whose app was removed would stay on screen.
        batch.hide();
        bindTargetViews();
    }

    // Utility methods.
    private List<ShareTarget> getVisibleTargets() {
        // Skips disabled entries, entries whose package is among the alternatives and packages
        // that are not enabled, and stops once maxTargets are collected. A target counted here can
        // still be dropped later in bindTargetViews.
        final List<ShareTarget> result = new ArrayList<>();
        for (final ShareTarget target : targets) {
            if (result.size() >= maxTargets)
                break;

            if (!target.enabledByDefault)
                continue;

            if (isInstalledNotListed(target.packageName, alternativeTargets))
                result.add(target);
        }
        return result;
    }

    private Iterable<View> getTargetViews() {
        Collection<View> buttons = new ArrayList<>();
        for (ShareTarget target : targets) {
            // Targets whose button is absent from this layout are left out.
            View button = parentView.findViewById(target.buttonId);
            if (button != null)
                buttons.add(button);
        }
        return buttons;
    }

    /**
     * Keeps list order; repeated package names, such as the two com.tencent.mm entries, stay
     * repeated.
     */
    private static String[] getPackageNames(final List<ShareTarget> targets) {
        final int size = targets.size();
        final String[] result = new String[size];

        for (int i = 0; i < size; ++i)
            result[i] = targets.get(i).packageName;

        return result;
    }

    /**
     * The constructor checks the required objects, and every setter maps null to a default, so
     * build never sees null fields.
     */
    public static final class Builder {
        private final Activity activity;
        private final View parentView;
        private final ShareActionProvider shareProvider;
        private int maxTargets;
        private ShareTargetListener listener = ShareTargetListener.NO_OP;
        private String mimeType = "";
        private List<ShareTarget> targets = Collections.emptyList();
        private List<ShareTarget> alternativeTargets = Collections.emptyList();

        public Builder(Activity activity, View parentView, ShareActionProvider shareProvider) {
            this.activity = Checks.checkNotNullWithMessage(activity, "activity is null!!!");
            this.parentView = Checks.checkNotNullWithMessage(parentView, "parent is null!!!");
            this.shareProvider = Checks.checkNotNullWithMessage(shareProvider, "provider is null!!!");
        }

        /**
         * Building binds the buttons at once and registers the resume hook.
         */
        public SharePanel build() {
            return new SharePanel(this);
        }

        public Builder setTargets(List<ShareTarget> targets) {
            if (targets != null) {
                this.targets = targets;
            } else {
                this.targets = Collections.emptyList();
            }
            return this;
        }

        public Builder setAlternativeTargets(List<ShareTarget> alternativeTargets) {
            if (alternativeTargets != null) {
                this.alternativeTargets = alternativeTargets;
            } else {
                this.alternativeTargets = Collections.emptyList();
            }
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType == null ? "" : mimeType;
            return this;
        }

        public Builder setListener(ShareTargetListener listener) {
            this.listener = listener == null ? ShareTargetListener.NO_OP : listener;
            return this;
        }

        /**
         * Must be above 0 for any button to appear.
         */
        public Builder setMaxTargets(int maxTargets) {
            this.maxTargets = maxTargets;
            return this;
        }
    }

    /**
     * Returns false as soon as any listed entry has the same package name; only otherwise does the
     * package's enabled state decide.
     */
    private static boolean isInstalledNotListed(String packageName, Iterable<ShareTarget> listedTargets) {
        for (final ShareTarget listed : listedTargets) {
            if (listed.packageName.equals(packageName))
                return false;
        }
        return PackageUtils.isPackageEnabled(packageName);
    }

    private void bindTargetViews() {
        // The activity must implement ClickThrottler2.Throttleable, or this cast fails. Clicks are
        // throttled so a quick double tap fires the listener once.
        ClickThrottler2 throttler = ((ClickThrottler2.Throttleable) activity).getThrottler();
        // A target is shown only if its package has a send activity for the mime type. That
        // activity also supplies the fallback label.
        for (final ShareTarget target : getVisibleTargets()) {
            ActivityInfo info = PackageUtils.findSendActivityInfo(target.packageName, mimeType);
            if (info == null)
                continue;

            View button = parentView.findViewById(target.buttonId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(throttler.throttleClickDefault(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click only notifies; whoever handles onTargetSelected starts the share
                    // itself.
                    listener.onTargetSelected(target);
                }
            }));
            bindTargetLabel(info, button, target);
        }
    }

    /**
     * Shows a ShareDialog2 set up with this panel's mime type and the data, optionally dismissing
     * itself on share.
     */
    public com.renvivel.ycf.funcam.ShareDialog2 createShareTask(ShareData data, boolean enableDismiss) {
        com.renvivel.ycf.funcam.ShareDialog2.ShareDialogBuilder shareTask = createShareTask(data);
        if (enableDismiss) {
            shareTask.enableDismissOnShare();
        }
        return shareTask.show();
    }

    private com.renvivel.ycf.funcam.ShareDialog2.ShareDialogBuilder createShareTask(ShareData data) {
        com.renvivel.ycf.funcam.ShareDialog2.ShareDialogBuilder shareTask =
                new com.renvivel.ycf.funcam.ShareDialog2.ShareDialogBuilder(activity, shareProvider);
        shareTask.setMimeType(mimeType);
        shareTask.setShareData(data);
        return shareTask;
    }

    List<ResolveInfo> queryResolveInfos() {
        // The package array passed to the provider's single-filter query holds the visible targets
        // first, then the alternatives.
        return shareProvider.queryResolveInfos(mimeType, ShareActionProvider.ShareFilterType.single, getPackageNames(ListUtils.concat(getVisibleTargets(), alternativeTargets)));
    }

    /**
     * Shares straight to the activity in the chosen query result, using its own package name.
     */
    public void shareToResolvedApp(ShareData data, ResolveInfo item) {
        new ResolvedActivityShare(item, Intent.ACTION_SEND).share(data, item.activityInfo.packageName);
    }

    /**
     * Resolves the app's ACTION_SEND activity for the panel's mime type, then shares the image or
     * video through IntentShare.
     */
    public void shareWithIntent(ShareData data, String app) {
        new IntentShare(Intent.ACTION_SEND).share(data, app);
    }

    public void shareToFacebook(ShareData data) {
        new FacebookShare().share(data, "com.facebook.katana");
    }

    public void shareToInstagram(ShareData data) {
        // Uses the app-specific ADD_TO_FEED action instead of ACTION_SEND.
        new IntentShare("com.instagram.share.ADD_TO_FEED").share(data, "com.instagram.android");
    }

    public void shareToWeChat(ShareData data) {
        new WeChatShare().share(data, "com.tencent.mm");
    }

    public void shareToWeChatMoment(ShareData data) {
        // Goes through ImageShare, which passes true to the image call where shareToWeChat passes
        // false.
        new ImageShare().share(data, "com.tencent.mm");
    }

    public void shareToWeibo(ShareData data) {
        ShareStrategy doShare;
        // China builds send non-video content through WeiboCustomShare. Video, and every other
        // build, needs an installed send activity; without one a toast is shown and nothing is
        // shared.
        if (Globals.getInstance().getStoreName().isChinaBuild && !"video/mp4".equalsIgnoreCase(mimeType)) {
            doShare = new WeiboCustomShare();
        } else {
            // query whether com.sina.weibo installed.
            PackageManager pm = AppContext.get().getPackageManager();
            ActivityInfo info = PackageUtils.queryActivityInfo(pm, "com.sina.weibo", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, mimeType);
            if (info == null) {
                Globals.showToast(Globals.getInstance().getString(R.string.more_error));
                return;
            }
            doShare = new ResolvedActivityShare(info, Intent.ACTION_SEND);
        }
        doShare.share(data, "com.sina.weibo");
    }

    public void shareToBeautyCircle(ShareData data, String shareTarget, CrossType crossType) {
        // The package name is looked up at call time, and BeautyCircleShare opens the store page
        // if that package is not enabled.
        new BeautyCircleShare(shareTarget, crossType).share(data, com.pf.common.android.PackageUtils.getYmkPackageName());
    }
}
