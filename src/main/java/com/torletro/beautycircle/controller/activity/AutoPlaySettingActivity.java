/*
 * Shows three selectable rows for video auto-play (Wi-Fi only, mobile and Wi-Fi, and never) and
 * keeps the row for the current mode marked. Each row's listener marks its row and stores the
 * matching AutoPlayMode name under the "AutoPlaySetting" preference. On start, the stored name, or
 * WIFI when nothing is stored, chooses which row is marked first.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;

import w.PreferenceView;

/**
 * This activity provides the video auto-play setting.
 */
public class AutoPlaySettingActivity extends BaseActivity {

    /**
     * Row views assigned in initOptionRows and toggled by updateSelection; they must exist before
     * any listener or updateSelection runs.
     */
    View mobileAndWifiOption = null;
    View wifiOption = null;
    View neverOption = null;

    /**
     * Marks the row first, then saves through putStringIfChanged. It stores the enum name so that
     * initOptionRows can map it back with valueOf.
     */
    private final View.OnClickListener mobileAndWifiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSelection(AutoPlayMode.MOBILE_AND_WIFI);
            BcPreferences.getInstance().putStringIfChanged("AutoPlaySetting", AutoPlayMode.MOBILE_AND_WIFI.name());
        }
    };
    private final View.OnClickListener wifiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSelection(AutoPlayMode.WIFI);
            BcPreferences.getInstance().putStringIfChanged("AutoPlaySetting", AutoPlayMode.WIFI.name());
        }
    };
    private final View.OnClickListener neverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSelection(AutoPlayMode.NONE);
            BcPreferences.getInstance().putStringIfChanged("AutoPlaySetting", AutoPlayMode.NONE.name());
        }
    };

    /**
     * Rows are added in the order Wi-Fi, mobile and Wi-Fi, never. Each is built with
     * withSelected(true), and the final updateSelection call leaves only the stored mode's row
     * selected.
     */
    private void initOptionRows() {
        LinearLayout rootAutoPlay = (LinearLayout) findViewById(BeautyCircleResourceIds.bc_auto_play_timing);

        PreferenceView.Builder autoPlayOption = new UserProfileActivity.PreferenceItemBuilder(this);
        autoPlayOption.withTitle(StringResourceIds.bc_setting_cloud_album_when_backup_wifi);
        autoPlayOption.withClickListener(wifiListener);
        autoPlayOption.withSelected(true);
        rootAutoPlay.addView(wifiOption = autoPlayOption.create());

        autoPlayOption = new UserProfileActivity.PreferenceItemBuilder(this);
        autoPlayOption.withTitle(StringResourceIds.bc_setting_cloud_album_when_backup_all);
        autoPlayOption.withClickListener(mobileAndWifiListener);
        autoPlayOption.withSelected(true);
        rootAutoPlay.addView(mobileAndWifiOption = autoPlayOption.create());

        autoPlayOption = new UserProfileActivity.PreferenceItemBuilder(this);
        autoPlayOption.withTitle(StringResourceIds.bc_auto_play_never_auto_play);
        autoPlayOption.withClickListener(neverListener);
        autoPlayOption.withSelected(true);
        rootAutoPlay.addView(neverOption = autoPlayOption.create());

        // valueOf throws IllegalArgumentException for a stored string that names no constant, so
        // renaming an AutoPlayMode constant breaks reading values saved under the old name.
        final AutoPlayMode autoPlayMode = AutoPlayMode.valueOf(
                BcPreferences.getInstance().getString("AutoPlaySetting", AutoPlayMode.WIFI.name()));
        updateSelection(autoPlayMode);
    }

    /**
     * Selects the row for the given mode and deselects the other two; a null mode matches no
     * branch and leaves every row unchanged.
     */
    private void updateSelection(AutoPlayMode autoPlayMode) {
        if (autoPlayMode == AutoPlayMode.MOBILE_AND_WIFI) {
            mobileAndWifiOption.setSelected(true);
            wifiOption.setSelected(false);
            neverOption.setSelected(false);
        } else if(autoPlayMode == AutoPlayMode.WIFI) {
            mobileAndWifiOption.setSelected(false);
            wifiOption.setSelected(true);
            neverOption.setSelected(false);
        } else if(autoPlayMode == AutoPlayMode.NONE) {
            mobileAndWifiOption.setSelected(false);
            wifiOption.setSelected(false);
            neverOption.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so this screen sets requireLogin to false for the base class.
        super.requireLogin = false;
        setContentView(LayoutRes.bc_activity_autoplay);
        initTopBar(StringResourceIds.bc_setting_video_autoplay, 5);
        initOptionRows();
    }

    /**
     * The constant names are the values saved in the preference, so they must stay stable.
     */
    public enum AutoPlayMode {
        MOBILE_AND_WIFI,
        WIFI,
        NONE,
    }
}
