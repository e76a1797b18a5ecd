/*
 * Shows a dialog whose content is a mask layout that dismisses the dialog when tapped, and whose
 * window is kept above an anchor view. onCreateView sets maskLayout, onViewCreated makes the
 * window non-focusable, and onActivityCreated then attaches the listeners, which relies on
 * maskLayout already being set. Each size change of the mask resizes the window only if
 * setAnchorView was called first.
 */
package com.renvivel.ycf.utility;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.widgetpool.common.OnSizeChangedFrameLayout;

public class TouchMaskDialogFragment extends StyledDialogFragment {

    private View anchorView;

    private OnSizeChangedFrameLayout maskLayout;
    private OnSizeChangedFrameLayout.OnSizeChangedListener sizeChangedListener = new OnSizeChangedFrameLayout.OnSizeChangedListener() {

        // Reused on every call; getLocationInWindow overwrites both entries, x at index 0 and y at
        // index 1.
        private int[] anchorLocation = new int[2];

        // Limits the dialog window to the area above the anchor view.
        private void updatePosition() {
            anchorView.getLocationInWindow(this.anchorLocation);
            Dialog dialog = TouchMaskDialogFragment.this.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The window height becomes the anchor's top edge. If the anchor starts 1500 px
                // down its window, the dialog becomes 1500 px tall and is pinned to the top.
                layoutParams.height = this.anchorLocation[1];
                layoutParams.gravity = Gravity.TOP;
                window.setAttributes(layoutParams);
            }
        }

        @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // Without an anchor, the window keeps its current size.
            if (anchorView != null) {
                updatePosition();
            }
        }
    };

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        maskLayout.setOnSizeChangedListener(sizeChangedListener);

        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TouchMaskDialogFragment.this.dismiss();
            }
        });
        getDialog().getWindow().setWindowAnimations(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null container, inflate returns the layout's root, which must be an
        // OnSizeChangedFrameLayout for the cast to succeed. With a non-null container, inflate
        // attaches the layout and returns the container instead.
        return maskLayout = (OnSizeChangedFrameLayout) inflater.inflate(R.layout.delete_mode_touch_mask, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog window takes no input focus, so key events go to the window behind it.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
