/*
 * Hosts the collage editor: a viewer fragment that shows the collage layout, a compact panel and a
 * full panel that enterCollageMode and exitCollageMode swap, and optional Close and Apply buttons.
 * Apply waits for the layout, composes it into a bitmap, stores that as a new image state of the
 * current image through StatusManager, then finishes. The StatusManager singleton is shared
 * throughout: its enabled flag blocks repeated actions, and its image ID list is saved to and
 * restored from instance state along with the selected panel position. Globals holds a reference
 * to this activity and the current view name, which the lifecycle methods set and clear.
 */
package com.renvivel.ycf.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.google.common.base.Joiner;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.Intents;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageComposer;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTopToolBar;
import com.renvivel.ycf.widgetpool.singleview.SingleViewFragment;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.renvivel.ycf.widgetpool.panel.collagePanel.CollagePanel;
import com.renvivel.ycf.widgetpool.panel.collagePanel.CollagePanelFull;
import com.pf.common.utility.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CollageViewActivity extends BaseActivity implements StatusManager.RefreshListener
{
    /**
     * Created once per class load, so every instance in the process passes the same session ID
     * when it restores image IDs.
     */
    static final public UUID sessionId = UUID.randomUUID();
    protected CollageBasicViewFragment viewerFragment = null;
    protected CollagePanel collagePanel = null;
    protected CollagePanelFull collagePanelFull = null;
    private View closeButton, applyButton;
    /**
     * Null until it is restored from saved state or set by a caller. onSaveInstanceState reads the
     * panel's live selection instead.
     */
    private Integer selectedPanelIndex = null;

    /**
     * Returns at once when StatusManager is disabled, which blocks a second apply while one is
     * running. Every outcome of composing ends in closeActivity, which re-enables StatusManager.
     * The button stays unclickable because the activity finishes.
     */
    private void applyCollage(final View button)
    {
        if (!StatusManager.getInstance().isEnabled()) {
            return;
        }

        StatusManager.getInstance().setEnabled(false);
        button.setClickable(false);
        Globals.getInstance().getDialogUtils().showWaitingCursor(button.getContext(), null, 0);
        final CollageBasicViewFragment basicView = ((CollageBasicViewFragment) getViewerFragment());
        // Composing starts only after the layout reports that it is ready, so the composer reads a
        // laid-out collage.
        basicView.getCollageLayout().setOnLayoutReadyListener(new CollageLayout.LayoutReadyListener()
        {
            @Override
            public void onLayoutReady()
            {

                CollageComposer.getInstance().compose(CollageViewActivity.this, basicView.getCollageLayout(), new CollageComposer.ComposeListener()
                {
                    // Kept so that releaseAndFinish can release the buffer created in
                    // onBitmapReady. It stays null when composing fails or is cancelled.
                    private ImageBufferWrapper viewEngine;

                    private void closeActivity()
                    {
                        // View.post queues the hide on the button's UI thread, while the rest of
                        // this method runs on whichever thread called it.
                        button.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Globals.getInstance().getDialogUtils().hideFromContext(button.getContext());
                            }
                        });
                        StatusManager.getInstance().setEnabled(true);
                        // Clearing the image IDs and finishing happen on every path: success, load
                        // failure or cancel, compose error or cancel, and a missing image state.
                        StatusManager.getInstance().setImageIds(null, null);
                        CollageViewActivity.this.finish();

                    }

                    private void releaseAndFinish()
                    {
                        if (viewEngine != null)
                            viewEngine.release();
                        closeActivity();
                    }

                    private void saveImageState(final ImageBufferWrapper bufferEngine)
                    {
                        // The collage replaces the image currently open in StatusManager. If that
                        // image has no ImageState, nothing is saved and the activity just closes.
                        final long imageId = StatusManager.getInstance().getCurrentImageId();
                        ImageState imageState = StatusManager.getInstance().getImageState(imageId);
                        if (imageState != null) {
                            // The new state copies the current one but takes the composed
                            // buffer's size, drops all faces and marks the collage panel.
                            ImageState.EditStatusBuilder editStatusBuilder = ImageState.builderFrom(imageState);
                            editStatusBuilder.setImageId(imageId);
                            editStatusBuilder.setWidth(bufferEngine.getWidth());
                            editStatusBuilder.setHeight(bufferEngine.getHeight());
                            editStatusBuilder.reset();
                            editStatusBuilder.setPanel(StatusManager.Panel.PANEL_COLLAGE);
                            final ImageState impendingState = editStatusBuilder.build();

                            // For high-quality images, the composed buffer is also saved into the
                            // wrapped session before the new state is loaded.
                            if (StatusManager.getInstance().isHighQuality(imageId)) {
                                applyImageState(bufferEngine);
                            }

                            StatusManager.loadState(impendingState, bufferEngine, new TaskHandle()
                            {
                                @Override
                                public void complete()
                                {
                                    // After loading, the old edit state is dropped and undo/redo
                                    // is recomputed. If the edit screen currently shows a
                                    // single-image viewer, that viewer is refreshed.
                                    DataEditCenter.getInstance().removeEditState(imageId);
                                    StatusManager.getInstance().updateUndoRedoState();
                                    EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
                                    if (editViewActivity != null) {
                                        Fragment currentFragment = editViewActivity.getCurrentFragment();
                                        if (currentFragment instanceof SingleViewFragment) {
                                            ImageViewer imageViewer = ((SingleViewFragment) currentFragment).getImageViewer();
                                            if (imageViewer != null) {
                                                imageViewer.refresh();
                                            }
                                        }
                                    }
                                    releaseAndFinish();
                                }

                                @Override
                                public void fail()
                                {
                                    Log.i("CollageViewActivity", "saveImageState: error");
                                    releaseAndFinish();
                                }


                                @Override
                                public void cancel()
                                {
                                    Log.i("CollageViewActivity", "saveImageState: cancel");
                                    releaseAndFinish();
                                }
                            });


                        } else {
                            releaseAndFinish();
                        }
                    }

                    private void applyImageState(ImageBufferWrapper bufferEngine)
                    {
                        long imageId = StatusManager.getInstance().getCurrentImageId();
                        // The cast assumes the current image's edit state is a
                        // WrappedSessionManager.
                        WrappedSessionManager wrappedEngine = (WrappedSessionManager) StatusManager.getInstance().getEditState(imageId);

                        // With no current state yet, an initial state is created first, so one
                        // exists before the composed buffer is saved as the wrapped state.
                        if (wrappedEngine.getWrappedManager().getCurrState() == null) {
                            wrappedEngine.getOrCreateInitState();
                        }
                        wrappedEngine.saveStateWrapped(wrappedEngine.getWrappedState(), bufferEngine);
                    }


                    @Override
                    public void onError(String msg)
                    {
                        // Errors and cancels skip saving. viewEngine is never created on these
                        // paths, so closeActivity is called directly.
                        closeActivity();
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap)
                    {
                        viewEngine = new ImageBufferWrapper();
                        viewEngine.attachBitmap(bitmap);
                        saveImageState(viewEngine);
                        // The buffer holds a copy of the pixels, so the bitmap is recycled as
                        // soon as saveImageState returns, while loadState's callbacks may still be
                        // pending.
                        bitmap.recycle();
                    }

                    @Override
                    public void onCancel()
                    {
                        closeActivity();
                    }
                });

            }
        });
    }

    private void setupPanelButtons()
    {
        // The buttons live only in the panel's bottom toolbar. With no panel or no toolbar,
        // neither button is wired.
        if (collagePanel != null) {
            // Set up Close and Apply buttons
            View bottomToolBar = collagePanel.getBottomToolBar();
            if (bottomToolBar != null) {
                bottomToolBar.setVisibility(View.VISIBLE);
                closeButton = bottomToolBar.findViewById(R.id.toolBarCloseBtn);
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            StatusManager statusManager = StatusManager.getInstance();
                            // Ignores clicks while StatusManager is disabled or after an earlier
                            // click, so Close runs goBack once.
                            if (!statusManager.isEnabled() || !v.isClickable()) {
                                return;
                            }

                            v.setClickable(false); // at most one time work
                            StatusManager.getInstance().setEnabled(false);

                            goBack();
                        }
                    });
                }
                applyButton = bottomToolBar.findViewById(R.id.toolBarApplyBtn);
                if (applyButton != null) {
                    applyButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            applyCollage(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called from onDestroy to detach the listeners, which capture this activity, from the
     * buttons.
     */
    private void resetButtonListeners()
    {
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (applyButton != null) {
            applyButton.setOnClickListener(null);
        }
    }

    /**
     * Switches from the compact panel to the full panel and turns the top toolbar's tools on.
     */
    public void enterCollageMode()
    {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            final CollageTopToolBar collageTopToolBar = (CollageTopToolBar) fm.findFragmentById(R.id.collageTopToolBar);
            if (collageTopToolBar != null) {
                collageTopToolBar.setToolsEnabled(true);
            }
        }
        collagePanel.setVisibility(View.INVISIBLE);
        collagePanelFull.animatePanel(View.VISIBLE);

        // Hide the viewer, then show it again fully transparent once the full panel's view has run the posted task
        setViewerHidden(true);
        collagePanelFull.updatePanelContent();
        // If the full panel has no view yet, nothing is posted and the viewer stays hidden.
        if (collagePanelFull.getView() != null) {
            collagePanelFull.getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    setViewerAlpha(0);
                    setViewerHidden(false);
                }
            });
        }
    }

    /**
     * May be null. It holds the restored or assigned position, not the panel's live selection.
     */
    public Integer getSelectedPanelIndex()
    {
        return selectedPanelIndex;
    }

    public Fragment getViewerFragment()
    {
        return viewerFragment;
    }

    /**
     * Reads the live selection from the compact panel, so collagePanel must be non-null.
     * onSaveInstanceState treats -1 as no selection.
     */
    public int getPanelIndex()
    {
        return collagePanel.getSelectedPosition();
    }

    /**
     * Starts the home activity class given by Globals and finishes this one.
     */
    public void returnToHome()
    {
        final Intent intent = new Intent(CollageViewActivity.this, Globals.getFunCamActivityClass());
        startActivity(intent);
        finish();
    }

    public void setViewerHidden(boolean hidden)
    {
        if (hidden) {
            findViewById(R.id.viewerLayout).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.viewerLayout).setVisibility(View.VISIBLE);
        }
    }

    public void resetPanels()
    {
        collagePanel.reset();
        collagePanelFull.updatePanelContent();
    }

    public void setSelectedPanelIndex(Integer position)
    {
        selectedPanelIndex = position;
    }

    /**
     * Reads the back target from the launching intent. Coming from the edit collage view shows the
     * feature bar, hides the panel-open area and wires Close and Apply.
     */
    public void applyEditCollageTarget()
    {
        Bundle extras;
        if (getIntent() != null)
            extras = getIntent().getExtras();
        else
            extras = null;
        if (extras != null) {
            ViewName backTarget = (ViewName) extras.getSerializable("BaseActivity_BACK_TARGET");
            if (backTarget == ViewName.editCollageView) {
                findViewById(R.id.collageFeatureRoomBar).setVisibility(View.VISIBLE);
                findViewById(R.id.collagePanelOpenBtnArea).setVisibility(View.INVISIBLE);
                setupPanelButtons();
            }
        }
    }

    public void setPanelIndex(int index)
    {
        collagePanel.selectItem(index);
    }

    public void setViewerAlpha(float alpha)
    {
        findViewById(R.id.viewerLayout).setAlpha(alpha);
    }

    /**
     * Reverses enterCollageMode: tools off and viewer visible. Once the compact panel's view runs
     * the posted task, the full panel is hidden, the viewer is opaque again and the compact panel
     * reselects its current position.
     */
    public void exitCollageMode()
    {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            final CollageTopToolBar collageTopToolBar = (CollageTopToolBar) fm.findFragmentById(R.id.collageTopToolBar);
            if (collageTopToolBar != null) {
                collageTopToolBar.setToolsEnabled(false);
            }
        }
        setViewerHidden(false);
        collagePanel.refreshAdapter();
        // Without a compact panel view, the full panel, the viewer alpha and the compact panel
        // visibility are left as they were.
        if (collagePanel.getView() != null) {
            collagePanel.getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    collagePanelFull.animatePanel(View.INVISIBLE);
                    setViewerAlpha(1);
                    collagePanel.setVisibility(View.VISIBLE);
                    setPanelIndex(collagePanel.getSelectedPosition());
                }
            });
        }
    }

    /**
     * Unregisters first, so this listener fires once per registration, then shows the
     * file-not-found confirmation. Only the positive choice acts, by returning home.
     */
    @Override
    public void onRefresh()
    {
        StatusManager.getInstance().removeRefreshListener(this);
        Globals.getInstance().getDialogUtils().showConfirmDialog(this);
        Globals.getInstance().getDialogUtils().showFileNotFound(this);
        Globals.getInstance().getDialogUtils().setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener()
        {
            @Override
            public void onPositiveClick()
            {
                returnToHome();
            }

            @Override
            public void onNegativeClick()
            {
            }
        });
    }

    /**
     * Removes the viewer fragment before finishing. commitAllowingStateLoss avoids the exception a
     * plain commit throws once instance state has been saved. Nulling the field makes a repeated
     * finish call skip this block.
     */
    @Override
    public void finish()
    {
        if (viewerFragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(viewerFragment);
            ft.commitAllowingStateLoss();
            viewerFragment = null;
        }
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("CollageViewActivity",
                Joiner.on("").useForNull("null").join(Arrays.asList("[onActivityResult] requestCode: ", String.valueOf(requestCode),
                        ", resultCode: ", String.valueOf(resultCode), ", data: ", Globals.nullSafeToString(data))));
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collage_view);
        // StatusManager is tagged with the collage view here, and onStart repeats this each time
        // the activity starts.
        StatusManager.getInstance().setTag(ViewName.collageView);
        Globals.getInstance().setCollageViewActivity(this);
        collagePanel = (CollagePanel) getFragmentManager().findFragmentById(R.id.collagePanel);
        collagePanelFull = (CollagePanelFull) getFragmentManager().findFragmentById(R.id.collagePanelFull);
        // Within this class the view name becomes collageView in onPause and is cleared in
        // onResume and onDestroy. Finding it here means an earlier instance paused without
        // reaching either, so StatusManager's fragments are cleared.
        if (Globals.getInstance().getCurrentViewName() == ViewName.collageView) {
            StatusManager.getInstance().clearFragments();
        }

        FontCache.getInstance().downloadDefaultFonts();

        // Removed again in onRefresh or onDestroy.
        StatusManager.getInstance().addRefreshListener(this);
        // Show the Close/Apply bar when coming back from the edit collage view
        applyEditCollageTarget();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        Log.d("CollageViewActivity", "[onDestroy]");
        if (Globals.getInstance().getCollageViewActivity() == this) {
            Globals.getInstance().setCollageViewActivity(null);
        }
        Globals.getInstance().setCurrentViewName(null);
        StatusManager.getInstance().removeRefreshListener(this);
        resetButtonListeners();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // At the task root, a tracked, uncancelled back press with no fragment on the back stack
        // opens the library picker in collage-view state before finishing, instead of only
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && (getFragmentManager().getBackStackEntryCount() == 0) && event.isTracking() && !event.isCanceled()) {
            if (isTaskRoot()) {
                Intents.openLibraryPicker(this,
                    new LibraryPickerActivity.State(1, 6, ViewName.collageView),
                    null, null, false);
                finish();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the intent lets openBackTarget read the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onPause()
    {
        Log.d("CollageViewActivity", "[onPause]");

        Globals.getInstance().setCurrentViewName(ViewName.collageView);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.d("CollageViewActivity",
                Joiner.on("").useForNull("null").join(Arrays.asList("[onRestoreInstanceState] savedInstanceState: ", Globals.nullSafeToString(savedInstanceState))));

        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a non-null bundle. An empty or missing ID array means
        // onSaveInstanceState returned early, so neither the IDs nor the position are restored.
        long[] arr = savedInstanceState.getLongArray("savedInstanceIDArray");
        if (arr != null && arr.length != 0) {
            ArrayList<Long> imgIds = new ArrayList<Long>();
            for (long i : arr) {
                imgIds.add(i);
            }
            Log.d("CollageViewActivity",
                    Joiner.on("").useForNull("null").join(Arrays.asList("[onRestoreInstanceState] saved statusManager: ", imgIds)));

            StatusManager.getInstance().setImageIds(imgIds, sessionId);
            // getInt returns 0 when the key is absent. The position is written together with the
            // ID array, so it is present whenever the IDs are.
            setSelectedPanelIndex(savedInstanceState.getInt("savedInstanceSelectedPosition"));
            Log.d("CollageViewActivity",
                    Joiner.on("").useForNull("null").join(Arrays.asList("[onRestoreInstanceState] saved CurSelectedPanelIndex: ", selectedPanelIndex)));
        } else {
            Log.i("CollageViewActivity", "[onRestoreInstanceState] null saved image ID list");
        }
    }

    @Override
    protected void onResume()
    {
        Log.d("CollageViewActivity", "[onResume]");

        super.onResume();
        // The viewer is created lazily, so resuming keeps an existing fragment. finish nulls the
        // field.
        if (viewerFragment == null) {
            viewerFragment = new CollageBasicViewFragment();
            viewerFragment.onLayoutChanged();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.viewerLayout, viewerFragment);
            transaction.commit();
        }
        // Clearing the view name here pairs with onPause, which sets it.
        Globals.getInstance().setCurrentViewName(null);

        StatusManager.getInstance().releasePendingFragments();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d("CollageViewActivity",
                Joiner.on("").useForNull("null").join(Arrays.asList("[onSaveInstanceState] outState before super: ", Globals.nullSafeToString(outState))));
        super.onSaveInstanceState(outState);
        Log.d("CollageViewActivity",
                Joiner.on("").useForNull("null").join(Arrays.asList("[onSaveInstanceState] outState after super: ", Globals.nullSafeToString(outState))));
        // Without image IDs nothing is written, so onRestoreInstanceState logs and skips
        // restoring.
        List<Long> imgs = StatusManager.getInstance().getImageIds();

        if (imgs == null || imgs.size() == 0) {
            Log.i("CollageViewActivity", "[onSavedInstanceState] null image ID array");
            return;
        }
        long[] arr = new long[imgs.size()];

        for (int i = 0; i < imgs.size(); i++) {
            arr[i] = imgs.get(i);
        }

        outState.putLongArray("savedInstanceIDArray", arr);
        // With no live selection (-1), the panel's saved selection is used. Example: nothing
        // selected and a saved selection at 3 stores 3; with neither, -1 is stored.
        int pos = getPanelIndex();
        if (pos == -1 && collagePanel != null && collagePanel.getSavedSelection() != null)
            pos = collagePanel.getSavedSelection().position;
        outState.putInt("savedInstanceSelectedPosition", pos);
        Log.d("CollageViewActivity",
                Joiner.on("").useForNull("null").join(Arrays.asList("[onSaveInstanceState] outState after this: ", Globals.nullSafeToString(outState))));

    }

    @Override
    protected void onStart()
    {
        Log.d("CollageViewActivity", "[onStart]");

        super.onStart();
        StatusManager.getInstance().setTag(ViewName.collageView);
        // Re-enabling here undoes the disabling done by Close or Apply whenever the activity
        // starts again.
        StatusManager.getInstance().setEnabled(true);
        collagePanel.updatePanelContent();
    }

    @Override
    public boolean openSettings()
    {
        // The settings action opens the library picker in collage-view state rather than a
        // settings screen.
        Intents.openLibraryPicker(this, new LibraryPickerActivity.State(1, 6, ViewName.collageView),
            null, null, false);

        return true;
    }

    @Override
    public boolean openBackTarget()
    {
        Bundle extras;
        if (getIntent() != null)
            extras = getIntent().getExtras();
        else
            extras = null;

        // Returns false when no back target extra is present. Otherwise it starts an activity
        // chosen by the target, copies any type extra and returns true.
        if (extras != null && extras.getSerializable("BaseActivity_BACK_TARGET") != null) {
            Intent intent = new Intent();
            ViewName backTarget = (ViewName) extras.getSerializable("BaseActivity_BACK_TARGET");
            if (backTarget != null) {
                if (backTarget == ViewName.extraDownloadCategoryPage) {
                    intent.setClass(this, ExtraDownloadCategoryActivity.class);
                } else if (backTarget == ViewName.editCollageView) {
                    // Going back to the edit collage view reopens the library picker in
                    // collage-view state and passes the same back target along.
                    LibraryPickerActivity.State state = new LibraryPickerActivity.State(1, 6, ViewName.collageView);
                    intent.setClass(this, LibraryPickerActivity.class);
                    intent.putExtra("LibraryPickerActivity_STATE", state);
                    intent.putExtra("BaseActivity_BACK_TARGET", ViewName.editCollageView);
                }
            }
            if (extras.getString("type") != null) {
                intent.putExtra("type", extras.getString("type"));
            }
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serializable extra for a downloaded collage: the inherited tid plus its collage type.
     */
    public static class CollageDownloadedExtra extends CollageExtra implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public CollageType collageType;

        public CollageDownloadedExtra(long tid, CollageType collageType)
        {
            super(tid);
            this.collageType = collageType;
        }
    }

    /**
     * Serializable extra that holds only a tid. The fixed serialVersionUID keeps the serialized
     * form readable across builds as long as the fields stay the same.
     */
    public static class CollageExtra implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public long tid;

        public CollageExtra(long tid)
        {
            this.tid = tid;
        }
    }
}
