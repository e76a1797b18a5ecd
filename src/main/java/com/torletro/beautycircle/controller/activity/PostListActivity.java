/*
 * Shows one pageable list, chosen by the postListType extra, inside a page with a top bar and arc
 * menu. A fresh start creates the matching fragment and adds it to the main panel; a recreated
 * activity does not. Activity results go to that fragment and Back goes to it first. The BackToBC
 * extra turns the right top-bar button into a way out to the home or main screen.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.clflurry.PageViewLooksalon;
import com.torletro.beautycircle.controller.fragment.HashTagFragment;
import com.torletro.beautycircle.controller.fragment.LikedPostsFragment;
import com.torletro.beautycircle.controller.fragment.LooksFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.controller.fragment.SearchFragment;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.controller.fragment.UserFeedFragment;
import com.torletro.beautycircle.controller.fragment.UserListFragment;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import ui.utility.ToastUtils;

public class PostListActivity extends BaseArcMenuActivity {
    /**
     * A missing extra is treated as INVALID, which closes the activity.
     */
    public enum PostListType {
        INVALID,
        USER,
        LOOK,
        HASH_TAG,
        USER_LIKE,
        BRAND_TRAINING,
        POST_WITHOUT_HASH_TAG,
    }

    /**
     * From the BackToBC extra; stays false without an intent.
     */
    private boolean backToBc;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mainFragment can be null, for example if fragment creation threw, so results are
        // forwarded only when one exists.
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_post_group);
        initTopBar();

        final Intent intent = getIntent();

        if (intent != null) {
            backToBc = intent.getBooleanExtra("BackToBC", false);
        }

        String title = intent != null? intent.getStringExtra("Title") : null;
        setTopBarTitle(title == null ? "" : title);
        // With BackToBC, a custom button set is used and the right button is labelled home;
        // otherwise the default buttons are shown.
        if (backToBc) {
            // top bar button flags
            getTopBar().setButtons(-1006632958, TopBarFragment.Anchor.LEFT, TopBarFragment.Anchor.RIGHT, 0);
            getTopBar().setRightIconText(R.string.bc_lbl_top_bar_home);
        } else {
            getTopBar().setDefaultButtons();

        }

        PostListType postListType = intent != null? (PostListType)intent.getSerializableExtra("postListType") : null;
        // After recreation the fragment manager already holds the old fragment, so a new one is
        // added only when savedInstanceState is null.
        restoreFragments(savedInstanceState);
        if (savedInstanceState == null) {
            // Switching on a null enum would throw, so a missing extra becomes INVALID.
            postListType = postListType != null? postListType : PostListType.INVALID;
            try {
                switch (postListType) {
                    case USER:
                        mainFragment = (PageableListViewFragment) UserListFragment.class.newInstance();
                        break;
                    case LOOK:
                        mainFragment = (PageableListViewFragment) LooksFragment.class.newInstance();
                        break;
                    case HASH_TAG:
                        mainFragment = (PageableListViewFragment) HashTagFragment.class.newInstance();
                        break;
                    case USER_LIKE:
                        mainFragment = (PageableListViewFragment) LikedPostsFragment.class.newInstance();
                        break;
                    case BRAND_TRAINING:
                        mainFragment = (PageableListViewFragment) UserFeedFragment.class.newInstance();
                        break;
                    case POST_WITHOUT_HASH_TAG:
                        mainFragment = (PageableListViewFragment) SearchFragment.class.newInstance();
                        break;
                    // Unknown type: the activity finishes and returns before the arc menu is set
                    // up.
                    default:
                        ToastUtils.showDebug("Invalid PostListType");
                        Log.e("Invalid PostListType:", postListType);
                        finish();
                        return;
                }

                // The fragment goes into the main panel only after a type matched; if creating or
                // committing it throws, nothing is added and setup continues.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(BeautyCircleResourceIds.fragment_main_panel, mainFragment);
                transaction.commit();
            } catch (Exception e) {
                // Ignore the error
            }
        }
        initArcMenu(savedInstanceState);
    }

    /** The shown list answers Back first (an open grid closes); only when it does not is the page left. */
    @Override
    protected boolean isBackHandled() {
        // && binds tighter than ||, so super.isBackHandled runs only when there is no fragment or
        // the fragment did not consume Back.
        return mainFragment != null && mainFragment.onLeaveRequested() || super.isBackHandled();
    }

    @Override
    protected boolean handleBackPressed(){
        // The looks page view below is recorded after the parent's handling, only for BackToBC
        // looks lists, and true is always returned.
        super.handleBackPressed();
        if(backToBc && mainFragment instanceof LooksFragment) {
            String brandCode = ((LooksFragment) mainFragment).brandCode;
            long salonId = ((LooksFragment) mainFragment).getSalonId();
            new PageViewLooksalon("back", brandCode, salonId, false, 0);
        }
        return true;
    }

    @Override
    public void onRightBtnClick(View v){
        // A user list uses the right button to toggle its grid popup, even with BackToBC;
        // otherwise the button only acts when BackToBC is set.
        if (mainFragment instanceof UserListFragment) {
            ((UserListFragment) mainFragment).toggleGridPopup();
        } else if (backToBc) {
            if( mainFragment instanceof LooksFragment ) {
                String brandCode = ((LooksFragment) mainFragment).brandCode;
                long salonId = ((LooksFragment) mainFragment).getSalonId();
                new PageViewLooksalon("button_b", brandCode, salonId, false, 0);
            }
            // Home is opened inside the main app and the main screen otherwise; either way this
            // activity then finishes.
            if (isMainApp())
                Intents.openHome(this);
            else
                Intents.openMain(this, "");
            finish();
        }
    }

}
