/*
 * Result-page dialog shown after an edit. It previews the current image and lets the user share
 * it, go home, go back or start another edit, sending a YCF_Result_PageEvent for most of these
 * actions. It is built only through EditedPhotoShareDialogBuilder. The constructor creates a
 * ShareActionProvider and the SharePanel for the app-share container, and onCreate binds the
 * buttons and renders the preview. Both the fixed share buttons and the SharePanel target
 * selections go through handleShareAction. That method picks a SharePanel call by button id and
 * passes it shareData, which stays null until setShareActions is called.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import static com.renvivel.ycf.clflurry.YCF_Result_PageEvent.Operation.*;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.BaseDialog;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.Intents;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_Result_PageEvent;
import com.renvivel.ycf.clflurry.YCF_Select_PhotoEvent;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.pf.common.android.WeakActivityCallbacks;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ClickThrottler2;

public final class EditedPhotoShareDialog extends BaseDialog
{
    private final ShareActionProvider shareActionProvider;
    private final SharePanel shareMenu;
    /**
     * Set by setShareActions and passed unchanged to every SharePanel share call.
     */
    private SharePanel.ShareData shareData;

    private void setPreviewImage()
    {
        ImageView editedImageView = (ImageView) findViewById(R.id.editedImageView);
        editedImageView.setImageBitmap(renderPreview());
    }

    /**
     * Reads the current image id from StatusManager, fetches that image's buffer from ViewEngine
     * and converts it to a Bitmap on the calling thread, which during onCreate is the UI thread.
     */
    private static Bitmap renderPreview()
    {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        return ImageBufferBridge.bufferToBitmap(ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null).getImageBuffer());
    }

    private void bindBackButton()
    {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    private void bindCreateMoreButton()
    {
        View createMoreButton = findViewById(R.id.createMoreButton);
        createMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new YCF_Result_PageEvent(CREATE_MORE).send();
                // The dialog is dismissed before the picker is launched. The host activity is cast
                // to EditViewActivity, so this button works only when the dialog is hosted by one;
                // a null activity stops the action after the dismiss.
                EditedPhotoShareDialog.this.dismiss();
                EditViewActivity activity = (EditViewActivity) EditedPhotoShareDialog.this.getActivity();
                if (activity == null)
                {
                    return;
                }
                Intent libraryPickerIntent = activity.createLibraryPickerIntent();
                // The extra carries the enum ordinal, so reordering YCF_Select_PhotoEvent.Source
                // changes the value the picker receives.
                libraryPickerIntent.putExtra("Source", YCF_Select_PhotoEvent.Source.CREATE_MORE.ordinal());
                // NEW_TASK together with CLEAR_TASK starts the picker in a fresh task, removing
                // the activities already in that task.
                libraryPickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(libraryPickerIntent);
            }
        });
    }

    private void bindHomeButton()
    {
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new YCF_Result_PageEvent(HOME).send();
                // The live-camera source is set before the camera is opened, so the camera's next
                // event reports the result page as its origin.
                YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.RESULT_PAGE);
                Activity activity = getActivity();
                Intents.openFunCamClearTop(activity, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // The current activity is finished after the camera is opened with CLEAR_TOP, so
                // returning from the camera does not land back on this edit.
                activity.finish();
            }
        });
    }

    private void bindShareButtons()
    {
        Activity activity = getActivity();
        // The hosting activity must implement ClickThrottler2.Throttleable. All four buttons are wrapped
        // by the activity's one throttle.
        final ClickThrottler2 eventThrottle = ((ClickThrottler2.Throttleable) activity).getThrottler();

        // These four fixed buttons each match a case in handleShareAction, so the "" target passed
        // below never reaches its default branch. The other ids that handleShareAction handles
        // come from SharePanel target selections.
        int[] btnIDs = new int[]{
                R.id.facebookButton,
                R.id.makeupButton,
                R.id.makeupBcMessageButton,
                R.id.moreButton
        };

        for (final int btnId : btnIDs)
        {
            findViewById(btnId).setOnClickListener(eventThrottle.throttleClickDefault(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // btnId is final, so each listener captures its own id from the loop.
                    handleShareAction(btnId, "");
                }
            }));
        }

        // Only the visibility changes in the China region; the hidden button still has its
        // listener bound.
        int visibility = SharePanel.isChinaRegion() ? View.GONE : View.VISIBLE;
        findViewById(R.id.makeupBcMessageButton).setVisibility(visibility);
    }

    /**
     * bindShareButtons needs the host activity to provide its throttler. setPreviewImage runs last
     * and renders the image synchronously.
     */
    private void setupViews()
    {
        bindBackButton();
        bindHomeButton();
        bindShareButtons();
        bindCreateMoreButton();
        setPreviewImage();
    }

    /**
     * Called from the constructor, so the panel exists before any click can reach
     * handleShareAction. The target list is chosen by region, at most two targets are set, and a
     * selected target's buttonId and packageName are forwarded to handleShareAction.
     */
    private SharePanel createShareMenu()
    {
        View fbContainer = findViewById(R.id.shareAppContainer);

        SharePanel.Builder builder = SharePanel.builder(getActivity(), fbContainer, shareActionProvider);
        builder.setMaxTargets(2);
        builder.setListener(new SharePanel.ShareTargetListener()
        {
            @Override
            public void onTargetSelected(SharePanel.ShareTarget target)
            {
                handleShareAction(target.buttonId, target.packageName);
            }
        });
        builder.setMimeType("image/*");
        builder.setTargets(SharePanel.isChinaRegion() ? SharePanel.SHARE_TARGETS_WECHAT_COMPACT : SharePanel.SHARE_TARGETS_COMPACT);
        builder.setAlternativeTargets(SharePanel.YOUCAM_APP_TARGETS);
        return builder.build();
    }

    /**
     * Each known id sends its own result-page event before calling SharePanel; the WeChat Moment
     * case sends none. Any other id falls to shareWithIntent with the target package name. For
     * example, a SharePanel target with an unlisted buttonId and a package name shares through an
     * intent aimed at that package.
     */
    private void handleShareAction(int btnId, String target)
    {
        switch (btnId)
        {
            case R.id.instagramButton:
                new YCF_Result_PageEvent(INSTAGRAM).send();
                shareMenu.shareToInstagram(shareData);
                break;
            case R.id.facebookButton:
                new YCF_Result_PageEvent(FACEBOOK).send();
                shareMenu.shareToFacebook(shareData);
                break;
            case R.id.weiboButton:
                new YCF_Result_PageEvent(WEIBO).send();
                shareMenu.shareToWeibo(shareData);
                break;
            case R.id.weChatButton:
                new YCF_Result_PageEvent(WECHAT).send();
                shareMenu.shareToWeChat(shareData);
                break;
            case R.id.weChatMomentButton:
                shareMenu.shareToWeChatMoment(shareData);
                break;
            case R.id.makeupBcMessageButton:
                new YCF_Result_PageEvent(BC_MESSAGE).send();
                shareMenu.shareToBeautyCircle(shareData, "U_MESSAGE", CrossType.YCF_SHARE_PHOTOFUN_BCM);
                break;
            case R.id.makeupButton:
                new YCF_Result_PageEvent(YMK_BC).send();
                shareMenu.shareToBeautyCircle(shareData, "BC_POST", CrossType.YCF_SHARE_PHOTOFUN);
                break;
            case R.id.moreButton:
                new YCF_Result_PageEvent(SHARE_MORE).send();
                shareMenu.createShareTask(shareData, false);
                break;
            default:
                shareMenu.shareWithIntent(shareData, target);
        }
    }

    private void showSavedHint()
    {
        Resources res = Globals.getInstance().getResources();
        // The album name is a fixed prefix plus the localized album word, and it is formatted into
        // the saved-to template.
        String albumName = "YouCam Fun " + res.getString(R.string.common_Album);
        final String savedToStr = String.format(res.getString(R.string.camera_navigator_saved_to), albumName);
        ((TextView) findViewById(R.id.saveToAlbumTextView)).setText(savedToStr);
        findViewById(R.id.savedHintContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Stores the data every share path uses and reveals the saved-to hint.
     */
    public void setShareActions(SharePanel.ShareData shareData)
    {
        this.shareData = shareData;
        showSavedHint();
    }

    @Override
    public void onBackPressed()
    {
        // The back button also calls onBackPressed, so the BACK event is sent both for that button
        // and for the system back key.
        new YCF_Result_PageEvent(BACK).send();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupViews();
        new YCF_Result_PageEvent(SHOW).send();

        // Rebinds the create-more button whenever this callback's onResume fires for the host
        // activity.
        new WeakActivityCallbacks(getActivity())
        {
            @Override
            protected void onResume()
            {
                bindCreateMoreButton();
            }
        };
    }

    /**
     * Private, so instances come only from the builder, which rejects a null activity before this
     * runs. The provider is created before createShareMenu, which passes it to the SharePanel
     * builder.
     */
    private EditedPhotoShareDialog(EditedPhotoShareDialogBuilder builder)
    {
        super(builder.activity, R.layout.dialog_edited_photo_share);
        shareActionProvider = new ShareActionProvider(builder.activity, ShareActionProvider.ShareFilterType.single, "image/*");
        shareMenu = createShareMenu();
    }

    public static final class EditedPhotoShareDialogBuilder
    {
        private final Activity activity;

        public EditedPhotoShareDialogBuilder(Activity activity)
        {
            ObjectHelper.checkNotNullWithMessage(activity, "activity is null!!!");
            this.activity = activity;
        }

        public EditedPhotoShareDialog create()
        {
            return new EditedPhotoShareDialog(this);
        }

        /**
         * Creates the dialog and shows it in one step, returning it so the caller can call
         * setShareActions.
         */
        public EditedPhotoShareDialog createAndShow()
        {
            EditedPhotoShareDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
