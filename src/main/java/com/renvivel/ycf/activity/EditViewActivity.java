/*
 * Runs the photo edit screen. It takes an image from a share or scene intent, or keeps the id a
 * picker already set. It registers with StatusManager as flag, panel, refresh and image-state
 * listener, then wires the compare, undo, redo, save-preset and face-switch buttons. Viewer pages
 * are fragments swapped into viewerLayout by setCurrentPage, while lobbyViewerLayout holds a
 * single-view fragment; slideLobbyIn and slideViewerOut move the two layouts sideways. Undo and
 * redo use StatusManager's enabled flag as a busy guard, run tasks on the session's executor and
 * restore the flag in every callback. bindToolbarButtons must run before setUndoRedoListeners and
 * the compare helpers, which need undoButton and redoButton.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.youcammakeup.core.AssetFiles;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Joiner;
import com.pf.common.utility.UriUtils;
import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.SessionFactory;
import com.renvivel.ycf.clflurry.YCF_LobbyEvent;
import com.renvivel.ycf.clflurry.YCF_Select_PhotoEvent;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.MediaStoreQuery;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageStateChangedEvent;
import com.renvivel.ycf.kernelctrl.status.LoadImageStateTask;
import com.renvivel.ycf.kernelctrl.status.SessionManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.UndoTask;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.FaceSwitcherHelper;
import com.renvivel.ycf.utility.GlInfo;
import com.renvivel.ycf.utility.IntentActionCallback;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.venus.BeautifierManager;
import com.renvivel.ycf.venus.Stylist;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.compare.CompareFragment;
import com.renvivel.ycf.widgetpool.dialogs.FaceSwitcherDialog;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.renvivel.ycf.widgetpool.frameview.FrameViewFragment;
import com.renvivel.ycf.widgetpool.overlaysview.LensFlareFragment;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysFragment;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanel;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanelFull;
import com.renvivel.ycf.widgetpool.panel.preset.BestFacePresets;
import com.renvivel.ycf.widgetpool.singleview.SingleViewFragment;
import com.renvivel.ycf.widgetpool.textbubble.TextBubblePreviewView;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.renvivel.ycf.widgetpool.toolbar.TopToolBar;
import com.pf.common.android.DeveloperMode;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import ui.utility.GdprManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the shared edit state in fields: comparing, currentPage/currentFragment, and cached button
 * visibilities that panel flags hide and restore. StatusManager reaches the activity through the
 * four listener interfaces, and ClickThrottler2 reaches it through getThrottler.
 */
public class EditViewActivity extends BaseActivity implements
        StatusManager.FlagListener,
        StatusManager.PanelListener,
        StatusManager.RefreshListener,
        StatusManager.ImageStateListener,
        ClickThrottler2.Throttleable {

    /**
     * Created once per class load, so every instance in the process passes the same id to
     * StatusManager.setCurrentImageId in onCreate and restoreState.
     */
    public static final UUID SESSION_ID = UUID.randomUUID();
    private static final String TAG = "EditViewActivity";
    /**
     * Filled by the static block below and checked in both onCreate and onResume; a missing
     * permission starts a RuntimePermissions request and finishes this instance.
     */
    private static final ArrayList<String> REQUIRED_PERMISSIONS = new ArrayList<>();

    static {
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Source of the throttler that getThrottler hands to ClickThrottler2.
     */
    private final NewBaseActivity.Support support = new NewBaseActivity.Support(this);
    private View compareButton = null;
    private View originalText = null;
    private View saveBestFaceButton = null;
    private View switchFaceButton = null;
    private View undoButton = null;
    private View redoButton = null;
    private View lobbyViewerLayout = null;
    private View viewerLayout = null;
    private View pimpleTipView = null;
    /**
     * True from enterCompare until exitCompare. touchListener, setCompareTouchEnabled and
     * onPanelChanged read it to tell whether a compare gesture is in progress.
     */
    public boolean comparing = false;
    /**
     * Id of the finger that started the current compare; only that finger lifting or cancelling
     * ends it.
     */
    private int activePointerId;
    /**
     * The five cached visibilities below are what setPanelButtonsVisible(true) puts back after a
     * flag hid the buttons. setButtonVisibilities updates them, and onCreate and finish reset them
     * to these starting values.
     */
    private int undoVisibility = View.INVISIBLE;
    private int redoVisibility = View.INVISIBLE;
    private int compareVisibility = View.INVISIBLE;
    private int saveBestFaceVisibility = View.GONE;
    private int switchFaceVisibility = View.GONE;
    /**
     * Set in onCreate when the picker state's destination is sceneView. onImageStateChanged
     * consumes it once, when the current image's state arrives.
     */
    public boolean sceneRequested = false;
    /**
     * Set in onCreate for the face shaper, skin smoother and enlarge eye destinations, and cleared
     * by applyPendingToolState, which slideViewerOut calls.
     */
    private boolean faceToolRequested = false;
    /**
     * The page last passed to setCurrentPage, or singleView after slideViewerOut; setCurrentPage
     * ignores a repeat of the same value.
     */
    protected PageID currentPage = null;
    /**
     * The fragment now shown as the page: the one setCurrentPage committed, or lobbyFragment after
     * slideViewerOut. attachToPage binds panels to it.
     */
    protected Fragment currentFragment = null;
    private SingleViewFragment lobbyFragment;
    /**
     * Non-null only while a CompareFragment is attached to compareView. exitCompare and
     * removeCompareFragment set it back to null only after a successful commit.
     */
    private Fragment compareFragment;

    /**
     * createPage maps these ids to fragments: singleView and animalView share SingleViewFragment,
     * and lightLeakView, grungeView and scratchView share OverlaysFragment.
     */
    public enum PageID {
        singleView,
        animalView,
        frameView,
        textBubbleView,
        lensFlareView,
        lightLeakView,
        grungeView,
        scratchView
    }

    /**
     * Only sends the SAVE lobby event. onCreate registers it on the top toolbar and onDestroy
     * removes it.
     */
    private TopToolBar.ToolBarClickCallback topToolBarListener = new TopToolBar.ToolBarClickCallback() {
        @Override
        public void onToolBarClick(View view) {
            new YCF_LobbyEvent(YCF_LobbyEvent.Operation.SAVE).send();
        }
    };

    /**
     * Press-and-hold compare on the compare button: the first finger down shows the original, and
     * lifting that same finger goes back to the edited image.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // The masked action separates a second finger's POINTER_DOWN/POINTER_UP from the first
            // finger's DOWN/UP, and getActionIndex gives which pointer changed.
            final int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Fall through
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger landing while a compare is running is ignored, so
                    // activePointerId stays with the finger that started it.
                    if (!comparing) {
                        activePointerId = ev.getPointerId(ev.getActionIndex());
                        enterCompare();
                        setOriginalTextVisible(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // Fall through
                case MotionEvent.ACTION_POINTER_UP:
                    // Fall through
                case MotionEvent.ACTION_CANCEL: {
                    // Example: finger A (id 0) starts the compare and finger B (id 1) joins. B
                    // lifting gives pointerId 1, which is not activePointerId 0, so nothing
                    // changes; A lifting matches and exits the compare.
                    final int pointerIndex = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (comparing && pointerId == activePointerId ) {
                        setOriginalTextVisible(false);
                        exitCompare();
                    }
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs after this listener.
            return false;
        }
    };

    /**
     * Asks for a preset name, prefilled with the saved counter as text, and stores the current
     * best-face effects under that name.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils2.showTextInput(EditViewActivity.this,
                    getString(R.string.save_instant_beautify_dialog_title),
                    BestFacePresets.getSavedCounter()+"",
                    getResources().getString(R.string.dialog_Cancel),
                    null,
                    getResources().getString(R.string.dialog_Ok),
                    new DialogUtils2.TextInputListener() {
                        @Override
                        public boolean onSubmit(String text) {
                            // An empty name is refused with false, and nothing is written.
                            if(text.equals("")) {
                                return false;
                            }
                            // A name that already has a preset shows the conflict toast and is
                            // refused in the same way.
                            if(BestFacePresets.hasPreset(text)) {
                                Globals.showToast(getString(R.string.save_instant_beautify_conflict));
                                return false;
                            }
                            // The preset is written with the current counter before the counter is
                            // raised. Example: counter 3 writes the preset with 3 and stores 4, so
                            // the next dialog is prefilled with "4".
                            BestFacePresets.writePresetXml(text, BestFacePresets.getCurrentBestFaceEffectList(), BestFacePresets.getSavedCounter());
                            BestFacePresets.saveCounter(BestFacePresets.getSavedCounter()+1);
                            BestFacePresets.generateBestFaceThumbnail(text);
                            Globals.showToast(getString(R.string.save_instant_beautify_success));
                            return true;
                        }
                    });
        }
    };
    /**
     * Opens the face switcher anchored at the tapped view. Only a dismissal caused by picking a
     * face clears the face focus, by passing null to focusFace.
     */
    private final View.OnClickListener switchFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FaceSwitcherHelper.getInstance().show(EditViewActivity.this, view, new FaceSwitcherDialog.OnFaceSelectedListener() {
                @Override
                public void onDismiss(FaceSwitcherDialog.DismissType dismissType) {
                    if(dismissType ==  FaceSwitcherDialog.DismissType.SELECT_FACE) {
                        FaceSwitcherHelper.getInstance().focusFace(null);
                    }
                }
            });
        }
    };
    /**
     * Default undo handler, which setUndoRedoListeners installs when no other is given. It runs
     * UndoTask on the current image's session and redraws the viewer when it finishes.
     */
    public View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // StatusManager's enabled flag is the busy guard: it is cleared below before any work,
            // so a second tap during a running task returns here.
            if(!StatusManager.getInstance().isEnabled()) {
                return;
            }
            final StatusManager $ = StatusManager.getInstance();

            $.setEnabled(false);
            // Undo runs only with no panel open. Each early return first sets the flag back to
            // true; leaving it false would make every later undo, redo and back press return at
            // once.
            if($.getCurrentPanel() != StatusManager.Panel.PANEL_NONE) {
                $.setEnabled(true);
                return;
            }
            final long imageId = $.getCurrentImageId();
            if (!$.getEditState(imageId).isAbleUndo()) {
                Log.i(TAG, "Not able to undo.");
                $.setEnabled(true);
                return;
            }

            // Every one of the three callbacks below hides this waiting cursor and re-enables
            // StatusManager.
            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(EditViewActivity.this);

            final SessionManager session = $.getEditState(imageId);
            // The task runs on the session's own executor, which lets it queue behind other work
            // on the same session.
            new UndoTask(session,
                    new ResultCallback<ImageStateChangedEvent, Void, Void>() {
                        @Override
                        public void onCancel(Void cancel) {
                            Log.i(TAG, "cancel");
                            StatusManager.getInstance().setEnabled(true);
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }

                        @Override
                        public void onResult(ImageStateChangedEvent result) {
                            // The toolbar's beautifier state is updated from the new image state
                            // first. StatusManager is then re-enabled and listeners notified
                            // before the viewer reloads the image.
                            BottomToolBar.onBeautifierStateUpdated(StatusManager.getInstance().getImageState(imageId));
                            StatusManager.getInstance().setEnabled(true);
                            StatusManager.getInstance().dispatchNotify();
                            restoreViewer();
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }

                        @Override
                        public void onError(Void error) {
                            Log.i(TAG, "error");
                            StatusManager.getInstance().setEnabled(true);
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }
                    }).executeOnExecutor(session.getExecutor());
        }
    };
    /**
     * Default redo handler. It follows the same guard, cursor and callback steps as
     * undoClickListener, but checks isAbleRedo and runs LoadImageStateTask.
     */
    public View.OnClickListener redoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!StatusManager.getInstance().isEnabled()) {
                return;
            }
            final StatusManager $ = StatusManager.getInstance();

            $.setEnabled(false);
            if($.getCurrentPanel() != StatusManager.Panel.PANEL_NONE) {
                $.setEnabled(true);
                return;
            }
            final long imageId = $.getCurrentImageId();
            if (!$.getEditState(imageId).isAbleRedo()) {
                Log.i(TAG, "Not able to redo.");
                $.setEnabled(true);
                return;
            }

            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(EditViewActivity.this);

            final SessionManager session = $.getEditState(imageId);
            // onResult runs the same post-step order as undo: toolbar state, enable, notify,
            // restoreViewer, then hide the cursor.
            new LoadImageStateTask(session,
                    new ResultCallback<ImageStateChangedEvent, Void, Void>() {
                        @Override
                        public void onCancel(Void cancel) {
                            Log.i(TAG,"cancel");
                            StatusManager.getInstance().setEnabled(true);
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }

                        @Override
                        public void onResult(ImageStateChangedEvent result) {
                            BottomToolBar.onBeautifierStateUpdated(StatusManager.getInstance().getImageState(imageId));
                            StatusManager.getInstance().setEnabled(true);
                            StatusManager.getInstance().dispatchNotify();
                            restoreViewer();
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }

                        @Override
                        public void onError(Void error) {
                            Log.i(TAG,"error");
                            StatusManager.getInstance().setEnabled(true);
                            Globals.getInstance().getDialogUtils().hideFromContext(EditViewActivity.this);
                        }
                    }).executeOnExecutor(session.getExecutor());

        }
    };
    /**
     * Looked up in onCreate from the framePanelFull fragment slot. selectFrameAndScroll animates
     * it, and it differs from the FramePanel inside a FrameViewFragment page.
     */
    protected FramePanelFull framePanel = null;
    /**
     * Delayed removal of the old page, posted on viewerLayout by slideViewerOut. It sets this
     * field to null when it runs, and finish cancels it if it is still pending.
     */
    private Runnable pendingRemoveTask;

    /**
     * Clears Stylist caches, mask backups and directories. Both onCreate and finish call it, so
     * each edit session starts and ends with an empty Stylist.
     */
    private static void resetStylist() {
        Stylist.getInstance().clearAllCaches();
        Stylist.getInstance().releaseMaskBackups();
        Stylist.getInstance().resetDirectories();
    }

    public NewBaseActivity.Support getSupport() {
        return support;
    }

    /**
     * The leave button runs goBack, which drops the image buffer and edit state. The no button has
     * a null action.
     */
    public void confirmLeave() {
        Globals.getInstance().getDialogUtils().showMessage(this,
                R.string.Message_Dialog_Leave_Confirm,
                R.string.btn_leave, new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, R.string.btn_no, null);
    }

    /**
     * Acts only when the current page is a FrameViewFragment with a frame panel. findFramePosition
     * returning -1 means the thumb is not listed, and the selection stays as it is.
     */
    public void selectFrameItem(Long thumbId) {
        if (currentFragment instanceof FrameViewFragment) {
            FrameViewFragment frameViewFragment = (FrameViewFragment) (currentFragment) ;
            FramePanel framePanel = frameViewFragment.framePanel;
            if (framePanel == null) return;


            if (thumbId != null) {
                int frameIndex = framePanel.findFramePosition(thumbId);
                if (frameIndex != -1) {
                    framePanel.setFrameChecked(frameIndex);
                }
            }
        }
    }

    /**
     * With animation, showing fades in over 300 ms and schedules an automatic hide 3000 ms later,
     * while hiding fades out over 300 ms. Without animation the change is immediate, and showing
     * schedules no hide.
     */
    public void setTipVisible(boolean show, boolean animated) {
        if (pimpleTipView == null) return;

        if (show) {
            if (animated) {
                pimpleTipView.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible when the fade starts so the alpha change is seen. The fade
                        // runs from whatever alpha the view has, for example 0 after an earlier
                        // fade-out.
                        pimpleTipView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // Removing the pending hide first means a repeated show restarts the 3 s timer
                // instead of leaving an earlier, shorter one.
                pimpleTipView.removeCallbacks(hideTipRunnable);
                pimpleTipView.postDelayed(hideTipRunnable, 3000);
            } else {
                pimpleTipView.setAlpha(1.0f);
                pimpleTipView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any pending automatic hide is cancelled, so it cannot run again after this explicit
            // hide.
            pimpleTipView.removeCallbacks(hideTipRunnable);
            if (animated) {
                pimpleTipView.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only when the fade ends, so the view stays drawn while it
                        // fades out.
                        pimpleTipView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                pimpleTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the flag to the top toolbar's disable-panel visibility; selectFrameAndScroll calls it
     * with false.
     */
    public void setTopToolBarFlag(boolean visible) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;

        TopToolBar topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
        topToolBar.setDisablePanelVisible(visible);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Returns null for an id with no case. setCurrentPage checks for null and then commits
     * nothing.
     */
    protected CallbackFragment createPage(PageID pageID) {
        CallbackFragment fragment = null;
        switch (pageID) {
            case singleView:
            case animalView:
                fragment = new SingleViewFragment();
                break;
            case frameView:
                fragment = new FrameViewFragment();
                break;
            case textBubbleView:
                fragment = new TextBubblePreviewView();
                break;
            case lensFlareView:
                fragment = new LensFlareFragment();
                break;
            case lightLeakView:
            case grungeView:
            case scratchView:
                fragment = new OverlaysFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    /**
     * finish runs after starting the new activity, so this screen is not left behind it; the
     * overridden finish also unregisters every StatusManager listener.
     */
    public void goToFunCam() {
        Intent intent = new Intent(EditViewActivity.this, Globals.getFunCamActivityClass());
        startActivity(intent);
        finish();
    }

    /**
     * true makes both viewer layouts INVISIBLE, and false makes them VISIBLE. exitCompare and
     * selectFrameAndScroll pass false to bring them back.
     */
    public void setViewerVisible(boolean show) {
        int vis = show ? View.INVISIBLE : View.VISIBLE;
        if (viewerLayout != null)
            viewerLayout.setVisibility(vis);
        if (lobbyViewerLayout != null)
            lobbyViewerLayout.setVisibility(vis);
    }

    /**
     * Handles only ACTION_SEND or the TO_SCENE action with an EXTRA_STREAM extra. The image is
     * then loaded from the Uri, taken from the media store, or imported as a new file, and any
     * failure shows a message and finishes.
     */
    protected void handleIncomingIntent() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        final String intentAction = intent.getAction();
        boolean isSendOrSceneIntent = (Intent.ACTION_SEND.equals(intentAction)
                || "com.renvivel.ycf.action.TO_SCENE".equals(intentAction))
                && bundle != null && bundle.containsKey(Intent.EXTRA_STREAM);

        if (isSendOrSceneIntent) {
            // get calling app's pkg name
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RecentTaskInfo> list = manager.getRecentTasks(10, 0);
                if (list != null && list.size() > 1) {
                    ComponentName componentName = list.get(1).baseIntent.getComponent();
                    if (componentName != null) {
                        String callingApp = componentName.getPackageName();
                        Log.i(TAG, "packageName=" + callingApp);
                    }
                }
            }

            // Retrieve the image
            final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            // A stream extra that is present but null ends here: the file-not-found message is
            // shown, and closing it finishes the activity.
            if (imageUri == null) {
                Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_File_Not_Found, new Runnable() {
                    @Override
                    public void run() {
                        EditViewActivity.this.finish();
                    }
                });
                return;
            }

            Log.i(TAG, "intent imageUri path = " + imageUri.getPath());

            // Get image path from Uri
            String path;
            try {
                // Any Throwable while turning the Uri into a file path is handled the same way as
                // a missing Uri.
                path = UriUtils.getFilePath(this, imageUri);
            } catch (Throwable e) {
                Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_File_Not_Found, new Runnable() {
                    @Override
                    public void run() {
                        EditViewActivity.this.finish();
                    }
                });
                return;
            }

            // Query the id ever inserted in MediaStore
            final MediaStoreQuery mediaStoreQuery = DatabaseManager.getFileStore();
            // Both a null id and -1 count as an image that is not in the file store.
            Long imageId = mediaStoreQuery.getIdByPath(path);
            final boolean isFileExisting = (imageId != null) && (imageId != -1L);

            boolean shouldLoadFromUri = !isFileExisting && ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())
                    || isFileExisting && mediaStoreQuery.getFileInfo(imageId) == null;
            if (shouldLoadFromUri) {
                try {
                    loadImageFromUri(imageUri);
                } catch (Throwable e) {
                    Log.i(TAG,
                            Joiner.on("")
                                    .useForNull("null")
                                    .join(Arrays.asList("", e))
                    );
                    Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_File_Not_Found, new Runnable() {
                        @Override
                        public void run() {
                            EditViewActivity.this.finish();
                        }
                    });
                    return;
                }
                // -20 is the id loadImageFromUri stored the buffer under, so it becomes the
                // current image.
                restoreStateForIntent(-20L, intentAction, intent);
            } else if (isFileExisting && mediaStoreQuery.getFileInfo(imageId) != null) {
                // Use MediaStore's image id
                long albumId = DatabaseManager.getMediaStore().getAlbumId(imageId);
                if (DatabaseManager.getMediaStore().queryById(albumId) == null) {
                    Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_Unsupport_Format, new Runnable() {
                        @Override
                        public void run() {
                            EditViewActivity.this.finish();
                        }
                    });
                    return;
                }
                restoreStateForIntent(albumId, intentAction, intent);
            } else {
                // When no path was resolved, the Uri's own path is used as the file to import.
                final File importFile = new File(path == null ? imageUri.getPath() : path);
                // Files under this app's own data directory are refused with the file-not-found
                // message and are not imported.
                if (isInAppDataDir(importFile)) {
                    Globals.getInstance().getDialogUtils().showOkMessageRes(this, R.string.Message_Dialog_File_Not_Found, new Runnable() {
                        @Override
                        public void run() {
                            EditViewActivity.this.finish();
                        }
                    });
                    return;
                }
                // Import the file first, then open the inserted image
                Exporter.exportFile(
                        -1L,
                        importFile,
                        UIImageCodecErrorCode.UIIMGCODEC_NOERROR,
                        null,
                        UIImageOrientation.ImageRotate0,
                        new Exporter.ExportListener() {
                            @Override
                            public void onError(Exporter.Error error) {
                                final String errMsg;
                                // A Java-side error other than NoError takes priority over the
                                // native code. FileNotFound shows the localized text, and any
                                // other Java error shows its enum name.
                                if (error.getJavaError() != Exporter.Error.JavaError.NoError) {
                                    if (error.getJavaError() == Exporter.Error.JavaError.FileNotFound) {
                                        errMsg = "error code: " + getString(R.string.Message_Dialog_File_Not_Found);
                                    } else {
                                        errMsg = "error code: " + error.getJavaError().name();
                                    }
                                } else {
                                    errMsg = "error code: " + error.getNativeError().toString();
                                }
                                Log.i(TAG,
                                        Joiner.on("")
                                                .useForNull("null")
                                                .join(Arrays.asList("notifyByInsertFirst", errMsg))
                                );
                                // The message is shown as a long toast, and the activity finishes.
                                Toast.makeText(EditViewActivity.this, errMsg, Toast.LENGTH_LONG).show();
                                EditViewActivity.this.finish();
                            }

                            @Override
                            public void onResult(Exporter.ExportResult result) {
                                Uri uri = Uri.fromFile(result.getFile());
                                Log.i(TAG, "path = " + uri.getPath());
                                Log.i(TAG, "uri = " + uri);
                                long newImageId = result.getImageId();
                                DatabaseHelper2 info = DatabaseManager.getMediaStore().queryById(newImageId);
                                if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
                                    restoreState(newImageId);
                                    return;
                                }
                                // Reusing onError sends an image with no size to the same
                                // toast-and-finish path as a failed import.
                                onError(new Exporter.Error(Exporter.Error.JavaError.FileNotFound));
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling only logs; the activity stays open with whatever
                                // image was current.
                                Log.i(TAG, "onCancel");
                            }
                        },
                        new Exporter.ExportOptions());
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator suffix
     * keeps a sibling such as ".../app2" from matching a base of ".../app". If canonicalization
     * fails, the method returns true, so the caller refuses the file.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A scene intent gets a picker State with destination sceneView. onCreate reads that extra
     * after handleIncomingIntent returns, so it sets sceneRequested.
     */
    private void restoreStateForIntent(final long imageId2, final String intentAction, final Intent intent) {
        restoreState(imageId2);

        if ("com.renvivel.ycf.action.TO_SCENE".equals(intentAction)) {
            LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.sceneView);
            intent.putExtra("LibraryPickerActivity_STATE", state);
        }
    }

    /**
     * Makes the id current under SESSION_ID and refreshes the top toolbar, which must be in the
     * layout.
     */
    private void restoreState(final long imageId2) {
        StatusManager $ = StatusManager.getInstance();
        $.setCurrentImageId(imageId2, SESSION_ID);
        FragmentManager fm = getFragmentManager();

        if (fm != null) {
            TopToolBar topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
            topToolBar.onStatusRefresh();
        }
    }

    /**
     * Returns at once when the single view is already the current page. Otherwise it puts a new
     * SingleViewFragment in lobbyViewerLayout, and releasing that fragment slides the viewer out.
     */
    public void showLobbyViewer() {
        if (currentPage == PageID.singleView) return;
        lobbyFragment = new SingleViewFragment();
        lobbyFragment.setListener(new CallbackFragment.Callback() {
            @Override
            public void onReleased() {
                slideViewerOut();
            }
        });

        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.lobbyViewerLayout, lobbyFragment);
        // commitAllowingStateLoss lets this run after the activity state is saved, at the cost of
        // losing the transaction if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                lobbyViewerLayout.getLayoutParams();
        // The lobby layout and the indicators container get the same t67dp bottom margin so they
        // stay aligned.
        params.bottomMargin = Globals.getDimensionPixelSize(R.dimen.t67dp);
        lobbyViewerLayout.setLayoutParams(params);
        View indicatorsContainer = findViewById(R.id.indicatorsContainer);
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)
                indicatorsContainer.getLayoutParams();
        indicatorParams.bottomMargin = params.bottomMargin;
        indicatorsContainer.setLayoutParams(indicatorParams);
    }

    /**
     * The bottom mode defaults to PHOTO_EDIT when no bottom toolbar is attached. The picker is
     * told it came from editView, and the try-it URL extra is copied over even when it is absent.
     */
    public Intent createLibraryPickerIntent() {
        BottomToolBar.BottomMode bottomMode = BottomToolBar.BottomMode.PHOTO_EDIT;
        BottomToolBar bottomToolBar = (BottomToolBar) getFragmentManager().findFragmentById(R.id.bottomToolBar);
        if (bottomToolBar != null) {
            bottomMode = bottomToolBar.getMode();
        }

        Intent newIntent = new Intent(EditViewActivity.this, LibraryPickerActivity.class);
        Intent intent = getIntent();
        final LibraryPickerActivity.State state = new LibraryPickerActivity.State(ViewName.editView);
        newIntent.putExtra("LibraryPickerActivity_STATE", state);
        newIntent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", getIntent().getSerializableExtra("EXTRA_KEY_SKU_TRY_IT_URL"));
        // With ShowZoomView set, the picker also gets the flag and a back target of cameraView.
        boolean showZoomView = intent != null && intent.getBooleanExtra("ShowZoomView", false);
        if (showZoomView) {
            newIntent.putExtra("ShowZoomView", true);
            newIntent.putExtra("BaseActivity_BACK_TARGET", ViewName.cameraView);
        }
        bottomMode.applyToIntent(newIntent);
        return newIntent;
    }

    /**
     * Returns false when the top toolbar closed an open panel, so only that panel closes. With
     * undoable edits it asks before leaving and returns true; otherwise it returns the result of
     * goBack.
     */
    public boolean handleBackPress() {
        boolean tryed = false;
        FragmentManager fm = getFragmentManager();
        TopToolBar topToolBar = null;
        if (fm != null) {
            topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
        }

        if (topToolBar != null) {
            tryed = topToolBar.tryClosePanel();
            if (tryed)
                return false;
        }

        final StatusManager $ = StatusManager.getInstance();
        long imageId = $.getCurrentImageId();
        if ($.getEditState(imageId).isAbleUndo()) {
            confirmLeave();
            return true;
        }

        return goBack();
    }

    /**
     * comparing is cleared before the null check, so the flag resets even when no compare fragment
     * exists. The fragment is released before its removal is committed, and a failed commit is
     * only logged, leaving compareFragment set.
     */
    public Boolean exitCompare() {
        FragmentManager fm = getFragmentManager();
        if (null == fm)
            return false;

        comparing = false;
        if (compareFragment == null)
            return false;

        FragmentTransaction ft = fm.beginTransaction();
        ((CompareFragment) compareFragment).release();
        ft.remove(compareFragment);
        try {
            ft.commit();
            compareFragment = null;
        } catch (Exception e) {
            Log.i("EditViewActivity", "Compare exception: " + e);
        }

        // The compareView children are cleared by hand after the fragment removal, and then touch
        // and viewer visibility are restored.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.compareView);
        frameLayout.removeAllViews();
        setCompareTouchEnabled(true);
        setViewerVisible(false);

        return true;
    }

    /**
     * onResume calls it. It adds a BottomToolBar only when the slot is empty, and drops a compare
     * fragment that is still attached while no compare is running.
     */
    protected void ensureBottomToolBar() {
        long begin = System.currentTimeMillis();

        BottomToolBar bottomToolBar;
        bottomToolBar = (BottomToolBar)getFragmentManager().findFragmentById(R.id.bottomToolBar);

        if (bottomToolBar == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.bottomToolBar, new BottomToolBar());
            ft.commit();
        }

        Bundle bundle = getIntent().getExtras();

        if(!comparing && compareFragment != null) {
            removeCompareFragment();
        }
    }

    /**
     * Removes the compare fragment without releasing it or touching any views; finish and
     * ensureBottomToolBar use it.
     */
    private void removeCompareFragment() {
        FragmentManager fm = getFragmentManager();
        if(compareFragment != null && fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(compareFragment);
            try {
                ft.commit();
                compareFragment = null;
            } catch (Exception e) {
                Log.i(TAG,"Compare exception: " + e);
            }
        }
    }

    @Override
    public ClickThrottler2 getThrottler() {
        return support.getThrottler();
    }

    /**
     * comparing is set before setCompareTouchEnabled(false), so the compare button keeps its touch
     * listener to receive the lift, while switch-face, undo and redo become unclickable.
     */
    public Boolean enterCompare() {
        FragmentManager fm = getFragmentManager();
        if (null == fm)
            return false;

        final FragmentTransaction ft = fm.beginTransaction();
        comparing = true;
        setCompareTouchEnabled(false);
        compareFragment = new CompareFragment();
        ft.replace(R.id.compareView, compareFragment);
        ft.commit();

        return true;
    }

    /**
     * In PHOTO_EDIT mode the save-preset button is left as it is; in any other mode, or with no
     * bottom toolbar, it is updated.
     */
    public void updateButtons(Boolean enableCompare, Boolean enableUndo, Boolean enableRedo) {
        BottomToolBar bottomToolBar = (BottomToolBar)getFragmentManager().findFragmentById(R.id.bottomToolBar);

        boolean updateSaveBestFaceBtn = true;
        if (bottomToolBar != null && bottomToolBar.getMode() == BottomToolBar.BottomMode.PHOTO_EDIT) {
            updateSaveBestFaceBtn = false;
        }

        updateButtonStates(enableCompare, enableUndo, enableRedo, updateSaveBestFaceBtn);
    }

    /**
     * The save-preset button is enabled and VISIBLE only when the edit state has best faces, and
     * GONE otherwise. Every call also refreshes the developer debug panel.
     */
    public void updateButtonStates(Boolean enableCompare, Boolean enableUndo, Boolean enableRedo, boolean updateSaveBestFaceBtn) {
        if (undoButton != null) {
            undoButton.setEnabled(enableUndo);
        }
        if (redoButton != null) {
            redoButton.setEnabled(enableRedo);
        }

        if (saveBestFaceButton != null && updateSaveBestFaceBtn) {
            final StatusManager $ = StatusManager.getInstance();
            long imageId = $.getCurrentImageId();
            boolean canSave = $.getEditState(imageId).hasBestFaces();
            saveBestFaceButton.setEnabled(canSave);
            if(canSave) {
                saveBestFaceButton.setVisibility(View.VISIBLE);
            } else {
                saveBestFaceButton.setVisibility(View.GONE);
            }
        }

        updateDebugPanel();
    }

    /**
     * Unregisters itself first, so each registration leads to at most one dialog. Choosing the
     * positive button leaves for the fun cam activity, and the negative button does nothing.
     */
    @Override
    public void onRefresh() {
        StatusManager.getInstance().removeRefreshListener(this);
        Globals.getInstance().getDialogUtils().showConfirmDialog(this);
        Globals.getInstance().getDialogUtils().showFileNotFound(this);
        Globals.getInstance().getDialogUtils().setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                goToFunCam();
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * -1 for any argument leaves that button and its cached visibility unchanged. Save-preset
     * turns any value other than VISIBLE into GONE, and switch-face also needs more than one face.
     */
    public void setButtonVisibilities(int compare, int switchFace, int undo, int redo, int saveBestFace) {
        if (compareButton != null && compare != -1) {
            compareButton.setVisibility(compare);
            compareVisibility = compare;
        }
        if (saveBestFaceButton != null && saveBestFace != -1) {
            int visibility = saveBestFace == View.VISIBLE ? View.VISIBLE : View.GONE;
            saveBestFaceVisibility = visibility;
            saveBestFaceButton.setVisibility(visibility);
            // The cache keeps VISIBLE, but the button itself becomes GONE when there are no best
            // faces, and a later setPanelButtonsVisible(true) restores the cached VISIBLE.
            if (saveBestFace == View.VISIBLE) {
                long imageId = StatusManager.getInstance().getCurrentImageId();
                if (StatusManager.getInstance().getEditState(imageId).hasBestFaces()) {
                    saveBestFaceButton.setEnabled(true);
                } else {
                    saveBestFaceButton.setVisibility(View.GONE);
                }
            }
        }
        if (switchFaceButton != null && switchFace != -1) {
            if (switchFace == View.VISIBLE) {
                // Only offer face switching when more than one face is detected
                StatusManager $ = StatusManager.getInstance();
                ImageState imageState = $.getImageState($.getCurrentImageId());
                List<VenusHelper.FaceRegion> faces;
                // Example: a face list of size 1, or no image state at all, gives GONE; a list of
                // size 2 gives VISIBLE.
                boolean multiFace = imageState != null && (faces = imageState.faceList) != null && faces.size() > 1;
                switchFaceVisibility = multiFace ? View.VISIBLE : View.GONE;
                switchFaceButton.setVisibility(switchFaceVisibility);
            } else {
                switchFaceVisibility = View.GONE;
                switchFaceButton.setVisibility(View.GONE);
            }
        }
        if (undoButton != null && undo != -1) {
            undoButton.setVisibility(undo);
            undoVisibility = undo;
        }
        if (redoButton != null && redo != -1) {
            redoButton.setVisibility(redo);
            redoVisibility = redo;
        }
    }

    /**
     * The global reference is cleared only while it still points to this instance, so a newer edit
     * activity keeps its registration.
     */
    @Override
    public void finish() {
        if (Globals.getInstance().getEditViewActivity() == this)
            Globals.getInstance().setEditViewActivity(null);

        final StatusManager statusM = StatusManager.getInstance();
        statusM.removeFlagListener(this);
        statusM.removePanelListener(this);
        statusM.removeRefreshListener(this);
        // Saved buffers and Stylist state are released here, before the button listeners are
        // detached and the cached visibilities reset.
        StatusManager.clearSavedBuffers();
        statusM.removeImageStateListener(this);
        resetStylist();
        if (compareButton != null) {
            if(compareFragment != null) {
                removeCompareFragment();
            }
            compareButton.setOnTouchListener(null);
        }
        if (saveBestFaceButton != null) {
            saveBestFaceButton.setOnClickListener(null);
        }
        if (switchFaceButton != null) {
            switchFaceButton.setOnClickListener(null);
        }
        if (undoButton != null) {
            undoButton.setOnTouchListener(null);
        }
        if (redoButton != null) {
            redoButton.setOnTouchListener(null);
        }
        undoVisibility = View.INVISIBLE;
        redoVisibility = View.INVISIBLE;
        compareVisibility = View.INVISIBLE;
        saveBestFaceVisibility = View.GONE;
        switchFaceVisibility = View.GONE;

        // A page removal still waiting in viewerLayout's queue is cancelled so it does not run
        // after finish.
        if (viewerLayout != null && pendingRemoveTask != null) {
            viewerLayout.removeCallbacks(pendingRemoveTask);
            pendingRemoveTask = null;
        }
        super.finish();
    }

    /**
     * Completes a scene request once the current image's state has arrived: it lifts dialog
     * suppression, hides the cursor, drops the picker state extra and clicks the scene button. The
     * flag is then cleared so this happens only once.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        StatusManager $ = StatusManager.getInstance();
        long imageId = $.getCurrentImageId();

        if (event != null && imageId == event.getImageId() && sceneRequested) {
            Globals.getInstance().getDialogUtils().setSuppressed(false);
            Globals.getInstance().getDialogUtils().hideFromContext(this);
            getIntent().removeExtra("LibraryPickerActivity_STATE");

            BottomToolBar bottomToolBar = (BottomToolBar) getFragmentManager().findFragmentById(R.id.bottomToolBar);
            if (bottomToolBar != null) {
                bottomToolBar.sceneBtn.performClick();
            }
            sceneRequested = false;
        }
    }

    public void markTime() {
        long begin = System.currentTimeMillis();
    }

    /**
     * A disable flag stops compare touches and hides the panel buttons, and clearing the flag
     * undoes both.
     */
    @Override
    public void onFlag(boolean disable) {
        setCompareTouchEnabled(!disable);
        setPanelButtonsVisible(!disable);
    }

    /**
     * Any panel change ends a running compare.
     */
    @Override
    public void onPanelChanged(StatusManager.Panel lastPanel) {
        if (comparing) {
            exitCompare();
        }
    }

    /**
     * Reads the buttons from the top toolbar's inflated view. If that view does not exist yet, the
     * fields stay null and setCompareTouchEnabled and setPanelButtonsVisible return without
     * acting.
     */
    public void bindToolbarButtons() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        TopToolBar topFragment = (TopToolBar) fragmentManager.findFragmentById(R.id.topToolBar);

        if (topFragment != null && topFragment.getView() != null) {
            undoButton = topFragment.getView().findViewById(R.id.EditViewUndoBtn);
            redoButton = topFragment.getView().findViewById(R.id.EditViewRedoBtn);
        }
    }


    /**
     * All four buttons must be bound, or nothing changes. While a compare runs, the compare
     * button's listener and clickability are left alone so the running gesture can end.
     * Switch-face, undo and redo are clickable only when enabled and not comparing.
     */
    public void setCompareTouchEnabled(final Boolean enabled) {
        if (compareButton == null || switchFaceButton == null || undoButton == null || redoButton == null) {
            return;
        }

        if (enabled) {
            compareButton.setOnTouchListener(touchListener);
        } else {
            if (!comparing) {
                compareButton.setOnTouchListener(null);
            }
        }
        if (!comparing) {
            compareButton.setClickable(enabled);
        }
        if (enabled && !comparing) {
            switchFaceButton.setClickable(true);
            undoButton.setClickable(true);
            redoButton.setClickable(true);
        }
        else {
            disableView(switchFaceButton);
            disableView(undoButton);
            disableView(redoButton);
        }
    }

    /**
     * The pressed state is cleared first so a button disabled while a finger is down is not left
     * drawn as pressed.
     */
    private void disableView(View view) {
        if (view.isPressed()) view.setPressed(false);
        view.setClickable(false);
    }

    /**
     * 0 means not stored yet; once a size is stored, later launches keep it.
     */
    private static void initTextureMaxSize() {
        if (PreferenceHelper.getInt("TEXTURE_MAX_SIZE", 0) == 0) {
            PreferenceHelper.putInt("TEXTURE_MAX_SIZE", GlInfo.maxTextureSize);
        }
    }

    /**
     * Does nothing for no panel or for the effect, frame, crop, rotate and scene panels. For other
     * panels, true restores the cached visibilities and false hides every button.
     */
    private void setPanelButtonsVisible(Boolean visible) {
        if (compareButton == null || switchFaceButton == null || undoButton == null || redoButton == null) {
            return;
        }
        StatusManager.Panel curPanel = StatusManager.getInstance().getCurrentPanel();
        if(curPanel == StatusManager.Panel.PANEL_NONE || curPanel == StatusManager.Panel.PANEL_EFFECT ||
                curPanel == StatusManager.Panel.PANEL_FRAME || curPanel == StatusManager.Panel.PANEL_CROP ||
                curPanel == StatusManager.Panel.PANEL_ROTATE || curPanel == StatusManager.Panel.PANEL_SCENE ) {
            return;
        }

        if(visible) {
            undoButton.setVisibility(undoVisibility);
            redoButton.setVisibility(redoVisibility);
            compareButton.setVisibility(compareVisibility);
            switchFaceButton.setVisibility(switchFaceVisibility);
            saveBestFaceButton.setVisibility(saveBestFaceVisibility);
        }
        else {
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            compareButton.setVisibility(View.INVISIBLE);
            switchFaceButton.setVisibility(View.GONE);
            saveBestFaceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only in developer mode. The original size comes from the view engine's buffer when the
     * id lies in ViewIdRange, and from the media store otherwise.
     */
    private void updateDebugPanel() {
        if (DeveloperMode.isDeveloperMode()) {
            final TextView tv = (TextView) findViewById(R.id.EditViewDebugPanel);
            final StringBuilder sb = new StringBuilder("");
            final long imageId = StatusManager.getInstance().getCurrentImageId();
            long h = 0;
            long w = 0;

            if (ViewEngine.ViewIdRange.contains(imageId)) {
                ImageBufferWrapper img = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                if (img != null) {
                    h = img.getHeight();
                    w = img.getWidth();
                }
            } else {
                DatabaseHelper2 info = DatabaseManager.getMediaStore().queryById(imageId);
                if (info !=  null) {
                    h = info.getHeight();
                    w = info.getWidth();
                }
            }
            sb.append("ORes: ").append(w).append("x").append(h).append("");
            sb.append("\n").append("Ratio: ").append(Globals.getAspectRatioString((int) w, (int) h, false));
            ViewEngine.ViewInfo viewInfo = ViewEngine.getInstance().getDesiredSize(imageId);
            long width = 0;
            long height = 0;
            if (viewInfo != null) {
                ViewEngine.ViewSize size = viewInfo.size;
                width = size.width;
                height = size.height;
            }
            if (width != 0 && height != 0) {
                sb.append("\n").append("SRes: ").append(width).append("x").append(height).append("");
                // Pixels over 1024, grouped with commas. Example: 2000x1500 is 3,000,000 / 1024,
                // which is 2929 after integer division, printed as "2,929 KB".
                sb.append("\n").append("SMem: ").append(String.format("%,d", (width * height) / 1024L)).append(" KB ");
            }
            sb.append("\n");
            // Total/Free heap memory
            Runtime rt = Runtime.getRuntime();
            // Free and total heap of this process, in KB.
            sb.append("\n").append("Free: ").append(String.format("%,d", rt.freeMemory()/1024L)).append(" KB");
            sb.append("\n").append("Total: ").append(String.format("%,d", rt.totalMemory()/1024L)).append(" KB");
            tv.setText(sb.toString());
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A repeat of the current page does nothing. null is recorded as the page and then returns
     * without touching the layout or fragments.
     */
    public void setCurrentPage(final PageID page, int bottomMargin) {
        Log.i(TAG,
                Joiner.on("")
                        .useForNull("null")
                        .join(Arrays.asList("setCurrentPage: ", currentPage, ":", page))
        );
        if (currentPage == page) return;
        currentPage = page;
        if (page == null) return;

        // The viewer and the indicators container get the same bottom margin so the indicators
        // line up with the new page.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewerLayout.getLayoutParams();
        params.bottomMargin = bottomMargin;
        viewerLayout.setLayoutParams(params);
        View indicatorsContainer = findViewById(R.id.indicatorsContainer);
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicatorsContainer.getLayoutParams();
        indicatorParams.bottomMargin = bottomMargin;
        indicatorsContainer.setLayoutParams(indicatorParams);

        // The page is created and committed at once, so currentFragment is the new page that
        // attachToPage binds the panel to, and its views exist when the panel's are made.
        new Runnable() {
            @Override
            public void run() {
                CallbackFragment fragment = createPage(page);
                if (fragment != null) {
                    // Releasing the new page slides the lobby viewer back in.
                    fragment.setListener(new CallbackFragment.Callback() {
                        @Override
                        public void onReleased() {
                            slideLobbyIn();
                        }
                    });
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.viewerLayout, fragment);
                    ft.commit();
                    currentFragment = fragment;
                }
            }
        }.run();
    }

    /**
     * The tool panel the bottom toolbar shows in bottomPanelRegion, or null when none is open.
     */
    public Fragment getPanelFragment() {
        return getFragmentManager().findFragmentById(R.id.bottomPanelRegion);
    }

    /**
     * Binds the panel to the current page only when that page is a CallbackFragment; any other
     * page just gets a log line.
     */
    public void attachToPage(Fragment fragment) {
        if (currentFragment instanceof CallbackFragment) {
            ((CallbackFragment) currentFragment).bindFragment(fragment);
        } else {
            Log.v(TAG, currentFragment + " doesn't implement IPage.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asset preparation runs on the beautifier's scheduler. Errors go to the shared error
        // consumer, and the subscription is held through addDisposable.
        addDisposable(Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                AssetFiles.prepare();
            }
        })
        .subscribeOn(BeautifierManager.getInstance().getScheduler())
        .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorConsumer));
        // For a share intent the Globals instance is obtained and pending runnables are run before
        // the beautifier and super.onCreate.
        if(isSendImageIntent()) {
            Log.i(TAG, "IntentFromActionSend");
            Globals.getInstance();
            Globals.runPendingRunnables();
        }
        initBeautifier();

        // Passing null instead of savedInstanceState means no fragment state is restored from an
        // earlier instance.
        super.onCreate(null);
        setContentView(R.layout.activity_edit_view);
        initTextureMaxSize();

        // restart activity if no permission
        if (!PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            {
                // The relaunch intent is rebuilt as ACTION_SEND with the normalized stream Uri and
                // a read grant. Success starts this class with it, failure goes to the fun cam
                // activity, and this instance finishes either way.
                Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                Intent intent = getIntent();
                if(imageUri != null) {
                    imageUri = Uri.parse(imageUri.toString());
                    intent = new Intent(this, EditViewActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(imageUri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                RuntimePermissions.PermissionRequest pr = RuntimePermissions.request(this);
                pr.setHintString(getString(R.string.permission_storage_fail));
                pr.setMustHaveList(REQUIRED_PERMISSIONS);
                pr.setSuccessIntent(intent);
                pr.setSuccessClass(EditViewActivity.class);
                pr.setFailureClass(Globals.getFunCamActivityClass());
                pr.start();
            }
            finish();
            return;
        }

        final StatusManager statusM = StatusManager.getInstance();
        statusM.setTag(ViewName.editView);
        statusM.setCurrentImageId(statusM.getCurrentImageId(), SESSION_ID); // keeps the image a picker selected before launching
        statusM.addFlagListener(this);
        statusM.addPanelListener(this);
        statusM.addRefreshListener(this);
        statusM.addImageStateListener(this);

        Globals.getInstance().setEditViewActivity(this);

        ViewName viewName = Globals.getInstance().getCurrentViewName();
        if(viewName != null) {
            // resume runs only when the last paused view was the edit view; onPause records that
            // and onResume clears it.
            if(viewName == ViewName.editView) {
                statusM.resume();
            }
        }

        // Find views
        compareButton = findViewById(R.id.EditViewCompareBtn);
        originalText = findViewById(R.id.OriginalText);
        saveBestFaceButton = findViewById(R.id.EditViewSaveBestFaceBtn);
        switchFaceButton = findViewById(R.id.EditViewSwitchFaceBtn);
        lobbyViewerLayout = findViewById(R.id.lobbyViewerLayout);
        viewerLayout = findViewById(R.id.viewerLayout);
        pimpleTipView = findViewById(R.id.pimpleManualRemovalTip);

        bindToolbarButtons();

        // Assign onClick/onTouch listeners
        if (compareButton != null)
            compareButton.setOnTouchListener(touchListener);
        if (saveBestFaceButton != null)
            saveBestFaceButton.setOnClickListener(saveClickListener);
        if (switchFaceButton != null)
            switchFaceButton.setOnClickListener(switchFaceClickListener);
        // Two nulls install this activity's own undo and redo listeners on the buttons
        // bindToolbarButtons just found.
        setUndoRedoListeners(null, null);
        undoVisibility = View.INVISIBLE;
        redoVisibility = View.INVISIBLE;
        compareVisibility = View.INVISIBLE;
        saveBestFaceVisibility = View.GONE;
        switchFaceVisibility = View.GONE;

        BestFacePresets.getInstance().parseBestFacePreset(null, null);

        // Handle incoming image
        handleIncomingIntent();
        framePanel= (FramePanelFull) getFragmentManager().findFragmentById(R.id.framePanelFull);

        final Intent intent = getIntent();
        final Bundle bundle = (intent != null) ? intent.getExtras() : null;
        final LibraryPickerActivity.State state = (LibraryPickerActivity.State) ((bundle != null) ? bundle.getSerializable("LibraryPickerActivity_STATE") : null);
        if (state != null) {
            // A scene or face-tool destination shows a waiting cursor and suppresses dialogs.
            // onImageStateChanged or applyPendingToolState lifts the suppression later.
            if (state.getDestView() == ViewName.sceneView)
                sceneRequested = true;
            else if(state.getDestView() == ViewName.faceShaperView || state.getDestView() == ViewName.skinSmootherView || state.getDestView()==ViewName.enlargeEyeView)
                faceToolRequested = true;
            if (sceneRequested || faceToolRequested) {
                Globals.getInstance().getDialogUtils().showWaitingCursor(this, null, 0L);
                Globals.getInstance().getDialogUtils().setSuppressed(true);
            }
        }

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            TopToolBar topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
            if (topToolBar != null)
                topToolBar.setClickCallback(topToolBarListener);
        }

        resetStylist();

        // The GDPR check runs only when the intent asks for it.
        if (intent.getBooleanExtra("CHECK_GDPR", false)) {
            GdprManager.checkAndShow(this, IntentActionCallback.forActivity(this), null, false);
        }
    }

    /**
     * Removes the top toolbar's click callback before the activity goes away.
     */
    @Override
    public void onDestroy() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            TopToolBar topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
            if (topToolBar != null)
                topToolBar.setClickCallback(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    /**
     * Only the first back key-down starts tracking, which lets onKeyUp see isTracking; repeated
     * key-downs go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here only with an empty fragment back stack and an uncancelled
            // tracked press. A showing dialog or a disabled StatusManager returns false without
            // leaving.
            if (getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
                if (Globals.getInstance().getDialogUtils().isShowing()) {
                    return false;
                }

                if (!StatusManager.getInstance().isEnabled()) {
                    return false;
                }

                return handleBackPress();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * setIntent comes first because handleIncomingIntent reads getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIncomingIntent();
        BottomToolBar bottomToolBar = (BottomToolBar)getFragmentManager().findFragmentById(R.id.bottomToolBar);
        if (bottomToolBar != null) {
            bottomToolBar.checkDownloadedTemplate();
        }
    }

    @Override
    protected void onPause() {
        // Recorded so that a later onCreate calls StatusManager.resume when this edit view was the
        // last one paused.
        Globals.getInstance().setCurrentViewName(ViewName.editView);
        super.onPause();
    }

    /**
     * Sends the lobby SHOW event, checks the permission again, then clears the recorded view name
     * and resumes StatusManager. These last two steps also run when the permission check just
     * finished the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YCF_LobbyEvent.setStartTime(System.currentTimeMillis());
        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.SHOW).send();

        if(!PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            {
                Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                Intent intent = getIntent();
                if(imageUri != null) {
                    imageUri = Uri.parse(imageUri.toString());
                    intent = new Intent(this, EditViewActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(imageUri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                RuntimePermissions.PermissionRequest pr = RuntimePermissions.request(this);
                pr.setHintString(getString(R.string.permission_storage_fail));
                pr.setMustHaveList(REQUIRED_PERMISSIONS);
                pr.setSuccessIntent(intent);
                pr.setSuccessClass(EditViewActivity.class);
                pr.setFailureClass(Globals.getFunCamActivityClass());
                pr.start();
            }
            finish();
        }
        else {
            ensureBottomToolBar();
        }

        Globals.getInstance().setCurrentViewName(null);

        final StatusManager $ = StatusManager.getInstance();

        $.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final StatusManager $ = StatusManager.getInstance();
        $.setTag(ViewName.editView);
        // Re-enables StatusManager whenever the activity starts, so a busy flag left from before
        // does not block taps.
        $.setEnabled(true);
    }

    /**
     * Returns false while a dialog shows or when it only closed a panel. Otherwise it releases the
     * image buffer and edit state and starts the launcher or the picker with the NULL source. This
     * activity does not finish itself here.
     */
    @Override
    public boolean goNext() {
        if (Globals.getInstance().getDialogUtils().isShowing()) {
            return false;
        }

        FragmentManager fm = getFragmentManager();
        TopToolBar topToolBar = null;
        if (fm != null) {
            topToolBar = (TopToolBar) fm.findFragmentById(R.id.topToolBar);
        }

        if (topToolBar != null) {
            if (topToolBar.tryClosePanel())
                return false;
        }

        final StatusManager $ = StatusManager.getInstance();
        final long imageId = $.getCurrentImageId();
        ViewEngine.getInstance().releaseImageBuffer(imageId, false);
        $.removeEditState(imageId);

        Intent newIntent;
        if ($.shouldReturnToLauncher()) {
            newIntent = new Intent(this, Globals.getFunCamActivityClass());
        } else {
            newIntent = createLibraryPickerIntent();
            newIntent.putExtra("Source", YCF_Select_PhotoEvent.Source.NULL.ordinal());
        }
        startActivity(newIntent);
        return true;
    }

    /**
     * Only a launcher back target is handled: it starts the fun cam activity and drops the image's
     * buffer and edit state. Any other target, or none, returns false and keeps them.
     */
    @Override
    public boolean goBackToTarget() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null&& bundle.getSerializable("BaseActivity_BACK_TARGET")!= null) {
            boolean goOut = false;
            ViewName target = (ViewName) bundle.getSerializable("BaseActivity_BACK_TARGET");
            if (ViewName.launcher == target) {
                startActivity(new Intent(EditViewActivity.this, Globals.getFunCamActivityClass()));
                goOut = true;
            }

            if (goOut){
                final StatusManager $ = StatusManager.getInstance();
                final long imageId = $.getCurrentImageId();
                ViewEngine.getInstance().releaseImageBuffer(imageId, false);
                $.removeEditState(imageId);
            }

            return goOut;
        } else {
            return false;
        }
    }

    /**
     * Looks up viewerLayout by id each call instead of using the cached field.
     */
    public void setViewerAlpha(float alpha) {
        findViewById(R.id.viewerLayout).setAlpha(alpha);
    }

    /**
     * Waits for a measured width: a layout listener calls this method again once the width is
     * positive and then removes itself. Example: width 1080 moves the lobby to x = 1080 and the
     * viewer to 0.
     */
    public void slideLobbyIn() {
        if (isFinishing())
            return;

        if (lobbyViewerLayout.getWidth() <= 0) {
            lobbyViewerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                    if (v.getWidth() <= 0)
                        return;
                    v.removeOnLayoutChangeListener(this);
                    // if layout changed, and now know the width, reset
                    slideLobbyIn();
                }
            });
            return;
        }
        int lobbyLayoutWidth = lobbyViewerLayout.getWidth();
        lobbyViewerLayout.setTranslationX(lobbyLayoutWidth);
        viewerLayout.setTranslationX(0);
    }

    /**
     * When isEnabled reports false a BACK event is sent. When it reports true, the flag is turned
     * off instead and no event is sent.
     */
    @Override
    public boolean goBack() {
        if (!YCF_LobbyEvent.isEnabled()) {
            new YCF_LobbyEvent(YCF_LobbyEvent.Operation.BACK).send();
        } else {
            YCF_LobbyEvent.setEnabled(false);
        }
        // Leaving drops the photo's buffer and edits, as goNext and goBackToTarget do.
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        ViewEngine.getInstance().releaseImageBuffer(imageId, false);
        StatusManager.getInstance().removeEditState(imageId);
        return super.goBack();
    }

    /**
     * Waits for a measured width in the same way as slideLobbyIn. The old page is removed 100 ms
     * later, while currentFragment and currentPage switch to the lobby at once.
     */
    public void slideViewerOut() {
        if (isFinishing())
            return;

        if (viewerLayout.getWidth() <= 0) {
            viewerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                    if (v.getWidth() <= 0)
                        return;
                    v.removeOnLayoutChangeListener(this);
                    slideViewerOut();
                }
            });
            return;
        }
        final Fragment page = currentFragment;
        if (page != null) {
            pendingRemoveTask = new Runnable() {
                @Override
                public void run() {
                    // commitAllowingStateLoss together with the catch keeps a removal that runs
                    // after the state is saved, or after detachment, from crashing.
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.remove(page);
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingRemoveTask = null;
                }
            };
            viewerLayout.postDelayed(pendingRemoveTask, 100);
        }
        currentFragment = lobbyFragment;
        currentPage = PageID.singleView;

        // The lobby moves to x = 0 and the viewer moves off by its own width.
        lobbyViewerLayout.setTranslationX(0);
        int viewerLayoutWidth = viewerLayout.getWidth();
        viewerLayout.setTranslationX(viewerLayoutWidth);
        applyPendingToolState();

    }

    /**
     * Finishes a face-tool request once: it lifts dialog suppression, hides the cursor and removes
     * the picker state extra from the intent.
     */
    private void applyPendingToolState() {
        if (faceToolRequested) {
            Globals.getInstance().getDialogUtils().setSuppressed(false);
            Globals.getInstance().getDialogUtils().hideFromContext(this);
            Intent intent = getIntent();
            final Bundle bundle = (intent != null) ? intent.getExtras() : null;
            final LibraryPickerActivity.State state = (LibraryPickerActivity.State) ((bundle != null) ? bundle.getSerializable("LibraryPickerActivity_STATE") : null);
            if (state != null)
                state.getDestView();
            if (intent != null)
                intent.removeExtra("LibraryPickerActivity_STATE");

            BottomToolBar bottomToolBar = (BottomToolBar) getFragmentManager().findFragmentById(R.id.bottomToolBar);
            faceToolRequested = false;
        }
    }

    /**
     * Returns null unless the single view is the current page, in which case currentFragment is
     * cast to SingleViewFragment.
     */
    public Refreshable.ViewState getSingleViewState() {
        if (currentPage == PageID.singleView) {
            SingleViewFragment singleViewFragment = (SingleViewFragment) (currentFragment);
            return singleViewFragment.getViewerState();
        }
        return null;
    }

    /**
     * After a panel has used the edit view's viewer for its own editing, the viewer shows the
     * current image again as the engine holds it.
     */
    public void restoreViewer() {
        // Acts only when the panZoomViewer view is an ImageViewer: it reloads the current image id
        // and then redraws.
        final View viewer = findViewById(R.id.panZoomViewer);
        if (viewer instanceof com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer) {
            ((com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer) viewer).restoreImage(StatusManager.getInstance().getCurrentImageId());
            ((com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer) viewer).refresh();
        }
    }

    /**
     * Commits an edit that a panel left pending (its result saved aside under StatusManager's
     * pending id): that result becomes the current image and the viewer shows it.
     */
    public void applyPendingEdit() {
        final long pendingId = StatusManager.getInstance().getPendingId();
        // -1 is the value meaning no pending edit. The pending id is cleared before it becomes the
        // current image.
        if (pendingId == -1L) {
            return;
        }
        StatusManager.getInstance().clearPending();
        StatusManager.getInstance().setCurrentImageId(pendingId);
        restoreViewer();
    }

    /**
     * INVISIBLE rather than GONE keeps the label's layout space while it is hidden.
     */
    public void setOriginalTextVisible(boolean visible) {
        if (originalText != null)
            originalText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Called before super.onCreate. The ViewEngine instance is obtained first, and the beautifier
     * is then given the current image id.
     */
    private static void initBeautifier(){
        ViewEngine.getInstance();
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        BeautifierManager.getInstance().setImage(imageId);
    }

    /**
     * Matches ACTION_SEND only, not the TO_SCENE action that handleIncomingIntent also accepts.
     */
    private boolean isSendImageIntent() {
        Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        return Intent.ACTION_SEND.equals(intent.getAction()) &&
                bundle != null && bundle.containsKey(Intent.EXTRA_STREAM);
    }

    /**
     * Opens the Uri read-only and builds the image buffer from its descriptor under id -20. The
     * descriptor is closed in finally even if building the buffer throws. A null descriptor loads
     * nothing and throws nothing, and the caller still makes -20 current.
     */
    private void loadImageFromUri(Uri imageUri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
        if(parcelFileDescriptor!= null){
            try {
                ViewEngine.getInstance().setImageBuffer(-20L,
                        new ImageBufferWrapper(parcelFileDescriptor.getFileDescriptor()));
            }finally {
                parcelFileDescriptor.close();
            }
        }
    }

    /**
     * A null argument selects this activity's own listener for that button; a button that is not
     * bound is skipped.
     */
    public void setUndoRedoListeners(View.OnClickListener undoClickListener, View.OnClickListener redoClickListener){
        // register for undo-redo stack
        if (undoButton != null) {
            if (undoClickListener != null) {
                undoButton.setOnClickListener(undoClickListener);
            } else {
                undoButton.setOnClickListener(this.undoClickListener);
            }
        }
        if (redoButton != null) {
            if (redoClickListener != null) {
                redoButton.setOnClickListener(redoClickListener);
            } else {
                redoButton.setOnClickListener(this.redoClickListener);
            }
        }
    }
    /**
     * Acts only on a frame page with a frame panel. It refreshes the panel while hidden and shows
     * it again on the view's next posted run. After the activity's full frame panel has animated
     * out, it scrolls to the frame, unless the thumb is null or not listed.
     */
    public void selectFrameAndScroll(final Long thumbId) {
        if (currentFragment instanceof FrameViewFragment) {
            final FrameViewFragment frameViewFragment = (FrameViewFragment) (currentFragment);
            final FramePanel framePanel = frameViewFragment.framePanel;
            if(framePanel == null){
                return;
            }
            setTopToolBarFlag(false);
            EditViewActivity.this.setViewerVisible(false);
            framePanel.setPanelVisibility(View.INVISIBLE);
            framePanel.refreshAdapter();
            if(framePanel.getView() != null) {
                framePanel.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        setViewerAlpha(1.0f);
                        framePanel.setPanelVisibility(View.VISIBLE);
                    }
                });
            }

            if(this.framePanel != null){
                this.framePanel.animatePanel(View.INVISIBLE, new Runnable() {
                    @Override
                    public void run() {
                        if (thumbId != null) {
                            int frameIndex = framePanel.findFramePosition(thumbId);
                            if (frameIndex != -1) {
                                framePanel.scrollToFrame(frameIndex);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fades the tip out; setTipVisible posts it 3000 ms after an animated show.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            setTipVisible(false, true);
        }
    };

    /**
     * Left empty, so a selected image id has no effect here.
     */
    @Override
    public void onSelectedId(Long imageId) {
    }

    /**
     * Serializable pair of a template id and its category. toString gives, for example, "tid: 5,
     * category: " followed by the category.
     */
    public static class EditDownloadedExtra implements Serializable {
        private static final long serialVersionUID = 1L;

        public long tid;
        public CategoryType categoryType;

        public EditDownloadedExtra(long tid, CategoryType categoryType) {
            this.tid = tid;
            this.categoryType = categoryType;
        }

        @Override
        public String toString() {
            return "tid: " + this.tid + ", category: " + categoryType;
        }
    }
}
