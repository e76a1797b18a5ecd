/*
 * Extends the platform spinner so other code can learn when its drop-down list closes. On
 * construction it uses reflection to look up three fields: the spinner's popup field, the list
 * popup's inner PopupWindow field and that window's dismiss-listener field. Each click reads the
 * listener already set on the inner window and stores it as the delegate of a shared dispatcher.
 * It then installs the dispatcher in that listener's place, so a dismiss runs that listener first
 * and then every callback added through addOnDismissListener.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.pf.common.utility.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A special spinner which can monitor popup list window closing event
 */
public class SpinnerWithListener extends Spinner {
    /**
     * One dispatcher serves the view's whole life: its callback list persists across clicks, while
     * its delegate is replaced on every click.
     */
    private final DismissDispatcher dismissDispatcher = new DismissDispatcher();

    // Field for Spinner.mPopup and ListPopupWindow.mPopup, needed to monitor the OnDismissListener
    private Field spinnerPopupField;

    private Field listPopupField;

    /**
     * PopupWindow's own dismiss-listener field, read to capture the current listener before the
     * dispatcher replaces it.
     */
    private Field dismissListenerField;

    public SpinnerWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initReflection();
    }

    public SpinnerWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initReflection();
    }

    /**
     * A failed lookup skips the remaining ones and leaves those fields null, which makes
     * performClick skip the listener swap instead of failing.
     */
    private void initReflection() {
        try {
            spinnerPopupField = Objects.requireNonNull(this.getClass().getSuperclass()).getDeclaredField("mPopup");
            spinnerPopupField.setAccessible(true);
            listPopupField = ListPopupWindow.class.getDeclaredField("mPopup");
            listPopupField.setAccessible(true);
            dismissListenerField = PopupWindow.class.getDeclaredField("mOnDismissListener");
            dismissListenerField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("SpinnerWithListener", "init", e);
        }
    }

    public interface OnDismissCallback {
        void onDismiss();
    }

    public void addOnDismissListener(OnDismissCallback listener) {
        dismissDispatcher.addListener(listener);
    }

    @Override
    public boolean performClick() {
        super.performClick();

        setSelected(true);

        // Reflection setup failed, so the popup opens without any dismiss monitoring.
        if (spinnerPopupField == null || listPopupField == null || dismissListenerField == null) {
            return true;
        }

        try {
            Object spinnerPopup = spinnerPopupField.get(this);
            // The existing listener must be read before the dispatcher is installed; reading it
            // afterwards would return the dispatcher itself, which would then call itself on
            // dismiss.
            PopupWindow.OnDismissListener delegate = (PopupWindow.OnDismissListener) dismissListenerField.get(listPopupField.get(spinnerPopup));
            dismissDispatcher.setDelegate(delegate);

            ((ListPopupWindow) spinnerPopup).setOnDismissListener(dismissDispatcher);
        } catch (IllegalAccessException e) {
            Log.e("SpinnerWithListener", "performClick", e);

        }
        // Always reports the click as handled, whatever the superclass call or the reflection
        // returned.
        return true;
    }

    /**
     * An OnDismissListener that forwards the popup's dismiss event to the original listener and the registered callbacks.
     */
    private class DismissDispatcher implements PopupWindow.OnDismissListener {

        private PopupWindow.OnDismissListener delegate = null;

        private final List<OnDismissCallback> listeners = new ArrayList<>();

        private DismissDispatcher() {
        }

        private void setDelegate(PopupWindow.OnDismissListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Null callbacks and already-registered ones (compared with equals) are ignored, so each
         * callback runs at most once per dismiss.
         */
        public void addListener(OnDismissCallback dismissCallback) {
            if (dismissCallback != null && !listeners.contains(dismissCallback)) {
                listeners.add(dismissCallback);
            }
        }

        @Override
        public void onDismiss() {
            // Registered callbacks run only when a delegate was captured, and always after it.
            if (delegate != null) {
                delegate.onDismiss();
                for (OnDismissCallback listener : listeners) {
                    listener.onDismiss();
                }
            }
        }
    }
}
