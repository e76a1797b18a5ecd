/*
 * Shows notices in an expandable list backed by NoticeItemAdapter, registering itself with Globals
 * and tagging StatusManager with the notice page. One click listener rebuilds the adapter both for
 * the first load and for network retries. Resuming clears the notice badge and logs a page view;
 * destroying unregisters the activity and clears the notice view badge. The back key is tracked on
 * key down and handled through goBack on key up.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.NoticePageViewEvent;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.pages.moreview.NoticeItemAdapter;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.Log;

import java.util.UUID;

/**
 * Shows the list of notices.
 */
public class NoticeActivity extends NetworkBaseActivity
{
    private static final UUID undefinedOperationId = UUID.randomUUID();
    private ExpandableListView noticeList;
    private NoticeItemAdapter noticeAdapter;
    /**
     * Read from the PushNotification extra in onCreate and handed to each new adapter.
     */
    private boolean fromPushNotification = false;

    /**
     * Reloads the notice list; also used as the retry listener.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Dismisses the notice waiting cursor before a fresh adapter replaces the old one.
            MoreViewUtils.dismissWaitingCursor(Globals.ActivityType.Notice);

            // reload data
            setupAdapter();
        }
    };

    /**
     * Creates a new adapter on every call instead of reloading the old one, and hands it
     * clickListener and the push flag.
     */
    private void setupAdapter()
    {

        noticeAdapter = new NoticeItemAdapter(this, clickListener, fromPushNotification);
        noticeList.setAdapter(noticeAdapter);
    }

    private void setupTopBar()
    {
        final View topToolBar = findViewById(R.id.general_top_bar);

        // Layouts without the top bar skip both the back button and the title.
        if (topToolBar != null)
        {
            // back button
            topToolBar.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    goBack();
                }
            });

            // title
            ((TextView)topToolBar.findViewById(R.id.moduleTitle)).setText(R.string.more_notice);
        }
    }

    private void clearNoticeBadge()
    {
        NetworkManager networkManager = NetworkManager.getInstance();
        // NetworkManager.getInstance may return null here; in that case the badge is left as it
        // is.
        if(networkManager != null) {
            networkManager.getNewBadgeState().clearItemBadge(NewBadgeState.BadgeItemType.NoticeItem);
        }
    }

    @Override
    protected View.OnClickListener getRetryListener()
    {
        return clickListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);

        StatusManager.getInstance().setTag(ViewName.noticePage);
        Globals.getInstance().putActivity(Globals.ActivityType.Notice, this);

        // Refreshes status only when the current view name is already the notice page, which
        // onPause sets.
        if(Globals.getInstance().getCurrentViewName() == ViewName.noticePage)
        {
            StatusManager.getInstance().refresh();
        }

        if (Globals.pushEnabled && !Globals.isBaiduPush) // if baidu push, don't have to check google play service
        {
            // check whether google play service exists
            if (NetworkManager.checkGooglePlayServices(this) == false)
            {
                // no google play service
                Log.i("BC_LOG", "No Google Play Services.");
            }
        }

        Log.v("BC_LOG", "initNetworkManager");

        // Called only for its side effect; the returned instance is discarded.
        NetworkManager.getInstance();

        final Intent intent = getIntent();
        if (intent != null)
        {
            // record whether this activity is started from push notification service
            fromPushNotification = intent.getBooleanExtra("PushNotification", false);

            final String noticeId = intent.getStringExtra("NoticeId");
        }

        noticeList = (ExpandableListView)findViewById(R.id.noticeExpandableListView);

        // noticeList must be found before setupAdapter, which sets the list's adapter.
        setupAdapter();

        // top bar
        setupTopBar();
    }

    @Override
    public void onDestroy()
    {
        Log.v("BC_LOG", "[onDestroy]");
        // Unregisters from Globals and clears the notice view badge before releasing resources.
        Globals.getInstance().putActivity(Globals.ActivityType.Notice, null);

        MoreViewUtils.clearBadge(NewBadgeState.BadgeViewType.NoticeView);

        releaseResources();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Only the first back-key press (repeat count 0) starts tracking and is consumed; repeats
        // and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            event.startTracking();
        } else
        {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        // goBack handles back only with an empty fragment back stack and a key tracked from
        // onKeyDown and not canceled; otherwise the base class decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled())
        {
            return goBack();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        Log.v("BC_LOG", "[onPause]");
        // onPause marks the notice page as current and onResume clears it, so the value stays set
        // from a pause until the next resume.
        Globals.getInstance().setCurrentViewName(ViewName.noticePage);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.v("BC_LOG", "[onResume]");
        super.onResume();

        Globals.getInstance().setCurrentViewName(null);

        // dismiss any opened dialogs
        MoreViewUtils.dismissCurrentDialog(Globals.ActivityType.Notice);

        // take care of badge process
        clearNoticeBadge();

        // log page view event
        new NoticePageViewEvent().send();
    }

    @Override
    protected void onStart()
    {
        Log.v("BC_LOG", "[onStart]");
        super.onStart();

        StatusManager.getInstance().setTag(ViewName.noticePage);

        StatusManager.getInstance().setEnabled(true);
    }

    /**
     * Opens the home activity.
     */
    @Override
    public boolean openHome()
    {
        // Always returns true after starting the fun camera activity class from Globals.
        startActivity(new Intent(this, Globals.getFunCamActivityClass()));

        return true;
    }

    /**
     * Always reports that there is no previous activity.
     */
    @Override
    public boolean hasPreviousActivity()
    {
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("BaseActivity_PREVIOUS_ACTIVITY"))
        {
            final String previousActivityClassName = getIntent().getExtras().getString("BaseActivity_PREVIOUS_ACTIVITY");
        }

        return false;
    }

    private void releaseResources()
    {
    }

}
