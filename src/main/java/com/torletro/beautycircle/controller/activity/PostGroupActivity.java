/*
 * Shows a titled list of post groups inside the arc-menu base activity. onCreate sets the layout
 * and a title from the Title extra, adds a PostGroupFragment as the main fragment only on a fresh
 * start, then sets up the arc menu. Activity results are passed on to that fragment.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.controller.fragment.PostGroupFragment;

public class PostGroupActivity extends BaseArcMenuActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Here onCreate assigns mainFragment only on a fresh start, so this check covers cases
        // where it was never set.
        if (this.mainFragment != null) {
            this.mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_post_group);
        initTopBar();
        Intent intent = getIntent();
        String title = null;
        if (intent != null)
            title = intent.getStringExtra("Title");

        // A missing intent or Title extra gives an empty title.
        setTopBarTitle(title == null ? "" : title);
        getTopBar().setDefaultButtons();

        // After recreation the fragment manager restores its fragments itself, so adding one again
        // would show a second copy.
        if (savedInstanceState == null) {
            {
                try {
                    // Any exception while creating or committing the fragment is ignored, and the
                    // activity runs without a list.
                    this.mainFragment = (PageableListViewFragment) PostGroupFragment.class.newInstance();
                    FragmentTransaction fragMgr = getSupportFragmentManager().beginTransaction();
                    fragMgr.add(BeautyCircleResourceIds.fragment_main_panel, this.mainFragment);
                    fragMgr.commit();
                } catch (Exception e) {
                }
            }
        }

        // Runs on both fresh starts and recreation.
        initArcMenu(savedInstanceState);
    }
}
