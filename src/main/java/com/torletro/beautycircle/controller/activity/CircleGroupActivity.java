/*
 * Hosts a single CircleGroupFragment under a top bar whose title comes from the intent's "Title"
 * extra. The activity keeps a reference to that fragment so it can pass activity results on to it.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.CircleGroupFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;

public class CircleGroupActivity extends BaseActivity {
    private PageableListViewFragment contentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // contentFragment is set on first creation and looked up again after recreation from
        // saved state, so results are forwarded in both cases.
        Fragment fragment = this.contentFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_circle_group);

        PageableListViewFragment pageableListViewFragment = null;
        String titleStr = null;
        Intent intent = getIntent();
        if (intent != null) {
            titleStr = intent.getStringExtra("Title");
        }
        // A missing extra or intent gives an empty title.
        if (titleStr == null) {
            setTopBarTitle("");
        } else {
            setTopBarTitle(titleStr);
        }
        getTopBar().setDefaultButtons();
        if (savedInstanceState == null) {
            // The fragment is created only on first launch. If creating it throws, no fragment is
            // added and contentFragment stays null, so results are not forwarded.
            try {
                pageableListViewFragment = (PageableListViewFragment) CircleGroupFragment.class.newInstance();
                this.contentFragment = pageableListViewFragment;
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.add(BeautyCircleResourceIds.fragment_main_panel, this.contentFragment);
                beginTransaction.commit();
            } catch (Exception e) {
            }
        } else {
            // After recreation the fragment manager has already re-attached the fragment, so only
            // the reference is recovered; adding a new one would place a second fragment in the
            // panel.
            Fragment restored = getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.fragment_main_panel);
            if (restored instanceof PageableListViewFragment) {
                this.contentFragment = (PageableListViewFragment) restored;
            }
        }
    }
}
