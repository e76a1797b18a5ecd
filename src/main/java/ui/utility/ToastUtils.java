/*
 * Shows app-wide toasts through a fluent builder. createBuilder seeds a ToastBuilder from the
 * class-level style defaults, the caller sets text and options, and show() picks either a centered
 * layout or a custom layout. Each path posts a Runnable through AppContext that cancels the
 * previous toast of its kind and builds a new Toast from normal_toast_layout. The new toast is
 * stored in the static normalToast or customToast field, so later calls can cancel it. On API 24
 * and 25 the toast's internal handler is swapped by reflection for one that logs exceptions
 * instead of propagating them.
 */
package ui.utility;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pf.common.AppContext;
import com.pf.common.R;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.lang.reflect.Field;

import w.Padding;

public final class ToastUtils {

    /**
     * Latest toast from the custom path; it is replaced on each show and cancelled before the next
     * one.
     */
    private static Toast customToast = null;
    /**
     * Latest toast from the centered path; cancelNormalToast stays a no-op until that path has run
     * once.
     */
    private static Toast normalToast = null;

    public static void cancelNormalToast() {
        if (normalToast != null) {
            normalToast.cancel();
        }
    }

    public static void cancelCustomToast() {
        if (customToast != null) {
            customToast.cancel();
        }
    }

    /**
     * Style defaults copied into every new builder by createBuilder. Null keeps the layout's own
     * styling, because both show paths apply only non-null values.
     */
    private static Integer backgroundColor = null;
    private static Integer textColor = null;
    private static Float textSize = null;
    private static Integer backgroundDrawable = null;

    /**
     * Returns a fresh builder on each call, so options set for one toast never carry into the
     * next; only these four style defaults are copied.
     */
    public static ToastBuilder createBuilder() {
        ToastBuilder alertBuilder = new ToastBuilder();
        alertBuilder.setBackgroundDrawable(backgroundDrawable);
        alertBuilder.setBackgroundColor2(backgroundColor);
        alertBuilder.setTextSize(textSize);
        alertBuilder.setTextColor(textColor);
        return alertBuilder;
    }

    public static void showDebug(CharSequence text) {
        showDebugWithDuration(text, Toast.LENGTH_LONG);
    }

    /**
     * Marks the builder debug-only, so show() returns without displaying anything unless
     * DeveloperMode reports developer mode. Gravity stays 0, so the custom path is used.
     */
    public static void showDebugWithDuration(final CharSequence text, int duration) {
        ToastBuilder builder = createBuilder();
        builder.setText("[DEBUG] " + text);
        builder.enableDebugOnly();
        builder.setDuration(duration);
        builder.show();
    }

    public static void showResource(int resId) {
        ToastBuilder builder = createBuilder();
        // Resolves the text through the application context's resources, so styled resource text
        // keeps its spans.
        builder.setText(AppContext.get().getResources().getText(resId));
        builder.show();
    }

    /**
     * Empty or null text shows nothing, because the custom path returns early on
     * TextUtils.isEmpty.
     */
    public static void showText(CharSequence text) {
        ToastBuilder builder = createBuilder();
        builder.setText(text);
        builder.show();
    }

    /**
     * Collects the options for one toast; setters return this for chaining. show() passes the
     * current values into the static show methods, so setter calls made after show() don't change
     * a toast that is already posted.
     */
    public static class ToastBuilder{
        /**
         * Reflection handles are looked up once and shared by all builders; hookInstalled guards
         * that one-time lookup.
         */
        private static boolean hookInstalled = false;
        private static Field hookedHandler = null;
        private static Field hookedToast = null;
        private Integer textColor;
        private CharSequence text = "";
        private Integer backgroundDrawable;
        private Float textSize;
        private Integer backgroundColor;
        private boolean debugOnly;
        /**
         * Defaults to LENGTH_LONG; the value is passed straight to Toast.setDuration.
         */
        private int duration = Toast.LENGTH_LONG;
        /**
         * Only an exact Gravity.CENTER selects the centered path in show(); 0 and every other
         * value use the custom path.
         */
        private int gravity = 0;
        /**
         * yOffset and height are applied by the custom path only when non-zero, and padding only
         * when non-null.
         */
        private int yOffset = 0;
        private int height = 0;
        private Padding padding;

        /**
         * Replacement for a toast's internal handler. Messages still reach the wrapped handler,
         * but any Exception thrown while dispatching is logged rather than propagated.
         */
        private static class SafeHandler extends Handler {

            private Handler target = null;

            public SafeHandler(Handler target) {
                this.target = target;
            }

            @Override
            public void dispatchMessage(Message msg) {
                try {
                    // Handler.dispatchMessage runs a message's own callback if it has one, and
                    // otherwise calls handleMessage below, so this catch covers both routes.
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    Log.i("ToastUtils", "Catch system toast exception:" + e);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // With a null target, messages that have no callback of their own are dropped.
                if (target != null) {
                    target.handleMessage(msg);
                }
            }
        }

        // Wraps the toast's internal handler so exceptions thrown while showing it are caught
        private static void hookToast(Toast toast) {
            // Only Android 7.0 and 7.1 get the wrapper; on every other version the toast is shown
            // untouched.
            if (!needsToastHook()) {
                return;
            }
            try {
                // If the field lookup throws, hookInstalled stays false and the lookup is retried
                // for the next toast.
                if (!hookInstalled) {
                    hookedToast = Toast.class.getDeclaredField("mTN");
                    hookedToast.setAccessible(true);
                    hookedHandler = hookedToast.getType().getDeclaredField("mHandler");
                    hookedHandler.setAccessible(true);
                    hookInstalled = true;
                }

                // Reads the toast's mTN object and its mHandler, then installs a SafeHandler that
                // forwards to the original. Any reflection failure is logged, and the caller still
                // shows the toast unhooked.
                Object tn = hookedToast.get(toast);
                Handler preHandler = (Handler) hookedHandler.get(tn);
                hookedHandler.set(tn, new SafeHandler(preHandler));
            } catch (Exception e) {
                Log.i("ToastUtils", "Hook toast exception=" + e);
                // eat it
            }
        }

        private static boolean needsToastHook() {
            int sdkVer = Build.VERSION.SDK_INT;
            // Example: SDK_INT 25 returns true and 26 returns false.
            return sdkVer == Build.VERSION_CODES.N_MR1 || sdkVer == Build.VERSION_CODES.N;
        }

        /**
         * Text color is applied both as a span and on the TextView. A background drawable takes
         * precedence over a background color.
         */
        private static void showCenteredToast(final CharSequence text, final int duration, final Integer textColor, final Integer backgroundColor, final Integer backgroundDrawable) {
            // Returning here means show() has already cancelled earlier toasts, but no new toast
            // appears.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    // Cancels whatever normalToast holds when the Runnable runs, which may be
                    // newer than the toast show() cancelled.
                    cancelNormalToast();
                    SpannableString spanText = new SpannableString(text);
                    spanText.setSpan(
                            new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                            text.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    if (textColor != null) {
                        spanText.setSpan(new ForegroundColorSpan(textColor), 0,
                                text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // The toast is stored before show() so that cancelNormalToast can reach it.
                    normalToast = new Toast(AppContext.get());
                    View view = LayoutInflater.from(AppContext.get()).inflate(R.layout.normal_toast_layout, null);
                    normalToast.setView(view);
                    normalToast.setGravity(Gravity.CENTER, 0, 0);

                    if (backgroundDrawable != null) {
                        normalToast.getView().setBackground(ResUtils.getDrawableStrict(backgroundDrawable));
                    } else if (backgroundColor != null) {
                        normalToast.getView().setBackgroundColor(backgroundColor);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.toastText);
                    if (textColor != null) {
                        textView.setTextColor(textColor);
                    }
                    textView.setText(spanText);
                    normalToast.setDuration(duration);
                    hookToast(normalToast);
                    normalToast.show();
                }
            });
        }

        /**
         * Styles the layout's container view, applying only options that differ from their unset
         * values: a non-zero height, a non-null padding, a background, a text size and a text
         * color.
         */
        private static void showCustomToast(final CharSequence text, final int duration, final Integer textColor, final Integer backgroundColor, final Integer backgroundDrawable, final Float textSize, final int yOffset, final int height, final Padding padding) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    cancelCustomToast();
                    customToast = new Toast(AppContext.get());
                    // Any failure while styling is caught and logged, and the toast is still
                    // hooked and shown with whatever was applied.
                    try {
                        View view = LayoutInflater.from(AppContext.get()).inflate(R.layout.normal_toast_layout, null);
                        customToast.setView(view);
                        ViewGroup viewGroup = view.findViewById(R.id.custom_toast_container);

                        // A height of 0 keeps the layout's own params; otherwise the width is
                        // MATCH_PARENT and the height is in pixels.
                        if (height != 0) {
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    height);
                            viewGroup.setLayoutParams(lp);
                        }

                        if (padding != null) {
                            // Horizontal padding goes left and right, vertical padding top and
                            // bottom. For example, 16 horizontal and 8 vertical gives 16, 8, 16,
                            // 8.
                            viewGroup.setPadding(
                                    padding.getHorizontal(),
                                    padding.getVertical(),
                                    padding.getHorizontal(),
                                    padding.getVertical());
                        }

                        if (backgroundDrawable != null) {
                            viewGroup.setBackground(ResUtils.getDrawableStrict(backgroundDrawable));
                        } else if (backgroundColor != null) {
                            viewGroup.setBackgroundColor(backgroundColor);
                        }
                        TextView textView = view.findViewById(R.id.toastText);
                        if (textSize != null) {
                            // With COMPLEX_UNIT_DIP, a value of 14 is 14 dp scaled by display
                            // density; the user's font scale has no effect.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        }
                        if (textColor != null) {
                            textView.setTextColor(textColor);
                        }

                        if (text != null) {
                            textView.setText(text);
                        }

                        // With yOffset 0 the toast keeps the platform's default placement;
                        // otherwise it sits bottom-centered, yOffset pixels above the bottom edge.
                        if (yOffset != 0) {
                            customToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                        }

                        customToast.setDuration(duration);
                    } catch (Throwable t) {
                        Log.e("ToastUtils", "Cannot set text size for toast!", t);
                    }
                    // Runs after the try block, so hooking and showing happen even when styling
                    // failed.
                    hookToast(customToast);
                    customToast.show();
                }
            });
        }

        /**
         * Null keeps the layout's background; a non-null background drawable overrides this color.
         */
        public ToastBuilder setBackgroundColor2(Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public ToastBuilder setTextColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder enableDebugOnly() {
            this.debugOnly = true;
            return this;
        }

        public void show() {
            // Debug-only toasts return before cancelling anything, so a hidden debug toast doesn't
            // clear a visible one.
            if (debugOnly && !DeveloperMode.isDeveloperMode()) {
                return;
            }
            // Both kinds are cancelled, so a new toast of either kind replaces any toast from this
            // class that is on screen.
            cancelCustomToast();
            cancelNormalToast();
            if (gravity == Gravity.CENTER) {
                showCenteredToast(text, duration, textColor, backgroundColor, backgroundDrawable);
            } else {
                showCustomToast(text, duration, textColor, backgroundColor, backgroundDrawable, textSize, yOffset, height, padding);
            }
        }

        public ToastBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Drawable resource id; when non-null it takes precedence over the background color in
         * both paths.
         */
        public ToastBuilder setBackgroundDrawable(Integer resId) {
            this.backgroundDrawable = resId;
            return this;
        }

        /**
         * Size in dip, applied only by the custom path.
         */
        public ToastBuilder setTextSize(Float textSize) {
            this.textSize = textSize;
            return this;
        }
    }
}
