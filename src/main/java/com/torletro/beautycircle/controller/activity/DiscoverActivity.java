/*
 * Shows one discovery page fragment in the main panel and passes activity results on to it. On a
 * fresh start it creates the fragment and adds it. After the activity is recreated, it takes back
 * the fragment the fragment manager restored, so results still reach the fragment that is on
 * screen.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.fragment.PageDiscoverFragment;

public class DiscoverActivity extends BaseActivity {
    /**
     * Stays null if, after recreation, the main panel holds no PageDiscoverFragment.
     */
    private PageDiscoverFragment discoverFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.bc_activity_discover);
        setTopBarTitle(AppResources.StringRes.bc_developer_multi_column);

        FragmentManager fm =  getSupportFragmentManager();
        if (savedInstanceState == null) {
            discoverFragment = new PageDiscoverFragment();
        } else if (fm != null && fm.findFragmentById(AppResources.IdRes.fragment_main_panel) instanceof PageDiscoverFragment) {
            discoverFragment = (PageDiscoverFragment) fm.findFragmentById(AppResources.IdRes.fragment_main_panel);
        }
        // The add runs only on a fresh start, so a restored fragment never gets a second copy
        // stacked over it.
        if (savedInstanceState == null && fm != null && !discoverFragment.isAdded() && !discoverFragment.isRemoving()) {
            fm.beginTransaction().add(AppResources.IdRes.fragment_main_panel, discoverFragment).commit();
        }
    }

    @Override
    protected void onActivityResult (int  requestCode, int  resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is needed because the field can be null after recreation.
        if (discoverFragment != null)
            discoverFragment.onActivityResult(requestCode, resultCode, data);
    }

}
