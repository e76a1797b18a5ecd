/*
 * Shows and hides the app's dialogs in two ways: static helpers that build stand-alone Dialog
 * windows or commit DialogFragments through a FragmentManager, and instance methods that place one
 * fragment at a time into a dialogContainer view over the activity's content. The instance path
 * runs through showFragment, which records the fragment in currentFragment and sets dialogShowing;
 * hideDialog, dismissOnPause and the tap-to-cancel listener take it out again. When the
 * StatusManager tag matches the current view name, showing and hiding are passed to StatusManager
 * instead. A locked message blocks later shows and container hides, and suppression blocks the
 * waiting cursors. The confirm-dialog setters act only on the fragment made by the latest
 * showConfirmDialog, so that call must come first.
 */
package com.renvivel.ycf.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.update.UpdateChecker;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.renvivel.ycf.widgetpool.dialogs.FontDownloadDialog;
import com.renvivel.ycf.widgetpool.dialogs.MessageDialog;
import com.renvivel.ycf.widgetpool.dialogs.WaitingCursorDialog;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.io.Serializable;
import java.util.Arrays;

import app.dialogs.AlertDialog;

/**
 * Each instance keeps its own shown-fragment state, while the static members share one touch-mask
 * fragment among all callers.
 */
public final class DialogUtils2 {
    /**
     * Set by showMessageLocked. While it is true and a dialog is showing, showFragment returns
     * early, and hideDialog (container path) and dismissOnPause leave the fragment in place.
     */
    private boolean dialogLocked = false;
    /**
     * Set true by showFragment once it passes its guards, and cleared by hideDialog and
     * dismissOnPause; isShowing reports it.
     */
    private boolean dialogShowing = false;
    /**
     * Fetched once when the instance is constructed.
     */
    private StatusManager statusManager = StatusManager.getInstance();
    /**
     * The fragment last put into dialogContainer, or null after a hide removes it. setCancelable
     * compares against it and showProgressText inspects it.
     */
    private Fragment currentFragment;
    private MessageDialog messageDialog;
    /**
     * Replaced by each showConfirmDialog. While it is null, the confirm setters and
     * showFileNotFound do nothing.
     */
    private ConfirmDialogFragment confirmDialog;
    /**
     * Together with animationRepeated, this lets a stop request take effect only on a repeat
     * boundary of the face scan, so a sweep never stops half-way.
     */
    private boolean stopRequested;
    private boolean animationRepeated;
    /**
     * Shared by showFaceScanAnimation, which overwrites it, and setCancelListener; whichever was
     * set last is called by setStopRequested and by a backdrop tap.
     */
    private CancelListener cancelListener;
    /**
     * When true, the waiting-cursor show methods return without showing, and hideUnlessSuppressed
     * does nothing.
     */
    private boolean suppressed;
    /**
     * Last percent passed to setProgress. It is shown only while progressVisible is true.
     */
    private int progress;
    private boolean progressVisible;

    public interface CancelListener {
        void onCancel();
    }


    /**
     * Returning false keeps the dialog open, for example so the user can correct invalid text.
     */
    public interface TextInputListener {

        //@param content String to enter.
        //@return true to dismiss.
        boolean onSubmit(String content);
    }

    /**
     * The OK button has a null listener, so tapping it only closes the dialog.
     */
    public static void showShareUploadError ( Activity act) {
        AlertDialog.Builder b = new AlertDialog.Builder(act);
        b.useNoTitleStyle();
        b.setPositiveButton(R.string.dialog_Ok, null);
        b.setMessage(R.string.share_upload_error);
        b.show();
    }

    /**
     * Shows a full-screen translucent upgrade prompt. With isForce, the close button stays hidden,
     * back does not cancel, and tapping the update button keeps the dialog open. Nothing is shown
     * when the activity is gone or UpdateChecker reports that updating is unavailable.
     */
    public static void showUpgradeHint ( final Activity activity, final Runnable update, final String title, final String desc,
                                         final String btnMessage, final boolean isForce  ) {

        // Both checks run on the calling thread, before any work is posted.
        if ( activity == null || LifecycleGuards.activityCondition(activity).check() == false ) {
            Log.i("DialogManager", "activity is null, finishing or destroyed!!!") ;
            return ;
        }
        if ( UpdateChecker.isAvailable() == false ) return;

        // Posting to the UI thread lets callers invoke this from a background thread; all view
        // work happens inside run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_upgrade_hint);

                // Each view is null-checked, so a layout without one of these ids still shows the
                // rest.
                TextView tv = (TextView) dialog.findViewById(R.id.ycp_upgrade_title);
                if ( tv != null ) {
                    tv.setText(title);
                }

                tv = (TextView) dialog.findViewById(R.id.ycp_upgrade_desc);
                if (  tv != null ) {
                    tv.setText(desc);
                }

                tv = (TextView) dialog.findViewById(R.id.ycp_dialog_update_now);
                if ( tv != null ) {
                    tv.setText(btnMessage);
                    // With a null update, the button shows its text but ignores taps.
                    if ( update != null ) {
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                update.run();
                                if (isForce == false) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

                View closeBtn = dialog.findViewById(R.id.top_bar_btn_close);
                // When forced, the close button is never made visible here and keeps the layout's
                // own visibility.
                if ( isForce == false && closeBtn != null ) {
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                // Window settings come after setContentView: a transparent background with
                // MATCH_PARENT size and the fullscreen flag let the layout cover the whole screen.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setCanceledOnTouchOutside(false);
                // Cancelable controls the back key; outside touches never cancel, because of the
                // line above.
                dialog.setCancelable(!isForce);
                dialog.show();
            }
        });
    }

    /**
     * Called when the face scan animation ends, whether it ran out or was stopped through cancel.
     */
    public interface ProgressListener {
        void onProgressDone();
    }

    /**
     * Builds a dialog with an optional hint, an edit box and up to two buttons.
     * canceledOnTouchOutside decides both outside-touch and back-key cancelling.
     */
    private static void createTextInputDialog (
            final Context activity,
            final String hintText,
            String inputTextPlaceholder,
            String btnLeftMsg,
            final Runnable leftBtnClick,
            String btnRightMsg,
            final TextInputListener textInputListener,
            final boolean canceledOnTouchOutside,
            DialogInterface.OnDismissListener onDismissListener) {

        if (activity == null) {
            Log.i("DialogManager", "context is null") ;
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hint_input_text_dialog);

        final TextView hintExt = (TextView) dialog.findViewById(R.id.hintTextView);
        if (hintText != null) {
            // The hint is passed through UriUtils.toHtmlText and then Html.fromHtml, so markup in
            // it is rendered; a null hint hides the view.
            hintExt.setText(Html.fromHtml(UriUtils.toHtmlText(hintText)));
        } else {
            hintExt.setVisibility(View.GONE);
        }

        final EditText inputPlaceholderText =  (EditText) dialog.findViewById(R.id.inputEditText);
        inputPlaceholderText.setText(inputTextPlaceholder);

        // True when at most one label is given. Example: left "Cancel" with right null shows only
        // the left button, using the single-button background dialog_button_one.
        boolean removeButton = btnLeftMsg == null || btnRightMsg == null;
        TextView btnLeftExt = (TextView) dialog.findViewById(R.id.dialogButtonText2);
        // Each button starts GONE and becomes visible only when it has a label.
        if (btnLeftExt != null) {
            btnLeftExt.setVisibility(View.GONE);
            if (btnLeftMsg != null) {
                btnLeftExt.setText(btnLeftMsg);
                btnLeftExt.setVisibility(View.VISIBLE);
                btnLeftExt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // leftBtnClick is optional; the dialog is dismissed either way.
                        if (leftBtnClick != null) {
                            leftBtnClick.run();
                        }
                        dialog.dismiss();
                    }
                });

                if (removeButton) {
                    btnLeftExt.setBackgroundResource(R.drawable.dialog_button_one);
                }
            }
        }

        //right button is Ok
        final TextView okButton = (TextView) dialog.findViewById(R.id.dialogButtonText1);
        if (okButton != null) {
            okButton.setVisibility(View.GONE);
            if (btnRightMsg != null) {
                okButton.setText(btnRightMsg);
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read when the button is clicked. The listener is called with
                        // no null check, so it must be supplied whenever btnRightMsg is.
                        String s = inputPlaceholderText.getText().toString();
                        if (textInputListener.onSubmit(s)) {
                            dialog.dismiss();
                        }
                    }
                });
                if (removeButton) {
                    okButton.setBackgroundResource(R.drawable.dialog_button_one);
                }
            }
        }

        //enter key trigger function as click ok button
        inputPlaceholderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the IME Done action both go through the OK button, so
                // the same listener decides whether to dismiss; returning true consumes the
                // action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // With no OK button, the action is still consumed but nothing is submitted.
                    if (okButton != null) {
                        okButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // The window's attributes are changed in place to the full display width in pixels before
        // show.
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog.getWindow().getAttributes().width = dm.widthPixels;
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);
        dialog.setOnDismissListener(onDismissListener);

        // Keeps the soft keyboard up while the dialog shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * One shared instance serves every showDeleteModeTouchMask call; each call overwrites its
     * anchor view and dismiss listener.
     */
    private static TouchMaskDialogFragment touchMaskFragment = new TouchMaskDialogFragment();

    public static void dismissTouchMask() {
        if (touchMaskFragment != null) {
            touchMaskFragment.dismiss();
        }
    }

    /**
     * The anchor and listener are set before showing, so the mask uses this call's values.
     */
    public static void showDeleteModeTouchMask(FragmentManager fm, View anchorView, StyledDialogFragment.DismissCallback dismissCallback) {
        touchMaskFragment.setAnchorView(anchorView);
        touchMaskFragment.setDismissListener(dismissCallback);
        showDialogFragment(fm, touchMaskFragment, "DeleteModeTouchMask");
    }

    public static void showDialogFragment(FragmentManager fm, DialogFragment dialogFragment, String fragmentTag) {
        commitDialogFragment(fm, dialogFragment, fragmentTag, false);
    }

    /**
     * Removes any fragment already holding fragmentTag, adds the transaction to the back stack so
     * back pops the dialog, and shows. A null or destroyed FragmentManager makes this a silent
     * no-op, and an IllegalStateException from show is logged rather than thrown.
     */
    @SuppressLint("NewApi")
    public static void commitDialogFragment(FragmentManager fm, DialogFragment dialogFragment, String fragmentTag, boolean isShowAnimation) {
        if (fm == null) {
            return;
        }
        // Check before commit
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (fm.isDestroyed()) {
                return;
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(fragmentTag);

        // The removal shares the new dialog's transaction, so the old and new dialogs never both
        // stay.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if (isShowAnimation) {
            ft.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        // show commits the transaction. With a null dialogFragment nothing is committed, so the
        // earlier removal does not happen either.
        if (dialogFragment != null) {
            try {
                dialogFragment.show(ft, fragmentTag);
            } catch (IllegalStateException ise) {
                Log.i("DialogManager", ise.getMessage());
            }
        }
    }

    /**
     * Always cancelable by back or outside touch, with no dismiss listener.
     */
    public static void showTextInput(
              final Context activity,
              final String hintText,
              String inputTextPlaceholder,
              String btnLeftMsg,
              final Runnable leftBtnClick,
              String btnRightMsg,
              final TextInputListener textInputListener) {
        createTextInputDialog(activity, hintText, inputTextPlaceholder
                , btnLeftMsg, leftBtnClick, btnRightMsg, textInputListener, true, null);
    }

    /**
     * Shows a full-screen, transparent dialog using the bottom layout. A tap on the backdrop, the
     * cancel view or outside closes it. A maxLine above 1 gives a multi-line box that submits only
     * by button; otherwise the box is single-line and Enter submits.
     */
    public static void showBottomTextInput(final Context activity, String inputTextPlaceholder, int maxLine, String btnRightMsg, final TextInputListener textInputListener) {
        if (activity == null) {
            Log.i("DialogManager", "context is null") ;
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hint_input_text_dialog_bottom);

        final EditText inputPlaceholderText =  (EditText) dialog.findViewById(R.id.inputEditText);
        inputPlaceholderText.setText(inputTextPlaceholder);

        final View okButton = dialog.findViewById(R.id.dialogButtonText1);
        if (okButton != null) {
            okButton.setVisibility(View.GONE);
            // Only visibility depends on btnRightMsg; okButton is a plain View here, so its label
            // comes from the layout.
            if (btnRightMsg != null) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = inputPlaceholderText.getText().toString();
                        if (textInputListener.onSubmit(s)) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        final View cancel = dialog.findViewById(R.id.dialogButtonText2);
        if (cancel != null) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Example: maxLine 3 allows up to three lines, and Enter inserts a newline. maxLine 1 or 0
        // takes the else branch.
        if(maxLine > 1) {
            inputPlaceholderText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            inputPlaceholderText.setMaxLines(maxLine);
            inputPlaceholderText.setSingleLine(false);

        }else {
            inputPlaceholderText.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL
                    | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            inputPlaceholderText.setMaxLines(maxLine);
            // setSingleLine(true) runs after setMaxLines, so the box is one line whatever maxLine
            // is.
            inputPlaceholderText.setSingleLine(true);

            //enter key trigger function as click ok button
            inputPlaceholderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        if (okButton != null) {
                            okButton.performClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // Focus is requested so the keyboard, forced visible below, types into this box.
        inputPlaceholderText.requestFocus();

        View touchboard = dialog.findViewById(R.id.DialogDismissBackground);
        if (touchboard != null) {
            touchboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Zero turns off the window's enter and exit animations.
        dialog.getWindow().setWindowAnimations(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(null);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Asks whether to update. It returns early when Globals is not ready or the activity is not
     * alive, and sends the unavailable case to UpdateChecker. It clears isReady, so later calls
     * return early until isReady is set true again.
     */
    public void showConfirmListener(final Activity activity, final String message) {
        if (Globals.getInstance().isReady == false || LifecycleGuards.activityCondition(activity).check() == false) return;
        if (UpdateChecker.isAvailable() == false) {
            UpdateChecker.onUnavailable(activity);
            return;
        }

        Globals.getInstance().isReady = false;

        // Must come before the setters below, which do nothing until confirmDialog exists.
        showConfirmDialog(activity);
        applyConfirmOptions(new ConfirmDialogFragment.ConfirmDialogOptions(true, true,
                true, true,
                activity.getString(R.string.common_update), activity.getString(R.string.common_Cancel)));
        setConfirmMessage(ConfirmDialogFragment.DialogIconHolder.icon, message);

        setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onNegativeClick() {
                closeDialog(activity);
            }

            @Override
            public void onPositiveClick() {
                // Opens the store listing first, then hides the dialog.
                MarketUtils.openInPlayStore(activity);
                closeDialog(activity);
            }

        });
    }

    /**
     * Builds a new dialog each call. Sharing a fixed tag, it replaces any font-download dialog
     * already shown.
     */
    public void showFontDownload(FragmentManager fm , FontCatalog.FontItem fontInfo, FontDownloadDialog.FontDownloadListener downloadListener) {
        FontDownloadDialog fontDownloadDialog = new FontDownloadDialog();
        fontDownloadDialog.setListener(downloadListener);
        fontDownloadDialog.setFontInfo(fontInfo);

        showDialogFragment(fm, fontDownloadDialog, "TextBubbleFontDownloadDialog");
    }

    public void showWaitingCursor(Context context, String message, long delay) {
        // Transparent container background, no spin loader, and the cursor icon shown.
        showWaitingCursorDialog(context, message, delay, true, false, true) ;
    }

    /**
     * The message, delay and icon fields are set after newInstance and before showFragment
     * commits. showSemiTransparentBg is passed as hasBG, where true leaves the container
     * transparent and false applies dialog_background.
     */
    public void showWaitingCursorDialog(Context context, String message, long delay, boolean showSemiTransparentBg, boolean showSpinLoader, boolean showWaitingCursor) {
        if (this.suppressed) return;
        WaitingCursorDialog waitingCursorDialog = WaitingCursorDialog.newInstance(showSpinLoader);
        waitingCursorDialog.message = message;
        waitingCursorDialog.delayMillis = delay;
        waitingCursorDialog.showIcon = showWaitingCursor;
        showFragment(waitingCursorDialog, context, showSemiTransparentBg, false);
    }

    public void showDefaultWaitingCursor(Context context) {
        // 500 ms delay.
        showWaitingCursorDelayed(context, 500);
    }

    public void showWaitingCursorDelayed(Context context, long delay) {
        if (this.suppressed) return;
        // Uses the spin loader with a transparent container background and no message set here.
        WaitingCursorDialog waitingCursor = WaitingCursorDialog.newInstance(true);
        waitingCursor.delayMillis = delay;
        showFragment(waitingCursor, context, true, false);
    }

    /**
     * Inflates the face_detector overlay into faceViewGroup and animates its scan line. The
     * animation repeats until setStopRequested(true); on its end the overlay is hidden and
     * listener is told. Each call adds another overlay view, and none is removed here.
     */
    public void showFaceScanAnimation(Context context, ViewGroup faceViewGroup, final ProgressListener listener)   {
        // Reset so a stop from a previous scan does not cancel this one.
        stopRequested = false;
        animationRepeated = false;

        final Animation scanAnimation = AnimationUtils.loadAnimation(context, R.anim.scan_top_to_bottom);
        LayoutInflater inflaterScan = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false still uses faceViewGroup for layout params; the view
        // is added just below.
        final View faceScanView = inflaterScan.inflate(R.layout.face_detector, faceViewGroup, false);
        final View scanLine = faceScanView.findViewById(R.id.faceDetectorScanLine);
        faceViewGroup.addView(faceScanView);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animationRepeated = true;

                // A stop is acted on only at a repeat, so the line finishes its current sweep.
                if (stopRequested) {
                    scanAnimation.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // cancel also ends up here, so both stopped and finished scans hide the overlay
                // and call listener.
                hideAndFinish();
            }

            private void hideAndFinish() {
                faceScanView.setVisibility(View.INVISIBLE);
                listener.onProgressDone();
            }
        });

        // Replaces any listener set through setCancelListener.
        cancelListener = new CancelListener() {
            @Override
            public void onCancel() {
                scanAnimation.cancel();
            }
        };

        // Posting starts the animation after the newly added view has been laid out.
        faceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                scanLine.startAnimation(scanAnimation);
            }
        });
    }

    /**
     * If the scan has already repeated once, it is cancelled at once through the current
     * cancelListener; otherwise the flag waits for the next repeat. Example: a stop during the
     * first sweep only sets the flag, while a stop during the third sweep cancels immediately.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;

        if (stopRequested && animationRepeated) {
            cancelListener.onCancel();
        }
    }


    /**
     * If the StatusManager tag equals the current view name, the current fragment is handed to
     * StatusManager. Otherwise currentFragment is removed from the container, unless the dialog is
     * locked or the activity is paused, stopped or finishing. dialogShowing is cleared on that
     * path even when no fragment or container exists.
     */
    public void hideDialog(Activity activity) {
        Object curView = statusManager.getTag();
        if (curView == null) {
            // Logs "[hide] curView == null".
            Log.i("DialogManager", Joiner.on("").useForNull("null").join(Arrays.<CharSequence>asList("[hide] ", "curView == null")));
            return;
        }
        if (curView.equals(Globals.getInstance().getCurrentViewName())) {
            statusManager.updateFragment(currentFragment, activity);
        } else {
            // A locked dialog keeps dialogShowing true as well.
            if (dialogLocked) {
                return;
            }
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                // Returning here avoids a plain commit once the activity may have saved its state.
                if (baseActivity.isPaused() || baseActivity.isStopped()) {
                    return;
                }
            }

            boolean onPause = activity instanceof BaseActivity ? ((BaseActivity) activity).isPaused() : false;
            final View dialogContainer = activity.findViewById(R.id.dialogContainer);
            if (currentFragment != null && dialogContainer != null && !activity.isFinishing() && !onPause) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                ft.remove(currentFragment);
                // A plain commit, reached only after the paused and stopped checks above.
                ft.commit();
                currentFragment = null;
                dialogContainer.setVisibility(View.GONE);
            }
            dialogShowing = false;
        }
    }

    /**
     * A null context is logged; a context that is not an Activity is caught as ClassCastException
     * and logged, and nothing is hidden.
     */
    public void hideFromContext(Context activityContext) {
        if (activityContext == null) {
            Log.i("DialogManager", Joiner.on("").useForNull("null").join(Arrays.<CharSequence>asList("[hide] ", "activityContext == null")));
            return;
        } else {
            try {
                hideDialog((Activity) activityContext);
            } catch (ClassCastException e) {
                Log.i("DialogManager", Joiner.on("").useForNull("null").join(Arrays.<CharSequence>asList("[hide] ", "can't cast activityContext to Activity")));
                return;
            }
        }
    }

    /**
     * Called as the activity pauses: removes the dialog it shows (a locked one stays), allowing
     * state loss, so that nothing is left to remove after onSaveInstanceState.
     */
    public void dismissOnPause(Activity activity) {
        if (activity == null || dialogLocked || currentFragment == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        currentFragment = null;
        final View dialogContainer = activity.findViewById(R.id.dialogContainer);
        if (dialogContainer != null) {
            dialogContainer.setVisibility(View.GONE);
        }
        // Only isShowing depends on this here, since a locked dialog returned above.
        dialogShowing = false;
    }

    /** Told when the user cancels the waiting work (through the face scan or the waiting cursor). */
    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Lets a tap on the backdrop of the dialog shown now (e.g. the waiting cursor) close it and
     * tell the cancel listener; false takes that back. A later dialog is not cancelable by this.
     */
    public void setCancelable(final Context activityContext, boolean cancelable) {
        // The context is cast with no catch, so it must be an Activity.
        final View dialogContainer = ((Activity) activityContext).findViewById(R.id.dialogContainer);
        if (dialogContainer == null) {
            return;
        }
        // Captured so a tap acts only while this same fragment is showing; once another fragment
        // replaces it, taps do nothing.
        final Fragment cancelableFragment = currentFragment;
        dialogContainer.setOnClickListener(!cancelable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == null || currentFragment != cancelableFragment) {
                    return;
                }
                // The dialog is hidden before the listener runs, so the listener sees no dialog
                // showing.
                hideFromContext(activityContext);
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * Shows the progress (0..100) of the work behind the waiting cursor in its message, while
     * progress is visible.
     */
    public void setProgress(int percent) {
        this.progress = percent;
        showProgressText();
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
        showProgressText();
    }

    /**
     * Works only while the current fragment is a WaitingCursorDialog. It stores the text in the
     * fragment's message field, so a view created later still shows it, and updates the TextView
     * now if the view exists. Example: progress 42 while visible gives "42%"; when hidden, the
     * field becomes null and the view shows common_Processing.
     */
    private void showProgressText() {
        if (!(currentFragment instanceof WaitingCursorDialog)) {
            return;
        }
        String text = progressVisible ? progress + "%" : null;
        ((WaitingCursorDialog) currentFragment).message = text;
        // Before the fragment has a view, only the message field changes.
        View view = currentFragment.getView();
        TextView messageView = view != null ? (TextView) view.findViewById(R.id.dialog_message) : null;
        if (messageView != null) {
            messageView.setText(text != null ? text : Globals.getInstance().getString(R.string.common_Processing));
        }
    }

    /** Asks (in the confirm dialog opened by showConfirmDialog) whether to leave without applying. */
    public void showLeaveConfirmDialog(Context activityContext) {
        setConfirmMessage(null, activityContext.getString(R.string.CAF_Message_Leave_Without_Apply));
    }

    /** Asks (in the confirm dialog opened by showConfirmDialog) whether to go on with a large area. */
    public void showLargeMaskDialog(Context activityContext) {
        setConfirmMessage(null, activityContext.getString(R.string.CAF_Message_Large_Mask));
    }

    public void closeDialog(Context activityContext){
        hideFromContext(activityContext);
    }

    /**
     * Lets the hide that pairs with a waiting cursor be skipped while suppressed, as the cursor
     * was never shown.
     */
    public void hideUnlessSuppressed(Context activityContext) {
        if (!this.suppressed) hideFromContext(activityContext);
    }
    //check dialog is showing.
    public boolean isShowing()
    {
        // The StatusManager path of showFragment returns before setting this, so a dialog shown
        // that way is not counted.
        return dialogShowing;
    }

    /**
     * Affects only the waiting-cursor show methods and hideUnlessSuppressed; other dialogs still
     * show.
     */
    public void setSuppressed(boolean value) {
        this.suppressed = value;
    }

    /**
     * This and the two setters below act on the fragment from the latest showConfirmDialog; with
     * none, they do nothing.
     */
    public void setConfirmCallback(ConfirmDialogFragment.ConfirmDialogListener callback) {
        if (confirmDialog != null)
            confirmDialog.setCallback(callback);
    }

    public void applyConfirmOptions(ConfirmDialogFragment.ConfirmDialogOptions options) {
        if (confirmDialog != null)
            confirmDialog.applyOptions(options);
    }

    public void setConfirmMessage(Drawable icon, String message) {
        if (confirmDialog != null)
            confirmDialog.setMessage(icon, message);
    }

    /**
     * Reuses the confirm dialog already shown and returns if there is none. Both button labels are
     * the OK string.
     */
    public void showFileNotFound(Context application) {
        if (confirmDialog == null) {
            return;
        }

        String message = application.getString(R.string.Message_Dialog_File_Not_Found);

        applyConfirmOptions(new ConfirmDialogFragment.ConfirmDialogOptions(true, false,
                true, false,
                application.getString(R.string.dialog_Ok), application.getString(R.string.dialog_Ok)));

        setConfirmMessage(ConfirmDialogFragment.DialogIconHolder.icon, message);
    }

    /**
     * There are three outcomes: handed to StatusManager when its tag is the very object returned
     * by getCurrentViewName; skipped while locked, paused or stopped; otherwise committed into
     * dialogContainer, which is created on first use. hasBG true leaves the container transparent,
     * and false applies dialog_background.
     */
    public void showFragment(Fragment fragment, Context activityContext, boolean hasBG, boolean use_animation) {
        if (statusManager.getTag() != null  && statusManager.getTag() == Globals.getInstance().getCurrentViewName()) {
            try {
                Activity activity = (Activity)activityContext;
                statusManager.setActiveFragment(fragment, activity, hasBG);
            } catch (Exception e) {
                // Any exception, including a ClassCastException from a context that is not an
                // Activity, is logged, and nothing is shown.
                Log.i("DialogManager", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"[show] ", "Exception: ", e})));
            }
            return;
        }
        //Keep showing and locked
        if (dialogShowing && dialogLocked) {
            return;
        }

        // A null context passes the cast and returns on the next check.
        final Activity activity = (Activity)activityContext;
        if (activity == null) {
            return;
        }

        //no fragment transaction from onPause (or once the state is saved) until the screen is back
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.isPaused() || baseActivity.isStopped()) {
                return;
            }
        }

        dialogShowing = true;

        // The previous fragment is not removed here; the replace below swaps it out.
        this.currentFragment = fragment;
        RelativeLayout dialogContainer = (RelativeLayout) activity.findViewById(R.id.dialogContainer);
        // Built once per activity: a wrapper filling the decor view holds a container sized to the
        // visible display frame and pinned to the bottom. Example: a 1080x1794 visible frame gives
        // a 1080x1794 container at the wrapper's bottom edge.
        if (dialogContainer == null) {
            FrameLayout main = (FrameLayout) activity.getWindow().getDecorView();
            FrameLayout appCanvas = (FrameLayout) activity.findViewById(android.R.id.content);
            final RelativeLayout wrapper = new RelativeLayout(Globals.getInstance().getApplicationContext());
            final Rect rectAppCanvas = new Rect();
            appCanvas.getWindowVisibleDisplayFrame(rectAppCanvas);
            dialogContainer = new RelativeLayout(Globals.getInstance().getApplicationContext());
            // the container sits inside a full-size wrapper added to the decor view
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rectAppCanvas.width(), rectAppCanvas.height());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            main.addView(wrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            wrapper.addView(dialogContainer, params);
            // The fixed id lets later findViewById calls and the fragment replace find this
            // container.
            dialogContainer.setId(R.id.dialogContainer);
            // Clickable, so taps do not reach the views beneath; setCancelable attaches its click
            // listener here.
            dialogContainer.setClickable(true);
        }

        if (hasBG) {
            dialogContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            dialogContainer.setBackgroundResource(R.color.dialog_background);
        }

        final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        if(use_animation)
        {
            ft.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        ft.replace(R.id.dialogContainer, fragment);
        // A plain commit, reached only after the paused and stopped guard above.
        ft.commit();

        // Shown again on every call, since the hide methods set it GONE.
        dialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The resource ids are turned into strings. The text of btnLeftMsg is passed as
     * showMessageDialog's btnRightMsg label, the left button's colour is 0, and the right button's
     * colour is dialog_ok_color.
     */
    public void showMessage(Context activityContext, int title, int content, Runnable btnLeftClick, int btnLeftMsg, Runnable btnRightClick) {
        showMessageDialog(activityContext, activityContext.getString(title), activityContext.getString(content), btnLeftClick, 0, activityContext.getString(btnLeftMsg), btnRightClick, R.color.dialog_ok_color);
    }

    /**
     * The fragment is shown first and configured afterwards with click handlers that hide it and
     * then run the callback. If showFragment returned early, the fragment is still configured but
     * never shown.
     */
    public void showMessageDialog(final Context activityContext, String title, String content, final Runnable btnLeftClick, final int btnLeftTextColor, final String btnRightMsg, final Runnable btnRightClick, final int btnRightTextColor) {
        messageDialog = new MessageDialog();
        showFragment(messageDialog, activityContext, true, true);
        messageDialog.configure(
                activityContext,
                title,
                content,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding before the callback clears currentFragment and dialogShowing, so
                        // a callback can show the next dialog into the container.
                        closeDialog(activityContext);
                        if (btnLeftClick != null) {
                            btnLeftClick.run();
                        }
                    }
                },
                btnLeftTextColor,
                btnRightMsg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog(activityContext);
                        if(btnRightClick != null) {
                            btnRightClick.run();
                        }
                    }
                },
                btnRightTextColor);
    }

    /**
     * The lock is set before showing. While the message shows, other shows return early and
     * container hides leave it in place, including the closeDialog run by its OK button.
     */
    public void showMessageLocked( Context activityContext, String message, Runnable btnOkClick) {
        dialogLocked = true;
        showOkMessage(activityContext, message, btnOkClick);
    }

    public void showOkMessageRes(Context activityContext, int message, Runnable btnOkClick) {
        showOkMessage(activityContext, activityContext.getString(message), btnOkClick);
    }

    public void showOkMessage(Context activityContext, String message, Runnable btnOkClick) {
        // The message becomes the title with null content, no left-button action, and an OK label
        // on the right button.
        showMessageDialog(activityContext, message, null, null, 0, activityContext.getString(R.string.dialog_Ok), btnOkClick, R.color.dialog_ok_color);
    }

    public void showConfirmDialog(Context activityContext)
    {
        // A new fragment each call. The confirm setters, showFileNotFound and the leave and
        // large-mask prompts then target it.
        confirmDialog = new ConfirmDialogFragment();
        showFragment(confirmDialog, activityContext, true, true);
    }
}
