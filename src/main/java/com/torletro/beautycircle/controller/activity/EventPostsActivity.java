/*
 * Hosts an event feed fragment for one event, chosen by extras in the launching intent or any
 * later one. applyIntent reads the event id, locale, shop mode, source and type name, then
 * refreshes the top bar. In shop mode analytics use shop-look events with show, back and leave
 * timing; otherwise a seasonal show event is sent. The class also builds the event's share link
 * and forwards activity results to the fragment.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.LooksalonSeasonalEvent;
import com.torletro.beautycircle.controller.clflurry.ShopLookPageEvent;
import com.torletro.beautycircle.controller.fragment.EventFeedFragment;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.AppContext;

public class EventPostsActivity extends BaseArcMenuActivity {
    /**
     * Set on each onResume. onStop subtracts it to get time on screen, so a resume at 10000 ms and
     * a stop at 25000 ms gives 15000.
     */
    private long resumeTimeMillis;
    private long eventId;
    private String locale = null;
    private boolean isShopMode = false;
    private String typeName = null;

    /**
     * Static and shared by all instances. It starts as "launcher" and is replaced by any non-empty
     * SourceType; others read it through getLauncherSource.
     */
    private static String launcherSource = "launcher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_hot_topic);
        initTopBar();
        applyIntent(getIntent());
        // On a fresh start a new fragment is created and added. On recreation the fragment manager
        // has already restored one, so it is looked up instead, which avoids adding a second copy.
        if (savedInstanceState == null) {
            try {
                // Any exception during creation is ignored, and then no fragment is added to the
                // panel.
                contentFragment = EventFeedFragment.class.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(BeautyCircleResourceIds.fragment_main_panel, contentFragment);
                transaction.commit();
            } catch (Exception ignored) {
            }
        } else {
            androidx.fragment.app.Fragment restored = getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.fragment_main_panel);
            if (restored instanceof EventFeedFragment) {
                contentFragment = (EventFeedFragment) restored;
            }
        }
        // Runs after the fragment setup on both paths.
        initArcMenu(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
        applyIntent(intent);
    }

    /**
     * Set activity by the intent.
     */
    private void applyIntent(Intent intent) {
        if (intent != null) {
            // The id is -1 when the extra is missing, and getShareUrl treats that as having no
            // event.
            eventId = intent.getLongExtra("eventId", -1);
            locale = intent.getStringExtra("locale");
            if (locale == null) {
                // Falls back to the account locale when the intent gives none.
                locale = AccountManager.getLocale();
            }
            isShopMode = intent.getBooleanExtra("IsShopMode", false);
            setSourceType(intent.getStringExtra("SourceType"));
            // Only a non-empty source replaces the shared launcher source; an empty one keeps the
            // previous value.
            if (!TextUtils.isEmpty(getSourceType()))
                setLauncherSource(getSourceType());
            setSourceId(intent.getStringExtra("SourceId"));
            typeName = intent.getStringExtra("typeName");
        }
        updateTopBar();
        if (isShopMode)
            ShopLookPageEvent.setShopLookSource(getSourceType(), getSourceId());
        // Resets the top bar to just a back button each time an intent is applied.
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK, TopBarFragment.Anchor.DEFAULT, 0, 0);
    }

    private static void setLauncherSource(String source) {
        launcherSource = source;
    }

    public static String getLauncherSource() {
        return launcherSource;
    }

    public static String buildEventUrl(Long eventId) {
        Resources res = AppContext.get().getResources();
        String url = res.getString(StringResourceIds.bc_scheme_ybc);
        url += "://";
        url += res.getString(StringResourceIds.bc_host_special_event);
        url += "/";
        if (eventId != null)
            url += eventId;
        return url;
    }

    @Override
    public String getShareUrl(String deviceTag) {
        // There is no share link for ids of 0 or below, which includes the -1 default.
        return eventId > 0 ? buildEventUrl(eventId) : null;
    }

    @Override
    protected boolean handleBackPressed() {
        // Only shop mode logs a back event.
        if (isShopMode)
            new ShopLookPageEvent("back", getSourceType(), Long.toString(eventId), locale);
        return super.handleBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShopMode)
            new ShopLookPageEvent("show", getSourceType(), Long.toString(eventId), locale);
        else
            new LooksalonSeasonalEvent("show", Long.toString(eventId), typeName);
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The duration runs from the last onResume, not from onCreate.
        long duration = System.currentTimeMillis() - resumeTimeMillis;
        if (isShopMode)
            new ShopLookPageEvent("leave", getSourceType(), duration, Long.toString(eventId), locale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the fragment first, whatever the request code.
        if (contentFragment != null)
            contentFragment.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK also reloads the feed.
        if (requestCode == 48150 && resultCode==RESULT_OK) {
            if(contentFragment != null)
                contentFragment.refreshPage();
        }
    }

    /**
     * Empty, so the right top-bar button does nothing on this screen.
     */
    @Override
    public void onRightBtnClick(View v) {
    }

    /**
     * Passes the pager position to the fragment's background colouring. Nothing happens when the
     * fragment is null or of another type.
     */
    public void notifyFragmentIndex(int position) {
        if (contentFragment instanceof EventFeedFragment) {
            ((EventFeedFragment)contentFragment).applyBackgroundColor(position);
        }
    }
}
