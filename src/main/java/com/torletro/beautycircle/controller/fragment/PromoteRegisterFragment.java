/*
 * Base page that can show a promote-register view above its list. setPromoteVisible shows or hides
 * the container and sets up the view. onPageShown then loads the view's campaign while it is
 * visible.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.view.widgetpool.common.PromoteRegisterView;

public abstract class PromoteRegisterFragment extends PageableListViewFragment {
    /**
     * Static, so the visibility is shared by every instance of every subclass, not kept per page.
     */
    private static boolean promoteVisible = false;

    protected RelativeLayout promoteContainer;
    protected PromoteRegisterView promoteView;
    protected boolean promoteFlag;
    protected String promoteTitle, promoteSubtitle;
    protected View promoteDivider;

    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);
        // Loads only after setPromoteVisible(true) has found the promote view in the container.
        if (promoteView != null && promoteVisible) {
            promoteView.loadMkdCampaign();
        }
    }

    protected void setPromoteVisible(boolean promoteVisible) {
        FragmentActivity activity = getActivity();
        // The shared flag is stored even when the container or activity is missing; only the view
        // update is skipped then.
        PromoteRegisterFragment.promoteVisible = promoteVisible;
        if (promoteContainer != null && activity != null) {
            if (promoteVisible) {
                // The promote view is looked up only when showing, so hiding before any show
                // leaves promoteView null.
                promoteView = promoteContainer.findViewById(BeautyCircleResourceIds.bc_promote_register_view);
                if (promoteView != null) {
                    promoteView.setupView(activity, promoteTitle, promoteSubtitle, promoteFlag);
                }
                promoteContainer.setVisibility(View.VISIBLE);
            } else {
                promoteContainer.setVisibility(View.GONE);
            }
        }
    }
}
