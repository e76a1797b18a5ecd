/*
 * Hosts the follower message fragment in the main panel and drives its visibility callbacks from
 * the activity lifecycle.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.FollowerMessageFragment;

public class FollowerMessageActivity extends BaseArcMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_follower_message);
        initTopBar();
        // The fragment is added only on a fresh start; any exception while creating it is ignored.
        if (savedInstanceState == null) {
            try {
                contentFragment = FollowerMessageFragment.class.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(BeautyCircleResourceIds.fragment_main_panel, contentFragment);
                transaction.commit();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (contentFragment != null) {
            // Pausing the activity tells the fragment its page is hidden.
            contentFragment.onPageHidden();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (contentFragment != null) {
            // Each resume reports position 0 as selected, so the fragment acts as the single
            // visible page.
            contentFragment.onPositionSelected(0);
        }
    }
}
