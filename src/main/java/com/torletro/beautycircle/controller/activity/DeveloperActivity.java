/*
 * Shows the developer screen from its layout with a fixed "Developer" title, after turning off the
 * base activity's default behavior flag.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.LayoutRes;

public class DeveloperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableDefaultBehavior = false;
        setContentView(LayoutRes.bc_activity_developer);

        setTopBarTitle("Developer");
    }
}
