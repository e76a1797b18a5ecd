/*
 * Builds and shows a configurable alert dialog: a title, message, checkbox text, text input with
 * hint, radio list, spinner, up to three buttons and an optional custom view. Builder (or
 * StyledBuilder) collects settings into TextInfo, ButtonInfo, RadioGroupInfo and ItemsHolder
 * records, and create() picks a window style from the input, radio and fullscreen flags. The
 * private constructor copies those records into final fields, so later builder calls do not reach
 * an existing dialog. onCreate then binds each record to a view id in the chosen layout, skipping
 * any view the layout lacks. show() does nothing when the activity fails the lifecycle check or is
 * finishing.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.AppContext;
import com.pf.common.R;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.StatusBarUtils;
import com.pf.common.utility.ViewBatch;

import java.util.ArrayList;
import java.util.List;

import w.MaterialSpinner;
import ui.utility.WindowUtils;

public class AlertDialog extends BaseDialog {
    /**
     * Read once, when the class loads, from application resources through AppContext, so
     * AppContext must be ready before any dialog or builder is first touched.
     */
    public static final TextStyle defaultTextStyle;
    public static final int defaultTextColor;
    public static final int highlightTextColor;

    public static final int messageTextColor;
    /**
     * Layout ids in button-slot order: slot 0 is neutral, 1 negative, 2 positive, matching the
     * slot that getOrCreateButton gives to constants -3, -2 and -1.
     */
    private static final int[] buttonAttrs = new int[]{
            R.id.alertDialog_buttonNeutral,
            R.id.alertDialog_buttonNegative,
            R.id.alertDialog_buttonPositive
    };
    /**
     * Copied from Builder.dismissOnButtonClickFlag, which defaults to true; when set, every button
     * click dismisses before its listener runs.
     */
    private final boolean dismissOnButtonClick;
    private final TextInfo title;
    private final TextInfo message;
    private final TextInfo checkboxMessage;
    /**
     * Indexed by slot (which + 3); a null entry means that button was never configured and its
     * view is left untouched.
     */
    private final ButtonInfo[] buttons = new ButtonInfo[3];
    private final View customView;
    private final int customLayoutRes;
    private final TextInfo inputText;
    private final RadioGroupInfo radioGroup;
    private final ItemsHolder items;
    private final int inputMaxLength;
    private final KeyListener inputKeyListener;
    private final InputFilter[] inputFilters;
    private final boolean accessible;
    private final TextInfo hint;
    /**
     * Kept here and not passed to Dialog's own setter; onTouchEvent reads it to cancel on a touch
     * that reaches the dialog.
     */
    private boolean canceledOnTouchOutside;

    static {
        // Colours for default text, highlighted titles and positive buttons, and message text in
        // the styled layouts.
        defaultTextColor = AppContext.get().getResources().getColor(R.color.alert_dialog_text_default_color);
        highlightTextColor = AppContext.get().getResources().getColor(R.color.alert_dialog_text_highlight_color);
        messageTextColor = AppContext.get().getResources().getColor(R.color.alert_dialog_message_text_color_android_style);

        defaultTextStyle = TextStyle.NORMAL;
    }

    private AlertDialog(Builder builder) {
        this(builder, BaseDialog.getDialogStyle(builder.activity));
    }

    /**
     * style comes from BaseDialog.getDialogStyle or from create(), which picks a special style for
     * input and radio dialogs.
     */
    private AlertDialog(Builder builder, int style) {
        super(builder.activity, builder.theme, style);
        // Each TextInfo is copied field by field, so later builder setter calls change only the
        // builder's records, not this dialog's.
        title = new TextInfo(builder.titleInfo);
        message = new TextInfo(builder.messageInfo);
        checkboxMessage = new TextInfo(builder.checkboxInfo);
        inputText = new TextInfo(builder.inputTextInfo);
        hint = new TextInfo(builder.hintInfo);
        // RadioGroupInfo's copy keeps the same labels list object, while ItemsHolder's copy makes
        // a new list of the same strings.
        radioGroup = new RadioGroupInfo(builder.radioGroupInfo);
        items = new ItemsHolder(builder.itemsInfo);
        inputMaxLength = builder.inputMaxLength;
        inputKeyListener = builder.inputKeyListener;
        inputFilters = builder.inputFilters;
        customView = builder.customView;
        customLayoutRes = builder.customLayoutRes;
        dismissOnButtonClick = builder.dismissOnButtonClickFlag;
        // Slots left null in the builder stay null here, which onCreate reads as "no button".
        for (int i = 0; i < buttons.length; ++i) {
            buttons[i] = builder.buttons[i] != null ? new ButtonInfo(builder.buttons[i]) : null;
        }
        accessible = builder.accessible;
    }

    /**
     * Like bindTextView but sets the hint instead of the text; an empty or null hint leaves the
     * view's visibility and hint as the layout set them.
     */
    private TextView bindHintView(int id, final TextInfo info) {
        TextView hintView = this.findViewById(id);
        if (hintView != null && !TextUtils.isEmpty(info.text)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setHint(info.text);
            hintView.setTextColor(info.color);
            hintView.setTypeface(hintView.getTypeface(), info.style.getStyle());
        }
        return hintView;
    }

    /**
     * The builder always supplies a RadioGroupInfo, so in practice binding depends only on the
     * layout containing R.id.radio_group.
     */
    private RecyclerView bindRadioGroup(int id, final RadioGroupInfo info) {
        RecyclerView radioGrp = this.findViewById(id);
        if (radioGrp != null && info != null) {
            LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            radioGrp.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            // Labels and the initially selected index go straight into the adapter; selection
            // state is held by RadioGroupAdapter.
            RadioGroupAdapter adapter = new RadioGroupAdapter(info.labels, info.selectedIndex);
            if (info.listener != null) {
                adapter.setOnItemClickListener(new RadioGroupAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int pos) {
                        // The clicked position is passed as the listener's which argument, e.g.
                        // tapping the third label calls onClick(dialog, 2).
                        info.listener.onClick(AlertDialog.this, pos);
                    }
                });
            }

            radioGrp.setAdapter(adapter);
            radioGrp.setLayoutManager(manager);
        }
        return radioGrp;
    }

    /**
     * Fills a TextView only when info.text is non-empty; otherwise the view keeps its layout
     * visibility. The view is returned either way, so null means only that the layout lacks the
     * id.
     */
    private TextView bindTextView(int id, final TextInfo info) {
        TextView tv = this.findViewById(id);
        if (tv != null && !TextUtils.isEmpty(info.text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(info.text);
            tv.setTextColor(info.color);
            tv.setTypeface(tv.getTypeface(), info.style.getStyle());
        }
        return tv;
    }


    /**
     * Builds an ArrayAdapter over the copied item list, with one layout for the closed spinner and
     * another for dropdown rows.
     */
    private void bindSpinner(final ItemsHolder spinnerInfo) {
        // No adapter is attached when the activity fails the lifecycle check.
        if (!LifecycleFilter.forActivity(this.getActivity()).check())
            return;
        if (this.findViewById(R.id.alertDialog_spinner) instanceof Spinner) {
            final MaterialSpinner spinner = this.findViewById(R.id.alertDialog_spinner);
            ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), R.layout.alert_dialog_spinner_item_selected, spinnerInfo.items);
            adapter.setDropDownViewResource(R.layout.alert_dialog_spinner_item);
            spinner.setAdapter(adapter);
            // On API 21 and up the spinner is marked selected while its dropdown is open and
            // cleared when it closes, letting a selector drawable show the open state.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                spinner.setSpinnerEventsListener(new MaterialSpinner.SpinnerEventsListener() {
                    @Override
                    public void onSpinnerOpened() {
                        spinner.setSelected(true);
                    }

                    @Override
                    public void onSpinnerClosed() {
                        spinner.setSelected(false);
                    }
                });
            }
        }
    }

    /**
     * A missing view or a null listener leaves the EditText's existing key listener in place.
     */
    public void setEditKeyListener(int id, KeyListener listener) {
        EditText editText = (EditText) this.findViewById(id);
        if (editText != null && listener != null) {
            editText.setKeyListener(listener);
        }
    }

    /**
     * A length of 0 or less means no limit, so no filter is installed; e.g. 20 installs a
     * LengthFilter capping input at 20 characters.
     */
    public void setEditMaxLength(int id, int maxLength) {
        if (maxLength > 0) {
            setEditFilters(id, new InputFilter.LengthFilter(maxLength));
        }
    }

    /**
     * setFilters replaces the whole filter array, so whichever call comes last wins.
     */
    public void setEditFilters(int id, InputFilter... filters) {
        EditText editText = (EditText) this.findViewById(id);
        if (editText != null && filters != null) {
            editText.setFilters(filters);
        }
    }

    /**
     * Binding order matters for the input field: text, then hint, then length limit, key listener
     * and filters, all on the same EditText.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindTextView(R.id.alertDialog_title, title);
        bindTextView(R.id.alertDialog_text, message);
        bindTextView(R.id.alertDialog_checkbox_message, checkboxMessage);
        // The input field is an EditText, so the shared text binder pre-fills it with the
        // builder's input text.
        bindTextView(R.id.alert_dialog_input_edit_text, inputText);
        bindHintView(R.id.alert_dialog_input_edit_text, hint);
        setEditMaxLength(R.id.alert_dialog_input_edit_text, inputMaxLength);
        setEditKeyListener(R.id.alert_dialog_input_edit_text, inputKeyListener);
        // Runs after setEditMaxLength, so a non-null inputFilters array replaces the length filter
        // that inputMaxLength installed.
        setEditFilters(R.id.alert_dialog_input_edit_text, inputFilters);
        // The radio and spinner binders run for every dialog; layouts without those ids are left
        // as they are.
        bindRadioGroup(R.id.radio_group, radioGroup);
        bindSpinner(items);

        // Becomes true if any configured button's view exists, which then reveals the shared
        // button container.
        boolean buttonsVisible = false;
        for (int i = 0; i < this.buttons.length; ++i) {
            final ButtonInfo info = this.buttons[i];
            // A slot counts when its info exists and its view is found, even if its text was empty
            // and bindTextView left it hidden.
            if (info != null && null != bindTextView(buttonAttrs[i], info)) {
                buttonsVisible = true;
                // info is captured per slot, so each click handler reports its own which constant,
                // e.g. -1 for the positive button.
                this.findViewById(buttonAttrs[i]).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dismissal happens before the listener runs, so a listener sees an
                        // already dismissed dialog when the flag is set.
                        if (AlertDialog.this.dismissOnButtonClick) {
                            AlertDialog.this.dismiss();
                        }

                        if (info.listener != null) {
                            info.listener.onClick(AlertDialog.this, info.which);
                        }
                    }
                });

                // Values of 0 or below keep the layout's max lines and text size; textSize is
                // applied in pixels, not sp.
                if (info.maxLines > 0) {
                    ((TextView) this.findViewById(buttonAttrs[i])).setMaxLines(info.maxLines);
                }

                if (info.textSize > 0) {
                    ((TextView) this.findViewById(buttonAttrs[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) info.textSize);
                }
            }
        }

        // The container is only ever made visible here, never hidden, so its layout default
        // applies when no button is bound.
        if (buttonsVisible) {
            ViewBatch.fromDialog(this, R.id.alertDialog_buttonsContainer).setVisibility(View.VISIBLE);
        }

        View customVw = this.customView;
        // -1 is the builder's "no layout" value; an inflated layout takes precedence over any
        // customView.
        if (customLayoutRes != -1) {
            // The content view is passed as parent only for layout-parameter resolution;
            // attachToRoot is false because the view is added to the custom frame below.
            customVw = LayoutInflater.from(this.getContext()).inflate(this.customLayoutRes, (ViewGroup) this.getContentView(), false);
        }

        if (customVw != null) {
            FrameLayout frame = this.findViewById(android.R.id.custom);
            if (frame != null) {
                // Full width, height fitted to
                // content. Without an android.R.id.custom frame the custom view is dropped.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                frame.addView(customVw, params);
            }
        }

    }

    /**
     * Dialog delivers touches here that no view in its window consumed; with the flag set, any
     * such ACTION_DOWN while showing cancels the dialog and consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.canceledOnTouchOutside && this.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the flag only for this class's onTouchEvent; it is not forwarded to Dialog's own
     * setter.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /**
     * All failures, including the lifecycle check and window errors from super.show(), are caught
     * and logged, so callers never see an exception and get no signal that nothing appeared.
     */
    public void show() {
        try {
            // Showing over a destroyed or finishing activity is skipped silently.
            if (!LifecycleFilter.forActivity(this.getActivity()).check() || this.getActivity().isFinishing()) {
                return;
            }

            super.show();
            // In accessible mode the body stops taking clicks and the message view sends
            // accessibility event type 8; both lookups assume the layout has these ids.
            if (this.accessible) {
                this.findViewById(R.id.pf_dialog_body).setClickable(false);
                this.findViewById(R.id.alertDialog_text).sendAccessibilityEvent(8);
            }
        } catch (Throwable tr) {
            Log.e("AlertDialog", "show error.", tr);
        }
    }

    /**
     * Style numbers are the android.graphics.Typeface constants NORMAL=0, BOLD=1, ITALIC=2,
     * BOLD_ITALIC=3, passed to TextView.setTypeface(Typeface, int).
     */
    public enum TextStyle {
        NORMAL(0),
        BOLD(1),
        ITALIC(2),
        BOLD_ITALIC(3);

        private final int style;

        TextStyle(int style) {
            this.style = style;
        }

        public final int getStyle() {
            return this.style;
        }
    }

    /**
     * Text plus presentation for one view; maxLines and textSize are read only for buttons, and 0
     * means "keep the layout value".
     */
    private static class TextInfo {
        CharSequence text;
        TextStyle style;
        int color;
        int maxLines;
        int textSize;

        /**
         * The defaults are assigned first and then overwritten by every field of that, so the
         * result is a full copy of that.
         */
        TextInfo(TextInfo that) {
            this.style = AlertDialog.defaultTextStyle;
            this.color = AlertDialog.defaultTextColor;
            this.text = that.text;
            this.color = that.color;
            this.style = that.style;
            this.maxLines = that.maxLines;
            this.textSize = that.textSize;
        }

        /**
         * New records start as normal-weight text in the default colour; the builder changes them
         * afterwards.
         */
        TextInfo() {
            this.style = AlertDialog.defaultTextStyle;
            this.color = AlertDialog.defaultTextColor;
        }

        /**
         * Returns this so a new record can be created and coloured in one expression, as the
         * Builder constructor does for the title.
         */
        AlertDialog.TextInfo setColor(int color) {
            this.color = color;
            return this;
        }
    }

    /**
     * Turns a button click into a callback with the input field's current text. The dialog passed
     * in must be an AlertDialog whose layout holds R.id.alert_dialog_input_edit_text, or the cast
     * or getText call fails.
     */
    public abstract static class InputClickListener implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog, int which) {
            EditText editText = ((AlertDialog) dialog).findViewById(R.id.alert_dialog_input_edit_text);
            this.onTextConfirmed(dialog, which, editText.getText().toString());
        }

        public abstract void onTextConfirmed(DialogInterface dialog, int which, String s);
    }

    /**
     * which holds the DialogInterface button constant (-1 positive, -2 negative, -3 neutral) and
     * is passed back to listener on click.
     */
    private static final class ButtonInfo extends TextInfo {
        int which;
        DialogInterface.OnClickListener listener;

        ButtonInfo(ButtonInfo that) {
            super(that);
            this.which = that.which;
            this.listener = that.listener;
        }

        ButtonInfo() {
            super();
        }
    }

    /**
     * selectedIndex is the row checked at start; listener gets the tapped row index as its which
     * argument.
     */
    private static final class RadioGroupInfo {
        int selectedIndex;
        List<String> labels;
        DialogInterface.OnClickListener listener;

        RadioGroupInfo(RadioGroupInfo that) {
            this.selectedIndex = that.selectedIndex;
            this.listener = that.listener;
            this.labels = that.labels;
        }

        RadioGroupInfo() {
        }
    }

    /**
     * Spinner entries; the copy constructor makes a new list so the dialog's spinner list is
     * separate from the builder's list.
     */
    private static final class ItemsHolder {
        List<String> items;

        ItemsHolder(ItemsHolder that) {
            items = new ArrayList<>();
            items.addAll(that.items);
        }

        ItemsHolder() {
            items = new ArrayList<>();
        }
    }

    /**
     * Builder preset for the styled layouts: bold title in the default colour, message in the
     * message colour, and bold buttons via the overridden getOrCreateButton.
     */
    public static class StyledBuilder extends Builder {
        public StyledBuilder(Activity context) {
            super(context);
            // Changes the layout and title/message colours only; buttons get their look lazily
            // when first configured.
            setTheme(R.layout.pf_alert_dialog_android_style);
            this.setTitleColor(AlertDialog.defaultTextColor);
            this.setTitleStyle(AlertDialog.TextStyle.BOLD);
            this.setMessageColor(AlertDialog.messageTextColor);
        }

        /**
         * Switches to the radio-group layout and sets hasRadioGroup, so create() uses the
         * radio-group window style.
         */
        public StyledBuilder useRadioGroup(List<String> labels, int selectedIndex, final DialogInterface.OnClickListener listener) {
            setTheme(R.layout.pf_alert_dialog_android_style_radio_group);
            setRadioGroup(labels, selectedIndex, listener);
            return this;
        }

        /**
         * The input layout alone does not set fullScreenInput; setFullScreenInput must also be
         * called to get the input window handling in create().
         */
        public StyledBuilder useInputStyle() {
            this.setTheme(R.layout.pf_alert_dialog_android_style_input_text);
            this.setMessageColor(Color.BLACK);
            return this;
        }

        public StyledBuilder useNoTitleStyle() {
            this.setTheme(R.layout.pf_alert_dialog_android_style_no_title);
            this.setMessageColor(Color.BLACK);
            return this;
        }

        /**
         * Same slot mapping as the base method, but new buttons are bold, and only the positive
         * button (-1) gets the highlight colour, others the message colour.
         */
        @Override
        AlertDialog.ButtonInfo getOrCreateButton(int which) {
            AlertDialog.ButtonInfo info;
            // e.g. which = -2 (negative) gives slot 1; an existing record is returned unchanged,
            // so colours set earlier are kept.
            if ((info = this.buttons[which + 3]) == null) {
                info = new AlertDialog.ButtonInfo();
                info.which = which;
                info.style = AlertDialog.TextStyle.BOLD;
                this.buttons[which + 3] = info;
                if (which == -1) {
                    info.color = AlertDialog.highlightTextColor;
                } else {
                    info.color = AlertDialog.messageTextColor;
                }
            }

            return info;
        }
    }

    /**
     * Collects dialog settings in mutable records. create() builds a new AlertDialog from them,
     * and show() creates and shows one. Setters return this for chaining.
     */
    @Deprecated
    public static class Builder {
        final TextInfo titleInfo;
        final ButtonInfo[] buttons;
        protected final ItemsHolder itemsInfo;
        private final TextInfo messageInfo;
        private final TextInfo checkboxInfo;
        private final TextInfo inputTextInfo;
        private final TextInfo hintInfo;
        private final RadioGroupInfo radioGroupInfo;
        private final Activity activity;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private DialogInterface.OnDismissListener onDismissListener;
        private boolean dismissOnClick;
        private boolean dismissOnButtonClickFlag;
        private int rotation;
        private boolean fullScreenInput;
        private View customView;
        private int customLayoutRes;
        private KeyListener inputKeyListener;
        private InputFilter[] inputFilters;
        private int inputMaxLength;
        private boolean hasRadioGroup;
        private boolean accessible;
        private int theme;
        private boolean applyBackgroundFix;

        /**
         * Defaults: horizontal-button layout, highlighted title colour, no custom layout (-1),
         * dismiss on button click, cancelable. The null check runs after the other fields are set,
         * just before activity is stored.
         */
        public Builder(Activity activity) {
            theme = R.layout.pf_alert_dialog_horizontal_buttons;
            buttons = new AlertDialog.ButtonInfo[3];
            titleInfo = (new AlertDialog.TextInfo()).setColor(AlertDialog.highlightTextColor);
            messageInfo = new AlertDialog.TextInfo();
            checkboxInfo = new AlertDialog.TextInfo();
            hintInfo = new AlertDialog.TextInfo();
            inputTextInfo = new AlertDialog.TextInfo();
            radioGroupInfo = new AlertDialog.RadioGroupInfo();
            itemsInfo = new AlertDialog.ItemsHolder();
            customLayoutRes = -1;
            dismissOnButtonClickFlag = true;
            cancelable = true;
            ObjectHelper.checkNotNullWithMessage(activity, "activity can't be null");
            this.activity = activity;
        }

        /**
         * Resolved right away through the activity's resources, so a later locale change does not
         * update text already set.
         */
        private CharSequence resolveString(int resId) {
            return this.activity.getResources().getString(resId);
        }

        /**
         * Makes create() use the input-dialog window styles and soft-keyboard mode.
         */
        public AlertDialog.Builder setFullScreenInput() {
            this.fullScreenInput = true;
            return this;
        }

        /**
         * Package-private; StyledBuilder.useRadioGroup calls it after switching layout.
         */
        AlertDialog.Builder setRadioGroup(List<String> labels, int defaultSelectedOption, DialogInterface.OnClickListener listener) {
            this.hasRadioGroup = true;
            this.radioGroupInfo.labels = labels;
            this.radioGroupInfo.selectedIndex = defaultSelectedOption;
            this.radioGroupInfo.listener = listener;
            return this;
        }

        /**
         * The value is a layout resource id, passed to BaseDialog as its theme argument.
         */
        public AlertDialog.Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AlertDialog.Builder setMessage(int messageId) {
            this.messageInfo.text = this.resolveString(messageId);
            return this;
        }

        public AlertDialog.Builder setMessage(CharSequence message) {
            this.messageInfo.text = message;
            return this;
        }

        public AlertDialog.Builder setMessageColor(int color) {
            this.messageInfo.color = color;
            return this;
        }

        /**
         * Negative uses constant -2 (slot 1); positive uses -1 (slot 2).
         */
        public AlertDialog.Builder setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
            this.setButton(-2, buttonText, listener);
            return this;
        }

        public AlertDialog.Builder setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
            this.setButton(-1, buttonText, listener);
            return this;
        }

        public AlertDialog.Builder setPositiveButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
            this.setButton(-1, buttonText, listener);
            return this;
        }

        public AlertDialog.Builder setPositiveButtonColor(int color) {
            this.setButtonColor(-1, color);
            return this;
        }

        public AlertDialog.Builder setPositiveButtonStyle(AlertDialog.TextStyle style) {
            this.setButtonStyle(-1, style);
            return this;
        }

        public AlertDialog.Builder setTitle(int title) {
            this.titleInfo.text = this.resolveString(title);
            return this;
        }

        public AlertDialog.Builder setTitle(CharSequence title) {
            this.titleInfo.text = title;
            return this;
        }

        public AlertDialog.Builder setTitleColor(int color) {
            this.titleInfo.color = color;
            return this;
        }

        public AlertDialog.Builder setTitleStyle(AlertDialog.TextStyle style) {
            this.titleInfo.style = style;
            return this;
        }

        /**
         * Clears customView, so only the inflated layout is shown.
         */
        public AlertDialog.Builder setCustomLayout(int layoutResId) {
            this.customLayoutRes = layoutResId;
            this.customView = null;
            return this;
        }

        /**
         * Returns the dialog even when its show() skipped it because the activity was not usable.
         */
        public AlertDialog show() {
            AlertDialog dialog = this.create();
            dialog.show();
            return dialog;
        }

        /** The no-title layout, without the styled builder's colours. */
        public AlertDialog.Builder useNoTitleStyle() {
            return setTheme(R.layout.pf_alert_dialog_android_style_no_title);
        }

        public AlertDialog.Builder setHint(String hint) {
            this.hintInfo.text = hint;
            return this;
        }

        /**
         * Style is chosen in priority order: full-screen input first, then radio group, then
         * BaseDialog's default from the activity.
         */
        public AlertDialog create() {
            final boolean fullscreen = StatusBarUtils.isFullscreen(this.activity.getWindow());
            AlertDialog dialog;
            // The activity window's fullscreen state decides between the fullscreen and
            // non-fullscreen input styles.
            if (this.fullScreenInput) {
                // Input dialog
                int style = fullscreen ? R.style.FullScreenInputDialogStyle : R.style.NonFullScreenBaseDialog;
                dialog = new AlertDialog(this, style);
                // Only the non-fullscreen input dialog gets the black background colour resource.
                if (!fullscreen) {
                    dialog.getContentView().setBackgroundResource(R.color.alert_dialog_black_background);
                }
                Window window = dialog.getWindow();
                if (window != null) {
                    if (fullscreen) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // Keeps the soft keyboard shown and resizes the window around it, so the input
                    // field is not covered.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } else if (this.hasRadioGroup) {
                // Radio-group dialogs use their own style regardless of the activity's fullscreen
                // state.
                dialog = new AlertDialog(this, R.style.FullScreenRadioGroupDialogTheme);
            } else {
                dialog = new AlertDialog(this);
            }

            // When set, the window is configured through WindowUtils to show over the lock screen.
            if (applyBackgroundFix) {
                WindowUtils.showDialogOverLockScreen(dialog);
            }

            // Goes to this class's override, so the outside-touch flag is held by AlertDialog
            // rather than Dialog.
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setCancelable(this.cancelable);
            dialog.setOnDismissListener(onDismissListener);

            // A click anywhere on the content view not consumed by a child dismisses the dialog.
            if (this.dismissOnClick) {
                final AlertDialog d = dialog;
                dialog.getContentView().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }

            // Rotation applies only to the dialog body and only if the layout has
            // R.id.pf_dialog_body.
            if (dialog.getContentView() != null && dialog.getContentView().findViewById(R.id.pf_dialog_body) != null) {
                View contentView = dialog.getContentView().findViewById(R.id.pf_dialog_body);
                float rotation = 0.0F;
                // 1 gives 90 degrees, 3 gives 270; any other value, including the default 0,
                // leaves the body unrotated.
                switch (this.rotation) {
                    case 1:
                        rotation = 90.0F;
                        break;
                    case 3:
                        rotation = 270.0F;
                }
                contentView.setRotation(rotation);
            }

            return dialog;
        }

        // Button constants -3..-1 map to slots 0..2.
        AlertDialog.ButtonInfo getOrCreateButton(int which) {
            // e.g. setPositiveButton passes -1, which lands in slot 2, the
            // alertDialog_buttonPositive view; values outside -3..-1 index past the array and
            // throw.
            AlertDialog.ButtonInfo buttonInfo = this.buttons[which + 3];
            if (buttonInfo == null) {
                buttonInfo = new AlertDialog.ButtonInfo();
                buttonInfo.which = which;
                this.buttons[which + 3] = buttonInfo;
                if (which == -1) {
                    buttonInfo.color = AlertDialog.highlightTextColor;
                }
            }

            return buttonInfo;
        }

        /**
         * The text id is resolved at once and passed to the CharSequence overload.
         */
        public AlertDialog.Builder setButton(int which, int textId, DialogInterface.OnClickListener listener) {
            this.setButton(which, this.resolveString(textId), listener);
            return this;
        }

        /**
         * Reuses an existing slot, so calling it twice for the same which replaces text and
         * listener while keeping colour and style.
         */
        public AlertDialog.Builder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            AlertDialog.ButtonInfo info = this.getOrCreateButton(which);
            info.text = text;
            info.listener = listener;
            return this;
        }

        public AlertDialog.Builder setButtonColor(int which, int color) {
            this.getOrCreateButton(which).color = color;
            return this;
        }

        public AlertDialog.Builder setButtonStyle(int which, AlertDialog.TextStyle style) {
            this.getOrCreateButton(which).style = style;
            return this;
        }

        public AlertDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog.Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Applies to clicks on the content view as a whole, separate from
         * dismissOnButtonClickFlag, which covers the buttons.
         */
        public AlertDialog.Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public AlertDialog.Builder setInputText(String text) {
            this.inputTextInfo.text = text;
            return this;
        }
    }
}
