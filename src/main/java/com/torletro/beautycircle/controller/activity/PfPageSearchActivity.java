/*
 * Hosts a search screen. onCreate sets the layout, builds the top and bottom bars and shows the
 * bottom bar's shadow. It then places a PfPageSearchFragment in the main panel and gives it the
 * launching intent's extras as its arguments.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.PfPageSearchFragment;

public class PfPageSearchActivity extends BaseActivity {
    private void showSearchFragment() {
        Fragment fragment = new PfPageSearchFragment();
        // The fragment gets the same extras the activity was started with, so any search options
        // passed in the intent reach it unchanged.
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(BeautyCircleResourceIds.fragment_main_panel, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pf_page_search);
        initTopBar();
        initBottomBar();
        findViewById(BeautyCircleResourceIds.general_bottombar_shadow).setVisibility(View.VISIBLE);
        // This runs after setContentView, because the fragment_main_panel container it replaces
        // into only exists once the layout is inflated.
        showSearchFragment();
    }
}
