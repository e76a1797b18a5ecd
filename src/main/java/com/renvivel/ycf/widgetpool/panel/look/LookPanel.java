/*
 * Fragment panel that lists looks and applies the chosen one to the current image. Selecting an
 * item builds a MakeupConfig and a stylist task context, shows a busy indicator and hands an
 * ApplyLookTask to a background executor. That task's callback reloads the image viewer and
 * briefly shows the look name. The lookSettings field holds the config most recently built for a
 * selected look, and setToolBarListener writes it into a new image state, also running the
 * beautifier tasks when the image has beautifier edits. When the adapter first reports data, the
 * first look is selected automatically.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.venus.BeautifierManager;
import com.renvivel.ycf.venus.BeautifierTaskInfo;
import com.renvivel.ycf.venus.EyebrowHelper;
import com.renvivel.ycf.venus.Stylist;
import com.renvivel.ycf.venus.data.BeautifierEditCenter;
import com.renvivel.ycf.venus.data.EditState;
import com.renvivel.ycf.venus.data.MakeupConfig;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.recyclerview.RecyclerViewUnit;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.renvivel.ycf.widgetpool.singleview.SingleViewFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.util.List;

public final class LookPanel extends BaseEffectFragment {
    private static final String TAG = "LookPanel";
    /**
     * Created in initViews; its selected position lets selectLook skip reapplying the look already
     * chosen.
     */
    private LookAdapter adapter;
    private TextView nameTextView;
    /**
     * Replaced each time createStylistTask runs and null until then; setToolBarListener stores it
     * in the image state it saves.
     */
    private MakeupConfig lookSettings;
    private RecyclerView recyclerView;
    // Fades out the look name label if it is still shown.
    private final Runnable hideNameRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a visible label is faded, so clearLookState can call this when nothing is shown
            // and nothing happens.
            if (nameTextView.getVisibility() == View.VISIBLE) {
                Animation fadeOutAnimation = ViewAnimationUtils.createDefaultFadeOutAnimation();
                // Clearing first stops a fade-in that may still be running from showLookName;
                // INVISIBLE rather than GONE keeps the label's layout space.
                nameTextView.clearAnimation();
                nameTextView.startAnimation(fadeOutAnimation);
                nameTextView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The withIntensity and withEyeShadow results are reassigned, so the eye shadow change at 80
     * reaches lookSettings only through the second call. The overall level is then also set to 80
     * and the config is marked unmodified.
     */
    private static MakeupConfig createLookSettings(UIDataType.Look look) {
        MakeupConfig lookSettings = LookSettingHelper.createLookSetting(look);
        MakeupConfig eyeShadow = LookSettingHelper.getEyeShadow(lookSettings);
        eyeShadow = LookSettingHelper.withIntensity(eyeShadow, 80);
        lookSettings = LookSettingHelper.withEyeShadow(lookSettings, eyeShadow);
        lookSettings.setLevel(80);
        lookSettings.setModified(false);
        return lookSettings;
    }

    /**
     * Side effect: stores the new config in lookSettings before building the context. With
     * addVenusTasks true the task info enables both A and F; with false it enables only A.
     * applyItem always passes true.
     */
    private Stylist.TaskContext createStylistTask(UIDataType.Look look, boolean addVenusTasks) {
        lookSettings = createLookSettings(look);
        BeautifierTaskInfo beautifierTaskInfo;
        if (addVenusTasks) {
            BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder();
            builder.enableA();
            builder.enableF();
            beautifierTaskInfo = builder.build();
        } else {
            BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder();
            builder.enableA();
            beautifierTaskInfo = builder.build();
        }
        return new Stylist.TaskContext.TaskContextBuilder(lookSettings, beautifierTaskInfo).build();
    }

    private void applyItem(LookAdapter.LookItem item) {
        applyLook(item.look, true);
    }

    private void applyLook(UIDataType.Look look, boolean addVenusTasks) {
        final EditViewActivity activity = (EditViewActivity) getActivity();
        // A detached fragment applies nothing and shows no indicator.
        if (activity == null) {
            return;
        }
        final Stylist.TaskContext taskContext = createStylistTask(look, addVenusTasks);
        // The indicator opened here is closed by ApplyLookCallback.onFinished once the stylist
        // future completes.
        LoadingIndicator loading = activity.getSupport().showBusyIndicatorWith(0L, 0);
        // AsyncTask.execute uses the default serial executor, so applies from quick successive
        // selections queue one after another rather than overlapping.
        AsyncTask.execute(LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(activity), new ApplyLookTask(this, taskContext, activity, look, loading)));
    }

    /**
     * Hides the name label, clears the status manager's dirty flag and refreshes the toolbar; used
     * after the save in setToolBarListener and at the end of refresh.
     */
    private void clearLookState() {
        hideNameRunnable.run();
        StatusManager.getInstance().setDirty(false);
        updateToolBarState();
    }

    public int getPanelHeight() {
        return Globals.getDimensionPixelSize(R.dimen.t149dp);
    }

    /**
     * Fetches the view engine buffer for the current image id; setToolBarListener reads its width
     * and height and releases it once the save completes.
     */
    private static ImageBufferWrapper getEngineTask() {
        StatusManager stamgr = StatusManager.getInstance();
        long imageID = stamgr.getCurrentImageId();
        return ViewEngine.getInstance().getImageBuffer(imageID, 1.0, null);
    }

    /**
     * Returns null unless the activity is an EditViewActivity whose current fragment is a
     * SingleViewFragment; both reload helpers then return without reloading.
     */
    private ImageViewer getImageViewer() {
        Activity editViewActivity = getActivity();
        if (editViewActivity instanceof EditViewActivity) {
            Fragment f = ((EditViewActivity) editViewActivity).getCurrentFragment();
            if (f instanceof SingleViewFragment) {
                return ((SingleViewFragment) f).getImageViewer();
            }
        }
        return null;
    }

    /**
     * Runs before the views are built in onActivityCreated: passes the current state to
     * EyebrowHelper with false, then releases the beautifier manager's buffers.
     */
    private static void clearBeautifierState() {
        EyebrowHelper.INSTANCE.loadLooksFeatures(StatusManager.getInstance().getCurrentState(), false);
        BeautifierManager.getInstance().releaseBuffers();
    }

    /**
     * Must run after onCreateView because it looks up views; nameTextView is found in the
     * activity's layout, not in rootView.
     */
    private void initViews() {
        setupControls(SliderMode.SLIDER_NONE, ButtonMode.BTN_HIDE, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, R.string.makeup_mode_animal);

        adapter = new LookAdapter(getActivity());
        // Tapping an animal item selects and applies that look through selectLook.
        adapter.setClickFilter(LookAdapter.ViewType.ANIMAL.ordinal(), new SelectableAdapter.HolderFilter() {
            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                selectLook(holder.getAdapterPosition());
                return true;
            }
        });
        // Makeup items apply nothing here. They open a cross link when the named package is
        // enabled, otherwise its store page with an "animal" referrer.
        adapter.setClickFilter(LookAdapter.ViewType.MAKEUP.ordinal(), new SelectableAdapter.HolderFilter() {
            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                final String packName = "com.torletro.youcammakeup";
                if (PackageUtils.isPackageEnabled(packName)) {
                    PackageUtils.launchCrossLink(getActivity(), CrossType.YCF_ANIMAL, null);
                } else {
                    MarketUtils.openInPlayStoreWithReferrer(getActivity(),
                            packName,
                            "animal");
                }
                return true;
            }
        });
        // Selects the first look once the adapter has loaded its items.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Unregistering first makes this one-shot, so later data changes never reselect
                // the first item.
                adapter.unregisterAdapterDataObserver(this);
                final EditViewActivity activity = (EditViewActivity) getActivity();
                if (activity == null) {
                    return;
                }
                final LoadingIndicator loading = activity.getSupport().showBusyIndicatorWith(0L, 0);
                Globals.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is selected only when the adapter has items; the indicator is
                        // closed either way, so an empty list does not leave it showing.
                        if (adapter.getItemCount() > 0) {
                            selectLook(0);
                        }
                        loading.close();
                    }
                });
            }
        });
        recyclerView = (RecyclerView) findView(R.id.lookRecyclerView);
        recyclerView.setAdapter(adapter);
        nameTextView = (TextView) getActivity().findViewById(R.id.lookNameTextView);
    }

    /**
     * Points the view engine's buffer for the current image at the wrapper of the current edit
     * state's session state.
     */
    private static void updateViewEngineState() {
        final SessionState state = StatusManager.getInstance().getCurrentEditState().getCurrState();
        ViewEngine.getInstance().setImageBuffer(StatusManager.getInstance().getCurrentImageId(), state.getWrapper());
    }

    /**
     * Submits the beautifier edit state, then on the main thread starts a pool task that saves the
     * resulting buffer into the current image's wrapped session. The returned future completes
     * only after that save has run.
     */
    private static ListenableFuture<Void> applyBeautifierTasks() {
        EditState editState = BeautifierEditCenter.getInstance().getEditState();
        return Futures.transformAsync(BeautifierManager.getInstance().submitTask(editState), new AsyncFunction<BeautifierTaskInfo, Void>() {
            @Override
            public ListenableFuture<Void> apply(final BeautifierTaskInfo beautifierTaskInfo) {
                final ImageBufferWrapper buffer = beautifierTaskInfo.getViewEngine();
                ListenableFutureTask<Void> imageBufferTask = ListenableFutureTask.create(new Runnable() {
                    @Override
                    public void run() {
                        StatusManager stamgr = StatusManager.getInstance();
                        long imageId = stamgr.getCurrentImageId();
                        // The cast requires the image's edit state to be a WrappedSessionManager.
                        WrappedSessionManager wrappedSessionManager = (WrappedSessionManager) stamgr.getEditState(imageId);
                        // An initial state is created first when the wrapped manager has no
                        // current state yet.
                        if (wrappedSessionManager.getWrappedManager().getCurrState() == null) {
                            wrappedSessionManager.getOrCreateInitState();
                        }
                        wrappedSessionManager.saveStateWrapped(wrappedSessionManager.getWrappedState(), buffer);
                    }
                }, null);
                // The same task is executed on the thread pool and returned, so the outer
                // transformAsync future follows its completion.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(imageBufferTask);
                return imageBufferTask;
            }
        }, CallingThread.MAIN);
    }

    /**
     * A pending hide is removed first, so each call keeps the label up for a full 2000 ms. For
     * example, applying one look and then another 1500 ms later cancels the first hide, and the
     * label fades 2000 ms after the second name appears.
     */
    final void showLookName(CharSequence name) {
        Globals.removeMainThreadCallbacks(hideNameRunnable);
        nameTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(name);
        Globals.postToMainThreadDelayed(hideNameRunnable, 2000L);

        Animation fadeInAnimation = ViewAnimationUtils.createFadeInAnimation(300L);
        nameTextView.clearAnimation();
        nameTextView.startAnimation(fadeInAnimation);
    }

    /**
     * Reselecting the current position returns early, so the same
     * look is not applied twice.
     */
    private void selectLook(int position) {
        if (adapter.getSelectedPosition() == position) {
            return;
        }
        // The item is read through getCurrentItem() only after selectPosition, so it is taken
        // after the selection change.
        adapter.selectPosition(position);
        RecyclerViewUnit.centerItemAt(recyclerView, position);
        applyItem(adapter.getCurrentItem());
    }

    /**
     * Force-reloads the fastBg and cachedImage buffers; reloadViewer calls it after reloading
     * curView.
     */
    private void resetImageLoaders() {
        final ImageViewer imageViewer = getImageViewer();
        if (imageViewer == null) {
            return;
        }
        ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
        options.forceReload = true;
        imageViewer.reloadBuffer(ImageLoader.BufferName.fastBg, options);
        imageViewer.reloadBuffer(ImageLoader.BufferName.cachedImage, options);
    }

    /**
     * curView is reloaded with onlyFirstUpdate false, then the other two loader buffers are
     * reloaded.
     */
    final void reloadViewer() {
        loadCurViewBuffer(false);
        resetImageLoaders();
    }

    private void loadCurViewBuffer(boolean onlyFirstUpdate) {
        final ImageViewer imageViewer = getImageViewer();
        if (imageViewer == null) {
            return;
        }
        ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
        options.forceReload = true;
        ViewEngine.TaskOptions task = new ViewEngine.TaskOptions(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        task.onlyFirstUpdate = onlyFirstUpdate;
        options.renderOptions = task;
        imageViewer.reloadBuffer(ImageLoader.BufferName.curView, options);
    }


    /**
     * Saves the applied look: builds an ImageState from the current one with the engine buffer's
     * size, no rotation, a modified mark, PANEL_LOOK and lookSettings, then loads it
     * asynchronously with the buffer.
     */
    @Override
    public void setToolBarListener(ToolBarHost listener) {
        final EditViewActivity activity = (EditViewActivity) getActivity();
        if (activity == null) {
            return;
        }
        StatusManager stamgr = StatusManager.getInstance();
        final long imageID = stamgr.getCurrentImageId();
        final ImageState imageState = stamgr.getImageState(imageID);
        final ImageBufferWrapper buffer = getEngineTask();
        ImageState.EditStatusBuilder builder = ImageState.builderFrom(imageState);
        builder.setImageId(imageID);
        builder.setWidth(buffer.getWidth());
        builder.setHeight(buffer.getHeight());
        builder.setOrientation(UIImageOrientation.ImageRotate0);
        builder.markModified();
        builder.setPanel(StatusManager.Panel.PANEL_LOOK);
        ImageState looksImageState = builder.build();
        // lookSettings is still null here if no look has been selected since the panel was
        // created.
        looksImageState.setMakeupConfig(lookSettings);
        ListenableFuture future;
        // With beautifier edits, allAsList waits for both the state load and the beautifier tasks
        // and fails if either fails; without them it waits on a one-element list.
        if (StatusManager.getInstance().hasBeautifierEdits(imageID)) {
            future = Futures.allAsList(StatusManager.loadStateAsync(looksImageState, buffer), applyBeautifierTasks());
        } else {
            future = Futures.allAsList(StatusManager.loadStateAsync(looksImageState, buffer));
        }

        final LoadingIndicator loading = activity.getSupport().showBusyIndicatorWith(0L, 0);
        FutureUtils.addCallback(future, new AbstractFutureCallback<List<Void>>() {
            @Override
            public void onSuccess(List<Void> voids) {
            }

            // The engine buffer from getEngineTask is released only here, after the asynchronous
            // load that uses it, together with clearing the look state and closing the indicator.
            @Override
            public void onFinished() {
                clearLookState();
                buffer.release();
                loading.close();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "saveImageState", t);
            }
        });
    }


    @Override
    public void refresh() {
        // The session's buffer is pushed to the view engine before reloadViewer() runs, so the
        // reload shows the session state.
        updateViewEngineState();
        reloadViewer();
        clearLookState();
    }

    /**
     * Beautifier state is cleared before initViews builds the adapter, and the bottom toolbar is
     * reset last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearBeautifierState();
        initViews();
        resetBottomToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();

        rootView = inflater.inflate(R.layout.panel_look, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Listeners and EyebrowHelper's looks features are cleared before the base class tears
        // down the view.
        clearListeners();
        EyebrowHelper.INSTANCE.clearLooksFeatures();
        super.onDestroyView();
    }
}
