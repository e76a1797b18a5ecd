/*
 * Handles an intent opened from a deep link or a push notification, then closes itself. onCreate
 * finishes at once when the intent has no data URI. If GDPR consent is needed, processing waits
 * for the consent dialog's callbacks. processIntent sets up the event id, records a notification
 * click, and passes the URL to ActionUrlHelper and EventRecord. It then posts finishRunnable for
 * 600 ms later; onStop removes that post and finishes at once.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.clflurry.EventRecord;
import com.renvivel.ycf.clflurry.NotificationClickEvent;
import com.renvivel.ycf.push.PushListener;
import com.renvivel.ycf.utility.ActionUrlHelper;
import com.renvivel.ycf.utility.IntentActionCallback;
import com.pf.common.utility.LifecycleGuards;

import ui.utility.GdprManager;

public class DeepLinkActivity extends BaseActivity {

    /**
     * Shared by the delayed post and onStop. The flag makes finish run once, even when both paths
     * reach it.
     */
    private final Runnable finishRunnable = new Runnable() {
        private boolean finished;

        @Override
        public void run() {
            if (!finished) { // to prevent running more than once
                finish();
                finished = true;
            }
        }
    };

    /**
     * The initial event id is set from the intent before the click event is sent and before the
     * URL is handled.
     */
    private void processIntent(Intent intent) {
        PushListener.setupEventInitialId(intent);

        handlePushIntent(intent);
        handleDeepLinkUrl(intent);

        // Finishes 600 ms after dispatch unless onStop comes first and finishes immediately.
        Globals.postToMainThreadDelayed(finishRunnable, 600);
    }

    private void handlePushIntent(Intent intent) {
        // A click event is sent only when the intent has a non-empty nid. The provider and iid are
        // passed as read, with no check of their own.
        if (!TextUtils.isEmpty(PushListener.getNid(intent))) {
            new NotificationClickEvent(PushListener.getNid(intent),
                    PushListener.getProvider(intent),
                    PushListener.getIid(intent)).send();
        }
    }

    private void handleDeepLinkUrl(Intent intent) {
        if (intent != null && intent.getData() != null) {
            final String url = intent.getData().toString();

            ActionUrlHelper.startActivityByActionUrl(url, this);
            EventRecord.parseSourceUri(url);
            EventRecord.handleUri(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        if (GdprManager.needsConsent()) {
            GdprManager.checkAndShow(this, IntentActionCallback.forActivityWithCallback(this, new Runnable() {
                @Override
                public void run()
                {
                    // Each consent callback processes the intent only while LifecycleGuards'
                    // activity condition still holds. This keeps a late callback from acting on a
                    // closed screen.
                    if (LifecycleGuards.activityCondition(DeepLinkActivity.this).check()) {
                        processIntent(intent);
                    }
                }
            }), new GdprManager.ContinueCallback() {
                @Override
                public void onContinue()
                {
                    if (LifecycleGuards.activityCondition(DeepLinkActivity.this).check()) {
                        processIntent(intent);
                    }
                }
            }, false);
        } else {
            processIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pending post is removed before the runnable is called directly, so no delayed second
        // call follows. The finished flag also covers the case where the delayed call already ran.
        Globals.removeMainThreadCallbacks(finishRunnable);
        finishRunnable.run();
    }
}
