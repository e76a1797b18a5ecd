package com.renvivel.ycf.widgetpool.panel.fliprotatepanel;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.fliprotateview.FlipRotateViewer;

/**
 * The flip / rotate panel: a rotate button and a flip button that turn and mirror the image in
 * the FlipRotateViewer of its FlipRotateFragment. The buttons work once the fragment has handed
 * over its viewer and the viewer shows the image (onViewerReady).
 */
public class FramePanelFragment extends Fragment {
    private FlipRotateViewer viewer;
    private boolean viewerReady;
    private View rotateButton;
    private View flipButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fliprotate_panel, container, /* attachToRoot */false);
        rotateButton = view.findViewById(R.id.flipRotateRotateButton);
        flipButton = view.findViewById(R.id.flipRotateFlipButton);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewer != null) {
                    viewer.rotateClockwise();
                }
            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewer != null) {
                    viewer.mirror();
                }
            }
        });
        updateButtons();
        return view;
    }

    public void setViewer(final FlipRotateViewer viewer) {
        this.viewer = viewer;
        updateButtons();
    }

    /** The viewer shows the image now: the buttons are enabled. */
    public void onViewerReady() {
        viewerReady = true;
        updateButtons();
    }

    private void updateButtons() {
        final boolean enabled = viewer != null && viewerReady;
        if (rotateButton != null) {
            rotateButton.setEnabled(enabled);
            flipButton.setEnabled(enabled);
        }
    }
}
