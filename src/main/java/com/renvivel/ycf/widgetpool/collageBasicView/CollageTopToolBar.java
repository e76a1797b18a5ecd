package com.renvivel.ycf.widgetpool.collageBasicView;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CollageViewActivity;

/**
 * Top bar of the collage view (R.id.collageTopToolBar of CollageViewActivity): a back button that
 * leaves the page, and the collage-mode tools, enabled only while the full collage panel is open
 * (CollageViewActivity.enterCollageMode/exitCollageMode call {@link #setToolsEnabled}). The apply
 * tool confirms the chosen collage and returns to the view.
 */
public class CollageTopToolBar extends Fragment {
    private View backButton;
    private View applyButton;
    private boolean toolsEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collage_top_toolbar, container, false);
        backButton = rootView.findViewById(R.id.collageTopToolBarBackBtn);
        applyButton = rootView.findViewById(R.id.collageTopToolBarApplyBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (toolsEnabled && activity instanceof CollageViewActivity) {
                    ((CollageViewActivity) activity).exitCollageMode();
                }
            }
        });
        updateTools();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backButton.setOnClickListener(null);
        applyButton.setOnClickListener(null);
        backButton = null;
        applyButton = null;
    }

    /** Enables the collage-mode tools (their words show grey while disabled: collage_top_toolbar.xml). */
    public void setToolsEnabled(boolean enabled) {
        toolsEnabled = enabled;
        updateTools();
    }

    private void updateTools() {
        if (applyButton == null) {
            return;
        }
        applyButton.setEnabled(toolsEnabled);
    }
}
