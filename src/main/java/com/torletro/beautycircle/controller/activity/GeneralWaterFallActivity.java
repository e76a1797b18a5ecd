package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.FollowingCirclesFragment;
import com.renvivel.model.Model;

/**
 * A screen that shows one waterfall list under the "Title" extra: the circles followed by a user.
 * The list's parameters travel as JSON in the "Params" extra, which the list fragment gets with
 * the other extras as its arguments.
 */
public class GeneralWaterFallActivity extends BaseActivity {

    /** The parameters of the followed-circles list: whose circles. */
    public static class ParamsFollowingCircles extends Model {
        public Long userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_general_waterfall);
        String title = getIntent() != null ? getIntent().getStringExtra("Title") : null;
        initTopBarTitle(title != null ? title : "");
        if (savedInstanceState == null) {
            Fragment fragment = new FollowingCirclesFragment();
            fragment.setArguments(getIntent() != null ? getIntent().getExtras() : null);
            getSupportFragmentManager().beginTransaction()
                    .replace(BeautyCircleResourceIds.fragment_main_panel, fragment)
                    .commit();
        }
    }
}
