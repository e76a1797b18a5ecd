/*
 * Shows the image currently held by the view engine, scaled to the screen width, above a bottom
 * area that switches between a saving panel and a share panel. Both the save button and every
 * share target go through ImageSaveHelper. It exports the image once and caches the resulting
 * future, so later taps reuse the same result, and each tap attaches its own ImageSaveCallback
 * subclass. When storage permission is missing, the tap starts a permission request and parks its
 * work in pendingAction; onActivityResult runs it after a successful result. After a share
 * hand-off, shouldFinishOnStop makes the activity finish once it is no longer visible.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dialogs.AlertDialog;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_SavingpageEvent;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.funcam.ShareDialog2;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.funcam.SharePanel.ShareData;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.CleanupFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FunGifActivity extends NewBaseActivity {
   private static final String TAG = "FunGifActivity";

   /**
    * Assigned at the end of onCreate by initShareHelper. Every share callback dereferences it in
    * onSuccess, and those callbacks only run after a user tap, so it is set by then.
    */
   @SuppressWarnings("InstanceVariableMayNotBeInitialized")
   @Nonnull
   SharePanel funCamHelper;

   /**
    * Set by shareTo before the export starts and read in onStop. The "more" path sets it to false,
    * and ShareMoreDismissListener then sets it to whether the share dialog actually shared.
    */
   boolean shouldFinishOnStop;
   /**
    * Passed to the SharePanel builder in initShareHelper, restricted to a single target and to
    * image MIME types.
    */
   private final ShareActionProvider shareActionProvider = new ShareActionProvider(this, ShareActionProvider.ShareFilterType.single, "image/*");

   // Action to run once the storage permission has been granted
   @Nullable
   Runnable pendingAction;
   /**
    * This field and savingBottomPanel are toggled as a pair by showSavingPanel and showSharePanel,
    * so exactly one is VISIBLE. INVISIBLE rather than GONE keeps the hidden panel's layout space.
    */
   private View shareBottomPanel;
   private View savingBottomPanel;
   /**
    * A single instance is shared by the save button and all share paths, so its cached future
    * makes one export serve every later action.
    */
   private final ImageSaveHelper imageSaveHelper = new ImageSaveHelper();

   @Nonnull
   private CleanupFutureCallback<ShareData> newFacebookCallback() {
      return new FacebookCallback2(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newInstagramCallback() {
      return new InstagramCallback(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newShareMoreCallback() {
      return new ShareMoreCallback(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newWeChatCallback() {
      return new WeChatCallback(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newWeChatMomentCallback() {
      return new WeChatMomentCallback(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newWeiboCallback() {
      return new WeiboCallback(this);
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newCrossShareCallback(@Nonnull final String packageName, @Nonnull final CrossType type) {
      return new CrossShareCallback(this, packageName, type);
   }

   /**
    * Fetches the buffer from the ViewEngine singleton with fixed arguments and may return null.
    * Each call asks the engine again rather than keeping a reference.
    */
   @Nullable
   private static ImageBufferWrapper getCurrentBuffer() {
      final ViewEngine engine = ViewEngine.getInstance();
      return engine.getImageBuffer(-7L, 1.0, null);
   }

   @Nullable
   private static Bitmap getCurrentBitmap() {
      final ImageBufferWrapper buffer = getCurrentBuffer();
      // A null buffer yields a null bitmap. setupViews uses that null to show the missing-file
      // dialog.
      return buffer == null ? null : ImageBufferBridge.bufferToBitmap(buffer.getImageBuffer());
   }

   @Nonnull
   static ArrayList<String> getStoragePermissions() {
      final ArrayList<String> permissions = new ArrayList<>();
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      return permissions;
   }

   private void initViews() {
      final View bcMessageButton = findViewById(R.id.makeupBcMessageButton);
      // The message share button is shown only for the global region. In other regions it stays in
      // shareIds but cannot be tapped while GONE.
      bcMessageButton.setVisibility(SharePanel.isGlobalRegion() ? View.VISIBLE : View.GONE);
      savingBottomPanel = findViewById(R.id.funCamSavingBottomPanel);
      shareBottomPanel = findViewById(R.id.funCamShareBottomPanel);
   }

   private void setupViews() {
      // The counter is bumped every time this screen is set up, and the prompt is shown only once
      // the mode reports it should be.
      RateUsDialog.Mode.FUN_CAM_PREVIEW.incrementCount();
      if (RateUsDialog.Mode.FUN_CAM_PREVIEW.shouldPrompt()) {
         RateUsDialog.Mode.FUN_CAM_PREVIEW.showIfEligible(this);
      }
      findViewById(R.id.retakeButton).setOnClickListener(new RetakeClickListener(this));

      // Show image
      final ImageView imageView = (ImageView) findViewById(R.id.gifImageView);
      final Bitmap bitmap = getCurrentBitmap();
      imageView.setImageBitmap(bitmap);

      final ViewGroup.LayoutParams params = imageView.getLayoutParams();
      if (bitmap == null) {
         // With no bitmap the image collapses to zero height. The dialog cannot be cancelled, so
         // the only way out is OK, which finishes the activity.
         params.height = 0;
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(R.string.CAF_Message_Info_File_Not_Exist);
         builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
               finish();
            }
         });
         builder.show().setCancelable(false);
      } else {
         // Fits the width and keeps the aspect ratio. The cast to float comes first, so a 1080 px
         // wide screen and a 540×720 bitmap give 1080f/540 = 2.0, times 720 = 1440 px, instead of
         // an integer division that could truncate to zero.
         params.height = (int) ((float) getResources().getDisplayMetrics().widthPixels / bitmap.getWidth() * bitmap.getHeight());
      }

      // Keep the image from growing into the space taken by the bottom panel
      final int screenHeight = getResources().getDisplayMetrics().heightPixels;
      final float panelH = getResources().getDimension(R.dimen.t90dp);
      // Clamps to the screen height minus the panel dimension. With a 1920 px screen and a 270 px
      // panel, the limit is 1650: a 1440 px image is kept, while a 540×960 bitmap (1920 px tall
      // when fitted) is cut to 1650.
      if (params.height >= (screenHeight - panelH)) {
         params.height = (int) (screenHeight - panelH);
      }

      imageView.setLayoutParams(params);
      imageView.setOnClickListener(this.getThrottler().throttleClickDefault(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            // Tapping the image while the share panel is up returns to the saving panel, just as
            // back does in onBackConfirmed. Otherwise the tap does nothing.
            if (shareBottomPanel.getVisibility() == View.VISIBLE) {
               showSavingPanel();
            }
         }
      }));

      findViewById(R.id.saveButton).setOnClickListener(this.getThrottler().throttleClickDefault(new View.OnClickListener() {
         private void save() {
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SAVE, YCF_SavingpageEvent.Mode.PHOTO).send();

            // Uses the shared export, so a save after an earlier share does not write the image
            // again. On success the activity finishes. On failure the inherited ImageSaveCallback
            // shows the save error.
            FutureUtils.addCallback(
               imageSaveHelper.saveImage(),
               LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(FunGifActivity.this), new ImageSaveCallback() {
                  @Override
                  public void onSuccess(final SharePanel.ShareData result) {
                     YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SAVING_PAGE_SAVE);
                     finish();
                  }
               })
            );
         }

         @Override
         public void onClick(final View v) {
            // If permission is already granted, or an action is already queued, save runs at once.
            // Otherwise the permission request is started and the save is queued for
            // onActivityResult.
            if (RuntimePermissions.hasPermissions(FunGifActivity.this, getStoragePermissions()) || pendingAction != null) {
               save();
               return;
            }

            requestStoragePermission();
            pendingAction = new Runnable() {
               @Override
               public void run() {
                  save();
               }
            };
         }
      }));

      // Each id gets its own ShareTargetClickListener carrying that id. shareTo then picks the
      // callback from the id, and twitterButton, which has no case there, reaches the default
      // branch.
      final int[] shareIds = {
         R.id.facebookButton,
         R.id.instagramButton,
         R.id.twitterButton,
         R.id.moreButton,
         R.id.makeupButton,
         R.id.makeupBcMessageButton,
      };

      for (final int buttonId : shareIds) {
         findViewById(buttonId).setOnClickListener(getThrottler().throttleClickDefault(new ShareTargetClickListener(this, buttonId)));
      }

      // The share button only switches panels. No export happens until a target in the share panel
      // is chosen.
      findViewById(R.id.shareButton).setOnClickListener(this.getThrottler().throttleClickDefault(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHARE_BTN, YCF_SavingpageEvent.Mode.PHOTO).send();
            showSharePanel();
         }
      }));
   }

   private void logFragments() {
      // Calls super directly so that listing the back stack does not go through this class's
      // getFragmentManager override and log a stack trace for each call.
      final FragmentManager fragmentManager = super.getFragmentManager();
      final int count = fragmentManager.getBackStackEntryCount();
      Log.i(TAG, "Fragment count=" + count);
      final Resources resources = this.getResources();

      for (int i = 0; i < count; ++i) {
         Log.i(TAG, "Found fragment=" + describeFragment(fragmentManager, i, resources));
      }
   }

   @Override
   public void onBackConfirmed() {
      Log.i(TAG, "onBackConfirmed");
      logFragments();

      // Back first closes the share panel. Only from the saving panel does it fall through to the
      // base behaviour and record the cancel source and the back event.
      if (shareBottomPanel.getVisibility() == View.VISIBLE) {
         showSavingPanel();
      } else {
         super.onBackConfirmed();
         YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SAVING_PAGE_CANCEL);
         new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.BACK, YCF_SavingpageEvent.Mode.PHOTO).send();
      }
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Runs the queued action only after a successful result for request 1000. It is cleared on
      // any result for that request, so it runs at most once and a later tap can request the
      // permission again.
      if (requestCode == 1000) {
         // The field is cleared before the action runs, so the action's own code sees no queued
         // action.
         final Runnable action = pendingAction;
         pendingAction = null;
         if (resultCode == RESULT_OK && action != null) {
            action.run();
         }
      }
   }

   /**
    * Sets the finish-on-stop flag, sends the analytics event for the target, and picks a callback
    * by button id; every branch assigns callback. The packageName argument is used only by the
    * default branch.
    */
   final void shareTo(final int buttonId, final String packageName) {
      shouldFinishOnStop = true;

      final CleanupFutureCallback<ShareData> callback;
      switch (buttonId) {
         case R.id.facebookButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.FACEBOOK, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newFacebookCallback();
            break;

         case R.id.instagramButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.INSTAGRAM, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newInstagramCallback();
            break;

         case R.id.makeupBcMessageButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.BC_MESSAGE, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newCrossShareCallback("U_MESSAGE", CrossType.YCF_SHARE_FUNCAM_BCM);
            break;

         case R.id.makeupButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.YMK_BC, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newCrossShareCallback("BC_POST", CrossType.YCF_SHARE_FUNCAM);
            break;

         case R.id.moreButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHARE_MORE, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newShareMoreCallback();
            // For the generic chooser the activity must stay alive until the dialog is dismissed.
            // ShareMoreDismissListener then decides whether leaving should finish it.
            shouldFinishOnStop = false; // Wait user select.
            break;

         case R.id.weChatButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.WECHAT, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newWeChatCallback();
            break;

         case R.id.weChatMomentButton:
            callback = newWeChatMomentCallback();
            break;

         case R.id.weiboButton:
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.WEIBO, YCF_SavingpageEvent.Mode.PHOTO).send();
            callback = newWeiboCallback();
            break;

         default:
            callback = newDefaultShareCallback(packageName);
            break;
      }

      // Attaches the chosen callback to the cached export through the lifecycle guard built from
      // this activity. Repeated taps reuse one export but each adds a new callback.
      FutureUtils.addCallback(imageSaveHelper.saveImage(), LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(FunGifActivity.this), callback));
   }

   final void requestStoragePermission() {
      // The success intent is a copy of this activity's own launch intent and is handed to the
      // permission request together with the storage permission list and the hint text.
      final Intent successIntent = new Intent(getIntent());
      final RuntimePermissions.PermissionRequest request = RuntimePermissions.request(this);
      request.setHintString(getString(R.string.permission_storage_fail));
      request.setMustHaveList(getStoragePermissions());
      request.setSuccessIntent(successIntent);
      request.startForResult();
   }

   /**
    * Shared failure path for all ImageSaveCallback subclasses. Pressing OK finishes the activity.
    */
   private void showSaveError() {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.CAF_Message_Info_Save_Error);
      builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, final int which) {
            finish();
         }
      });
      builder.show();
   }

   private void showSavingPanel() {
      savingBottomPanel.setVisibility(View.VISIBLE);
      shareBottomPanel.setVisibility(View.INVISIBLE);
   }

   private void showSharePanel() {
      savingBottomPanel.setVisibility(View.INVISIBLE);
      shareBottomPanel.setVisibility(View.VISIBLE);
   }

   @Nonnull
   private static String describeFragment(final FragmentManager fm, final int i, final Resources resources) {
      // An entry is resolved first by its id and, failing that, by treating its name as a fragment
      // tag, so frag may still be null.
      final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
      final Fragment fragment = fm.findFragmentById(entry.getId());
      @Nullable Fragment frag = fragment == null ? fm.findFragmentByTag(entry.getName()) : fragment;

      String resourceName = null;
      try {
         // Resources.getResourceName throws for ids that are not resource ids, so the failure is
         // swallowed and reported as a null name.
         resourceName = resources.getResourceName(entry.getId());
      } catch (final Throwable ignore) {/* ignore */}

      return "{" +
         "Fragment=" + frag +
         ", Id=" + entry.getId() +
         ", Name=" + entry.getName() +
         ", BreadCrumbTitle=" + entry.getBreadCrumbTitle() +
         ", BreadCrumbShortTitle=" + entry.getBreadCrumbShortTitle() +
         ", ResourceName=" + resourceName +
         '}';
   }

   @Nonnull
   private SharePanel initShareHelper() {
      final SharePanel.Builder builder = SharePanel.builder(this, findViewById(R.id.funCamShareBottomPanel), shareActionProvider);
      builder.setMaxTargets(2);
      builder.setListener(new SharePanel.ShareTargetListener() {
         @Override
         public void onTargetSelected(final SharePanel.ShareTarget target) {
            // Uses the same permission gating as ShareTargetClickListener, but passes the target's
            // package name, which shareTo uses when the id has no dedicated case.
            if (!RuntimePermissions.hasPermissions(FunGifActivity.this, getStoragePermissions()) && pendingAction == null) {
               requestStoragePermission();
               pendingAction = new Runnable() {
                  @Override
                  public void run() {
                     shareTo(target.buttonId, target.packageName);
                  }
               };
            } else {
               shareTo(target.buttonId, target.packageName);
            }
         }
      });
      builder.setMimeType("image/*");
      builder.setTargets(SharePanel.isChinaRegion() ? SharePanel.SHARE_TARGETS_WECHAT_FIRST : SharePanel.SHARE_TARGETS_FULL);
      return builder.build();
   }

   @Nonnull
   private CleanupFutureCallback<ShareData> newDefaultShareCallback(@Nonnull final String packageName) {
      return new DefaultShareCallback(this, packageName);
   }

   @Override
   public FragmentManager getFragmentManager() {
      // Logs each outside call with a NotAnError throwable so its caller's stack trace appears in
      // the log. The manager returned is unchanged.
      Log.e(TAG, "getFragmentManager", new NotAnError());
      return super.getFragmentManager();
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(null);
      setContentView(R.layout.activity_fun_gif);

      Log.i(TAG, "onCreate");

      CameraUtils.initCamera(this);
      // initViews must run before setupViews, because the click handlers registered there read the
      // panel fields it assigns.
      initViews();
      setupViews();
      funCamHelper = initShareHelper();
   }

   @Override
   protected void onPause() {

      Log.i(TAG, "onPause");
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();

      Log.i(TAG, "onResume");
      new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHOW, YCF_SavingpageEvent.Mode.PHOTO).send();
   }

   @Override
   protected void onStart() {
      super.onStart();

      Log.i(TAG, "onStart");
   }

   @Override
   protected void onStop() {

      Log.i(TAG, "onStop");
      // Finishing here ends the screen once a share target has taken over, so returning from the
      // other app does not show this page again.
      if (shouldFinishOnStop) {
         finish();
      }
      super.onStop();
   }

   private final class ImageSaveHelper {
      /**
       * Holds the first export's future, whether it succeeded or failed. After a failure, every
       * later save or share gets the same failed future.
       */
      @Nullable
      private ListenableFuture<ShareData> cachedFuture;

      private ListenableFuture<ShareData> showSavedDialogAndClose(final ShareData result) {
         // Reuses the busy indicator with a custom "saved" view. The task posted to the main
         // thread 1000 ms later closes it and completes with the given result, so share callbacks
         // start about a second after the export.
         final NewBaseActivity.Support.BusyIndicatorHandle dialog = (NewBaseActivity.Support.BusyIndicatorHandle) showBusyIndicatorWith(0L, 0);
         dialog.setCustomView(View.inflate(FunGifActivity.this, R.layout.image_saved_dialog, null));

         final ListenableFutureTask<ShareData> future = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
               dialog.close();
            }
         }, result);
         Globals.postToMainThreadDelayed(future, 1000L);
         return future;
      }

      ListenableFuture<ShareData> saveImage() {
         // A cached future is returned without showing a new saving indicator, because the first
         // call's indicator is closed by its own callback.
         if (cachedFuture != null) {
            return cachedFuture;
         }

         final LoadingIndicator indicator = showBusyIndicatorWith(0L, R.string.auto_beautifier_saving);

         // prepare buffer
         final ImageBufferWrapper bufferWrapper = getCurrentBuffer();
         if (bufferWrapper == null) {
            indicator.close();
            // A missing buffer is cached as a failed future, so every caller's onFailure shows the
            // save error.
            cachedFuture = Futures.immediateFailedFuture(new IllegalArgumentException("No buffer for saving!!!"));
            return cachedFuture;
         }

         final Globals globals = Globals.getInstance();
         // save file
         ListenableFuture<ShareData> shareDataFuture = Futures.transformAsync(
            globals.getExporter().exportImage(UIImageOrientation.ImageRotate0, bufferWrapper, PreferenceHelper.isCameraSettingGps()),
            new AsyncFunction<Exporter.ExportResult, SharePanel.ShareData>() {
               @Override
               public ListenableFuture<ShareData> apply(@Nonnull final Exporter.ExportResult result) {
                  return showSavedDialogAndClose(new ShareData(Uri.fromFile(result.getFile()), null));
               }
            },
            CallingThread.MAIN);

         // This callback only closes the saving indicator and logs failures. User-facing handling
         // is left to the ImageSaveCallback each caller attaches.
         FutureUtils.addCallback(shareDataFuture, new AbstractFutureCallback<ShareData>() {
            @Override
            public void onFinished() {
               indicator.close();
            }

            @Override
            public void onFailure(@Nonnull final Throwable t) {
               Log.e(TAG, "ImageSaveHelper", t);
            }

            @Override
            public void onSuccess(final ShareData result) {
               // do nothing
            }
         });

         cachedFuture = shareDataFuture;
         return shareDataFuture;
      }
   }

   /**
    * Base for every callback passed to saveImage. Subclasses supply only onSuccess, and all of
    * them share this failure handling.
    */
   abstract class ImageSaveCallback extends AbstractFutureCallback<ShareData> {
      @Override
      public void onFailure(@Nonnull final Throwable t) {
         Log.e(TAG, "ImageSaveCallback", t);
         showSaveError();
      }
   }

   /**
    * Hands the saved image to SharePanel's in-app sharing along with the package name and
    * CrossType given in shareTo: "U_MESSAGE" for the message button, "BC_POST" for the makeup
    * button.
    */
   private final class CrossShareCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      final String packageName;
      final CrossType type;

      CrossShareCallback(final FunGifActivity activity, final String packageName, final CrossType type) {
         this.activity = activity;
         this.packageName = packageName;
         this.type = type;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToBeautyCircle(result, packageName, type);
      }
   }

   private final class WeChatCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      WeChatCallback(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToWeChat(result);
      }
   }

   private final class WeChatMomentCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      WeChatMomentCallback(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToWeChatMoment(result);
      }
   }

   private final class WeiboCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      WeiboCallback(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToWeibo(result);
      }
   }

   private final class FacebookCallback2 extends ImageSaveCallback {
      final FunGifActivity activity;

      FacebookCallback2(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToFacebook(result);
      }
   }

   private final class InstagramCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      InstagramCallback(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareToInstagram(result);
      }
   }

   /**
    * Used for any button id shareTo does not recognise. It shares the saved image by intent to the
    * given package.
    */
   private final class DefaultShareCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      final String packageName;

      DefaultShareCallback(final FunGifActivity activity, final String packageName) {
         this.activity = activity;
         this.packageName = packageName;
      }

      @Override
      public void onSuccess(final ShareData result) {
         activity.funCamHelper.shareWithIntent(result, packageName);
      }
   }

   /**
    * Opens the generic share dialog instead of sharing directly, and reports back through a
    * dismiss listener whether sharing took place.
    */
   private final class ShareMoreCallback extends ImageSaveCallback {
      final FunGifActivity activity;

      ShareMoreCallback(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(final ShareData result) {
         final ShareDialog2 dialog = activity.funCamHelper.createShareTask(result, true);
         dialog.setOnDismissListener(new ShareMoreDismissListener(this, dialog));
      }

      private final class ShareMoreDismissListener implements DialogInterface.OnDismissListener {
         final ShareMoreCallback owner;
         final ShareDialog2 dialog;

         ShareMoreDismissListener(final ShareMoreCallback owner, final ShareDialog2 dialog) {
            this.owner = owner;
            this.dialog = dialog;
         }

         @Override
         public void onDismiss(final DialogInterface di) {
            // The activity finishes on stop only if the user actually shared from the dialog.
            owner.activity.shouldFinishOnStop = dialog.isShared();
         }
      }
   }

   private final class RetakeClickListener implements View.OnClickListener {
      final FunGifActivity activity;

      RetakeClickListener(final FunGifActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(final View v) {
         // Ignores taps when the activity fails its lifecycle check or is busy, for example while
         // the saving indicator is up.
         if (LifecycleGuards.activityCondition(activity).check() && !activity.isBusy()) {
            activity.onBackPressed();
         }
      }
   }

   private final class ShareTargetClickListener implements View.OnClickListener {
      final FunGifActivity activity;

      final int buttonId;

      ShareTargetClickListener(final FunGifActivity activity, final int buttonId) {
         this.activity = activity;
         this.buttonId = buttonId;
      }

      @Override
      public void onClick(final View v) {
         // With permission missing and nothing queued, it requests permission and queues a retry.
         // If an action is already queued, it shares at once rather than replacing it.
         if (!RuntimePermissions.hasPermissions(activity, getStoragePermissions()) && activity.pendingAction == null) {
            activity.requestStoragePermission();
            activity.pendingAction = new ShareTargetRetryRunnable(this);
         } else {
            activity.shareTo(buttonId, "");
         }
      }

      /**
       * Runs from onActivityResult after the permission is granted and repeats the share with the
       * button id captured by its listener.
       */
      final class ShareTargetRetryRunnable implements Runnable {
         final ShareTargetClickListener owner;

         ShareTargetRetryRunnable(final ShareTargetClickListener owner) {
            this.owner = owner;
         }

         @Override
         public void run() {
            activity.shareTo(owner.buttonId, "");
         }
      }
   }
}
