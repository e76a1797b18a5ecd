/*
 * Runs the photo picker screen: it works out a State (single or multi select, min and max counts,
 * destination view), shows the matching count hint, and sends the picked images on to the activity
 * for that destination or back as a result. restoreState builds the State, trying the launching
 * intent first, then the saved bundle, then the previous State, and finally a fallback that leaves
 * the screen. updateTopBar calls it from onCreate and onNewIntent. An ACTION_SEND image is turned
 * into a one-to-six image collage session, and the file is first run through the media scanner if
 * the database does not know it yet. The state and pendingIntent fields are written in
 * onSaveInstanceState and read back on recreation. The picked-count checks read the picked
 * fragment, so onCreate must find the fragments before anything uses them.
 */
package com.renvivel.ycf.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_Select_PhotoEvent;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.funcam.FlingGestureListener;
import com.renvivel.ycf.funcam.StickerShareParams;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.LibraryViewFragment;
import com.renvivel.ycf.pages.librarypicker.PickedFragment;
import com.renvivel.ycf.pages.librarypicker.PickerThumbnailWorker;
import com.renvivel.ycf.pages.librarypicker.TopBarFragment;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import w.SwipeRelativeLayout;

public class LibraryPickerActivity extends BaseActivity implements StatusManager.RefreshListener, ClickThrottler2.Throttleable
{
    private static final String TAG = "LibraryPickerActivity";
    /**
     * Key under which pendingIntent is saved in the instance-state bundle, read back by
     * restoreIntent and onRestoreInstanceState.
     */
    private static final String BUNDLE_KEY_INTENT = "LibraryPickerActivity_INTENT";
    /**
     * Same string as INTENT_KEY_STATE, so onRestoreInstanceState, which reads INTENT_KEY_STATE,
     * finds the State that onSaveInstanceState wrote here.
     */
    private static final String BUNDLE_KEY_STATE = TAG + "_STATE";
    /**
     * Public so callers can put a State into the launching intent's extras; getStateFromIntent
     * reads it.
     */
    public static final String INTENT_KEY_STATE = TAG + "_STATE";
    /**
     * Boolean extra; when true, onNewIntent drops the held State, so restoreState cannot fall back
     * to it.
     */
    private static final String INTENT_KEY_RESET_STATE = TAG + "_RESET_STATE";
    /**
     * Extra that carries the picked image ids as a long[] to the destination activity.
     */
    private static final String INTENT_KEY_IDS = TAG + "_IDS";
    /**
     * Static, so it is created once when the class loads and shared by every picker instance; it
     * is passed with each setImageIds call.
     */
    public static final UUID sessionId = UUID.randomUUID();
    /**
     * Supplies the click throttler returned by getThrottler, which the swipe handler also uses.
     */
    private final NewBaseActivity.Support support = new NewBaseActivity.Support(this);
    private LibraryViewFragment libraryViewFragment;
    private PickedFragment pickedFragment;
    private PickerThumbnailWorker thumbnailWorker;
    /**
     * Null until restoreState or onRestoreInstanceState sets it; the count checks and getters
     * dereference it without a null test.
     */
    private State state;
    /**
     * Intent whose State is in use; it is saved across recreation, and isShareIntent inspects it
     * to decide whether finishOrReturnHome may leave.
     */
    private Intent pendingIntent;
    /**
     * Kept so that each new limit warning cancels the previous toast instead of stacking behind
     * it.
     */
    private Toast warningToast;
    /**
     * Created in onResume and used in onPause, which relies on onResume having run first.
     */
    private YCF_Select_PhotoEvent.SelectPhotoStaytimeTracker selectPhotoEvent;

    /**
     * Picker settings carried in intents and bundles; serialized by default field order, with
     * readObject and writeObject logging any exception instead of throwing it.
     */
    public static class State implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final boolean mMultiSelect;
        private final ViewName mDestView;
        private final int mMin;
        private final int mMax;

        /**
         * Any exception from defaultReadObject is logged and not rethrown, so deserialization does
         * not fail here.
         */
        private void readObject(ObjectInputStream stream)
        {
            try
            {
                stream.defaultReadObject();
            }
            catch (Exception e)
            {
                Log.i(TAG, "[readObject] Exception: " + e.toString());
            }
        }

        private void writeObject(ObjectOutputStream stream)
        {
            try
            {
                stream.defaultWriteObject();
            }
            catch (Exception e)
            {
                Log.i(TAG, "[writeObject] Exception: " + e.toString());
            }
        }

        public ViewName getDestView()
        {
            return mDestView;
        }

        public int getMax()
        {
            return mMax;
        }

        public int getMin()
        {
            return mMin;
        }

        public boolean isMultiSelect()
        {
            return mMultiSelect;
        }

        /**
         * Fallback used when no State can be found. With max -1, fitsWithinMax(0) on an empty
         * strip tests 0 <= -1 and is false, so every add is refused; with min -1, meetsMinimum is
         * always true.
         */
        private State()
        {
            mMultiSelect = true;
            mDestView = null;
            mMin = -1;
            mMax = -1;
        }

        // Gallery mode
        public State(final ViewName destView)
        {
            // Single-select: updateTopBar hides the apply button, and min equal to max (-1) makes
            // restoreState choose the specific-amount hint.
            mMultiSelect = false;
            mDestView = destView;
            mMin = -1;
            mMax = -1;
        }

        /**
         * Multi-select within a range; for example, initShareToCollage uses State(1, 6,
         * collageView), which gives the range hint with 1 and 6.
         */
        public State(final int min, final int max, final ViewName destView)
        {
            mMultiSelect = true;
            mMin = min;
            mMax = max;
            mDestView = destView;
        }
    }

    // Starts the target activity, or returns the result when there is no target, then finishes.
    private void launchTarget(ViewName destView, Intent intent)
    {
        // No destination means the picker was opened for a result, so the built intent goes back
        // through setResult instead of being started.
        if (destView == null)
        {
            intent.removeExtra("BaseActivity_BACK_TARGET");
            final Intent resultIntent = intent;
            setResult(RESULT_OK, resultIntent);
            Globals.runPendingRunnables();
        }
        else
        {
            final ViewName backTarget = (ViewName) intent.getSerializableExtra("BaseActivity_BACK_TARGET");
            // The back target is passed on only when it is editCollageView; any other value is
            // stripped before the next activity sees it.
            if (backTarget == null || backTarget != ViewName.editCollageView)
            {
                intent.removeExtra("BaseActivity_BACK_TARGET");
            }

            // The component is always set here, because every caller builds the intent with an
            // explicit class, so isFunCamIntent can read its class name.
            if (isFunCamIntent(intent))
            {
                intent.putExtras(new StickerShareParams.StickerShareParamsBuilder(getIntent()).buildIntent());
            }

            startActivity(intent);

            if (isFunCamIntent(intent))
            {
                YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SELECT_PHOTO);
                overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
            }
        }

        // Both branches finish the picker, so it never stays under the activity it launched.
        finish();
    }

    /**
     * Multi-select exit: the destination comes from the current State, the picker's own extras are
     * copied, and the ids are added under INTENT_KEY_IDS.
     */
    private void launchWithIds(long[] selection)
    {
        final ViewName destView = getState().getDestView();
        final Class<?> cls = resolveActivityClass(destView);

        final Intent intent = new Intent(this, cls);
        intent.putExtras(getIntent());
        intent.putExtra(INTENT_KEY_IDS, selection);
        launchTarget(destView, intent);
    }

    /**
     * Maps a destination view to the activity to start. A null view and any view not listed both
     * give the camera activity class. For example, launchView(ViewName.launcher) logs "not
     * expected" and starts that camera activity.
     */
    private static Class<?> resolveActivityClass(ViewName destView)
    {
        final Class<?> cls;

        if (destView == null)
        {
            cls = Globals.getFunCamActivityClass();
        }
        else if (
            destView == ViewName.sceneView ||
            destView == ViewName.faceShaperView ||
            destView == ViewName.skinSmootherView ||
            destView == ViewName.enlargeEyeView)
        {
            cls = EditViewActivity.class;
        }
        else if (destView == ViewName.collageView)
        {
            cls = CollageViewActivity.class;
        }
        else if (destView == ViewName.editView)
        {
            cls = EditViewActivity.class;
        }
        else if (destView == ViewName.extraDownloadPageCutout)
        {
            cls = ExtraDownloadActivity.class;
        }
        else
        {
            Log.i(TAG, "destView is not expected: " + destView);
            cls = Globals.getFunCamActivityClass();
        }

        return cls;
    }

    /**
     * Returns the pendingIntent saved by onSaveInstanceState, or null when there is no bundle or
     * no saved intent.
     */
    private static Intent restoreIntent(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return null;
        }

        final Intent savedIntent = savedInstanceState.getParcelable(BUNDLE_KEY_INTENT);
        if (savedIntent == null)
        {
            Log.i(TAG, "(Intent) savedInstanceState.getParcelable(BUNDLE_KEY_INTENT) ");
            return null;
        }

        Log.d(TAG, "savedInstanceState Intent: " + savedIntent);
        return savedIntent;
    }

    /**
     * Returns null when the intent, its extras or the State extra is missing; the cast assumes
     * anything stored under INTENT_KEY_STATE is a State.
     */
    private static State getStateFromIntent(final Intent intent)
    {
        if (intent == null)
        {
            Log.i(TAG, "intent == null");
            return null;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null)
        {
            Log.i(TAG, "extras == null");
            return null;
        }

        final Serializable serializable = extras.getSerializable(INTENT_KEY_STATE);
        if (serializable == null)
        {
            Log.i(TAG, "extras does NOT have a State");
            return null;
        }

        final State restoredState = (State) serializable;
        Log.d(TAG, "intent mState: " + restoredState);
        return restoredState;
    }

    /**
     * Bundle counterpart of getStateFromIntent, reading the key written by onSaveInstanceState.
     */
    private static State getStateFromBundle(final Bundle bundle)
    {
        if (bundle == null)
        {
            return null;
        }

        final Serializable serializable = bundle.getSerializable(BUNDLE_KEY_STATE);
        if (serializable == null)
        {
            Log.i(TAG, "(State) savedInstanceState.getSerializable(BUNDLE_KEY_STATE) ");
            return null;
        }

        final State restoredState = (State) serializable;
        Log.d(TAG, "savedInstanceState mState: " + restoredState);
        return restoredState;
    }

    /**
     * Does nothing while pendingIntent is a share intent, so a shared image keeps the picker open.
     * Otherwise, at the task root it goes to the launcher view (started as the camera activity
     * through resolveActivityClass), and elsewhere it just finishes.
     */
    private void finishOrReturnHome()
    {
        if (!isShareIntent())
        {
            if (isTaskRoot())
            {
                launchView(ViewName.launcher);
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Leaving the album list: a picker at the task's root (the camera's Photos finishes the camera)
     * opens the launcher, as finishOrReturnHome does; goBack then finishes the picker.
     */
    @Override
    public boolean onBackPressedExit()
    {
        finishOrReturnHome();
        return true;
    }

    private void updateTopBar(final Bundle savedInstanceState)
    {
        // Must run first: restoreState sets state, which the apply-button visibility below reads.
        restoreState(savedInstanceState);

        if (pickedFragment != null)
        {
            pickedFragment.refresh();
        }

        // Assumes the layout always contains the top bar fragment; only its view may be null,
        // which skips the button update.
        final TopBarFragment topBarFragment = (TopBarFragment) getFragmentManager().findFragmentById(R.id.fragment_top_bar);
        final View topBarView = topBarFragment.getView();

        if (topBarView != null)
        {
            final View topToolBarApplyBtnContainer = topBarView.findViewById(R.id.topToolBarApplyBtnFrame); // the button with its word
            if (state.isMultiSelect() == false)
            {
                topToolBarApplyBtnContainer.setVisibility(View.INVISIBLE);
            }
            else
            {
                topToolBarApplyBtnContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the picker into collage mode with 1 to 6 images, seeded with the shared image.
     * albumId -1 or an image missing from the image table aborts without changes. The UI work is
     * posted with runOnUiThread because this can run from the media-scan callback.
     */
    private void initShareToCollage(final long albumId, final long imageId, final boolean isNotified)
    {
        if ((-1 == albumId || false == DatabaseHelper.ImageRecordChecker.exists(imageId)))
        {
            Log.i(TAG, "[initValueShareToCollage] invalid albumId or imageId");
            return;
        }

        // Pending runnables are run before the collage State replaces the current one.
        Globals.runPendingRunnables();
        State intentState = new LibraryPickerActivity.State(1, 6, ViewName.collageView);
        // The State is stored in the current intent, so updateTopBar(null) below picks it up
        // through restoreState's first branch and shows the 1-to-6 range hint.
        getIntent().putExtra(INTENT_KEY_STATE, intentState);
        // The album and the single seeded image id are handed to StatusManager before the UI is
        // refreshed, so the reloaded library view reads them.
        StatusManager.getInstance().setSelectedId(albumId);
        final List<Long> ids = new ArrayList<Long>();
        ids.add(imageId);
        StatusManager.getInstance().setImageIds(ids, sessionId);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the scan-callback path resets the picked strip to the shared image; the
                // direct path leaves the strip unchanged.
                if (isNotified)
                {
                    if (pickedFragment != null)
                    {
                        pickedFragment.clear();
                        pickedFragment.addItem(imageId);
                    }
                }

                updateTopBar(null);

                // Looked up again instead of trusting the field, and reloaded only if the fragment
                // is present.
                libraryViewFragment = (LibraryViewFragment) getFragmentManager().findFragmentById(R.id.fragment_library_view);
                if (libraryViewFragment != null)
                {
                    libraryViewFragment.reload();
                }
            }
        });
    }

    /**
     * True only for ACTION_SEND carrying EXTRA_STREAM; a null pendingIntent counts as not sharing.
     */
    private boolean isShareIntent()
    {
        if (pendingIntent == null)
        {
            return false;
        }

        Bundle extras = pendingIntent.getExtras();

        if ("android.intent.action.SEND".equals(pendingIntent.getAction()) && extras.containsKey("android.intent.extra.STREAM"))
        {
            return true;
        }

        return false;
    }

    /**
     * Compares the intent's component class name with the camera activity's full class name.
     */
    private static boolean isFunCamIntent(Intent intent)
    {
        String className = intent.getComponent().getClassName();
        return className.equals(FunCamActivity.class.getName());
    }

    /**
     * Acts only on ACTION_SEND with EXTRA_STREAM. A URI already in the file store is used at once;
     * otherwise the path is scanned and the lookup is repeated in the scan callback.
     */
    private void handleSharedImage()
    {
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if ("android.intent.action.SEND".equals(intent.getAction()) && extras.containsKey("android.intent.extra.STREAM"))
        {
            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

            Log.i(TAG, "intent imageUri path = " + imageUri.getPath());
            Long mediaId = DatabaseManager.getFileStore().getIdByUri(imageUri);

            if (mediaId != null)
            {
                Long albumId = DatabaseManager.getFileStore().getAlbumId(mediaId);
                long imageId = DatabaseManager.getMediaStore().getImageId(mediaId);
                // Both a known album and a valid image id (not -1) are required; otherwise the
                // share is silently ignored.
                if (-1 != imageId && null != albumId)
                    initShareToCollage(albumId, imageId, false);
            }
            else
            {
                // Not in the media database yet: scan the file first
                MediaScannerConnection.scanFile(Globals.getInstance(), new String[] { imageUri.getPath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                // The lookup uses the URI returned by the scanner, not the
                                // original one; a null media id or album id abandons the share.
                                Long mediaId = DatabaseManager.getFileStore().getIdByUri(uri);
                                if (mediaId == null)
                                {
                                    return;
                                }
                                long imageId = DatabaseManager.getMediaStore().getImageId(mediaId);
                                // The image record is updated before initShareToCollage checks
                                // that it exists in the image table.
                                DatabaseManager.getMediaStore().updateImage(imageId);
                                Long albumId = DatabaseManager.getFileStore().getAlbumId(mediaId);
                                if (albumId == null)
                                {
                                    return;
                                }
                                initShareToCollage(albumId, imageId, true);

                            }
                        });
            }
        }
    }

    /**
     * Missing intent or extras, or a false flag, leave state untouched.
     */
    private void resetStateIfRequested(Intent intent)
    {
        Bundle extras = null;

        if (intent != null)
        {
            extras = intent.getExtras();
        }

        if (extras != null && extras.getBoolean(INTENT_KEY_RESET_STATE, false))
        {
            state = null;
        }
    }

    /**
     * For the cutout-crop destination, the image is padded onto a white square canvas and that
     * copy becomes the current image; every other destination just makes imageId current.
     */
    private void applyCutoutAndSelect(long imageId, java.util.UUID requestId)
    {
        if (getState() != null && getState().getDestView() != null && getState().getDestView() == ViewName.cutoutCropView)
        {
            // resize to square bitmap
            ImageBufferWrapper imageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
            if (imageBufferWrapper == null || imageBufferWrapper.getImageBuffer() == null)
                return;
            // l is the longer side. For a 400x300 image, l = 400, left = 0, top = (400 - 300) / 2
            // = 50, and the picture is drawn into (0, 50, 400, 350).
            long w = imageBufferWrapper.getWidth(), h = imageBufferWrapper.getHeight(), l = w > h ? w : h;
            Bitmap preview = BitmapUtils2.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
            imageBufferWrapper.copyToBitmap(preview);

            Bitmap squareBMP = BitmapUtils2.createBitmap((int) l, (int) l, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(squareBMP);
            canvas.drawColor(Color.WHITE);
            RectF previewRect = new RectF();
            previewRect.left = w > h ? 0 : (l - w) / 2.0F;
            previewRect.top = w > h ? (l - h) / 2.0F : 0;
            previewRect.right = previewRect.left + w;
            previewRect.bottom = previewRect.top + h;
            canvas.drawBitmap(preview, null, previewRect, null);
            ImageBufferWrapper squareImg = new ImageBufferWrapper(squareBMP);

            // Fixed id under which the padded square buffer is stored and made current, in place
            // of the picked image's id.
            long originalImageId = -11L;
            ViewEngine.getInstance().setImageBuffer(originalImageId, squareImg);
            StatusManager.getInstance().setCurrentImageId(originalImageId, null);
            // The edit state receives the picked image's original width and height, not the
            // square's side.
            StatusManager.getInstance().onEditStateChanged(w, h);
            // recycleTempImages:
            preview.recycle();
            squareBMP.recycle();
            imageBufferWrapper.destroy();
            ViewEngine.getInstance().releaseImageBuffer(imageId, false);
        }
        else
        {
            StatusManager.getInstance().setCurrentImageId(imageId, requestId);
        }
    }

    /**
     * Each call sets both state and pendingIntent. The indicator uses the "one" text when min ==
     * max == 1, the specific text when min == max for any other value (for example 3 and 3 gives
     * 3), and the range text otherwise. pickedFragment must already be set, since the first two
     * branches write to it.
     */
    private void restoreState(final Bundle savedInstanceState)
    {
        final State oldState = state;
        final Intent oldPendingIntent = pendingIntent;

        // The launching intent wins over the saved bundle, so a new intent carrying a State
        // replaces whatever was restored.
        if ((state = getStateFromIntent(getIntent())) != null)
        {
            pendingIntent = getIntent();
            final Resources res = getResources();
            String startValue;
            if (state.getMin() == 1)
            {
                if (state.getMin() == state.getMax())
                {
                    startValue = String.format(res.getString(R.string.picker_selection_specific_indicator_one), state.getMin());
                }
                else
                {
                    startValue = String.format(res.getString(R.string.picker_selection_indicator), state.getMin(), state.getMax());
                }
            }
            else
            {
                if (state.getMin() == state.getMax())
                {
                    startValue = String.format(res.getString(R.string.picker_selection_specific_indicator), state.getMin());
                }
                else
                {
                    startValue = String.format(res.getString(R.string.picker_selection_indicator), state.getMin(), state.getMax());
                }
            }
            pickedFragment.setIndicator(startValue);
        }
        else if ((state = getStateFromBundle(savedInstanceState)) != null)
        {
            pendingIntent = restoreIntent(savedInstanceState);
            final Resources res = getResources();
            String startValue;
            if (state.getMin() == 1)
            {
                if (state.getMin() == state.getMax())
                {
                    startValue = String.format(res.getString(R.string.picker_selection_specific_indicator_one), state.getMin());
                }
                else
                {
                    startValue = String.format(res.getString(R.string.picker_selection_indicator), state.getMin(), state.getMax());
                }
            }
            else
            {
                if (state.getMin() == state.getMax())
                {
                    startValue = String.format(res.getString(R.string.picker_selection_specific_indicator), state.getMin());
                }
                else
                {
                    startValue = String.format(res.getString(R.string.picker_selection_indicator), state.getMin(), state.getMax());
                }
            }
            pickedFragment.setIndicator(startValue);
        }
        else if (oldState != null)
        {
            // Keeps the previous State and puts its intent back as the activity's intent, so later
            // getIntent reads match that State.
            state = oldState;
            pendingIntent = oldPendingIntent;
            setIntent(oldPendingIntent);
        }
        else
        {
            Log.i(TAG, "mState is not initialized.");
            // Last resort: the fallback State blocks adding images, and finishOrReturnHome leaves
            // unless this is a share.
            state = new State();
            pendingIntent = getIntent();

            finishOrReturnHome();
        }
    }

    /**
     * Only callers extraDownloadPage and collageView get the hint. The count is the State's min
     * when the destination is collage, else 1; for example, min 2 shows the specific text with 2.
     */
    private void showCallerToast()
    {
        final ViewName viewName = (ViewName) getIntent().getSerializableExtra("BaseActivity_CALLER");

        if (viewName == null)
        {
            return;
        }

        if (viewName == ViewName.extraDownloadPage || viewName == ViewName.collageView)
        {
            int limit;

            if (state.getDestView() == ViewName.collageView)
            {
                limit = state.getMin();
            }
            else
            {
                limit = 1;
            }

            final String text;

            if (limit == 1)
            {
                text = String.format(getString(R.string.picker_selection_specific_indicator_one), limit);
            }
            else
            {
                text = String.format(getString(R.string.picker_selection_specific_indicator), limit);
            }

            final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Single-pick exit: the image is made current, or padded first for cutout crop, and then the
     * destination is launched without the ids extra.
     */
    public void finishWithItem(long imageId)
    {
        applyCutoutAndSelect(imageId, null);

        final ViewName destView = getState().getDestView();
        final Class<?> cls = resolveActivityClass(destView);
        final Intent intent = new Intent(this, cls);
        intent.putExtras(getIntent());
        launchTarget(destView, intent);
    }

    public void launchView(ViewName destView)
    {
        final Class<?> cls = resolveActivityClass(destView);

        final Intent intent = new Intent(this, cls);
        intent.putExtras(getIntent());
        launchTarget(destView, intent);
    }

    /**
     * The ids are stored twice: as a List in StatusManager under sessionId, and as a primitive
     * long[] in the launch extras. Every element must be non-null, because unboxing a null throws
     * NullPointerException.
     */
    public void selectAndLaunch(Long[] selection)
    {
        final List<Long> input = new ArrayList<Long>(selection.length);
        Collections.addAll(input, selection);
        StatusManager.getInstance().setImageIds(input, sessionId);

        final long[] ids = new long[selection.length];

        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = selection[i];
        }

        launchWithIds(ids);
    }

    public State getState()
    {
        return state;
    }

    // @return true if the picked count is within the maximum
    public boolean canAddMore()
    {
        return canAddCount(0);
    }

    @Override
    public ClickThrottler2 getThrottler()
    {
        return support.getThrottler();
    }

    // @return true if library can add count items, otherwise false
    public boolean canAddCount(final int count)
    {
        final Resources res = getResources();
        String msg = "";
        if (fitsWithinMax(count))
        {
            return true;
        }
        if (state.getMin() == state.getMax())
        {
            msg = String.format(res.getString(R.string.picker_warning_specific_amount), state.getMax());
        }
        else
        {
            msg = String.format(res.getString(R.string.picker_warning_max), state.getMax());
        }
        if (warningToast != null)
        {
            warningToast.cancel();
        }
        warningToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        warningToast.show();
        return false;
    }

    /**
     * Checks the current picked count against min, not the count after a removal. On failure it
     * shows the specific-amount text when min == max, or the min warning otherwise.
     */
    public boolean canRemoveSelection()
    {
        final Resources res = getResources();
        String msg = "";
        if (meetsMinimum())
        {
            return true;
        }
        if (state.getMin() == state.getMax())
        {
            msg = String.format(res.getString(R.string.picker_warning_specific_amount), state.getMin());
        }
        else
        {
            msg = String.format(res.getString(R.string.picker_warning_min), state.getMin());
        }
        if (warningToast != null)
        {
            warningToast.cancel();
        }
        warningToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        warningToast.show();
        return false;
    }

    public boolean fitsWithinMax(final int count)
    {
        // Reads the live count from pickedFragment, which must have been found in onCreate.
        return pickedFragment.getPickedIds().length + count <= state.getMax();
    }

    public boolean meetsMinimum()
    {
        return pickedFragment.getPickedIds().length >= state.getMin();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both fragments are found right after the layout is set, because updateTopBar's
        // restoreState writes the indicator to pickedFragment.
        setContentView(R.layout.activity_library_picker);

        StatusManager.getInstance().setTag(ViewName.libraryView);

        libraryViewFragment = (LibraryViewFragment) getFragmentManager().findFragmentById(R.id.fragment_library_view);
        pickedFragment = (PickedFragment) getFragmentManager().findFragmentById(R.id.fragment_picker_picked);

        thumbnailWorker = PickerThumbnailWorker.getOrCreate(this);
        thumbnailWorker.setImageFadeIn(false);
        thumbnailWorker.setLoadingImage(R.drawable.photo_default);

        updateTopBar(savedInstanceState);
        // The registration is removed either on the first onRefresh or in onDestroy.
        StatusManager.getInstance().addRefreshListener(this);
        if (savedInstanceState == null) // only on first open: a rebuilt screen (a turn) keeps its saved strip and State
        {
            handleSharedImage();
        }
        showCallerToast();

        final SwipeRelativeLayout relativeLayout = (SwipeRelativeLayout) findViewById(R.id.swipeLayout);
        relativeLayout.setSwipeListener(new SwipeRelativeLayout.SwipeListener()
        {
            @Override
            public boolean allowSwipe(FlingGestureListener.Direction direction)
            {
                // Only a left swipe is handled, and only when no click is throttled; throttleAll
                // then blocks other clicks while the top bar returns to the library.
                if (direction == FlingGestureListener.Direction.LEFT)
                {
                    if (!getThrottler().isThrottling())
                    {
                        getThrottler().throttleAll();
                        final FragmentManager fragmentManager = getFragmentManager();
                        final TopBarFragment topBarFragment = (TopBarFragment) fragmentManager.findFragmentById(R.id.fragment_top_bar);
                        topBarFragment.returnToLibrary();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public Runnable getRunnable()
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Removing an already-removed listener is expected here, since onRefresh removes it too.
        StatusManager.getInstance().removeRefreshListener(this);
        // The thumbnail cache is cleared before it is closed, so no loaded thumbnails outlive the
        // screen.
        thumbnailWorker.clearCache();
        thumbnailWorker.closeCache();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starting to track the first back press makes onKeyUp see isTracking; repeated presses
        // fall through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Applies only with no fragment back stack; otherwise the base class handles the key, for
        // example to pop a fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0)
        {
            if (event.isTracking() && !event.isCanceled())
            {
                // Returning false leaves the key to an open dialog instead of leaving the library.
                if (Globals.getInstance().getDialogUtils().isShowing())
                {
                    return false; // Propagate
                }

                final FragmentManager fragmentManager = getFragmentManager();
                final TopBarFragment topBarFragment = (TopBarFragment) fragmentManager.findFragmentById(R.id.fragment_top_bar);
                topBarFragment.returnToLibrary();

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // Must come before updateTopBar, since restoreState reads getIntent.
        setIntent(intent);

        // The reset runs before updateTopBar. If the new intent then carries no State and there is
        // no saved bundle, restoreState reaches the fallback branch and leaves.
        resetStateIfRequested(intent);
        updateTopBar(null);
        handleSharedImage();
        showCallerToast();

    }

    @Override
    protected void onPause()
    {
        Globals.getInstance().setCurrentViewName(ViewName.libraryView);
        // sendStaytime reports the time since the tracker was created in the last onResume.
        selectPhotoEvent.sendStaytime();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads with INTENT_KEY_STATE, whose string equals BUNDLE_KEY_STATE. A missing State
        // installs the fallback, and a missing intent installs an empty one; in both cases
        // finishOrReturnHome runs.
        final State savedStatus = (State) savedInstanceState.getSerializable(INTENT_KEY_STATE);
        if (savedStatus == null)
        {
            Log.i(TAG, "savedStatus == null");
            state = new State();

            finishOrReturnHome();
        }
        else
        {
            state = savedStatus;
        }

        final Intent savedPendingIntent = savedInstanceState.getParcelable(BUNDLE_KEY_INTENT);
        if (savedPendingIntent == null)
        {
            pendingIntent = new Intent();

            finishOrReturnHome();
        }
        else
        {
            pendingIntent = savedPendingIntent;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

        // Without storage write permission, the permission request flow is started with this
        // intent and the picker finishes. Otherwise, the library view is refreshed on every
        // resume.
        if (!PermissionHelper.hasPermissions(LibraryPickerActivity.this, permissions))
        {
            String permissionRationale = getString(R.string.permission_storage_fail);
            Globals.startPermissionRequest(LibraryPickerActivity.this, permissionRationale, permissions, null, LibraryPickerActivity.class, Globals.getFunCamActivityClass(), getIntent());
            finish();
        }
        else
        {
            if (libraryViewFragment != null)
            {
                libraryViewFragment.refresh();
            }
        }
        Globals.getInstance().setCurrentViewName(null);
        // The "Source" extra (default 0) is used as an index into Source.values(), so it must be a
        // valid ordinal.
        int source = getIntent().getIntExtra("Source", 0);
        new YCF_Select_PhotoEvent.SelectPhotoOperationTracker(YCF_Select_PhotoEvent.Source.values()[source]).sendOperation(YCF_Select_PhotoEvent.Operation.SHOW);
        // A new staytime tracker is created on every resume, so each visit's time is measured from
        // here.
        selectPhotoEvent = new YCF_Select_PhotoEvent.SelectPhotoStaytimeTracker(YCF_Select_PhotoEvent.Source.values()[source]);
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are read back by restoreState's bundle branch and by onRestoreInstanceState.
        savedInstanceState.putSerializable(BUNDLE_KEY_STATE, state);
        savedInstanceState.putParcelable(BUNDLE_KEY_INTENT, pendingIntent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set again on every start, so the StatusManager tag shows the library view after
        // returning from another screen.
        StatusManager.getInstance().setTag(ViewName.libraryView);
    }

    @Override
    public void onRefresh()
    {
        // Unregistering first makes the dialogs appear only once per registration.
        StatusManager.getInstance().removeRefreshListener(this);

        Globals.getInstance().getDialogUtils().showConfirmDialog(this);
        Globals.getInstance().getDialogUtils().showFileNotFound(this);

        final ConfirmDialogFragment.ConfirmDialogListener dialogListener = new ConfirmDialogFragment.ConfirmDialogListener()
        {
            @Override
            public void onPositiveClick()
            {
                // Confirming goes to the launcher view, which resolveActivityClass maps to the
                // camera activity.
                launchView(ViewName.launcher);
            }

            @Override
            public void onNegativeClick()
            {
            }
        };
        Globals.getInstance().getDialogUtils().setConfirmCallback(dialogListener);
    }
}
