/*
 * Runs the bottom toolbar of the photo editor. Two tabs switch between a photo-edit mode and a
 * face-beautify mode, and the tool buttons open panel fragments (frame, text bubble, look,
 * overlays) into the activity's bottomPanelRegion. A tool click locks the shared StatusManager
 * enabled flag through setLocked and slides the bar out with animatePanel. The posted action then
 * sets currentBtn and StatusManager's current panel, sizes the edit page, shows the panel and
 * hides the bar. onPanelStateChanged with clearPanel marks the bar inactive, and the next
 * onPanelChanged slides it back in. The look button first checks face-detection state in the
 * current ImageState, waiting for the image to initialize or running detection behind a scan
 * dialog when needed.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.clflurry.YCF_LobbyEvent;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageStateChangedEvent;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.venus.BeautifierTaskInfo;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.venus.data.BeautifierEditCenter;
import com.renvivel.ycf.widgetpool.common.HorizontalScrollView;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysCtrl;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanel;
import com.renvivel.ycf.widgetpool.panel.look.LookPanel;
import com.renvivel.ycf.widgetpool.panel.overlays.OverlaysPanel;
import com.renvivel.ycf.widgetpool.panel.overlayspanel.lensflare.LensFlarePanel;
import com.renvivel.ycf.widgetpool.panel.textbubblepanel.TextBubblePanel;
import com.renvivel.ycf.widgetpool.textbubble.TextBubblePreviewView;
import com.pf.common.utility.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Registered as a StatusManager panel listener in bindClickListeners, in onResume and in
 * checkDownloadedTemplate's no-template branch, and as a flag listener in bindClickListeners. All
 * of these are removed in onDestroyView.
 */
public class BottomToolBar extends Fragment implements StatusManager.PanelListener, StatusManager.FlagListener {
    /**
     * currentBtn holds one of these values. BTN_NONE means no tool panel is open. The scroll
     * listener, the undo/redo listener and onToolClicked each read it to decide whether to act.
     */
    public static enum BottomToolBarBtn {
        BTN_NONE, BTN_BASIC_EDIT, BTN_EDIT_EFFECT, BTN_FRAME, BTN_TEXT_BUBBLE, BTN_BASIC_OVERLAY, BTN_BASIC_ADJUST, BTN_BLUR, BTN_CUTOUT, BTN_REMOVAL, BTN_BRUSH, BTN_MAGIC_BRUSH, BTN_BEAUTIFY, BTN_BEAUTIFY_EFFECT, BTN_SPRING, BTN_COLLAGE, BTN_TEETH_WHITENER, BTN_MAKEUP, BTN_LOOK;
    }

    /**
     * Argument to onPanelStateChanged. visible maps to VISIBLE or GONE on the root view.
     * clearPanel also resets StatusManager to PANEL_NONE, shows the lobby viewer and removes the
     * panel fragment.
     */
    public static class VisibilityState {
        public boolean visible = true;
        public boolean clearPanel;
    }

    /**
     * Entry mode of the editor, carried between activities in the "EXTRA_KEY_ENTRY_POINT" extra by
     * constant name. onActivityCreated reads it to pick the starting tab.
     */
    public enum BottomMode {
        PHOTO_EDIT {
            @Override
            public int getTitleRes() {
                return R.string.bottomToolBar_edit;
            }

            @Override
            public void applyToIntent(Intent intent) {
                // Writes name(), not toString(), so fromIntent can parse the value back with
                // valueOf.
                putIntoIntent(intent, this);
            }

            @Override
            public String toString() {
                // Returns a lowercase key that differs from the constant name. Passing this string
                // to valueOf would throw, so it must not be used for the intent extra.
                return "photo_edit";
            }
        },
        FACE_BEAUTIFY {
            @Override
            public int getTitleRes() {
                return R.string.bottomToolBar_beautify;
            }

            @Override
            public void applyToIntent(Intent intent) {
                putIntoIntent(intent, this);
            }

            @Override
            public String toString() {
                return "face_beautify";
            }
        };

        /**
         * Gets the string resource of this mode's title.
         */
        public abstract int getTitleRes();

        public abstract void applyToIntent(Intent intent);

        public static void putIntoIntent(Intent intent, BottomToolBar.BottomMode mode) {
            // Example: FACE_BEAUTIFY stores the string "FACE_BEAUTIFY", and fromIntent turns it
            // back into FACE_BEAUTIFY.
            intent.putExtra("EXTRA_KEY_ENTRY_POINT", mode.name());
        }

        /**
         * A missing extra yields PHOTO_EDIT. A string that names no constant, such as
         * "face_beautify", makes valueOf throw IllegalArgumentException.
         */
        public static BottomToolBar.BottomMode fromIntent(Intent intent) {
            String name = intent.getStringExtra("EXTRA_KEY_ENTRY_POINT");
            if (name == null) {
                return BottomToolBar.BottomMode.PHOTO_EDIT;
            } else {
                return BottomToolBar.BottomMode.valueOf(name);
            }
        }
    }

    /**
     * Inflated layout of the whole bar. It is hidden, shown, translated and animated as one unit.
     */
    private View rootView;
    private HorizontalScrollView editToolBarScroll;
    /**
     * selector is the indicator bar that updateSelector scales and moves under the chosen tab.
     * editText and beautifyText supply the tab label widths it measures.
     */
    private View editTab, beautifyTab, selector, editText, beautifyText;
    private View frameBtn, textBubbleBtn, lookBtn;
    /**
     * Public, unlike the other buttons, so code outside this class can reach the scene button
     * view.
     */
    public View sceneBtn;
    /**
     * overlayFuncRegion holds the overlay tool buttons. subPanelContainer is the view the
     * sub-panel slide animations run on.
     */
    private View overlayFuncRegion, overlayCloseBtn, lensFlareBtn, lightLeakBtn, grungeBtn, scratchBtn, subPanelContainer;

    // Animation
    private Animation slideInAnim, slideOutAnim, subPanelSlideIn, subPanelSlideOut, rightSlideIn;

    // Panels
    private Fragment currentPanel;
    /**
     * Tool group that is open now. initViews, resetPanel, cleanupGlobalListener,
     * editTabClickListener and onPanelStateChanged reset it to BTN_NONE, and each open method sets
     * its own value.
     */
    private BottomToolBarBtn currentBtn;

    /**
     * Set to false by onPanelStateChanged when the panel is cleared. The next onPanelChanged sets
     * it back to true and slides the bar in.
     */
    public boolean toolBarActive = true;
    /**
     * When false, animatePanel runs its action at once with no slide, and showPanel adds the
     * fragment without its enter animation. checkDownloadedTemplate clears it only while it forces
     * a panel open.
     */
    public boolean animateTransitions = true;

    /**
     * Reapplies the beautifier result that the current image state's index points at. The current
     * image state must exist, state.faceIndex must lie inside its results, and that entry must be a
     * FaceRegion, or the get or the cast throws.
     */
    private static void applyBeautifierTask() {
        {
            StatusManager status = StatusManager.getInstance();
            ImageState state = status.getImageState(status.getCurrentImageId());
            // Reads faceIndex as a list index. onToolClicked treats -1 and -2 as status codes, so
            // a negative value reaching this line throws IndexOutOfBoundsException.
            final VenusHelper.FaceRegion task = state.faceList.get(state.faceIndex);
            BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder();
            builder.enableB();
            BeautifierEditCenter.getInstance().apply(
                task.faceRect,
                task.alignmentData,
                false,
                builder.build());
        }
    }

    /**
     * Ignores which panel was chosen. It only brings the bar back when an earlier clearPanel left
     * it inactive, and passes no follow-up action.
     */
    @Override
    public void onPanelChanged(StatusManager.Panel panel) {
        if (toolBarActive) {
            // Do nothing
        } else {
            toolBarActive = true;
            animatePanel(true, null);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
     */
    private static int visibilityOf(final boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Guards the reapply against a missing or empty result list. It does not check state.faceIndex.
     */
    public static void onBeautifierStateUpdated(final ImageState state) {
        if (state != null && state.faceList != null && !state.faceList.isEmpty()) {
            applyBeautifierTask();
        }
    }

    /**
     * Unregisters the undo/redo listener so the StatusManager singleton stops calling into this
     * fragment after its view is gone. It also forgets the saved panel, so a later
     * checkDownloadedTemplate has nothing to restore.
     */
    private void cleanupGlobalListener() {
        if (imageStateListener != null) {
            StatusManager.getInstance().removeImageStateListener(imageStateListener);
            imageStateListener = null;
        }
        currentBtn = BottomToolBarBtn.BTN_NONE;
        lastPanel = null;
    }

    /**
     * Stays PHOTO_EDIT until onActivityCreated reads the launching intent.
     */
    private BottomToolBar.BottomMode currentMode = BottomMode.PHOTO_EDIT;
    /**
     * Captured in onPause. checkDownloadedTemplate reapplies it when there is no
     * downloaded-template extra.
     */
    private StatusManager.Panel lastPanel;
    private boolean scrolling;
    /**
     * Created once in initViews and removed in cleanupGlobalListener. The null checks stop it from
     * being registered twice.
     */
    private StatusManager.ImageStateListener imageStateListener;

    /**
     * At most one toast is tracked. showToast cancels the previous one before making the next.
     */
    private Toast toast;
    /**
     * Bound to the looper of the thread that constructs the fragment. It posts UI work to a later
     * pass of that loop.
     */
    private final Handler handler = new Handler();

    /**
     * Handles both tab buttons. Clicks are ignored while StatusManager is disabled. The selected
     * tab switches mode with animation, and the bar is unlocked afterwards.
     */
    private final View.OnClickListener editTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!StatusManager.getInstance().isEnabled()) {
                return;
            }
            currentBtn = BottomToolBarBtn.BTN_NONE;
            final int id = v.getId();
            if (id == R.id.bottomToolBarEditBtn) {
                TopToolBar topBar = null;
                if (getFragmentManager() != null) {
                    topBar = (TopToolBar) getFragmentManager().findFragmentById(R.id.topToolBar);
                }
                // default used basic Mode
                showBasicEdit(true);

            } else if (id == R.id.bottomToolBarBeautifyBtn) {
                TopToolBar topBar = null;
                if (getFragmentManager() != null) {
                    topBar = (TopToolBar) getFragmentManager().findFragmentById(R.id.topToolBar);
                }
                showBeautifyMode(true);
            }
            // Runs after either tab branch, so switching tabs always clears a lock left by an
            // earlier tool click.
            setLocked(false);
        }

    };

    /**
     * Launches the scene screen. It does not check StatusManager.isEnabled, unlike the other tool
     * listeners.
     */
    private final View.OnClickListener sceneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new YCF_LobbyEvent(YCF_LobbyEvent.Operation.SCENE).send();

            Intent intent = new Intent(getActivity(), SceneActivity.class);
            intent.putExtra("EXTRA_KEY_INTENT_FROM_EDIT", true);
            // putExtras copies every extra of the current activity's intent, such as the entry
            // point and template extras. A same-named key there overrides the flag put just
            // before.
            intent.putExtras(getActivity().getIntent());

            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    };

    /**
     * Passes true as setOverlayRegionVisible's animated argument. The sub panel slides out and the
     * overlay button region is then set to GONE.
     */
    private final View.OnClickListener overlayCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BottomToolBar.this.setOverlayRegionVisible(true);
        }

    };

    /**
     * Shared by the frame, text-bubble and four overlay buttons. It locks first so further taps
     * are dropped by the isEnabled check. The matching open method runs only after the bar has
     * slid out, or at once when animations are off.
     */
    private final View.OnClickListener toolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (!StatusManager.getInstance().isEnabled() || v == null) {
                return;
            }

            setLocked(true);
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    final int id = v.getId();
                    if (id == R.id.bottomToolBarFrameBtn) {
                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.FRAMES).send();
                        openFrames();
                    } else if (id == R.id.bottomToolBarTextBubbleBtn) {
                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.TEXT).send();
                        openTextBubble();
                    } else if (id == R.id.bottomToolBarLensFlareBtn) {
                        openLensFlare();

                    } else if (id == R.id.bottomToolBarLightLeakBtn) {
                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.LIGHT_LEAK).send();
                        openLightLeak();
                    } else if (id == R.id.bottomToolBarGrungeBtn) {
                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.GRUNGE).send();
                        openGrunge();
                    } else if (id == R.id.bottomToolBarScratchBtn) {
                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.SCRATCH).send();
                        openScratch();
                    }
                }
            };

            animatePanel(false, action);
        }

    };

    /**
     * Wired only to the look button. It routes through onToolClicked, which checks face detection
     * before opening the panel.
     */
    private final View.OnClickListener functionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!StatusManager.getInstance().isEnabled()) {
                return;
            }
            onToolClicked(v.getId());
        }

    };

    /**
     * faceIndex decides the path. If the image state does not exist yet, a one-shot listener waits
     * for the next init event, unregisters itself and retries with the same view id. -1 shows the
     * no-face warning, -2 runs face detection behind a scan animation, and any other value opens
     * the look panel directly.
     */
    private void onToolClicked(final int viewId) {
        final StatusManager statusManager = StatusManager.getInstance();
        final ImageState state = statusManager.getImageState(statusManager.getCurrentImageId());
        if (state == null) {
            statusManager.addImageStateListener(new StatusManager.ImageStateListener() {

                @Override
                public void onImageStateChanged(ImageStateChangedEvent event) {
                    if (event.getDirection() == ImageStateChangedEvent.ActionDirection.init) {
                        statusManager.removeImageStateListener(this);
                        onToolClicked(viewId);
                    }
                }
            });
        } else {
            // state.faceIndex is read as a status code here. -1 means no face and -2 means detection
            // has not finished. Any other value opens the panel directly.
            if (state.faceIndex == -1) { // no face detected
                showNoFaceWarning();
            } else if (state.faceIndex == -2) {
                final long imageId = statusManager.getCurrentImageId();
                // Tells the media store which image is current before detection starts on it.
                DatabaseManager.getMediaStore().onImageSelected(imageId);

                final Globals globals = Globals.getInstance();
                final DialogUtils2 dialog = globals.getDialogUtils();
                final EditViewActivity editViewActivity = globals.getEditViewActivity();
                // Each early return drops the click silently. The scan animation needs the edit
                // fragment's root ViewGroup as its host.
                if (editViewActivity == null) {
                    return;
                }
                final Fragment editFragment = editViewActivity.getCurrentFragment();
                if (editFragment == null) {
                    return;
                }
                final ViewGroup vg = (ViewGroup) editFragment.getView();
                if (vg == null) {
                    return;
                }
                // Leaves compare mode before hiding the upper panel and laying the scan over the
                // image.
                if (editViewActivity.comparing) {
                    editViewActivity.exitCompare();
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Hidden for the length of the scan. onProgressDone makes it visible again.
                editViewActivity.findViewById(R.id.EditViewUpperFunctionPanel).setVisibility(View.INVISIBLE);
                // Run the animation only when faces are not detected yet.
                dialog.showWaitingCursorDialog(activity, null, 10000L, true, true, true);
                dialog.setProgressVisible(true);
                // When the scan stops, it branches on the state captured above. faceIndex -1
                // warns, which also resets the panel and unlocks. A non-empty faceList records its
                // size, reapplies the beautifier result at faceIndex and opens the look panel.
                // Otherwise zero faces are recorded. In every case the detect event is sent and
                // the dialog is hidden.
                dialog.showFaceScanAnimation(activity, vg, new DialogUtils2.ProgressListener() {
                    @Override
                    public void onProgressDone() {
                        if (state.faceIndex == -1) {
                            showNoFaceWarning();
                        }
                        if (state.faceList != null && !state.faceList.isEmpty()) {
                            YCF_LobbyEvent.setFaceDetected(state.faceList.size());
                            applyBeautifierTask();
                            openAnimalPanel(viewId);
                        } else {
                            YCF_LobbyEvent.setFaceDetected(0);
                        }

                        new YCF_LobbyEvent(YCF_LobbyEvent.Operation.DETECT).send();
                        dialog.setProgressVisible(false);
                        globals.getDialogUtils().hideFromContext(getActivity());
                        editViewActivity.findViewById(R.id.EditViewUpperFunctionPanel).setVisibility(View.VISIBLE);
                    }
                });
                // Both a detection result and a cancel call setStopRequested(true). The onProgressDone
                // above then decides what to show.
                statusManager.updateFaceInfo(new VenusHelper.FaceDetectionListener() {
                    @Override
                    public void onFaceDetected(List<VenusHelper.FaceRegion> tasks) {
                        dialog.setStopRequested(true);
                    }

                    @Override
                    public void onCancel() {
                        dialog.setStopRequested(true);
                    }

                });
            } else {
                // When animateTransitions is true, openLook has not run yet, so isBeautify
                // reflects the button from before this click. With animations off the action has
                // already run and currentBtn is BTN_LOOK.
                openAnimalPanel(viewId);
                final boolean isBeautify = currentBtn != BottomToolBarBtn.BTN_NONE;
                if (isBeautify && state.faceList.size() > 1) {
                    statusManager.applyViewport(-1, 0, -1, -1, -1);
                }
            }
        }
    }

    /**
     * Keeps the bar locked through the slide-out. The unlock sits inside the action, so buttons
     * come back only after openLook has shown the panel.
     */
    private void openAnimalPanel(final int viewId) {
        setLocked(true);
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                new YCF_LobbyEvent(YCF_LobbyEvent.Operation.ANIMAL).send();
                openLook();
                setLocked(false);
            }
        };

        animatePanel(false, action);
    }

    /**
     * Only the four cases listed change anything, and every other value is ignored.
     * setOverlayRegionVisible(false) hides the overlay region at once, while true slides the sub
     * panel out first.
     */
    private void switchToBtn(BottomToolBarBtn btn) {
        switch (btn) {
            case BTN_BASIC_EDIT:
                setOverlayRegionVisible(false);
                showBasicEdit();
                break;
            case BTN_BASIC_OVERLAY:
                setOverlayRegionVisible(false);
                showOverlayButtons();
                break;
            case BTN_BASIC_ADJUST:
                setOverlayRegionVisible(false);
                showBasicAdjust();
                break;
            case BTN_NONE:
                setOverlayRegionVisible(true);
                resetPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Needs rootView from onCreateView, so it must run after that, as onActivityCreated does. It
     * looks up views, loads the animations, registers the undo/redo listener and wires the scroll
     * listener.
     */
    private void initViews() {
        currentBtn = BottomToolBarBtn.BTN_NONE;

        frameBtn = rootView.findViewById(R.id.bottomToolBarFrameBtn);
        sceneBtn = rootView.findViewById(R.id.bottomToolBarSceneBtn);
        textBubbleBtn = rootView.findViewById(R.id.bottomToolBarTextBubbleBtn);
        lookBtn = rootView.findViewById(R.id.bottomToolBarLookBtn);
        beautifyTab = rootView.findViewById(R.id.bottomToolBarBeautifyBtn);
        editTab = rootView.findViewById(R.id.bottomToolBarEditBtn);
        overlayCloseBtn = rootView.findViewById(R.id.bottomToolBarOverlayCloseBtn);
        overlayFuncRegion = rootView.findViewById(R.id.bottomToolBarOverlayFuncBtnRegion);
        lensFlareBtn = rootView.findViewById(R.id.bottomToolBarLensFlareBtn);
        lightLeakBtn = rootView.findViewById(R.id.bottomToolBarLightLeakBtn);
        grungeBtn = rootView.findViewById(R.id.bottomToolBarGrungeBtn);
        scratchBtn = rootView.findViewById(R.id.bottomToolBarScratchBtn);
        subPanelContainer = rootView.findViewById(R.id.subPanelContainer);

        // Prepare animation
        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_from_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_to_bottom);
        subPanelSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_from_bottom);
        subPanelSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_to_bottom);
        AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_from_left);
        rightSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_slide_from_right);

        lastPanel = null;

        if (imageStateListener == null) {
            imageStateListener = new StatusManager.ImageStateListener() {
                @Override
                public void onImageStateChanged(ImageStateChangedEvent event) {
                    // Reacts only to undo and redo. If the beautify tool is open and the restored
                    // state has no face list, switchToBtn(BTN_NONE) closes the panel and shows the
                    // lobby.
                    if (event.getDirection() == ImageStateChangedEvent.ActionDirection.undo || event.getDirection() == ImageStateChangedEvent.ActionDirection.redo) {
                        final ImageState state = event.getImageState().getImageState();
                        if (currentBtn == BottomToolBarBtn.BTN_BEAUTIFY && state.faceList == null) {
                            switchToBtn(BottomToolBarBtn.BTN_NONE);
                        }
                    }
                }
            };
            StatusManager.getInstance().addImageStateListener(imageStateListener);
        }

        final HorizontalScrollView.ScrollListener scrollListener = new HorizontalScrollView.ScrollListener() {
            // Replays a 1-pixel move from 1 to 0. It gets past the slop check below only when the
            // scaled touch slop is 1 or less.
            private void resetScrolling() {
                if (scrolling) {
                    scrolling = false;
                    onScrollChanged(0, 0, 1, 0);
                }
            }

            @Override
            public void onScrollStart() {
                resetScrolling();
            }

            @Override
            public void onScrollEnd() {
                resetScrolling();
            }

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                final Context ctx = Globals.getInstance().getApplicationContext();
                // Touch slop scaled to the display density, used as the smallest horizontal move
                // that counts as a scroll.
                final int minCancelDistance = ViewConfiguration.get(ctx).getScaledTouchSlop();

                // Example with a slop of 16: a move from 100 to 110 (10 px) is ignored, and a move
                // from 100 to 130 (30 px) goes on.
                if (Math.abs(scrollX - oldX) < minCancelDistance) {
                    // The scroll distance is not sufficient to be recognized as scrolling, just skip it.
                    return;
                }

                // A real horizontal scroll while a tool is current unlocks the bar, releasing a
                // lock left by a tool click.
                if (scrollX != oldX && currentBtn != BottomToolBarBtn.BTN_NONE && !scrolling) {
                    setLocked(false);
                }
            }
        };

        editToolBarScroll = (HorizontalScrollView) rootView.findViewById(R.id.editBottomToolBar);
        editToolBarScroll.setOnScrollChangedListener(scrollListener);

        selector = rootView.findViewById(R.id.bottomToolBarSelector);
        editText = rootView.findViewById(R.id.bottomToolBarEditText);
        beautifyText = rootView.findViewById(R.id.bottomToolBarBeautifyText);
    }

    /**
     * Returns the editor to its lobby. It clears the tool group and StatusManager's panel, shows
     * the lobby viewer on an EditViewActivity host and removes the panel fragment.
     */
    private void resetPanel() {
        currentBtn = BottomToolBarBtn.BTN_NONE;
        StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_NONE);
        if (getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) getActivity()).showLobbyViewer();
        }
        removePanelFragment();
    }

    /**
     * Buttons are enabled only when the caller asks and StatusManager is enabled too.
     * onFlag(false) therefore cannot re-enable them while the bar is locked. Only these five views
     * are touched.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (StatusManager.getInstance().isEnabled() && enabled) {
            enableClick(beautifyTab);
            enableClick(frameBtn);
            enableClick(sceneBtn);
            enableClick(textBubbleBtn);
            enableClick(lookBtn);
        } else {
            disableClick(beautifyTab);
            disableClick(frameBtn);
            disableClick(sceneBtn);
            disableClick(textBubbleBtn);
            disableClick(lookBtn);
        }
    }

    /**
     * Stores the mode first so getModeTitle reads the new one. It then sends that title to the top
     * bar with its state.visible set to false.
     */
    private void setMode(BottomToolBar.BottomMode mode) {
        currentMode = mode;
        updateTopToolBar(false, getModeTitle());
    }

    /**
     * Set by checkDownloadedTemplate. The root layout listener then skips showLobbyViewer, because
     * a panel is about to open.
     */
    private boolean pendingTemplateNavigation;

    /**
     * Clears the top bar's panel, then runs op on the same call stack. The fragment manager must
     * hold a TopToolBar at R.id.topToolBar, or this throws.
     */
    private void runAfterTopReset(final Runnable op) {
        final TopToolBar topBar = (TopToolBar) getFragmentManager().findFragmentById(R.id.topToolBar);
        topBar.setPanel(null);
        op.run();
    }

    /**
     * A null state is ignored. The clearPanel bookkeeping happens at once. Fragment removal, root
     * visibility and the currentBtn reset are posted, so they run on a later loop pass rather than
     * inside the caller's stack.
     */
    public void onPanelStateChanged(final VisibilityState state) {
        if (state == null) {
            return;
        }
        if (state.clearPanel) {
            toolBarActive = false;
            StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_NONE);
            if (getActivity() instanceof EditViewActivity) {
                ((EditViewActivity) getActivity()).showLobbyViewer();
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state.clearPanel) {
                    removePanelFragment();
                }
                rootView.setVisibility(visibilityOf(state.visible));
                currentBtn = BottomToolBarBtn.BTN_NONE;
            }
        });
    }

    /**
     * Needs an attached activity. If its intent carries a downloaded template for frames or text
     * bubbles and that panel is not already current, the matching button is clicked in code. With
     * animateTransitions false during the click, animatePanel runs the open action at once, and
     * the flag is restored afterwards. Without a template, the panel saved in onPause is
     * reapplied.
     */
    public void checkDownloadedTemplate() {
        final StatusManager.Panel panel = StatusManager.getInstance().getCurrentPanel();
        Serializable obj = getActivity().getIntent().getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        if (obj != null) {
            animateTransitions = false; // We don't want the UI to animate.
            EditViewActivity.EditDownloadedExtra template = (EditViewActivity.EditDownloadedExtra) obj;
            if (template.categoryType == CategoryType.FRAMES && panel != StatusManager.Panel.PANEL_FRAME) {
                // Keep the lobby viewer from being shown after layout.
                pendingTemplateNavigation = true;
                // Forcefully switch to frame mode
                runAfterTopReset(new Runnable() {
                    @Override
                    public void run() {
                        // performClick goes through toolClickListener, so it does nothing while
                        // StatusManager is disabled.
                        frameBtn.performClick();
                    }
                });
            } else if (template.categoryType == CategoryType.BUBBLETEXT && panel != StatusManager.Panel.PANEL_TEXT_BUBBLE) {
                // Keep the lobby viewer from being shown after layout.
                pendingTemplateNavigation = true;
                // Forcefully switch to text bubble mode
                runAfterTopReset(new Runnable() {
                    @Override
                    public void run() {
                        textBubbleBtn.performClick();
                    }
                });
            }
            animateTransitions = true;
        } else {
            if (lastPanel != null) {
                StatusManager.getInstance().applyPanel(lastPanel, false);
            }
            StatusManager.getInstance().addPanelListener(this);
        }
    }

    /**
     * Returns the current bottom mode.
     */
    public BottomToolBar.BottomMode getMode() {
        return currentMode;
    }

    /**
     * Uses the fragment's resources, so it throws IllegalStateException if the fragment is not
     * attached.
     */
    public String getModeTitle() {
        return getResources().getString(currentMode.getTitleRes());
    }

    /**
     * Flagging disables the five buttons. Ending it re-enables them only if StatusManager is
     * enabled.
     */
    @Override
    public void onFlag(boolean isFlagging) {
        if (isFlagging) {
            setButtonsEnabled(false);
        } else {
            setButtonsEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: initViews sets the views that bindClickListeners wires, and
        // checkDownloadedTemplate may call performClick on those wired buttons.
        initViews();
        bindClickListeners();
        checkDownloadedTemplate();

        // Chooses the starting tab from the launching intent without animation. A missing extra
        // lands on basic edit.
        if (BottomToolBar.BottomMode.fromIntent(getActivity().getIntent()) == BottomMode.FACE_BEAUTIFY) {
            showBeautifyMode(false);
        } else {
            showBasicEdit(false);
        }
    }

    /**
     * Inflates the bar and resets StatusManager to no panel. The layout listener waits for the
     * first pass with a non-zero height and then removes itself. It sets the lobby viewer's bottom
     * margin to that height, so 144 px of bar gives a 144 px margin. The lobby region's parent
     * must be a RelativeLayout for the cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.toolbar_bottom, container, false);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int height = v.getHeight();
                if (height <= 0) {
                    return;
                }
                v.removeOnLayoutChangeListener(this);
                final Activity activity = getActivity();
                if (!(activity instanceof EditViewActivity)) {
                    return;
                }
                final View lobbyRegion = activity.findViewById(R.id.lobbyViewerLayout);

                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lobbyRegion.getLayoutParams();
                lp.bottomMargin = height;
                lobbyRegion.setLayoutParams(lp);

                if (!pendingTemplateNavigation) {
                    // Show the lobby viewer unless a downloaded template is about to open a panel.
                    ((EditViewActivity) activity).showLobbyViewer();
                }
            }
        });

        StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_NONE);
        return rootView;
    }

    @Override
    public void onSelectedId(Long aLong) {

    }

    /**
     * Unbinds the click and StatusManager listeners, then drops the image-state listener and
     * resets the tool state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbindClickListeners();
        cleanupGlobalListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembered so checkDownloadedTemplate can reapply this panel later.
        lastPanel = StatusManager.getInstance().getCurrentPanel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the panel listener again each time the fragment resumes.
        StatusManager.getInstance().addPanelListener(this);
    }

    /**
     * Registers with StatusManager for panel and flag callbacks. Tool buttons use
     * toolClickListener, the look button uses functionClickListener for the face check, and both
     * tabs use editTabClickListener.
     */
    private void bindClickListeners() {
        StatusManager.getInstance().addPanelListener(this);
        StatusManager.getInstance().addFlagListener(this);

        frameBtn.setOnClickListener(toolClickListener);
        sceneBtn.setOnClickListener(sceneClickListener);
        textBubbleBtn.setOnClickListener(toolClickListener);
        lookBtn.setOnClickListener(functionClickListener);
        beautifyTab.setOnClickListener(editTabClickListener);
        editTab.setOnClickListener(editTabClickListener);
        overlayCloseBtn.setOnClickListener(overlayCloseClickListener);
        lensFlareBtn.setOnClickListener(toolClickListener);
        lightLeakBtn.setOnClickListener(toolClickListener);
        grungeBtn.setOnClickListener(toolClickListener);
        scratchBtn.setOnClickListener(toolClickListener);
    }

    private void unbindClickListeners() {
        StatusManager.getInstance().removePanelListener(this);
        StatusManager.getInstance().removeFlagListener(this);

        frameBtn.setOnClickListener(null);
        sceneBtn.setOnClickListener(null);
        textBubbleBtn.setOnClickListener(null);
        lookBtn.setOnClickListener(null);
        beautifyTab.setOnClickListener(null);
        lensFlareBtn.setOnClickListener(null);
        lightLeakBtn.setOnClickListener(null);
        grungeBtn.setOnClickListener(null);
        scratchBtn.setOnClickListener(null);
    }

    /**
     * Tolerates null for views the layout may lack.
     */
    private void enableClick(View v) {
        if (v != null) {
            v.setClickable(true);
        }
    }

    /**
     * Clears the pressed state first so a button held down while locked does not stay highlighted.
     */
    private void disableClick(View v) {
        if (v != null) {
            if (v.isPressed()) {
                v.setPressed(false);
            }
            v.setClickable(false);
        }
    }

    /**
     * Casts the host, so it throws ClassCastException if the host is not an EditViewActivity.
     */
    private void openEditPage(EditViewActivity.PageID flagId, int panelHeight) {
        final EditViewActivity act = (EditViewActivity) getActivity();
        act.setCurrentPage(flagId, panelHeight);
    }

    /**
     * Steps run in a fixed order: mark the tool and StatusManager panel, size the edit page from
     * the new panel, show the fragment, hide the bar, then give the panel a back-reference. Frames
     * size the page with getDimensionSize, while the other panels use getPanelHeight.
     */
    private void openFrames() {
        currentBtn = BottomToolBarBtn.BTN_FRAME;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_FRAME);
        FramePanel f = new FramePanel();
        openEditPage(EditViewActivity.PageID.frameView, f.getDimensionSize());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    /**
     * When the page fragment is a TextBubblePreviewView, it becomes the panel's controller before
     * the panel is shown.
     */
    private void openTextBubble() {
        currentBtn = BottomToolBarBtn.BTN_TEXT_BUBBLE;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_TEXT_BUBBLE);
        TextBubblePanel f = new TextBubblePanel();
        openEditPage(EditViewActivity.PageID.textBubbleView, f.getPanelHeight());
        Fragment currentFragment = ((EditViewActivity) getActivity()).getCurrentFragment();
        if (currentFragment instanceof TextBubblePreviewView) {
            f.setTextBubbleController((TextBubblePreviewView) currentFragment);
        }
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    private void openLook() {
        currentBtn = BottomToolBarBtn.BTN_LOOK;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_LOOK);
        LookPanel f = new LookPanel();
        openEditPage(EditViewActivity.PageID.animalView, f.getPanelHeight());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    /**
     * All four overlay tools share BTN_BASIC_OVERLAY. Each one also tells OverlaysCtrl which
     * overlay panel is active.
     */
    private void openLensFlare() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_OVERLAY;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_LENS_FLARE);
        OverlaysCtrl.getInstance().setPanel(StatusManager.Panel.PANEL_LENS_FLARE);
        LensFlarePanel f = new LensFlarePanel();
        openEditPage(EditViewActivity.PageID.lensFlareView, f.getPanelHeight());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    /**
     * The same OverlaysPanel class serves light leak, grunge and scratch. Only the StatusManager
     * panel and the page id differ.
     */
    private void openLightLeak() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_OVERLAY;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_LIGHT_LEAK);
        OverlaysCtrl.getInstance().setPanel(StatusManager.Panel.PANEL_LIGHT_LEAK);
        OverlaysPanel f = new OverlaysPanel();
        openEditPage(EditViewActivity.PageID.lightLeakView, f.getPanelHeight());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    private void openGrunge() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_OVERLAY;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_GRUNGE);
        OverlaysCtrl.getInstance().setPanel(StatusManager.Panel.PANEL_GRUNGE);
        OverlaysPanel f = new OverlaysPanel();
        openEditPage(EditViewActivity.PageID.grungeView, f.getPanelHeight());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    private void openScratch() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_OVERLAY;
        final StatusManager status = StatusManager.getInstance();
        status.setCurrentPanel(StatusManager.Panel.PANEL_SCRATCH);
        OverlaysCtrl.getInstance().setPanel(StatusManager.Panel.PANEL_SCRATCH);
        OverlaysPanel f = new OverlaysPanel();
        openEditPage(EditViewActivity.PageID.scratchView, f.getPanelHeight());
        showPanel(f);
        setRootHidden(true);

        f.setBottomToolBar(this);
    }

    /**
     * Returns early when detached. It empties bottomPanelRegion's views and then removes the
     * tracked fragment with a close transition. commitAllowingStateLoss does not throw after
     * onSaveInstanceState but may lose that state.
     */
    private void removePanelFragment() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FrameLayout panelRegion = (FrameLayout) activity.findViewById(R.id.bottomPanelRegion);
        panelRegion.removeAllViews();
        if (currentPanel != null) {
            final FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.remove(currentPanel);
            transaction.commitAllowingStateLoss();
            currentPanel = null;
        }
    }

    /**
     * Works only on an EditViewActivity host. replace swaps whatever sits in bottomPanelRegion,
     * and the enter animation applies only while animateTransitions is true. commit schedules the
     * transaction, so attachToPage runs before it executes.
     */
    private void showPanel(Fragment f) {
        final Activity activity = getActivity();
        if (activity instanceof EditViewActivity) {
            currentPanel = f;
            final FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(animateTransitions ? R.animator.panel_slide_in_top : 0, 0);
            transaction.replace(R.id.bottomPanelRegion, f);
            transaction.commitAllowingStateLoss();
            ((EditViewActivity) activity).attachToPage(currentPanel);
        }
    }

    private void setRootHidden(boolean hidden) {
        final int visibility = hidden ? View.GONE : View.VISIBLE;
        rootView.setVisibility(visibility);
    }

    /**
     * Both branches end with the overlay region GONE. The flag only decides whether
     * subPanelContainer slides out first. When it does, the hide is posted after the animation
     * ends and the listener detaches itself.
     */
    private void setOverlayRegionVisible(boolean animated) {
        if (animated) {
            subPanelSlideOut.setAnimationListener(new ViewAnimationUtils.EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (overlayFuncRegion.getVisibility() == View.VISIBLE) {
                                overlayFuncRegion.setVisibility(View.GONE);
                            }
                        }
                    });
                    subPanelSlideOut.setAnimationListener(null);
                }
            });
            subPanelContainer.startAnimation(subPanelSlideOut);
        } else {
            if (overlayFuncRegion.getVisibility() == View.VISIBLE) {
                overlayFuncRegion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Beautify mode hides the edit strip as INVISIBLE, keeping its space, selects the beautify
     * tab, moves the selector and applies the all-zero viewport.
     */
    private void showBeautifyMode(boolean animate) {
        setMode(BottomMode.FACE_BEAUTIFY);
        editToolBarScroll.setVisibility(View.INVISIBLE);
        // When users use Beautify Button
        beautifyTab.setSelected(true);
        editTab.setSelected(false);
        {
            updateSelector(false);
            StatusManager.getInstance().applyViewport(0, 0, 0, 0, 0);
        }
    }

    /**
     * Sub-panel variant without a mode change. It only marks the tool group and slides the sub
     * panel in.
     */
    private void showBasicEdit() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_EDIT;
        showSubPanelIn();
    }

    /**
     * Scrolls the edit strip back to its start. It plays the slide-in from the right only when
     * this call changes the mode and animation is requested.
     */
    private void showBasicEdit(boolean animate) {
        final boolean switchMode = currentMode != BottomMode.PHOTO_EDIT;
        setMode(BottomMode.PHOTO_EDIT);
        editToolBarScroll.fullScroll(View.FOCUS_LEFT);
        editToolBarScroll.setVisibility(View.VISIBLE);
        if (switchMode && animate) {
            editToolBarScroll.startAnimation(rightSlideIn);
        }
        beautifyTab.setSelected(false);
        editTab.setSelected(true);

        updateSelector(true);
        StatusManager.getInstance().applyViewport(0, View.INVISIBLE, 0, 0, View.INVISIBLE);
    }

    private void showBasicAdjust() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_ADJUST;
        showSubPanelIn();
    }

    private void showOverlayButtons() {
        currentBtn = BottomToolBarBtn.BTN_BASIC_OVERLAY;
        overlayFuncRegion.setVisibility(View.VISIBLE);
        showSubPanelIn();
    }

    private void showSubPanelIn() {
        subPanelContainer.startAnimation(subPanelSlideIn);
    }

    /**
     * Slides the root view in or out, then posts action to it once the animation ends. Slide-in
     * clears the translation at the start. Slide-out shifts the root left by its width at the end,
     * so 1080 px gives translationX -1080 and the bar stays off-screen after the animation. With
     * animateTransitions false the action runs at once and the translation is left as it was.
     */
    private void animatePanel(final boolean in, final Runnable action) {
        if (in) {
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    rootView.setTranslationX(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    slideInAnim.setAnimationListener(null);
                    if (action != null) {
                        rootView.post(action);
                    }
                }
            });
            if (animateTransitions) {
                rootView.startAnimation(slideInAnim);
            } else {
                action.run();
            }
        } else {
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    slideOutAnim.setAnimationListener(null);
                    if (action != null) {
                        rootView.post(action);
                    }
                    rootView.setTranslationX(-rootView.getWidth());
                }
            });
            if (animateTransitions) {
                rootView.startAnimation(slideOutAnim);
            } else {
                action.run();
            }
        }
    }

    /**
     * Does nothing when detached or when no TopToolBar sits at R.id.topToolBar.
     */
    private void updateTopToolBar(final boolean showUndoRedo, final String title) {
        TopToolBar topToolBar = null;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            topToolBar = (TopToolBar) fragmentManager.findFragmentById(R.id.topToolBar);
        }
        if (topToolBar != null) {
            TopToolBar.ToolBarState state = new TopToolBar.ToolBarState();
            state.visible = showUndoRedo;
            state.title = title;
            topToolBar.applyState(state);
        }
    }

    /**
     * Each of the three views must be laid out. A zero width adds a one-shot layout listener that
     * retries with the same tab. Example: tab label widths 120 and 150 and selector width 100 give
     * a target width of 150 and a scale of 1.5. With a parent at left 0 and width 540, targetX is
     * 0 + 270 - 75 = 195.
     */
    private void updateSelector(final boolean effectTab) {
        if (selector == null || editText == null || beautifyText == null) {
            return;
        }
        final int selectorWidth = selector.getWidth();
        final int editTextWidth = editText.getWidth();
        if (editTextWidth == 0) {
            // If editText haven't been layout to show on UI, wait and trigger updateSelector again.
            editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateSelector(effectTab);
                }
            });
            return;
        }
        final int beautifyWidth = beautifyText.getWidth();
        if (beautifyWidth == 0) {
            // If beautifyText haven't been layout to show on UI, wait and trigger updateSelector again.
            beautifyText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateSelector(effectTab);
                }
            });
            return;
        }
        if (selectorWidth == 0) {
            // If selector haven't been layout to show on UI, wait and trigger updateSelector again.
            selector.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateSelector(effectTab);
                }
            });
            return;
        }
        final int targetWidth = Math.max(editTextWidth, beautifyWidth);
        final float s = targetWidth / (float) selectorWidth;

        final View targetText = effectTab ? editText : beautifyText;
        final View parent = (View) targetText.getParent();
        // Integer division on the halves, so a parent width of 541 contributes 270.
        final float targetX = parent.getLeft() + parent.getWidth() / 2 - targetWidth / 2;

        // Cancels any running slide so it cannot overwrite the new scale and position.
        selector.animate().cancel();
        selector.setPivotX(0);
        selector.setScaleX(s);

        // A visible selector glides to the new tab over 200 ms. A hidden one jumps there first and
        // is then shown.
        if (selector.getVisibility() == View.VISIBLE) {
            selector.animate().translationX(targetX).setDuration(200).start();
        } else {
            selector.setScaleX(s);
            selector.setTranslationX(targetX);

            selector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Warns, closes any panel back to the lobby and releases the lock a tool click set.
     */
    private void showNoFaceWarning() {
        showToast(R.string.bottomToolBar_no_face_warning, false);
        resetPanel();
        // Let all the property into unlocked state.
        setLocked(false);
    }

    /**
     * Replaces any current toast. A delayed toast is centered and dismissed after 300 ms. Failing
     * to reach or cast the toast's text view is only logged, and the toast still shows at its
     * default size.
     */
    private void showToast(final int msgResId, final boolean isDelayed) {
        dismissToast();
        toast = Toast.makeText(getActivity(), msgResId, Toast.LENGTH_SHORT);
        if (isDelayed) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            handler.postDelayed(hideToastRunnable, 300);
        }
        try {
            TextView text = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        } catch (Throwable t) {
            Log.e("BottomToolBar", "Cannot set text size for toast!", t);
        }
        toast.show();
    }

    private void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private final Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            dismissToast();
        }
    };

    /**
     * Sets StatusManager's enabled flag before syncing the buttons, because setButtonsEnabled
     * checks that flag, and unlocking in the other order would leave the buttons disabled. A null
     * argument throws on unboxing.
     */
    public void setLocked(Boolean isLock) {
        StatusManager.getInstance().setEnabled(!isLock);
        setButtonsEnabled(!isLock);
    }

}
