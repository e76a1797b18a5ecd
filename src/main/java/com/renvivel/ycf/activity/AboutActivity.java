/*
 * Builds the About screen: a top bar with a back button and a hidden tap area, plus rows for the
 * current version, an optional newer version, legal information, terms of service and privacy
 * policy. setupViews, called from onCreate, binds each row to its listener. Terms and privacy open
 * a web viewer with a country-specific URL, while the latest-version row opens the store listing.
 * The back key is handled across onKeyDown and onKeyUp, and pause and resume set and clear the
 * current view name in Globals.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.utility.ButtonCellBinder;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.utility.VersionUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.about.AboutLegalDialog;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.AppInfoUtils;

public class AboutActivity extends BaseActivity
{
    /**
     * Static, so the tap count and window start are shared by every instance and survive after the
     * activity closes, for as long as the process lives.
     */
    static int tapCount = 0;
    static long firstTapTime = 0;
    // Five taps within three seconds open the test settings; one tap is enough in developer mode
    protected View.OnClickListener debugUnlockListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            long now = System.currentTimeMillis();
            // The first tap records when the window starts, and a tap more than 3000 ms after that
            // clears both counters. Example: taps at 0, 800, 1500, 2200 and 2900 ms all fall
            // inside the window, so the fifth tap brings the count to 5 and opens the test
            // settings.
            if (firstTapTime == 0)
                firstTapTime = now;
            if (now - firstTapTime > 3000) {
                firstTapTime = 0;
                tapCount = 0;
            }
            if (DeveloperMode.isDeveloperMode()) {
                openTestSettings(v);
            } else if (++tapCount >= 5) {
                // The count restarts after unlocking, so another five taps are needed next time.
                tapCount = 0;
                openTestSettings(v);
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goBack();
        }
    };
    private View.OnClickListener latestVersionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            MarketUtils.openInPlayStoreWithReferrer(AboutActivity.this, BuildInfo.getPackageName(), "");
        }
    };
    private View.OnClickListener legalClickListener = new View.OnClickListener()
    {
        private AboutLegalDialog legalDialog = null;

        @Override
        public void onClick(View v)
        {
            // The dialog is kept across clicks and shown again while it is not visible. If it is
            // still visible, a new dialog replaces the reference and is shown.
            if (legalDialog != null && !legalDialog.isVisible()) {
                DialogUtils2.showDialogFragment(getFragmentManager(), legalDialog, "LegalDialog");
            } else {
                legalDialog = new AboutLegalDialog();
                DialogUtils2.showDialogFragment(getFragmentManager(), legalDialog, "LegalDialog");
            }
        }
    };
    private final View.OnClickListener termsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The resource string is a format template, and the country code from AppInfoUtils is
            // substituted into it to build the terms URL.
            openWebPage(String.format(getResources().getString(R.string.bc_url_terms_of_service), AppInfoUtils.getCountryCode()),
                    AboutActivity.this.getString(R.string.bc_user_profile_terms));
        }
    };
    private final View.OnClickListener privacyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Built the same way as the terms URL, but from the privacy policy template.
            openWebPage(String.format(getResources().getString(R.string.bc_url_privacy_policy), AppInfoUtils.getCountryCode()),
                    AboutActivity.this.getString(R.string.bc_user_profile_privacy));
        }
    };

    private void openTestSettings(View v)
    {
        Intent intent = new Intent(this, TestSettingActivity.class);
        startActivity(intent);
    }

    private void setupViews()
    {
        View topToolBar = findViewById(R.id.general_top_bar);
        if (topToolBar != null) {
            topToolBar.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(backClickListener);

            TextView moduleTitle = (TextView) topToolBar.findViewById(R.id.moduleTitle);
            moduleTitle.setText(R.string.AboutPage_About);

            // transparent tap target that unlocks the test settings
            ImageView roomIcon = (ImageView) topToolBar.findViewById(R.id.zoomTopToolBarBackCameraContainer);
            roomIcon.setImageResource(R.color.transparent);
            roomIcon.setVisibility(View.VISIBLE);
            roomIcon.setOnClickListener(debugUnlockListener);
        }

        // show current version
        TextView currentVersionView = ButtonCellBinder.bindGotoRow(findViewById(R.id.currentVersionBtn),
                R.string.about_page_current_version, null);
        String currentVersion = BuildInfo.getVersionName();
        currentVersionView.setText(currentVersion);

        // The newer-version row is considered only in a Google store build. Otherwise it keeps the
        // visibility the layout gives it.
        if (Globals.isGoogleStore()) {
            checkLatestVersion(currentVersion);
        }

        ButtonCellBinder.bindGotoRow(findViewById(R.id.legalInfoBtn), R.string.about_page_legal_information, legalClickListener);

        ButtonCellBinder.bindGotoRow(findViewById(R.id.termsOfServiceBtn), R.string.bc_user_profile_terms, termsClickListener);

        ButtonCellBinder.bindGotoRow(findViewById(R.id.privacyPolicyBtn), R.string.bc_user_profile_privacy, privacyClickListener);
    }

    private void checkLatestVersion(String currentVersion)
    {
        String serverPushedUpgradeVersion = PreferenceHelper.getServerPushedUpgradeVersion();
        // A null or empty pushed version leaves nothing to compare, so the row stays as laid out.
        if (serverPushedUpgradeVersion != null && !serverPushedUpgradeVersion.isEmpty()) {
            // The row is bound, filled with the pushed version and made visible only when
            // VersionUtils.isNewerVersion(currentVersion, pushed) returns true.
            if (VersionUtils.isNewerVersion(currentVersion, serverPushedUpgradeVersion)) {
                TextView latestVersionView = ButtonCellBinder.bindGotoRow(findViewById(R.id.latestVersionBtn),
                        R.string.about_page_latest_version, latestVersionClickListener);
                latestVersionView.setText(serverPushedUpgradeVersion);
                findViewById(R.id.latestVersionBtn).setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWebPage(String uri, String title)
    {
        // The web viewer is started from the application context. The URL, the title and the top
        // bar style travel as extras.
        Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", uri);
        intent.putExtra("Title", title);
        intent.putExtra("TopBarStyle", 2);
        startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first down event of the back key is tracked and consumed. Repeats fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back goes to goBack only when the key was tracked from onKeyDown, was not cancelled, and
        // no fragment is on the back stack. Otherwise the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            goBack();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        // The view name is set while the activity is paused and cleared on resume, so Globals
        // names the About page while this screen is paused.
        Globals.getInstance().setCurrentViewName(ViewName.aboutPage);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Globals.getInstance().setCurrentViewName(null);
    }

    @Override
    public boolean openSettings()
    {
        // Returns true after starting the settings screen, reporting the request as handled.
        Intent intent = new Intent(AboutActivity.this, SettingActivity.class);
        startActivity(intent);
        return true;
    }
}
