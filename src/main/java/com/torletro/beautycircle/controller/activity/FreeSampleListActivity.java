/*
 * Shows a list of events in one fragment: a horoscope list or a general event list, chosen by the
 * eventListType extra. Free-sample lists log analytics on show and back. The right top-bar button
 * opens the launcher or the main screen and closes this one.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.clflurry.FreeSampleListEvent;
import com.torletro.beautycircle.controller.fragment.EventListFragment;
import com.torletro.beautycircle.controller.fragment.HoroscopeFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.pf.common.android.PackageUtils;

public class FreeSampleListActivity extends BaseActivity {

    Intents.EventListType eventListType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_free_sample_list);
        updateTopBar();
        initTopBar();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // The list type is read only on a fresh start. After recreation the field stays
                // null, so the free-sample events below do not fire.
                eventListType = (Intents.EventListType) intent.getSerializableExtra("eventListType");
            }
            try {
                // HOROSCOPE picks HoroscopeFragment; any other value, including null, picks
                // EventListFragment. Exceptions while creating it are ignored.
                PageableListViewFragment fragment = eventListType == Intents.EventListType.HOROSCOPE ? (PageableListViewFragment) HoroscopeFragment.class.newInstance() : (PageableListViewFragment) EventListFragment.class.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(BeautyCircleResourceIds.fragment_main_panel, fragment);
                transaction.commit();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // The default back handling runs first and the free-sample back event is logged after it.
        // The method always reports back as handled.
        super.handleBackPressed();
        if (Intents.EventListType.FREE_SAMPLE == eventListType) {
            new FreeSampleListEvent("back");
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Intents.EventListType.FREE_SAMPLE == eventListType) {
            new FreeSampleListEvent("show");
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        // PackageUtils.isYmk decides between opening the launcher and opening the main screen with
        // an empty argument.
        if (PackageUtils.isYmk()) {
            Intents.openLauncher(this);
        } else {
            Intents.openMain(this, "");
        }
        finish();
    }
}
