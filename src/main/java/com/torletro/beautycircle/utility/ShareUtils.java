/*
 * Routes incoming share intents carrying images or MP4 video either to the post composer or to
 * messaging. handleShareIntent marks the intent as handled, then launches a named target directly
 * or, with no valid target, checks storage permission, runs a backup confirmation flow and shows a
 * dialog offering post or message. Each choice ends in a Target.launch, which copies the intent
 * into the next screen; messaging first asks a signed-out user to register and queues the share as
 * a pending action.
 */
package com.torletro.beautycircle.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.WritePostActivity;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.controller.clflurry.BC_MessageEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.renvivel.ycf.utility.StorageUtils;
import com.torletro.you.AppInitializer;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.ResUtils;
import com.renvivel.utility.PermissionHelperEx;

import ui.utility.callback.BackupConfirmFlow;

public class ShareUtils {

    /**
     * Requests storage permission only when it is missing; on grant the flow continues, and errors
     * go to the shared error consumer. With permission already held it continues at once.
     */
    @SuppressLint("CheckResult")
    public static void shareWithPermission(Activity activity, Intent sourceIntent) {
        if (!PermissionRequest.areGranted(activity, PermissionHelperEx.getStoragePermissions())) {
            PermissionRequest permissionRequest =
                PermissionHelperEx.createRequestBuilder(activity, StringResourceIds.bc_permission_storage_for_save_photo).build();
            permissionRequest.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(permissionRequest) {
                @Override
                public void onGranted() {
                    showShareTargets(activity, sourceIntent);
                }
            }, ErrorConsumers.errorConsumer);
        } else {
            showShareTargets(activity, sourceIntent);
        }
    }

    /**
     * Accepts single and multiple sends plus the app's own BCPOST action, which handleShareIntent
     * later rewrites.
     */
    private static boolean isShareAction(String action) {
        return Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_SEND_MULTIPLE.equals(action) ||
                "com.renvivel.action.BCPOST".equals(action);
    }

    /**
     * Any image subtype passes, but video only when the type starts with video/mp4; a null type is
     * rejected.
     */
    private static boolean isImageOrVideoType(String type) {
        return type != null && (type.startsWith("image/")      // normal supported image formats
                            ||  type.startsWith("video/mp4"));
    }

    /**
     * Both a shown and a failed backup prompt lead to the share dialog, so a flow error never
     * blocks sharing; only dismissal stops here.
     */
    private static void showShareTargets(final Activity activity, final Intent intent) {
        BackupConfirmFlow backupConfirmFlow = new BackupConfirmFlow();
        backupConfirmFlow.start(activity, new BipaDialogBridge(activity, new StateListener() {
            @Override
            public void onError() {
                showShareDialog(activity, intent);
            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void onShown() {
                showShareDialog(activity, intent);
            }
        }));
    }

    /**
     * Stops with a toast when external storage is not mounted, and silently when the activity
     * fails the lifecycle check.
     */
    private static void showShareDialog(final Activity activity, final Intent intent) {
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.showText("No SD card!");
            return;
        }
        if (!LifecycleFilter.forActivity(activity).check()) {
            return;
        }

        // Title bar removed and window background made transparent so only the custom layout
        // shows; each button launches its target and then dismisses.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.bc_dialog_post_or_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(ColorRes.bc_color_transparent);
        }
        dialog.findViewById(BeautyCircleResourceIds.bc_dialog_share_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BC_CreatePost_From_UsageEvent.setFromItem("share");
                Target.BC_POST.launch(activity, intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(BeautyCircleResourceIds.bc_dialog_share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Target.U_MESSAGE.launch(activity, intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles an incoming share intent with image or video content.
     * An incoming 'com.renvivel.action.BCPOST' action is converted into 'ACTION_SEND_MULTIPLE'.
     * Returns true if the intent was taken over for sharing.
     */
    public static boolean handleShareIntent(Activity activity, Intent intent) {
        // The ForShare extra is set below, so passing the same intent again returns false instead
        // of launching twice.
        if (intent != null && !intent.getBooleanExtra("ForShare", false)) {
            String action = intent.getAction();
            String type = intent.getType();

            // Define share target
            String shareTarget = intent.getStringExtra("SHARE_TARGET");
            // For example, ACTION_SEND with type image/jpeg qualifies, while text/plain falls
            // through and returns false.
            if (isShareAction(action) && isImageOrVideoType(type)) {
                // The BCPOST action is rewritten in place to ACTION_SEND_MULTIPLE before any
                // target receives the intent.
                if ("com.renvivel.action.BCPOST".equals(action)) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                }
                intent.putExtra("ForShare", true);

                // A named target is honored only when messaging is available or no account token
                // exists; otherwise the share always goes straight to the post composer.
                if (BeautyCircle.hasBCMessage() || AccountManager.getAccountToken() == null) {
                    Target target = Target.fromName(shareTarget);

                    if (target != Target.NONE) {
                        target.launch(activity, intent);
                    } else {
                        shareWithPermission(activity, intent);
                    }
                } else {
                    Target.BC_POST.launch(activity, intent);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Share destinations looked up by name; NONE keeps the default no-op launch.
     */
    enum Target {
        BC_POST("BC_POST") {
            @Override
            void launch(Activity activity, Intent intent) {
                // Launches only while the activity is active; SOURCE_APP values ymk and ycf set a
                // matching register source, and a copy of the intent is retargeted to
                // WritePostActivity so the caller's intent keeps its own class.
                if (LifecycleFilter.isActivityActive(activity)) {
                    String appSource = intent.getStringExtra("SOURCE_APP");
                    if ("ymk".equals(appSource)) {
                        RegisterEvent.setSources("create_post_ymk");
                    } else if ("ycf".equals(appSource)) {
                        RegisterEvent.setSources("create_post_ycf");
                    }

                    BC_CreatePost_From_UsageEvent.setFromItem("share");
                    activity.startActivity(new Intent(intent).setClass(activity, WritePostActivity.class));
                }
            }
        },

        U_MESSAGE("U_MESSAGE") {
            @Override
            void launch(final Activity activity, final Intent intent) {
                String appSource = intent.getStringExtra("SOURCE_APP");
                // The analytics source comes from SOURCE_APP before any sign-in check, so it is
                // set even when registration is needed.
                BC_MessageEvent.setSource(BC_MessageEvent.Source.fromValue(appSource).getSourceName());
                final Intent forwardIntent = new Intent(intent);
                // Without a user id the share is stored as a pending action and sign-in is
                // requested; completion or cancel clears it, while an error leaves it in place.
                if (AccountManager.getUserId() == null) {
                    if ("ycf".equals(appSource)) {
                        RegisterEvent.setSources("ycf_message");
                    } else {
                        RegisterEvent.setSources("share_message");
                    }
                    NetworkSession.setPendingAction(new Runnable() {
                        @Override
                        public void run() {
                            AppInitializer.shareMediaMessage(activity, forwardIntent);
                        }
                    });
                    AccountManager.requestAccountToken(activity,
                            ResUtils.getString(StringResourceIds.bc_promote_register_title_messages),
                            new AccountManager.AccountCallback() {
                                @Override
                                public void onComplete() {
                                    NetworkSession.setPendingAction(null);
                                }

                                @Override
                                public void onCancel() {
                                    NetworkSession.setPendingAction(null);
                                }

                                @Override
                                public void onError(String s) {
                                    // DO NOTHING
                                }
                            }
                    );
                } else {
                    AppInitializer.shareMediaMessage(activity, forwardIntent);
                }
            }
        },

        NONE("NONE");

        final String name;

        /**
         * Matches the given string against each constant's name field; null or unknown names such
         * as "foo" yield NONE, since equals is called on the constant's name.
         */
        static Target fromName(String name) {
            for (Target t : values()) {
                if (t.name.equals(name)) {
                    return t;
                }
            }

            return NONE;
        }

        Target(String name) { this.name = name; }

        void launch(Activity activity, Intent intent) { }
    }
}
