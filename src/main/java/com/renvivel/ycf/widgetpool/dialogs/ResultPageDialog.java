/*
 * Shows the page that follows a save as a dialog fragment: a delayed waiting spinner while the
 * save is pending, then the saved photo or video thumbnail, a share button, and cards that lead to
 * the library picker, other apps or share targets. The host sets the source (camera, none or
 * video) and either the saved image id or the video path. setSavedImageId marks the result saved,
 * hides the spinner and starts an asynchronous thumbnail load, whose bitmap fades into the save
 * icon and any share-card photo. onCreateView reads sourceName to choose the video or photo
 * variant, so the source has to be set before the view is created. onStart schedules the spinner,
 * onActivityCreated wires the buttons and restores the saved id, onResume refreshes the app cards,
 * and onDismiss and onDestroyView cancel pending work and drop the bitmaps.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.beautycircle.BcTools;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.database.MediaFileInfo;
import com.renvivel.ycf.flurry.SourceName;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.common.GalleryHorizontalViewer;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.dialogs.AlertDialog;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class ResultPageDialog extends StyledDialogFragment
{
    /**
     * Created once when the class loads and shared by every instance; navigateToLibrary passes it
     * to StatusManager.setImageIds when it clears the image list.
     */
    public static final UUID SESSION_ID = UUID.randomUUID();

    /**
     * None and Camera both take the photo path. Video switches onCreateView to the video layout
     * and changes how the share button, back key and thumbnail fade behave.
     */
    private SourceName sourceName = SourceName.None;
    private ImageView facebookPhoto;
    private ImageView wechatPhoto;
    private View facebookCard;
    private View wechatCard;
    private TextView savedToTextView;
    private View shareButton;
    /**
     * Stays 0 until setSavedImageId runs. It is written to instance state, and onActivityCreated
     * restores it only when it is nonzero. getSavedImageUri maps it through the media store to a
     * file path.
     */
    private long savedImageId;
    private View rootView;
    private View homeButton;
    private View continueEditingButton;
    private View libraryButton;
    private ImageView saveIcon;
    private TextView topTipView;
    private View waitingCursor;
    private View messageContainer;
    private View ycpCard;
    private ImageView ybcImage;
    private String videoPath;
    private RelativeLayout nativeAdContainer;
    /**
     * The last thumbnail load result, kept so that onCreateView can apply it when the load
     * finished before the views existed. thumbnailLoaded can be true while thumbnail is null when
     * the load produced no bitmap. onDestroyView resets both.
     */
    private boolean thumbnailLoaded;
    private Bitmap thumbnail;
    /**
     * Set back to true by onDismiss and set to false on the next onResume.
     */
    private boolean firstResume = true;
    /**
     * Time in milliseconds when the share dialog was last dismissed.
     */
    private long lastDismissTime;
    private ObjectAnimator spinnerAnimator;
    /**
     * saved becomes true from setSavedImageId or setVideoPath and decides whether the message and
     * share button are live when the views are set up. showWaiting is cleared only by
     * setSavedImageId and stops the delayed spinner from appearing.
     */
    private boolean saved = false;
    private boolean showWaiting = true;
    /**
     * Rotation in degrees, increased by 1 on each spinner tick and never wrapped; View.setRotation
     * accepts values above 360.
     */
    private int spinnerRotation = 0;
    /**
     * Created only when the spinner actually starts, so a null handler in onDestroyView means
     * there is no spinner callback to remove.
     */
    private Handler handler = null;
    /**
     * The thumbnail load in flight, if any. loadThumbnail replaces it, and onDismiss and the share
     * dialog's dismiss listener cancel it.
     */
    private PromisedTask<?, ?, Bitmap> thumbnailTask = null;

    /**
     * Attached to the save icon only once a thumbnail is shown, so tapping the thumbnail closes
     * the page.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener shareAppClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ActivityInfo ainfo = ShareActionProvider.getYouCamMakeupActivityInfo();
            if (ainfo == null) {
                MarketUtils.openInPlayStoreWithReferrer(getActivity(), "com.torletro.youcammakeup", "cameraNavigator");
            } else if (sourceName == SourceName.Video) {
                PackageUtils.launchPackage(getActivity(), "com.torletro.youcammakeup");
            } else {
                String packageName = ainfo.packageName;
                String className = ainfo.name;
                final Uri uri = getSavedImageUri();
                // A null uri means the media id or file record is missing; getSavedImageUri has
                // already posted a toast in the second case.
                if (uri == null)
                    return;
                ArrayList<Uri> uris = new ArrayList<Uri>(1);
                uris.add(uri);
                ShareActionProvider.shareToComponent(getActivity(), packageName, className, "image/*", uris);
            }
        }
    };

    View.OnClickListener ycnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Launches the package when it is enabled and otherwise opens its store page; the same
            // referrer tag is used as for the other app card.
            if (PackageUtils.isPackageEnabled("com.renvivel.ycn")) {
                PackageUtils.launchPackage(getActivity(), "com.renvivel.ycn");
            } else {
                MarketUtils.openInPlayStoreWithReferrer(getActivity(), "com.renvivel.ycn", "cameraNavigator");
            }
        }
    };

    View.OnClickListener ybcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the saved image's file uri as a string; nothing happens when the saved image
            // can't be resolved.
            final Uri uri = getSavedImageUri();
            if (uri == null)
                return;
            BcTools.startWritePost(getActivity(), uri.toString(), null);
        }
    };

    View.OnClickListener facebookShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both share-card listeners delegate to shareVideoTo, which does nothing unless the
            // result is a video.
            shareVideoTo(ShareActionProvider.ShareActionType.Facebook);
        }
    };

    View.OnClickListener wechatShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareVideoTo(ShareActionProvider.ShareActionType.WeChat);
        }
    };

    /**
     * The library button, the gallery images and the ycp card all lead to navigateToLibrary, so
     * each of them ends this activity.
     */
    View.OnClickListener editClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            navigateToLibrary();
        }
    };

    /**
     * Set on the gallery viewer in the photo layout; tapping any gallery image opens the library
     * picker rather than that image.
     */
    View.OnClickListener galleryImageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            navigateToLibrary();
        }
    };

    View.OnClickListener ycpCardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            navigateToLibrary();
        }
    };

    /**
     * Reposts itself every 33 ms and turns the cursor by 1 degree each time, which is about 30
     * degrees per second. It keeps going until onDestroyView removes it from the handler.
     */
    private final Runnable spinnerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            spinnerRotation += 1;
            // The rotating child is looked up again on every tick instead of being cached.
            waitingCursor.findViewById(R.id.stillwaitcursor).setRotation(spinnerRotation);
            handler.postDelayed(this, 33);
        }
    };

    /**
     * Posted by onStart with a one-second delay, so a save that finishes within that second never
     * shows the spinner.
     */
    private final Runnable showWaitingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Only show the waiting cursor while the save has not finished yet. Video results are
            // shown after their save has finished.
            if (showWaiting && sourceName != SourceName.Video) {
                waitingCursor.setVisibility(View.VISIBLE);
                // new Handler() binds to the looper of the thread running this runnable, which is
                // the main thread because the runnable was posted through a view.
                handler = new Handler();
                handler.postDelayed(spinnerRunnable, 16);
            }
        }
    };

    /**
     * Loads a thumbnail in the background for a video path or a saved image id. Any previous load
     * is cancelled first, so only the most recent request can reach the views. A null bitmap, a
     * cancel or an error all end in clearThumbnails.
     */
    private void loadThumbnail(final boolean isVideo, final long imageId, final String path) {
        // Cancelling the old task runs its onCancelled, which clears the thumbnail views before
        // the new load starts.
        final PromisedTask<?, ?, Bitmap> oldTask = thumbnailTask;
        if (oldTask != null) {
            oldTask.cancel(true);
            thumbnailTask = null;
        }

        PromisedTask<Void, Void, Bitmap> task = new PromisedTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap run(Void input) {
                if (isVideo) {
                    // A null or empty path yields a null bitmap, which onDone treats as no
                    // thumbnail.
                    if (path == null || path.isEmpty())
                        return null;

                    return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                } else {
                     // image media
                    Uri uri = getSavedImageUri();
                    if (uri == null) {
                        return null;
                    }
                    // For the call from setSavedImageId, imageId equals savedImageId, so this
                    // repeats the lookup that was just checked.
                    Long mediaId = DatabaseManager.getMediaStore().getMediaId(imageId);
                    // MICRO_KIND asks the system for its smallest image thumbnail, and the video
                    // branch uses MINI_KIND.
                    return MediaStore.Images.Thumbnails.getThumbnail(Globals.getInstance().getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                clearThumbnails();
            }

            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
                clearThumbnails();
            }
        };

        task.execute(null);
        // The task is stored before the done callback is registered, so a later cancel through
        // thumbnailTask reaches this same task.
        thumbnailTask = task;

        thumbnailTask.done(new PromisedTask.TaskCallback<Bitmap>() {
            @Override
            protected void onDone(final Bitmap bitmap) {
                // Marked as loaded even for a null bitmap, so that a later onCreateView shows the
                // check icon instead of waiting for a bitmap.
                thumbnailLoaded = true;
                thumbnail = bitmap;
                if (bitmap != null) {
                    ArrayList<Animator> animatorList = new ArrayList<Animator>();
                    AnimatorSet animatorSet = new AnimatorSet();

                    // Any view can be null when the load finishes before onCreateView or after the
                    // views were removed; those views get the cached bitmap in onCreateView
                    // instead.
                    if (saveIcon != null) {
                        // Removes the check drawable background so that only the bitmap shows.
                        saveIcon.setBackgroundResource(0);
                        saveIcon.setImageBitmap(bitmap);
                        animatorList.add(ObjectAnimator.ofFloat(saveIcon, "alpha", 0f, 1f));
                    }
                    if (ybcImage != null) {
                        ybcImage.setImageBitmap(bitmap);
                        animatorList.add(ObjectAnimator.ofFloat(ybcImage, "alpha", 0f, 1f));
                    }
                    if (facebookPhoto != null) {
                        facebookPhoto.setImageBitmap(bitmap);
                        animatorList.add(ObjectAnimator.ofFloat(facebookPhoto, "alpha", 0f, 1f));
                    }
                    if (wechatPhoto != null) {
                        wechatPhoto.setImageBitmap(bitmap);
                        animatorList.add(ObjectAnimator.ofFloat(wechatPhoto, "alpha", 0f, 1f));
                    }
                    // The save icon becomes a dismiss button only after all the fades have ended.
                    // Video results keep it without a click action.
                    animatorSet.addListener(new ViewAnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            if (saveIcon != null) {
                                // set the dismiss event after loading bitmap
                                if (sourceName == SourceName.Video) {
                                    saveIcon.setOnClickListener(null);
                                } else {
                                    saveIcon.setOnClickListener(dismissClickListener);
                                }
                            }
                        }
                    });
                    // With no views to animate, nothing starts, so the end listener above never
                    // runs and the save icon gets no click listener.
                    if (animatorList.size() > 0) {
                        animatorSet.playTogether(animatorList);
                        animatorSet.start();
                    }
                } else {
                    clearThumbnails();
                }
            }
        });
    }

    /**
     * Clears the selected id (-1) and this session's image ids and marks the app as not launched
     * from edit. It then opens the library picker, whose state targets the edit view and whose
     * back target is the launcher, and finishes the host activity so it does not stay beneath the
     * picker.
     */
    private void navigateToLibrary()
    {
        StatusManager.getInstance().setSelectedId(-1);
        StatusManager.getInstance().setImageIds(null, SESSION_ID);
        Globals.getInstance().setLaunchedFromEdit(false);

        LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
        Intent i = new Intent(getActivity(), LibraryPickerActivity.class);
        i.putExtra("LibraryPickerActivity_STATE", state);
        i.putExtra("BaseActivity_BACK_TARGET", ViewName.launcher);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Guards run in this order: the result must be a video, the path must be set, the fragment
     * must be attached and the file must exist. A missing file shows a toast that includes the
     * path. Any action type other than WeChat or Facebook does nothing.
     */
    private void shareVideoTo(ShareActionProvider.ShareActionType actionType) {
        if (sourceName != SourceName.Video)
            return;

        if (videoPath == null || videoPath.isEmpty()) {
            Log.i("ResultPageDialog", "The video path is null or empty");
            return;
        }

        Activity activity = getActivity();
        if (activity == null)
            return;

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            String message = activity.getString(R.string.Message_Dialog_File_Not_Found) + "(" + videoPath + ")";
            Log.i("ResultPageDialog", message);
            Globals.showToast(message);
            return;
        }

        // Plain concatenation; an absolute path that starts with a slash gives three slashes after
        // the scheme.
        Uri uri = Uri.parse("file://" + videoPath);
        if (actionType == ShareActionProvider.ShareActionType.WeChat) {
            uploadAndShare(activity, uri);
        } else if (actionType == ShareActionProvider.ShareActionType.Facebook) {
            ShareActionProvider.shareToFacebook(activity, uri, "video/mp4");
        }
    }

    private void notifyDataChanged() {
        // Reports the image currently held by StatusManager, not savedImageId.
        DataEditCenter.getInstance().notifyDataChanged(StatusManager.getInstance().getCurrentImageId());
    }

    /**
     * Used when a load gives no bitmap, is cancelled or fails. The save icon shows the check
     * drawable as its background, and each photo view is emptied.
     */
    private void clearThumbnails() {
        if (saveIcon != null) {
            saveIcon.setBackgroundResource(R.drawable.icon_check);
            saveIcon.setImageBitmap(null);
        }
        if (facebookPhoto != null)
            facebookPhoto.setImageBitmap(null);
        if (wechatPhoto != null)
            wechatPhoto.setImageBitmap(null);
        if (ybcImage != null)
            ybcImage.setImageBitmap(null);
    }

    /**
     * Counts entries to the save page on Google Store builds. With a stored count of 2, this entry
     * makes 3, and the shown flag is set if it was still false. The count keeps rising past 3, but
     * the flag is written only when it equals 3.
     */
    private void updateRateUsCounter()
    {
        // record how many times users view the save page
        if (Globals.isGoogleStore()) {
            boolean isRateUsDialogShown = PreferenceHelper.getBoolean("HAS_SHOWN_RATE_US_DIALOG", false);
            int enterSavePageCount = PreferenceHelper.getInt("ENTER_SAVE_PAGE_COUNT", 0);
            enterSavePageCount++;

            if (!isRateUsDialogShown) {
                if (enterSavePageCount == 3) {
                    PreferenceHelper.putBoolean("HAS_SHOWN_RATE_US_DIALOG", true);
                }
            }

            PreferenceHelper.putInt("ENTER_SAVE_PAGE_COUNT", enterSavePageCount);
        }
    }

    private void setShareClickable(boolean clickable) {
        // Changes clickable only; the share click handler separately toggles enabled to block
        // repeated taps.
        shareButton.setClickable(clickable);
    }

    /**
     * Prepares share data for a video and sends it to WeChat. The spinner is set INVISIBLE at once
     * and GONE through doFinally, which runs on both success and error. An error shows a no-title
     * alert with a single OK button.
     */
    private void uploadAndShare(final Activity hostActivity, final Uri uri) {
        waitingCursor.setVisibility(View.INVISIBLE);

        final SharePanel.ShareData shareData = new SharePanel.ShareData(uri, null);
        // Both subscribeOn and observeOn use the main thread, so the callbacks that touch views
        // and start activities run there.
        SharePanel.prepareShareData(shareData).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                waitingCursor.setVisibility(View.GONE);
            }
        }).subscribe(new ConsumerSingleObserver<SharePanel.ShareData>(new io.reactivex.functions.Consumer<SharePanel.ShareData>() {
            @Override
            public void accept(SharePanel.ShareData share) {
                // The alternate uri, when prepareShareData supplies one, is preferred over the
                // file uri.
                Uri bshareUri = share.alternateUri != null ? share.alternateUri : share.originalUri;
                ShareActionProvider.shareVideoToWeChat(
                    hostActivity,
                    bshareUri,
                    share.bitmap
                );
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(hostActivity);
                builder.useNoTitleStyle();
                builder.setPositiveButton(R.string.dialog_Ok, null);
                builder.setMessage(R.string.share_upload_error);
                builder.show();
            }
        }));
    }

    /**
     * Two lookups: savedImageId to a media id, then the media id to a file record. A missing media
     * id returns null silently. A missing file record also posts a long toast to the main looper,
     * because this method is called from inside the thumbnail task as well.
     */
    public Uri getSavedImageUri()
    {
        Long mediaId = DatabaseManager.getMediaStore().getMediaId(savedImageId);
        if (mediaId == null) {
            return null;
        }
        MediaFileInfo mediaFile = DatabaseManager.getFileStore().getFileInfo(mediaId);
        if (mediaFile == null)
        {
            // The message and the activity are read on the calling thread, and only the toast
            // itself is posted.
            final String message = getResources().getString(R.string.Message_Dialog_File_Not_Found);
            final Activity activity = getActivity();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        String path = mediaFile.getPath();
        return Uri.parse("file://" + path);
    }

    /**
     * Can be called before the views exist, in which case waitingCursor is still null. The view
     * updates are then skipped, and onActivityCreated applies them later from the saved flag. The
     * thumbnail load starts either way.
     */
    public void setSavedImageId(long id)
    {
        savedImageId = id;
        showWaiting = false;
        saved = true;
        // messageContainer and shareButton are bound in the same onCreateView, so a non-null
        // waitingCursor means they are set too.
        if (waitingCursor != null) {
            waitingCursor.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
            setShareClickable(saved);
        }
        loadThumbnail(false, savedImageId, null);
    }

    /**
     * The saved video of a video result. That page is shown once its save has finished, so it
     * counts as saved and its share button is enabled.
     */
    public void setVideoPath(String path) {
        // showWaiting is left true here; the waiting runnable skips Video sources instead.
        videoPath = path;
        saved = true;
    }

    public void setSourceName(SourceName sourceName) {
        // Has to run before onCreateView, because that method reads the source once to choose the
        // layout variant.
        this.sourceName = sourceName;
    }

    /**
     * Camera mode means the saved photo came from the camera, so the page's source is Camera.
     */
    public void setCameraMode(boolean cameraMode) {
        setSourceName(cameraMode ? SourceName.Camera : SourceName.None);
    }

    /**
     * Hook called once the dialog's views have been set up.
     */
    public void onReady()
    {

    }

    /**
     * Wires the buttons, sets the saved-to text and the saved state, restores the saved id after a
     * recreation, starts the slide-in animation and installs the back-key handling.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Returning true consumes every touch that reaches the root view, so the touch does not
        // pass on to whatever is below it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume all touches on the root view
                return true;
            }
        });
        // Notifies the data change, then starts the main camera activity with
        // FLAG_ACTIVITY_CLEAR_TOP so that activities above an existing instance are closed. The
        // dialog itself is not dismissed here.
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyDataChanged();

                Intent intent = new Intent(getActivity(), Globals.getFunCamActivityClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                Globals.getInstance().runPendingRunnables();
            }
        });

        libraryButton.setOnClickListener(editClickListener);

        // Hidden (INVISIBLE) for video results in onCreateView, so it only dismisses photo
        // results.
        continueEditingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Disabled so repeated taps cannot open several share dialogs. It is enabled again
                // from the share dialog's dismiss listener, or at once when there is nothing to share.
                v.setEnabled(false);

                Uri uri;
                String mimeType;
                if (sourceName == SourceName.Video) {
                    if (videoPath == null) {
                        v.setEnabled(true);
                        return;
                    }
                    uri = Uri.parse("file://" + videoPath);
                    mimeType = "video/mp4";
                } else {
                    // The pending timestamp is set before the uri is resolved, so it is set even
                    // when the share is abandoned below.
                    Globals.getInstance().setPendingTimestamp(savedImageId);
                    uri = getSavedImageUri();
                    if (uri == null) {
                        v.setEnabled(true);
                        return;
                    }
                    mimeType = "image/*";
                }

                StyledDialogFragment dialog = ShareDialogFragment.newInstance(uri, mimeType);

                dialog.setDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        v.setEnabled(true);
                        lastDismissTime = System.currentTimeMillis();

                        // If the thumbnail load is still running, cancelling it here triggers its
                        // onCancelled, which resets the thumbnail views to the check icon.
                        if (thumbnailTask != null) {
                            thumbnailTask.cancel(true);
                            thumbnailTask = null;
                        }
                    }
                });
                DialogUtils2.showDialogFragment(getFragmentManager(), dialog, "ShareDialog");
            }
        });

        String appName = "YouCam Fun";
        String albumString = getResources().getString(R.string.common_Album);
        // The app name fills the format placeholder, and the album word is appended after a space.
        String saved_to = String.format(getResources().getString(R.string.camera_navigator_saved_to), appName);
        saved_to += " " + albumString;
        savedToTextView.setText(saved_to);

        // Share stays unclickable until the save finishes; setSavedImageId or setVideoPath enables it.
        messageContainer.setVisibility(View.INVISIBLE);
        // saved can already be true here when setSavedImageId or setVideoPath ran before the views
        // existed.
        if (saved) {
            waitingCursor.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
        } else {
            messageContainer.setVisibility(View.INVISIBLE);
        }
        setShareClickable(saved);
        onReady();

        // Only a nonzero stored id is restored. setSavedImageId then marks the result saved again
        // and reloads the thumbnail.
        long restoreImageId = 0;
        if (savedInstanceState != null)
        {
            restoreImageId = savedInstanceState.getLong("SAVED_IMAGE_ID", 0);
        }
        if (restoreImageId != 0)
        {
            setSavedImageId(restoreImageId);
        }

        // The application context is enough to load the animation resource.
        Animation appearAnim = AnimationUtils.loadAnimation(Globals.getInstance().getApplicationContext(), R.anim.dialog_slide_in_right_to_left);
        appearAnim.setAnimationListener(new ViewAnimationUtils.EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                // run after enter animation is finished
                if (getView() != null) {
                    // Posted to the view so that the counter update runs as a later message
                    // instead of inside the animation callback.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updateRateUsCounter();
                        }
                    });
                }
            }
        });

        if (getView() != null) {
            getView().setAnimation(appearAnim);
        }

        // dismiss the dialog when back key is pressed
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on ACTION_UP only, so each back press is handled once. The key listener is
                // removed first, so no further events reach it. dismissAllowingStateLoss lets the
                // dismiss go through even after state has been saved. Other keys return false and
                // get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Dialog curDialog = getDialog();
                    if (curDialog != null) {
                        curDialog.setOnKeyListener(null);
                    }
                    // The activity is finished before the dismiss, so a video result closes its
                    // whole screen.
                    if (sourceName == SourceName.Video) { // close the activity for video results
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.finish();
                    }
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Puts the display window-animation style on the new dialog's window; onPause and onResume
     * switch between this style and the NoDisplay one.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog result = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams layoutParams = result.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.NavigatorDisplayAnimStyle;
        return result;
    }

    /**
     * Inflates the layout and binds the views. It then sets up either the video variant (share
     * cards, no ybc card, no continue button) or the photo variant (gallery viewer), and reapplies
     * a thumbnail that was loaded earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate(int, ViewGroup) attaches the layout to container when container is non-null and
        // returns the root.
        rootView = inflater.inflate(R.layout.camera_navigator, container);

        homeButton = rootView.findViewById(R.id.HomeBtn);
        savedToTextView = (TextView) rootView.findViewById(R.id.savedToTextView);
        topTipView = (TextView) rootView.findViewById(R.id.topTip);
        libraryButton = rootView.findViewById(R.id.LibraryBtn);
        shareButton = rootView.findViewById(R.id.ShareBtn);
        continueEditingButton = rootView.findViewById(R.id.continueEditing);

        waitingCursor = rootView.findViewById(R.id.cameraNavigatorDialogWaitingCursor);
        messageContainer = rootView.findViewById(R.id.dialogMessageContainer);
        saveIcon = (ImageView) rootView.findViewById(R.id.save_icon);
        ycpCard = rootView.findViewById(R.id.ycp_card);
        ycpCard.setOnClickListener(ycpCardClickListener);

        View ybcCard = rootView.findViewById(R.id.ybc_card);
        ybcCard.setOnClickListener(ybcClickListener);
        ybcImage = (ImageView) rootView.findViewById(R.id.ybc_image);
        final GalleryHorizontalViewer galleryHorizontalViewer = (GalleryHorizontalViewer) rootView.findViewById(R.id.gallery_viewer);
        nativeAdContainer = (RelativeLayout) rootView.findViewById(R.id.result_page_native_ad_container);
        nativeAdContainer.setVisibility(View.GONE);

        // Reset so that only the share card chosen below receives the thumbnail in the later load.
        facebookPhoto = null;
        wechatPhoto = null;
        if (sourceName == SourceName.Video) {
            saveIcon.setOnClickListener(null);
            ybcCard.setVisibility(View.GONE);
            continueEditingButton.setVisibility(View.INVISIBLE);
            topTipView.setText(R.string.video_navigator_tip);

            // In the China region only the WeChat card can appear, and elsewhere only the Facebook
            // card. In either case the card is shown only when that app's package is enabled.
            if (Globals.isChinaRegion()) {
                if (PackageUtils.isPackageEnabled("com.tencent.mm")) {
                    wechatCard = rootView.findViewById(R.id.shareCardWeChat);
                    wechatCard.setVisibility(View.VISIBLE);
                    wechatCard.setOnClickListener(wechatShareListener);
                    wechatPhoto = (ImageView)wechatCard.findViewById(R.id.shareCardPhoto);
                }
            } else {
                // facebook
                if (PackageUtils.isPackageEnabled("com.facebook.katana")) {
                    facebookCard = rootView.findViewById(R.id.shareCardFacebook);
                    facebookCard.setVisibility(View.VISIBLE);
                    facebookCard.setOnClickListener(facebookShareListener);
                    facebookPhoto = (ImageView)facebookCard.findViewById(R.id.shareCardPhoto);
                }
            }
        } else {
            // The ycp card's visibility is left to galleryPrepareListener.
            if (galleryHorizontalViewer != null)
            {
                galleryHorizontalViewer.loadGalleryThumbnails();
                galleryHorizontalViewer.setOnPrepareListener(galleryPrepareListener);
                galleryHorizontalViewer.setOnImageClickListener(galleryImageClickListener);
            }
        }

        /**
         * The thumbnail might already be loaded when onCreateView() is called,
         * so set the listener and bitmap for it again here.
         * Only loadThumbnail() sets thumbnailLoaded, so it tells whether
         * the thumbnail has been loaded or not.
         */
        {
            if (thumbnailLoaded)
            {
                if (saveIcon != null)
                {
                    saveIcon.setOnClickListener(dismissClickListener);
                    if (thumbnail != null)
                    {
                        saveIcon.setImageBitmap(thumbnail);
                    }
                    else
                    {
                        // A load that ended with a null bitmap shows the check icon.
                        saveIcon.setBackgroundResource(R.drawable.icon_check);
                    }
                }
                // A null cached thumbnail clears these views.
                if (ybcImage != null)             { ybcImage.setImageBitmap(thumbnail); }
                if (facebookPhoto != null)        { facebookPhoto.setImageBitmap(thumbnail); }
                if (wechatPhoto != null)          { wechatPhoto.setImageBitmap(thumbnail); }
            }
        }

        return rootView;
    }

    /**
     * Removes the pending spinner callbacks so they no longer touch views that are being removed,
     * clears the ad container and drops the cached thumbnail before the view is torn down.
     */
    @Override
    public void onDestroyView()
    {
        if (waitingCursor != null)
        {
            // A runnable posted with View.postDelayed is removed through the same view.
            waitingCursor.removeCallbacks(showWaitingRunnable);
        }

        if (handler != null)
        {
            handler.removeCallbacks(spinnerRunnable);
        }

        if (spinnerAnimator != null)
        {
            spinnerAnimator.removeAllListeners();
            spinnerAnimator.cancel();
        }

        if (nativeAdContainer != null)
        {
            nativeAdContainer.removeAllViews();
        }

        thumbnailLoaded = false;
        thumbnail = null;

        super.onDestroyView();
    }

    /**
     * Shows the ycp card only when the gallery viewer reports it prepared, and hides it when the
     * gallery is skipped.
     */
    private final GalleryHorizontalViewer.OnPrepareListener galleryPrepareListener = new GalleryHorizontalViewer.OnPrepareListener()
    {
        @Override
        public void onSkip()
        {
            if (ycpCard != null)
            {
                ycpCard.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrepared(int galleryNum)
        {
            if (ycpCard != null)
            {
                ycpCard.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The key listener is removed before super.onDismiss so that no back event is handled
        // during the dismiss.
        Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.setOnKeyListener(null);
        }
        super.onDismiss(dialog);
        firstResume = true;

        // Cancelling the load triggers its onCancelled, which resets the views to the check icon.
        // The code after it then removes the icon's background and image as well.
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }

        if (saveIcon != null) {
            saveIcon.setBackgroundResource(0);
            saveIcon.setImageBitmap(null);
            // Without this, tapping the emptied icon would call dismiss again.
            saveIcon.setOnClickListener(null);
        }
        if (ybcImage != null) {
            ybcImage.setImageBitmap(null);
        }

        Activity activity = getActivity();
        // Only an EditViewActivity host gets markTime.
        if (activity != null && activity instanceof EditViewActivity) {
            ((EditViewActivity)activity).markTime();
        }
    }

    @Override
    public void onPause() {
        // Switches the window to the NoDisplay animation style while paused; onResume sets the
        // Display style back.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.NavigatorNoDisplayAnimStyle);
        }

        super.onPause();
    }

    /**
     * Refreshes the card titles from HTML strings and re-checks which packages are enabled on
     * every resume, since an app can be installed or removed while this page is paused.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        long time_onStart = System.currentTimeMillis();
        if (rootView != null)
        {
            TextView title = (TextView) rootView.findViewById(R.id.ymk_title_installed);
            title.setText(Html.fromHtml(getString(R.string.ymk_installed_share_title)));
            title = (TextView) rootView.findViewById(R.id.ymk_title_non_install);
            title.setText(Html.fromHtml(getString(R.string.ymk_non_installed_share_title)));
            title = (TextView) rootView.findViewById(R.id.ycn_title_installed);
            title.setText(Html.fromHtml(getString(R.string.ycn_installed_share_title)));
            title = (TextView) rootView.findViewById(R.id.ycn_title_non_install);
            title.setText(Html.fromHtml(getString(R.string.ycn_non_installed_share_title)));

            title = (TextView) rootView.findViewById(R.id.ybc_title);
            title.setText(Html.fromHtml(getString(R.string.bc_installed_share_title)));

            // Exactly one card of each installed or non-installed pair is visible, and both cards
            // of a pair share the same listener.
            boolean ymk_installed = PackageUtils.isPackageEnabled("com.torletro.youcammakeup");
            rootView.findViewById(R.id.ymk_card_installed).setOnClickListener(shareAppClickListener);
            rootView.findViewById(R.id.ymk_card_non_install).setOnClickListener(shareAppClickListener);
            rootView.findViewById(R.id.ymk_card_installed).setVisibility(ymk_installed ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.ymk_card_non_install).setVisibility(!ymk_installed ? View.VISIBLE : View.GONE);

            boolean ycn_installed = PackageUtils.isPackageEnabled("com.renvivel.ycn");
            rootView.findViewById(R.id.ycn_card_installed).setOnClickListener(ycnClickListener);
            rootView.findViewById(R.id.ycn_card_non_install).setOnClickListener(ycnClickListener);
            rootView.findViewById(R.id.ycn_hand_list).setOnClickListener(ycnClickListener);
            rootView.findViewById(R.id.ycn_card_installed).setVisibility(ycn_installed ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.ycn_card_non_install).setVisibility(!ycn_installed ? View.VISIBLE : View.GONE);

            if (firstResume)
            {
                firstResume = false;
            }

            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.NavigatorDisplayAnimStyle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores 0 when nothing was saved, and onActivityCreated treats 0 as nothing to restore.
        outState.putLong("SAVED_IMAGE_ID", savedImageId);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Hidden now and possibly shown after 1000 ms. If setSavedImageId runs first, showWaiting
        // is false and the spinner never appears.
        waitingCursor.setVisibility(View.INVISIBLE);
        waitingCursor.postDelayed(showWaitingRunnable, 1000);
    }

}
