/*
 * Offers the viewer's faces as numbered entries and reports how the dialog closed. setFaces and
 * setShowHint store their values, and onCreateView applies them when it builds the view.
 * refreshFaces then rebuilds the entries, because setFaces alone does not redraw them. A tap runs
 * selectFace, which writes the face index into the current image's state, records SELECT_FACE and
 * dismisses. onDismiss hands the recorded type to the listener and resets it. placeWindow runs
 * from setAnchorView and again from onStart, so the anchor may be set before the window exists.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.venus.VenusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The face picker of the edit view (FaceSwitcherHelper.show): one entry per detected face of the
 * viewer, the selected one marked. Picking a face makes it the current image's selected face and
 * closes the dialog with {@link DismissType#SELECT_FACE}; any other close gives
 * {@link DismissType#CANCEL}. The dialog is placed below the view that opened it.
 */
public class FaceSwitcherDialog extends StyledDialogFragment {

    public enum DismissType {
        SELECT_FACE,
        CANCEL
    }

    public interface OnFaceSelectedListener {
        void onDismiss(DismissType dismissType);
    }

    private OnFaceSelectedListener onFaceSelectedListener;
    private View anchorView;
    private PanZoomViewer viewer;
    private final List<VenusHelper.FaceRegion> faces = new ArrayList<>();
    private boolean showHint;
    /**
     * Only selectFace sets SELECT_FACE; a back press, an outside touch or a dismiss from code
     * leaves this at CANCEL.
     */
    private DismissType dismissType = DismissType.CANCEL;

    private LinearLayout faceList;
    private View hintView;

    public void setOnFaceSelectedListener(OnFaceSelectedListener listener) {
        this.onFaceSelectedListener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // With no dialog yet this does nothing; onStart repeats the placement once the window
        // exists.
        placeWindow();
    }

    /** The viewer whose faces are offered and the faces themselves (null: none). */
    public void setFaces(PanZoomViewer viewer, List<VenusHelper.FaceRegion> faces) {
        this.viewer = viewer;
        // The faces are copied into this dialog's own list, so later changes to the caller's list
        // are not seen. A null list leaves no entries.
        this.faces.clear();
        if (faces != null) {
            this.faces.addAll(faces);
        }
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        // Before onCreateView there is no hint view; the stored flag is applied there instead.
        if (hintView != null) {
            hintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_face_switcher, container, false);
        faceList = (LinearLayout) rootView.findViewById(R.id.faceSwitcherFaceList);
        hintView = rootView.findViewById(R.id.faceSwitcherHint);
        hintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
        // Reset so a dialog shown again starts from CANCEL even if an earlier run chose a face.
        dismissType = DismissType.CANCEL;
        refreshFaces();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        placeWindow();
    }

    @Override
    public void onDestroyView() {
        faceList = null;
        hintView = null;
        super.onDestroyView();
    }

    /** Rebuilds the face entries from the faces last set; the selected face is the viewer's. */
    public void refreshFaces() {
        // Without a view there is nothing to rebuild; onCreateView calls this again once the list
        // exists.
        if (faceList == null || getActivity() == null) {
            return;
        }
        faceList.removeAllViews();
        // With no viewer, -1 matches no entry, so none is marked.
        final int selected = viewer != null ? viewer.imageInfo.faceIndex : -1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < faces.size(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_face_switcher, faceList, false);
            // Labels count from one: entry 0 shows "1".
            item.setText(String.valueOf(i + 1));
            item.setSelected(i == selected);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFace(index);
                }
            });
            faceList.addView(item);
        }
    }

    private void selectFace(int index) {
        // Writes to the current image's state, not to the viewer given in setFaces; when that
        // state is null only the dismiss type changes.
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        final ImageState imageState = StatusManager.getInstance().getImageState(imageId);
        if (imageState != null) {
            imageState.faceIndex = index;
        }
        dismissType = DismissType.SELECT_FACE;
        // Allowing state loss keeps a tap after the activity saved its state from throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Read and reset before the listener runs, so the next close defaults to CANCEL.
        final DismissType type = dismissType;
        dismissType = DismissType.CANCEL;
        if (onFaceSelectedListener != null) {
            onFaceSelectedListener.onDismiss(type);
        }
    }

    /** Puts the dialog's window just below the anchor view, when both exist. */
    private void placeWindow() {
        Dialog dialog = getDialog();
        if (dialog == null || anchorView == null || dialog.getWindow() == null) {
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = location[0];
        // Screen coordinates with TOP|LEFT gravity: an anchor at (40, 300) that is 96 tall puts
        // the window's corner at x 40, y 396.
        params.y = location[1] + anchorView.getHeight();
        window.setAttributes(params);
    }
}
