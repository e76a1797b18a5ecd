/*
 * Hosts an image-editing screen that shows the current picture in a GPU viewer fragment with a
 * colour-effect panel. onCreate checks any restored state and picks a working image id: -8 when
 * fromCameraList is set, -7 otherwise. It moves that image's buffer into ViewEngine, registers a
 * StatusManager listener, builds the result dialog and writes the buffer to ViewEngine's cache
 * file. Each resume adds the fragments on first use and may reload from that file. onPause records
 * a view name in Globals that onCreate and cleanup consult. The back key is tracked on press and
 * acted on at release.
 */
package com.renvivel.ycf.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.flurry.SourceName;
import com.renvivel.ycf.kernelctrl.FileStore;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.LiveBlurFilter;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.common.AnimatedHint;
import com.renvivel.ycf.widgetpool.dialogs.ResultPageDialog;
import com.renvivel.ycf.widgetpool.gpuimageviewer.GPUImageViewerFragment;
import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;
import com.renvivel.ycf.widgetpool.singleview.SingleViewFragment;
import com.renvivel.ycf.widgetpool.toolbar.AutoBeautifierTopToolBar;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.UUID;

public class AutoBeautifierActivity extends BaseActivity implements ColorEffectPanel.PanelController {
    private static final String statusManagerClassName = StatusManager.class.getName();
    /**
     * Created once per class load, so every instance shares it; it is passed to StatusManager
     * whenever this screen sets the current image id.
     */
    public static final UUID instanceId = UUID.randomUUID();

    private long cameraImageId;	
    private AnimatedHint gestureHint;

    /**
     * Subclasses must set this before calling super.onCreate, which reads it to pick the image id
     * and the startup path.
     */
    protected boolean fromCameraList = false;

    Fragment colorEffectPanel = null;
    /**
     * Guards reloadImageFromFileCache: a reload runs only while this is true and the method clears
     * it, so one request yields at most one reload.
     */
    boolean reloadPending = false;
	
	public static enum PageID{
		singleView,gpuImageViewer
	}
	protected PageID currentPage = null;
	protected Fragment currentFragment = null;
	
	/**
	 * currentPage is recorded even for null, but the fragment and currentFragment change only for
	 * a non-null id. The replace is committed like any FragmentTransaction, so it is not applied
	 * synchronously.
	 */
	public void setCurrentPage(PageID id) {
		Log.i("BC_LOG", "setCurrentPage: " + id);
		
		currentPage = id;
		
		if (id != null) {
	        Fragment f = createFragment(id);
			if (f != null) {
		        FragmentTransaction ft = getFragmentManager().beginTransaction();
		        ft.replace(R.id.autoBeautifierViewerLayout, f);
		        ft.commit();
		        
		        currentFragment = f;
			}
		}
    }
	
	protected Fragment createFragment(PageID pageID) {
		Fragment f = null;
		switch (pageID) {
		case singleView:
			f = new SingleViewFragment();
			break;
		case gpuImageViewer:
			f = new GPUImageViewerFragment();
			break;
		}
		
		return f;
	}

    /**
     * Run from finish. If this screen was last recorded as the current view, the marker is handed
     * back to cameraView, and then the ViewEngine cache path is deleted recursively.
     */
    protected void cleanup() {
        ViewName viewName = Globals.getInstance().getCurrentViewName();
        if (viewName != null && viewName == ViewName.autoBeautifierView) {
            Globals.logWithCaller("Set view on pause to cameraView");
            Globals.getInstance().setCurrentViewName(ViewName.cameraView);
        }

        ViewEngine.getInstance();
        String filePath = ViewEngine.getCacheFilePath();
        FileUtils2.deleteRecursively(new File(filePath));
    }

    @Override
    public void finish() {
        Globals.logWithCaller("Enter");
        cleanup();
        super.finish();
        Globals.logWithCaller("Leave");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Globals.logWithCaller("[AutoBeautifierActivity::onCreate] enter");

        // Dropping the saved fragment state before super.onCreate stops the framework from
        // re-creating old fragments. The viewer and panel are added fresh by setCurrentPage and
        // showColorEffectPanel on resume.
        if (savedInstanceState != null && savedInstanceState.containsKey("android:fragments")) {
            savedInstanceState.remove("android:fragments");
        }

        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        StatusManager manager = StatusManager.getInstance();
        // On re-creation the shared StatusManager and ViewEngine may no longer hold the image. An
        // id of -1, a missing buffer or a missing processed image marks the restore invalid.
        if (savedInstanceState != null) {
            Globals.logWithCaller("[AutoBeautifierActivity::onCreate] savedInstanceState != null");
            boolean isInvalid = false;
            long id = manager.getCurrentImageId();
            if (id == -1L) {
                isInvalid = true;
            } else {
                ImageBufferWrapper imageBufferWrapper = ViewEngine.getInstance().getImageBuffer(id, 1.0, null);
                if (imageBufferWrapper == null || imageBufferWrapper.getImageBuffer() == null || manager.getProcessedImage() == null)
                    isInvalid = true;
            }

            if (isInvalid) {
                // CameraActivity is started only when this activity is the task root, so finishing
                // does not leave the task empty.
                if (this.isTaskRoot()) {
                    startActivity(new Intent(this, CameraActivity.class));
                }
                Globals.logWithCaller("[AutoBeautifierActivity::onCreate] Invalid image id or buffer is null.");
                finish();
                return;
            }
        } else {
            Globals.logWithCaller("[AutoBeautifierActivity::onCreate] savedInstanceState == null");
        }

        // The camera-list path skips the file cache here and may reload later if ViewEngine has no
        // cached image. The other path must reload successfully or the activity finishes.
        if (fromCameraList == true) {
            cameraImageId = -8L;
        } else {
            cameraImageId = -7L;
            if (!reloadImageFromFileCache()) {
                Globals.logWithCaller("[AutoBeautifierActivity::onCreate] Can't load from file cache");
                finish();
                return;
            }
        }

        Globals.logWithCaller("[AutoBeautifierActivity][onCreate] cameraImageId=" + cameraImageId);
        // If an edit session exists for the chosen id, its current buffer becomes ViewEngine's
        // buffer for that id, and then the local wrapper is released.
        SessionState activeSession = manager.getEditState(cameraImageId).getCurrState();
        if (activeSession != null) {
            ImageBufferWrapper imageBufferWrapper = activeSession.getWrapper();
            ViewEngine.getInstance().setImageBuffer(cameraImageId, imageBufferWrapper);
            imageBufferWrapper.release();
        }

        // The findViewById calls below need this layout, so they must stay after it.
        setContentView(R.layout.activity_auto_beautifier);

        findViewById(R.id.liveBlurButton).setOnClickListener(new LiveBlurClickListener(this));

        // Get the live blur view state from filter
        LiveBlurFilter liveBlurFilter = (LiveBlurFilter) StatusManager.getInstance().getFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur);
        if (liveBlurFilter != null) {
            updateLiveBlurView(liveBlurFilter.enabled);
        }

        // Only the non-list path registers this activity in Globals. It resumes StatusManager only
        // when the last pause recorded autoBeautifierView, which updateViewOnPause does when
        // pausing without finishing.
        if (fromCameraList == true) {
            manager.setCameraListActive(true);
            StatusManager.getInstance().setTag(ViewName.autoBeautifierView);
        } else {
            StatusManager.getInstance().setTag(ViewName.autoBeautifierView);
            Globals.getInstance().setAutoBeautifierActivity(this);

            ViewName viewName = Globals.getInstance().getCurrentViewName();
            if (viewName != null && viewName == ViewName.autoBeautifierView) {
                StatusManager.getInstance().resume();
            }
        }

        // refreshOnResume reads this dialog; an onCreate that returns early has already called
        // finish, so no resume follows.
        resultPageDialog = new ResultPageDialog();
        resultPageDialog.setSourceName(SourceName.Camera);
        resultPageDialog.setCameraMode(true);
        resultPageDialog.setDismissListener(new ResultDialogListener(this));

        statusListener = new StatusListener(this);
        manager.addImageStateListener(statusListener);

        // Writes the working buffer to ViewEngine's cache path, the file that
        // reloadImageFromFileCache later reads back.
        ImageBufferWrapper imageBuffer = ViewEngine.getInstance().getImageBuffer(cameraImageId, 1.0, null);
        if (imageBuffer != null) {
			ViewEngine.getInstance();
			String filePath = ViewEngine.getCacheFilePath();
            FileStore.save(imageBuffer, new File(filePath));
            imageBuffer.release();
        }

        if (fromCameraList == true && ViewEngine.getInstance().getCachedImage() == null) {
            reloadImageFromFileCache();
        }

        ViewEngine.getInstance();
        ViewEngine.applyCachedImage(ViewEngine.getInstance().getCachedImage());

        gestureHint = (AnimatedHint) findViewById(R.id.gestureHintContent);

        Globals.logWithCaller("[AutoBeautifierActivity::onCreate] leave");
    }

    /**
     * Returns silently if either view is missing from the layout; otherwise the selection and the
     * ON/OFF label follow enabled.
     */
    void updateLiveBlurView(boolean enabled) {
        TextView textView = (TextView) findViewById(R.id.liveBlurText);
        View buttonView = findViewById(R.id.liveBlurButton);
        if (textView == null || buttonView == null)
            return;

        buttonView.setSelected(enabled);
        if (enabled) {
            textView.setTextColor(Globals.getColorCompat(R.color.face_detect_detecting));
            textView.setText("ON");
        } else {
            textView.setTextColor(Globals.getColorCompat(R.color.sponsor_ad_menu_item_pressed));
            textView.setText("OFF");
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("BC_LOG", "[onDestroy]");

        // Undoes onCreate's registrations in Globals and StatusManager before resetting ViewEngine
        // and GLViewEngine.
        Globals.getInstance().setAutoBeautifierActivity((AutoBeautifierActivity) null);

        StatusManager.getInstance().removeImageStateListener(statusListener);

        colorEffectPanel = null;
        ViewEngine.getInstance().reset();
        GLViewEngine.getInstance().reset();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.i("BC_LOG", "[onStart]");
        super.onStart();

        StatusManager.getInstance().setTag(ViewName.autoBeautifierView);
    }

    /**
     * On the first resume currentPage is null, so the GPU viewer is added; showColorEffectPanel
     * adds the panel only once because it checks its field. Clearing the view name removes the
     * marker set by updateViewOnPause. While the result dialog is hidden, any pending reload runs,
     * and a failed reload finishes the activity.
     */
    protected void refreshOnResume() {
        if (currentPage == null)
            setCurrentPage(PageID.gpuImageViewer);

        showColorEffectPanel();
        Globals.getInstance().setCurrentViewName((ViewName) null);

        if (!resultPageDialog.isVisible()) {
            if (!reloadImageFromFileCache())
                finish();
        }
    }

    @Override
    protected void onResume() {
        Log.i("BC_LOG", "[onResume]");
        super.onResume();

        refreshOnResume();
    }

    /**
     * isFinishing separates a pause that will return here, recorded as autoBeautifierView, from
     * leaving the screen, recorded as cameraView.
     */
    protected void updateViewOnPause() {
        if (isFinishing() == false) {
            Globals.logWithCaller("Set view onPause to autoBeautifierView");
            Globals.getInstance().setCurrentViewName(ViewName.autoBeautifierView);
        } else {
            Globals.logWithCaller("Set view onPause to cameraView");
            Globals.getInstance().setCurrentViewName(ViewName.cameraView);
        }
    }

    @Override
    protected void onPause() {
        Globals.logWithCaller("Enter");
        updateViewOnPause();
        super.onPause();
        Globals.logWithCaller("Leave");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press starts tracking and is consumed; the action
        // waits for onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * A top toolbar fragment gets the back key if present. Without one, the current image's cache
     * and edit state are dropped before finishing.
     */
    protected void handleBackKey() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.autoBeautifierTopToolBar);
        if (fragment instanceof AutoBeautifierTopToolBar) {
            Globals.logWithCaller("[handleKeyUp] Is AutoBeautifierTopToolBar");
            AutoBeautifierTopToolBar toolBar = (AutoBeautifierTopToolBar) fragment;
            toolBar.handleBackKey();
        } else {
            Globals.logWithCaller("[handleKeyUp] Is Not AutoBeautifierTopToolBar");
            long layerID = StatusManager.getInstance().getCurrentImageId();
            ViewEngine.getInstance().clearCache(layerID);
            StatusManager.getInstance().removeEditState(layerID);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncancelled back release while the fragment back stack is empty.
        // An open dialog or a paused activity returns false, so the event is not treated as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            if (Globals.getInstance().getDialogUtils().isShowing())
                return false;

            if (isPaused()) {
                Globals.logWithCaller("[onKeyUp] The activity is not active.");
                return false;
            }

            handleBackKey();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void showResultDialog() {
        DialogUtils2.showDialogFragment(getFragmentManager(), resultPageDialog, "ResultPageDialog");
    }

    private ResultPageDialog resultPageDialog;

    public ResultPageDialog getResultDialog() {
        return resultPageDialog;
    }

    private StatusManager.ImageStateListener statusListener;

    /**
     * colorEffectPanel also serves as an added-once flag; onDestroy sets it back to null.
     */
    protected void showColorEffectPanel() {
        if (colorEffectPanel == null) {
            colorEffectPanel = ColorEffectPanel.newInstance(true);
            showFragment(colorEffectPanel, false);
        }
    }

    /**
     * Replaces whatever is in the panel container, and tells the viewer about the new panel when
     * it is the current fragment.
     */
    private void showFragment(Fragment newFragment, boolean withAnimation) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (withAnimation)
            ft.setCustomAnimations(R.animator.panel_slide_in_top, 0);
        ft.replace(R.id.autoBeautifierPanelContainer, newFragment);
        ft.commit();

        if (currentFragment instanceof GPUImageViewerFragment) ((GPUImageViewerFragment)currentFragment).setPanelFragment(newFragment);
    }

    /**
     * With no pending reload this returns true at once. Otherwise it clears the flag, loads the
     * cache file into a buffer, makes cameraImageId current under instanceId and hands the buffer
     * to ViewEngine, then loads the cached image data. A null buffer or null data returns false,
     * and the flag stays cleared.
     */
    final boolean reloadImageFromFileCache() {
        if (reloadPending) {
            reloadPending = false;

			ViewEngine.getInstance();
			String filePath = ViewEngine.getCacheFilePath();

            ImageBufferWrapper imageBufferWrapper = FileStore.loadFile(filePath, false);
            if (imageBufferWrapper == null) {
                Log.e("BC_LOG", "imageBufferWrapper == null");
                return false;
            }

            Globals.logWithCaller("[AutoBeautifierActivity][reloadImageFromFileCache] cameraImageId=" + cameraImageId);
            StatusManager.getInstance().setCurrentImageId(cameraImageId, instanceId);
            ViewEngine.getInstance().setImageBuffer(cameraImageId, imageBufferWrapper);
            imageBufferWrapper.release();

            ViewEngine.getInstance();
            byte[] buffer = ViewEngine.loadCachedImageData();
            if (buffer == null)
                return false;

            ViewEngine.getInstance().setImageData(buffer);
        }

        return true;
    }

    /**
     * gestureHint is looked up at the end of onCreate, so this must not be called before then.
     */
    public void hideGestureHint() {
        gestureHint.setVisibility(View.INVISIBLE);
    }

    /**
     * PanelController's show and hide map to the global waiting cursor for this activity, not to a
     * panel view.
     */
    @Override
    public void showPanel() {
        Globals.getInstance().getDialogUtils().showWaitingCursor(this,null,0L);
    }

    @Override
    public void hidePanel() {
        Globals.getInstance().getDialogUtils().hideFromContext(this);
    }
}
