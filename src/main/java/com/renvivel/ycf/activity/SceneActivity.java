/*
 * Hosts the scene screen: creation wires the one-row and full panels and the toolbar buttons and
 * hides the bottom bar, and resume installs the basic page fragment and posts the bottom bar's
 * slide-in. On start, when no cached bitmap exists, face detection runs on a background thread
 * against the full-scale current image. Its callback crops a square around the main face, stores
 * it as the cached bitmap and refreshes both panels. A failure or a missing buffer goes through
 * onRefresh, which shows a not-found dialog that finishes the activity. Exiting slides the bottom
 * bar away first and finishes with a fade once that animation ends.
 */
package com.renvivel.ycf.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.dialogs.AlertDialog;
import app.template.DeviceQuirks;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.panel.scenePanel.ScenePanel;
import com.renvivel.ycf.widgetpool.panel.scenePanel.ScenePanelFull;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneBasicFragment;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTopToolBar;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Registered as a refresh listener in onCreate and removed in onRefresh and in onDestroy.
 */
public final class SceneActivity extends NewBaseActivity implements StatusManager.RefreshListener {
    protected PageID pageId;
    protected Fragment currentFragment;
    protected ScenePanel scenePanel;
    protected ScenePanelFull fullPanel;
    /**
     * Only stored and returned through its setter and getter; nothing in this class reads it
     * otherwise.
     */
    private Integer savedIndex;
    /**
     * Read from the launching intent in onCreate and carried across instance-state saves under the
     * same key.
     */
    private boolean cameFromEdit;
    /**
     * Set on the first exitScene call and never reset, so later back presses or close taps on this
     * instance do nothing.
     */
    private boolean backHandled;
    /**
     * Set by onNewIntent and consumed by the next onResume, which clears it and refreshes the
     * panels once.
     */
    private boolean newIntentReceived = false;
    /**
     * Starts as a no-op, becomes showBottomBar in onCreate, and postBottomBarReveal resets it to a
     * no-op after posting, so the slide-in runs only on the first resume after creation.
     */
    private Runnable bottomBarRevealTask = Runnables.doNothing();

    static {
        UUID.randomUUID();
    }

    public enum PageID {
        sceneBasicView,
    }

    public enum PanelMode {
        FULL,
        ONEROW
    }

    /**
     * The bar is made visible before the slide-in starts, so the animation is seen, and the
     * animation is cleared when it ends.
     */
    private void showBottomBar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.panel_slide_from_bottom);
        final View bottomBar = this.findViewById(R.id.sceneBottomBar);
        bottomBar.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new ViewAnimationUtils.EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.clearAnimation();
            }
        });
        bottomBar.startAnimation(animation);
    }

    /**
     * The returned future completes when the slide-out animation ends; exitScene waits on it
     * before finishing.
     */
    private ListenableFuture<Void> hideBottomBar() {
        final SettableFuture<Void> future = SettableFuture.create();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.panel_slide_to_bottom);
        final View bottomBar = this.findViewById(R.id.sceneBottomBar);
        animation.setAnimationListener(new ViewAnimationUtils.EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                future.set(null);
            }
        });
        bottomBar.startAnimation(animation);
        return future;
    }

    /**
     * Looks the panels up in the fragment manager instead of using the fields, and skips either
     * panel that is not found.
     */
    private void refreshPanels() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            ScenePanel scenePanel = (ScenePanel)fm.findFragmentById(R.id.scenePanel);
            ScenePanelFull scenePanelFull = (ScenePanelFull)fm.findFragmentById(R.id.scenePanelFull);
            if (scenePanel != null) {
                scenePanel.updateContent();
            }
            if (scenePanelFull != null) {
                scenePanelFull.updatePanelContent();
            }
        }
    }

    /**
     * The result callback is wrapped in an activity-condition guard, so it runs only while that
     * check passes; the busy indicator opened here is closed by the callback's onFinished.
     * AsyncTask.execute runs the task on AsyncTask's shared serial executor.
     */
    private void startFaceDetection() {
        ListenableFutureTask<List<VenusHelper.FaceRegion>> future = ListenableFutureTask.create(new FaceDetectCallable());
        FutureUtils.addCallback(future,
            LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(this), new FaceResultCallback(showBusyIndicatorWith(500L, 0))));
        AsyncTask.execute(future);
    }

    private void postBottomBarReveal() {
        // The reveal runs 100 ms after posting; swapping in a no-op right after keeps later
        // resumes from posting it again.
        Globals.postToMainThreadDelayed(bottomBarRevealTask, 100);
        bottomBarRevealTask = Runnables.doNothing();
    }

    /**
     * Callers own the returned wrapper and must release it.
     */
    private static ImageBufferWrapper getImageBuffer() {
        // Buffer of the current image at full scale
        return ViewEngine.getInstance().getImageBuffer(StatusManager.getInstance().getCurrentImageId(), 1.0, null);
    }

    /**
     * Returns a two-element array, index 0 the width and index 1 the height, both in pixels for
     * the current display metrics.
     */
    public static int[] getScreenSize(Context c) {
        final DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        int[] whSize = {
            metrics.widthPixels,
            metrics.heightPixels,
        };
        return whSize;
    }

    /**
     * Uses the panel fields, so it must not run before onCreate has found them.
     */
    public void resetPanels() {
        scenePanel.resetState();
        fullPanel.updatePanelContent();
    }

    public void setSavedIndex(Integer savedIndex) {
        this.savedIndex = savedIndex;
    }

    /**
     * The page id is stored even when it is null, but a null id leaves the displayed fragment
     * unchanged. The transaction commit is asynchronous, so currentFragment is set before the
     * fragment is actually attached.
     */
    public void setCurrentPage(PageID pageId) {
        Log.i("SceneActivity", "setCurrentPage: " + pageId);
        this.pageId = pageId;

        if (pageId == null) {
            return;
        }

        Fragment newPage = createPage(pageId);
        if (newPage != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.viewerLayout, newPage);
            fragmentTransaction.commit();

            currentFragment = newPage;
        }
    }

    public void setPanelOffset(int offset) {
        scenePanel.selectItem(offset);
    }

    public void setViewerAlpha(float alpha) {
        final View view = this.findViewById(R.id.viewerLayout);
        view.setAlpha(alpha);
    }

    /**
     * The flag is inverted relative to its name: true makes the viewer INVISIBLE and false makes
     * it VISIBLE.
     */
    public void setViewerVisible(boolean viewerVisible) {
        if (viewerVisible) {
            this.findViewById(R.id.viewerLayout).setVisibility(View.INVISIBLE);
        } else {
            this.findViewById(R.id.viewerLayout).setVisibility(View.VISIBLE);
        }
    }

    public void setPanelMode(PanelMode mode) {
    }

    /**
     * Shows the one-row panel, hides the full panel, and restores the viewer to visible at full
     * opacity, undoing the alpha of zero that showFullPanel leaves.
     */
    public void resetToOneRow() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            SceneTopToolBar topToolBar = (SceneTopToolBar)fm.findFragmentById(R.id.sceneTopToolBar);
            if (topToolBar != null) {
                topToolBar.setDisablePanelVisible(false);
            }
        }

        scenePanel.setPanelVisibility(View.VISIBLE);
        fullPanel.setPanelVisibility(View.INVISIBLE);
        setPanelMode(PanelMode.ONEROW);
        setViewerVisible(false);
        setViewerAlpha(1.0f);
        scenePanel.refreshAdapter();
    }

    /**
     * Removes itself first, so a later refresh event cannot raise a second dialog. It is also
     * called directly from the face callback on failure or a missing buffer. The dialog cannot be
     * cancelled, so the only way out is OK, which finishes the activity.
     */
    @Override
    public void onRefresh() {
        StatusManager.getInstance().removeRefreshListener(this);

        if (LifecycleGuards.activityCondition(this).check()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.Message_Dialog_File_Not_Found);
            builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SceneActivity.this.finish();
                }
            });
            builder.show().setCancelable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SceneActivity", "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + Globals.nullSafeToString(data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class's creation already sees PANEL_NONE.
        StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_NONE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scene_view);

        StatusManager.getInstance().setTag(ViewName.sceneView);
        scenePanel = (ScenePanel)getFragmentManager().findFragmentById(R.id.scenePanel);
        fullPanel = (ScenePanelFull)getFragmentManager().findFragmentById(R.id.scenePanelFull);
        // Needs the panel fields found just above from the freshly inflated layout.
        resetToOneRow();

        // onPause records sceneView as the current view name and onResume clears it, so this
        // clears the fragments only when the recorded name is still sceneView at creation.
        if (Globals.getInstance().getCurrentViewName() == ViewName.sceneView) {
            StatusManager.getInstance().clearFragments();
        }

        StatusManager.getInstance().addRefreshListener(this);

        // Base width follows the screen width
        int width = SceneActivity.getScreenSize(this)[0];
        // Buckets the screen width in pixels: 480 gives 600, 720 gives 700, and 1080 gives 800.
        if (width <= 500) {
            DeviceQuirks.baseWidth = 600;
        } else if (width > 500 && width <= 750) {
            DeviceQuirks.baseWidth = 700;
        } else {
            DeviceQuirks.baseWidth = 800;
        }

        // Clearing the cached bitmap here makes the first onStart run face detection again for
        // this instance.
        Globals.getInstance().setCachedBitmap(null);
        Globals.getInstance().resetCrop();
        FontCache.getInstance().downloadDefaultFonts();

        Intent intent = getIntent();
        // Defaults to false when absent and may be overwritten later by onRestoreInstanceState.
        cameFromEdit = intent.getBooleanExtra("EXTRA_KEY_INTENT_FROM_EDIT", false);

        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Both buttons forward to this toolbar fragment, which is captured once here.
            final SceneTopToolBar toolBar = (SceneTopToolBar) fragmentManager.findFragmentById(R.id.sceneTopToolBar);
            View backView = this.findViewById(R.id.toolBarCloseBtn);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolBar.onBackClicked();
                }
            });

            View resultView = this.findViewById(R.id.toolBarApplyBtn);
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolBar.showResultDialog();
                }
            });
        }

        // Kept hidden until the reveal task posted from onResume slides it in.
        findViewById(R.id.sceneBottomBar).setVisibility(View.INVISIBLE);
        bottomBarRevealTask = new Runnable() {
            @Override public void run() { showBottomBar(); }
        };
    }

    @Override
    public void onDestroy() {
        Log.d("SceneActivity", "[onDestroy]");

        // Clears the shared cached bitmap and crop so that a later instance starts without this
        // one's face crop.
        Globals.getInstance().setCachedBitmap(null);
        Globals.getInstance().resetCrop();

        StatusManager.getInstance().removeRefreshListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back exits the scene only when the fragment back stack is empty and the key press was
        // tracked and not cancelled; every other case falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                if (event.isTracking() && !event.isCanceled()) {
                    exitScene();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final Intent oldIntent = getIntent();
        if (oldIntent != null) {
            // The old extras are merged into the new intent, and on duplicate keys the old values
            // replace the new ones, so keys such as the back target keep their original values.
            intent.putExtras(oldIntent);
        }
        setIntent(intent);
        newIntentReceived = true;
    }

    @Override
    protected void onPause() {
        Log.d("SceneActivity", "[onPause]");
        // Marks this view as the one last paused; onResume clears the mark again.
        Globals.getInstance().setCurrentViewName(ViewName.sceneView);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedStatus) {
        super.onRestoreInstanceState(savedStatus);

        // A missing key yields null, which is only logged, and the value read from the intent in
        // onCreate is kept.
        Boolean tmp = (Boolean) savedStatus.getSerializable("EXTRA_KEY_INTENT_FROM_EDIT");
        if (tmp == null) {
            Log.i("SceneActivity", "savedStatus == null");
        } else {
            cameFromEdit = tmp;
        }
    }

    @Override
    protected void onResume() {
        Log.d("SceneActivity", "[onResume]");

        super.onResume();

        // Only the first resume installs the page; later resumes keep the fragment already shown.
        if (pageId == null) {
            setCurrentPage(PageID.sceneBasicView);
        }

        Globals.getInstance().setCurrentViewName(null);

        StatusManager.getInstance().releasePendingFragments();

        // Shows the bottom bar only on the first resume after creation, because the task becomes a
        // no-op after posting.
        postBottomBarReveal();
        if (newIntentReceived) {
            newIntentReceived = false;
            refreshPanels();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("EXTRA_KEY_INTENT_FROM_EDIT", cameFromEdit);
    }

    @Override
    protected void onStart() {
        Log.d("SceneActivity", "[onStart]");
        super.onStart();

        StatusManager.getInstance().setTag(ViewName.sceneView);
        StatusManager.getInstance().setEnabled(true);

        // Detection runs only when no cached bitmap exists, so a restart after applyResult has
        // stored one reuses it.
        if (!Globals.getInstance().hasCachedBitmap()) {
            startFaceDetection();
        }
    }

    /**
     * The viewer is hidden at once, since true maps to INVISIBLE, and the full panel is shown.
     * After the panel's view processes the posted runnable, the viewer is made VISIBLE with alpha
     * zero, so it stays transparent until resetToOneRow restores full opacity.
     */
    public void showFullPanel() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            SceneTopToolBar topToolBar = (SceneTopToolBar)fm.findFragmentById(R.id.sceneTopToolBar);
            if (topToolBar != null) {
                topToolBar.setDisablePanelVisible(true);
            }
        }

        scenePanel.setPanelVisibility(View.INVISIBLE);
        fullPanel.setPanelVisibility(View.VISIBLE);
        setPanelMode(PanelMode.FULL);
        setViewerVisible(true);
        fullPanel.updatePanelContent();

        if (fullPanel.getView() != null) {
            fullPanel.getView().post(new Runnable() {
                @Override
                public void run() {
                    setViewerAlpha(0);
                    setViewerVisible(false);
                }
            });
        }
    }

    public Integer getSavedIndex() {
        return savedIndex;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Maps each page id to a new fragment; an id with no case yields null, which setCurrentPage
     * ignores.
     */
    protected Fragment createPage(PageID pageId) {
        Fragment newPage = null;
        switch (pageId) {
            case sceneBasicView:
                newPage = new SceneBasicFragment();
                break;
        }
        return newPage;
    }

    public int getPanelValue() {
        return scenePanel.getSelectedPosition();
    }

    /**
     * A launcher back target opens the fun-cam activity and any other non-null target opens
     * nothing. With no target, and when this is the task root, the library picker opens so that
     * something remains after finish. In each case the activity finishes only after the bottom
     * bar's slide-out ends, and a failed future is ignored.
     */
    public void exitScene() {
        if (backHandled) {
            return;
        }
        backHandled = true;

        ViewName backTarget = null;
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("BaseActivity_BACK_TARGET") != null) {
            backTarget = (ViewName)intent.getSerializableExtra("BaseActivity_BACK_TARGET");
        }

        if (backTarget != null) {
            if (ViewName.launcher == backTarget) {
                Intent backIntent = new Intent(this, Globals.getFunCamActivityClass());
                startActivity(backIntent);
            }
        } else if (isTaskRoot()) {
            LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.sceneView);
            Intent backIntent = new Intent(this, LibraryPickerActivity.class);
            backIntent.putExtra("LibraryPickerActivity_STATE", state);
            startActivity(backIntent);
        }

        FutureUtils.addCallback(hideBottomBar(), new AbstractFutureCallback<Void>() {
            @Override public void onSuccess(Void result) {
                SceneActivity.this.finish();
                SceneActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            @Override public void onFailure(Throwable t) { }
        });
    }

    /**
     * Runs on the background thread. The buffer is released in the finally block even when
     * conversion or detection throws, and the exception then reaches FaceResultCallback.onFailure.
     */
    private static final class FaceDetectCallable implements Callable<List<VenusHelper.FaceRegion>> {
        @Override
        public List<VenusHelper.FaceRegion> call() {
            final ImageBufferWrapper buf = SceneActivity.getImageBuffer();
            try {
                final Bitmap sourceBitmap = ImageBufferBridge.bufferToBitmap(buf.getImageBuffer());
                return VenusHelper.INSTANCE.detectFaces(sourceBitmap, UIImageOrientation.ImageRotate0);
            } finally {
                buf.release();
            }
        }
    }

    /**
     * Receives the detected faces on the guarded path set up in startFaceDetection and turns the
     * main face into the cached bitmap and the crop rect.
     */
    private class FaceResultCallback extends AbstractFutureCallback<List<VenusHelper.FaceRegion>> {
        private final LoadingIndicator loadingIndicator;

        FaceResultCallback(LoadingIndicator loadingIndicator) {
            this.loadingIndicator = loadingIndicator;
            ((NewBaseActivity.Support.BusyIndicatorHandle) loadingIndicator).setCustomLayoutRes(R.layout.waiting_cursor_lite_dialog);
        }

        /**
         * Example: for a 1200x800 image with a face at left 700, top 200, right 900 and bottom
         * 400, the square side is 800. The y center 300 is not above 400, so y is 0, and h is 800.
         * The x center 800 is above 400, so x is 400, and 400 + 800 fits in 1200, giving the crop
         * (400, 0, 1200, 800).
         */
        private void applyResult(FaceRect face) {
            int h, w;

            final ImageBufferWrapper imageBuffer = getImageBuffer();
            if (imageBuffer == null) {
                // With no buffer the not-found dialog is shown instead, and nothing is cached.
                onRefresh();
                return;
            }
            // A full-size ARGB copy of the current image; the crop below is taken from this copy.
            final Bitmap orig = BitmapUtils2.createBitmap((int)imageBuffer.getWidth(),
                    (int)imageBuffer.getHeight(),
                    Bitmap.Config.ARGB_8888);
            imageBuffer.copyToBitmap(orig);
            Bitmap output;
            int x, y;
            int canvasHeight = (int)imageBuffer.getHeight();
            int canvasWidth = (int)imageBuffer.getWidth();
            int targetWidth;
            int targetHeight;

            if (face != null) {
                int startXOld = face.getLeft();
                int startYOld = face.getTop();
                int endXOld = face.getRight();
                int endYOld = face.getBottom();

                // An all-zero rect is handled like no face, and no crop rect is stored in this
                // branch.
                if (startXOld == 0 && startYOld == 0 && endXOld == 0 && endYOld == 0) {
                    // Empty face rect: use the whole image
                    x = 0;
                    y = 0;
                    targetWidth = (int)imageBuffer.getWidth();
                    targetHeight = (int)imageBuffer.getHeight();
                } else {
                    // Square of the shorter side, centered on the face and kept inside the image
                    if (imageBuffer.getWidth() > imageBuffer.getHeight()) {
                        targetWidth = (int)imageBuffer.getHeight();
                        targetHeight = (int)imageBuffer.getHeight();
                    } else {
                        targetWidth = (int)imageBuffer.getWidth();
                        targetHeight = (int)imageBuffer.getWidth();
                    }
                    // Integer center of the face; subtracting half the side puts the face
                    // mid-square, and anything left of or above half the side pins the square to
                    // 0.
                    y = (endYOld - startYOld) / 2 + startYOld;
                    if (y > targetHeight / 2) {
                        y = y - targetHeight / 2;
                        if (y < 0) {
                            y = 0;
                        }
                    } else {
                        y = 0;
                    }

                    // Clamps the square inside the canvas; for example, a y of 300 with side 800
                    // on an 800-tall image becomes 0.
                    if (y + targetHeight > canvasHeight) {
                        y = canvasHeight - targetHeight;
                    }
                    h = y + targetHeight;

                    x = (endXOld - startXOld) / 2 + startXOld;
                    if (x > targetWidth / 2) {
                        x = x - targetWidth / 2;
                        if (x < 0) {
                            x = 0;
                        }
                    } else {
                        x = 0;
                    }

                    // For a 1200-wide image with side 800, an x center of 1150 gives x 750, and
                    // 750 + 800 exceeds 1200, so x becomes 400.
                    if (x + targetWidth > canvasWidth) {
                        x = canvasWidth - targetWidth;
                    }
                    w = x + targetWidth;

                    // The same square as the crop below, given as left, top, right and bottom in
                    // image pixels.
                    RectF cropRect = new RectF(x, y, w, h);
                    Globals.getInstance().setCropRect(cropRect);
                }
            } else {
                // No face: use the whole image
                x = 0;
                y = 0;

                targetWidth = (int) imageBuffer.getWidth();
                targetHeight = (int) imageBuffer.getHeight();
            }

            output = BitmapUtils2.cropBitmap(orig, x, y, targetWidth, targetHeight);
            // Released only after the pixels are copied into orig, so the crop no longer depends
            // on the buffer.
            imageBuffer.release();

            // Storing the cached bitmap makes later onStart calls skip detection until onCreate or
            // onDestroy clears it.
            Globals.getInstance().setCachedBitmap(output);
            refreshPanels();
        }

        @Override
        public void onFinished() {
            // Closes the busy indicator opened in startFaceDetection.
            loadingIndicator.close();
        }

        @Override
        public void onSuccess(List<VenusHelper.FaceRegion> result) {
            // applyResult handles a null main face by caching the whole image.
            applyResult(VenusHelper.pickMainFace(result));
        }

        @Override
        public void onFailure(Throwable t) {
            // A detection failure shows the not-found dialog, and OK finishes the activity.
            onRefresh();
        }
    }
}
