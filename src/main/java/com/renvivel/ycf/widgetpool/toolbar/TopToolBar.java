/*
 * Fragment that inflates the edit screen's top bar, wires its export, back, close and apply
 * buttons, and locks them while work runs. setLocked sets StatusManager's enabled flag and the
 * buttons' clickability together, and onFlag applies StatusManager flag changes back to the
 * buttons. Export goes through ExportClickListener, which either installs an Exporter listener on
 * an ExportablePanel through exportFromPanel or calls the static exportImage, whose future feeds
 * ExportCallback. The current effect panel is held in panel and cleared by back, apply and view
 * destruction, depending on StatusManager's current panel and tag. Views are found and listeners
 * bound in onActivityCreated, and the listeners are unbound in onDestroyView.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.panel.EffectPanelListener;
import com.renvivel.ycf.widgetpool.panel.ExportablePanel;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;

/**
 * This class contains the top tool bar. The UI layout, listeners
 * and helper functions.<br>
 */
public class TopToolBar extends Fragment implements StatusManager.FlagListener, ToolBarHost, NetworkManager.ResetListener {
    // ui element
    private View rootView;
    private View normalToolBar;
    private View exportButton;
    private TextView moduleTitle;
    private View undoRedoPanel;
    private View backButton, closeButton, applyButton;

    private View disablePanel;
    /**
     * Package-visible because ExportClickListener reads it to choose between panel export and
     * plain image export.
     */
    EffectPanelListener panel = null;
    private Toast toast = null;

    private boolean keepPanelOpen = false;
    /**
     * Invoked by ExportClickListener after locking and before the export starts; it may be null.
     */
    ToolBarClickCallback clickCallback;
    public interface ToolBarClickCallback {
        void onToolBarClick(View view);
    }

    /**
     * Holds a reference back to this fragment for the toolbar lock and for toasts.
     */
    private final View.OnClickListener exportClickListener = new ExportClickListener(this);

    /**
     * Shared by the back and close buttons (see bindListeners).
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick();
        }
    };

    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onApplyClick();
        }
    };

    /**
     * Clears a held pressed state so that a button made unclickable mid-touch is not left drawn as
     * pressed.
     */
    private void resetPressed(View v) {
        if (v.isPressed()) {
            v.setPressed(false);
        }
    }
    
    /**
     * Removes this fragment from the StatusManager and NetworkManager singletons, so they stop
     * calling back into a fragment whose views are gone.
     */
    private void unbindListeners() {
        exportButton.setOnClickListener(null);
        backButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        applyButton.setOnClickListener(null);
        StatusManager.getInstance().removeFlagListener(this);
        NetworkManager nm = NetworkManager.getInstance();
        if (nm != null) {
            nm.removeResetListener(this);
        }
    }

    /**
     * The panel runs its own export. On success the UI thread stores the result timestamp,
     * dismisses the busy indicator and re-enables the buttons with setLocked(false).
     */
    final void exportFromPanel(final ExportablePanel panel) {
        final Globals globals = Globals.getInstance();

        // The panel performs the export itself and only reports back through this listener. Error
        // and cancel are sent to the deprecated handlers below.
        panel.setExporter(new Exporter.ExportListener() {
            @Override
            public void onSuccess(final Exporter.ExportResult result) {
                final Activity activity = getActivity();
                // A detached fragment has no activity, so nothing is updated.
                if (activity == null) {
                    return;
                }
                // Views, dialogs and the lock are touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        globals.setPendingTimestamp(result.getTimestamp());
                        globals.getDialogUtils().hideFromContext(activity);
                        setLocked(false);
                    }
                });
            }

            @Override
            public void onError(Exporter.Error error) {
                onExportError(error);
            }

            @Override
            public void onCancel() {
                onExportCancel();
            }
        });
    }

    /**
     * Bridges an Exporter result future into a ShareData future for ExportCallback. Ids inside
     * ViewEngine.ViewIdRange export the in-memory image buffer at scale 1.0 with no rotation, and
     * the hq flag has no effect there. Other ids are exported by id with hq.
     */
    static ListenableFuture<SharePanel.ShareData> exportImage(final long imageId, boolean hq) {
        final Globals globals = Globals.getInstance();

        final SettableFuture<SharePanel.ShareData> future = SettableFuture.create();
        ListenableFuture<Exporter.ExportResult> resultFuture;

        // The buffer is fetched only for view ids and stays null on the other path, where it is
        // not used.
        ImageBufferWrapper imageBuffer = ViewEngine.ViewIdRange.contains(imageId)
                ? ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null)
                : null;

        if (ViewEngine.ViewIdRange.contains(imageId)) {
            // The third export argument is true only for the id -7.
            boolean ydcp = imageId == -7L;
            resultFuture = globals.getExporter().exportImage(
                        UIImageOrientation.ImageRotate0,
                        imageBuffer,
                        ydcp);
        }
        else {
            resultFuture = globals.getExporter().exportImage(
                        imageId, hq);
        }

        FutureUtils.addCallback(resultFuture, new AbstractFutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(Exporter.ExportResult result) {
                // The exported file becomes a file Uri, and the second ShareData field is left
                // null.
                Uri uri = Uri.fromFile(result.getFile());
                future.set(new SharePanel.ShareData(uri, null));
            }

            @Override
            public void onFailure(Throwable t) {
                // The failure reaches ExportCallback.onFailure through the returned future.
                future.setException(t);
            }
        });

        return future;
    }

    @Deprecated
    private void onExportCancel() {
        setLocked(false);
    }

    /**
     * Export error. translate the error code in export kernel and show a Toast.
     */
    @Deprecated
    private void onExportError(final Exporter.Error error) {
        final Globals globals = Globals.getInstance();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Java error other than NoError decides the text. For example, FileNotFound
                // gives "error code: " followed by the localized not-found message, and any other
                // Java error gives its enum name. Only NoError falls through to the native error's
                // string.
                String text = "";

                if (error.getJavaError() != Exporter.Error.JavaError.NoError) {
                    if (error.getJavaError() == Exporter.Error.JavaError.FileNotFound) {
                        text = "error code: " + globals.getApplicationContext().getString(R.string.Message_Dialog_File_Not_Found);
                    } else {
                        text = "error code: " + error.getJavaError().name();
                    }
                } else {
                    text = "error code: " + error.getNativeError().toString();
                }

                // Cancels a previous toast so only one error toast is visible at a time.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                toast.show();
                // Hides the busy dialog shown for the activity and then unlocks the buttons, as
                // the success path does.
                globals.getDialogUtils().hideFromContext(activity);
                setLocked(false);
            }
        });
    }

    /**
     * Called from ExportCallback.onFailure. A null exception message gives an empty toast rather
     * than a crash, and any earlier toast is cancelled first.
     */
    final void showErrorToast(Throwable t) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        String text = "";
        if (t.getMessage() != null) {
            text = t.getMessage();
        }
        toast = Toast.makeText(TopToolBar.this.getActivity(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    private void bindListeners() {
        exportButton.setOnClickListener(exportClickListener);
        backButton.setOnClickListener(backClickListener);
        // The close button behaves exactly like back.
        closeButton.setOnClickListener(backClickListener);
        applyButton.setOnClickListener(applyClickListener);
        StatusManager.getInstance().addFlagListener(this);
        NetworkManager nm = NetworkManager.getInstance();
        if (nm != null) {
            nm.addResetListener(this);
        }
    }

    private void findViews() {
        normalToolBar = rootView.findViewById(R.id.normalTopToolBar);
        exportButton = rootView.findViewById(R.id.topToolBarExportBtn);
        moduleTitle = (TextView) rootView.findViewById(R.id.moduleTitle);
        undoRedoPanel = rootView.findViewById(R.id.UndoRedoPanel);
        backButton = rootView.findViewById(R.id.topToolBarBackBtn);
        closeButton = rootView.findViewById(R.id.topToolBarCloseBtn);
        applyButton = rootView.findViewById(R.id.topToolBarApplyBtn);
        disablePanel = rootView.findViewById(R.id.disablePanel);

        StatusManager.getInstance().updateUndoRedoState();
    }

    /**
     * Only the export, back and apply buttons change; the close button's clickability is left as
     * it is.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (!enabled) {
            resetPressed(exportButton);
            resetPressed(backButton);
            resetPressed(applyButton);
        }

        exportButton.setClickable(enabled);
        backButton.setClickable(enabled);
        applyButton.setClickable(enabled);
    }

    public void setClickCallback(ToolBarClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setPanel(EffectPanelListener panel) {
        this.panel = panel;
    }

    // 控制按鈕開關
    public void setLocked(boolean locked) {
        StatusManager.getInstance().setEnabled(!locked);
        setButtonsEnabled(!locked);
    }

    /**
     * Locks for the duration and unlocks at the end. The activity handles back when no panel was
     * popped and the tag is editView, or whenever the cutout panel is current. For example, with
     * panel null and tag editView, tryClosePanel returns false and handleBackPress runs.
     */
    public void onBackClick() {
        if (StatusManager.getInstance().getBusy()) {
            return;
        }

        setLocked(true);
        // Read before tryClosePanel, which may refresh and drop the panel.
        StatusManager.Panel currentPanel = StatusManager.getInstance().getCurrentPanel();
        boolean tryClosePanel = tryClosePanel();

        EditViewActivity evActivity = Globals.getInstance().getEditViewActivity();
        if (evActivity != null) {
            if ((!tryClosePanel && ((StatusManager.getInstance().getTag() == ViewName.editView)) || currentPanel == StatusManager.Panel.PANEL_CUTOUT)) {
                evActivity.handleBackPress();
            }
        }
        setLocked(false);
    }

    public void onStatusRefresh() {
    }

    @Override
    public void onFlag(boolean enabled) {
        setButtonsEnabled(!enabled);
    }

    @Override
    public void onReset() {
    }

    /**
     * Returns true only when a panel is set and the current panel is not cutout. The panel
     * reference is dropped for cutout, and for any other panel except effect-edit unless
     * keepPanelOpen is set.
     */
    public boolean tryClosePanel() {
        boolean shouldPopPanel = false;
        if (panel != null) {
            StatusManager.Panel currentPanel = StatusManager.getInstance().getCurrentPanel();
            panel.refresh();
            if (currentPanel == StatusManager.Panel.PANEL_CUTOUT) {
                panel = null;
            } else {
                if (currentPanel != StatusManager.Panel.PANEL_EFFECT_EDIT && !keepPanelOpen) {
                    panel = null;
                }
                shouldPopPanel = true;
            }
        }
        return shouldPopPanel;
    }

    public static class ToolBarState {
        public boolean visible;
        public boolean controlsVisible = true;
        public boolean titleVisible;
        public String title;
    }

    /**
     * visible means the panel mode: back, export and undo/redo are GONE, and close and apply show
     * only if controlsVisible is also true. For example, with visible true, controlsVisible false
     * and titleVisible false, close and apply are INVISIBLE and the title is VISIBLE. A null state
     * changes nothing.
     */
    public void applyState(ToolBarState state) {
        if (state == null) {
            return;
        }

        final int visibility = visibilityOf(state.visible);
        final int invertedVisibility = visibilityOf(!state.visible);

        backButton.setVisibility(invertedVisibility);
        exportButton.setVisibility(invertedVisibility);
        undoRedoPanel.setVisibility(invertedVisibility);

        if (state.visible && state.controlsVisible) {
            closeButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
        } else if (state.visible) {
            // INVISIBLE rather than GONE keeps the space for close and apply in the layout.
            closeButton.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
        }

        if (state.titleVisible) {
            moduleTitle.setVisibility(View.VISIBLE);
        } else {
            // Without titleVisible, the title follows state.visible.
            moduleTitle.setVisibility(visibility);
        }

        moduleTitle.setText(state.title);

    }

    private static int visibilityOf(boolean visible) {
        // Hidden views use GONE, so they give up their layout space.
        return visible ? View.VISIBLE : View.GONE;
    }

    private void onResumeUpdate() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is set by onCreateView, which runs before onActivityCreated, so findViews can
        // use it.
        findViews();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.toolbar_top, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindListeners();
        // Drops the panel so it is not held after the views are destroyed.
        panel = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeUpdate();
    }

    public void setDisablePanelVisible(boolean visible) {
        // disablePanel is null until findViews has run.
        if (disablePanel != null) {
            disablePanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Like back, it is skipped while busy and locks only around its own synchronous work. The
     * panel is given this toolbar as its listener, and the reference is dropped only when the tag
     * is editView.
     */
    public void onApplyClick() {
        if (StatusManager.getInstance().getBusy()) {
            return;
        }

        setLocked(true);

        if (panel != null) {
            panel.setToolBarListener(this);

            if (StatusManager.getInstance().getTag() == ViewName.editView) {
                panel = null;
            }
        }

        setLocked(false);
    }

}
