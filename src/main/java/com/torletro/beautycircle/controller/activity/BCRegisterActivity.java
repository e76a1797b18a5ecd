/*
 * Hosts a promote-register screen: onCreate reads intent extras (source type, title, description,
 * edit mode, event name, redirect URL), sets up the PromoteRegisterView and logs a page view. A
 * static listener, set through setLifecycleListener and shared by every instance, receives this
 * activity's onPause and onResume. When a child screen returns the expected request and result
 * pair, the activity passes the result up, closes with a fade and opens the stored redirect URL if
 * one was given. The back key and the close button both report a registration cancel to
 * AccountManager before closing.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torletro.beautycircle.AnimIds;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PageViewRegisterJoin;
import com.torletro.beautycircle.controller.clflurry.RegisterJoinUsageEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.PromoteRegisterView;
import com.pf.common.utility.StringUtils2;

public class BCRegisterActivity extends BaseActivity {
    private PromoteRegisterView promoteRegisterView = null;
    /**
     * Static, so it stays set across instances until replaced; null means the lifecycle calls are
     * not forwarded.
     */
    private static BaseResponse lifecycleListener = null;
    private String redirectUrl;

    public static void setLifecycleListener(BaseResponse listener) {
        lifecycleListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request and result pair closes the screen; any other result leaves it
        // open.
        if (requestCode == 48144 && resultCode == 48256) {
            setResult(resultCode, data);
            finish();
            overridePendingTransition(0, AnimIds.bc_fade_out_short);
            // The redirect is opened after finish, so the target starts as this screen closes; a
            // null or empty URL skips it.
            if (!TextUtils.isEmpty(redirectUrl))
                Intents.openUri(this, Uri.parse(redirectUrl));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultBehaviorEnabled = false;
        setContentView(LayoutRes.bc_activity_bc_register);

        promoteRegisterView = (PromoteRegisterView) findViewById(BeautyCircleResourceIds.bc_promote_register_view);
        Intent intent = getIntent();

        String sourcePage = intent.getStringExtra("SourceType");
        BaseActivity.setSourceType(sourcePage);
        String title = intent.getStringExtra("Title");
        String desc = intent.getStringExtra("Desc");
        int editMode = intent.getIntExtra("EditProfileMode", 0);
        String eventName = intent.getStringExtra("eventName");
        redirectUrl = intent.getStringExtra("RedirectUrl");
        // Only a missing extra falls back to the default message; an empty title string is kept as
        // given.
        if (null == title) {
            title = getString(StringResourceIds.bc_register_message);
        }
        promoteRegisterView.setup(this, title, null);
        promoteRegisterView.setProfileMode(editMode);
        promoteRegisterView.setEventName(eventName);
        View btnClose = findViewById(BeautyCircleResourceIds.bc_top_bar_btn_close);
        if (null != btnClose) {
            btnClose.setOnClickListener(backClickListener);
        }
        // Built for its side effect and then discarded; the campaign state is read after setup so
        // it reflects the configured view.
        new PageViewRegisterJoin(promoteRegisterView.isCampaignShown());

        // A missing or empty description leaves the view's own text unchanged.
        if (!StringUtils2.isEmpty(desc)) {
            promoteRegisterView.setDesc(desc);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != promoteRegisterView) {
            // Drops the view's listener before the base teardown.
            promoteRegisterView.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != lifecycleListener) {
            lifecycleListener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != lifecycleListener) {
            lifecycleListener.onResume();
        }
    }

    @Override
    protected boolean handleBackPress() {
        // Reported before the base back handling, so it runs for the close button as well as the
        // back key.
        AccountManager.onRegisterCancel();
        boolean r = super.handleBackPress();
        overridePendingTransition(0, AnimIds.bc_fade_out_short);
        return r;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackPress();
            // Logged after the back handling and only for the close button, not for the back key.
            new RegisterJoinUsageEvent("back");
        }
    };


    public interface BaseResponse {
        void onPause();

        void onResume();
    }
}
