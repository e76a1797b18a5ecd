/*
 * Hosts a browse list fragment under a top bar and routes top-bar actions and activity results to
 * it. On creation it builds the fragment from the class given by
 * BeautyCircle.getBrowseFragmentClass(), adds it to the main panel and keeps it in
 * currentFragment. The title is taken from that fragment when it is a UserListFragment2, and
 * right-button clicks go to listeners the page supplies through setRightButtonListeners.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.controller.fragment.UserListFragment2;

public class MeActivity extends BaseArcMenuActivity {

    /**
     * The argument is ignored; a title is returned only when the hosted fragment is a
     * UserListFragment2, otherwise null.
     */
    @Override
    public String getTitle(String title) {
        if (currentFragment instanceof UserListFragment2) {
            //custom Fragment Title
            return ((UserListFragment2) currentFragment).getTopBarTitle();
        }
        return null;
    }

    /**
     * Click handlers supplied by the hosted page; they stay null until setRightButtonListeners is
     * called.
     */
    protected View.OnClickListener rightTextBtnListener;
    protected View.OnClickListener rightIconBtnListener;
    protected View.OnClickListener rightSubBtnListener;

    public void setRightButtonListeners(View.OnClickListener rightTextBtnListener,
                                        View.OnClickListener rightIconBtnListener,
                                        View.OnClickListener rightSubBtnListener) {
        this.rightTextBtnListener = rightTextBtnListener;
        this.rightIconBtnListener = rightIconBtnListener;
        this.rightSubBtnListener = rightSubBtnListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on to the hosted fragment so it can handle them itself.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(LayoutRes.bc_activity_me);
        initTopBarTitle("");

        initLayout();
        try {
            // The fragment class is chosen at run time and built by its no-arg constructor; if
            // this throws, nothing is added to the panel.
            currentFragment = (PageableListViewFragment) BeautyCircle.getBrowseFragmentClass().newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(BeautyCircleResourceIds.fragment_main_panel, currentFragment);
            ft.commit();
            currentFragment.visible = true;
        } catch (Exception e) {
        }
        refreshTopBar(null);
    }

    /** The top bar of the profile: back, title and the right buttons the profile page sets. */
    private void initLayout() {
        if (getTopBar() != null) {
            // Only back and title are turned on here.
            getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE, TopBarFragment.Anchor.DEFAULT, 0, TopBarFragment.TopBarStyle.DEFAULT);
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        if (v==null)
            return;

        // Nothing is dispatched before the listeners are set; the text button's id goes to the
        // text listener, and any other right-button view goes to the icon listener.
        if (this.rightTextBtnListener != null) {
            if (v.getId()== BeautyCircleResourceIds.top_bar_right_text_btn)
                this.rightTextBtnListener.onClick(v);
            else
                this.rightIconBtnListener.onClick(v);
        }
    }


    @Override
    public void onRightSubBtnClick(View v) {
        this.rightSubBtnListener.onClick(v);
    }
}
