/*
 * Shows email subscription switches for the signed-in user and posts every change right away.
 * onCreate fetches the user's info, seeds newsletterChecked and promotionChecked from its
 * subscribeMail, and builds the switches from those values. Each toggle stores its own flag and,
 * once AccountManager supplies a token, sends both flags together. That makes the two fields the
 * shared state behind every update.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import java.util.Locale;

import w.PreferenceView;
import ui.utility.GdprRegion;

public class EmailSubscriptionsActivity extends BaseActivity {
    /**
     * Both default to false, which is also what a missing subscribeMail or any non-TRUE value
     * gives.
     */
    private boolean newsletterChecked;
    private boolean promotionChecked;

    private final CompoundButton.OnCheckedChangeListener newsletterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
            newsletterChecked = isChecked;

            AccountManager.withAccessToken(EmailSubscriptionsActivity.this, new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    // Outside the US locale the promotion value sent is
                    // !GdprRegion.isGdprCountry() rather than the stored flag; the promotion
                    // switch is only built for the US locale.
                    if (Locale.US.toString().equals(AccountManager.getLocale())) {
                        NetworkUser.updateSubscribeMail(accessToken, null, null, newsletterChecked, promotionChecked, false);
                    } else {
                        NetworkUser.updateSubscribeMail(accessToken, null, null, newsletterChecked, !GdprRegion.isGdprCountry(), false);
                    }
                }

                // Login-required and failure results are ignored: the flag keeps its new value and
                // nothing is sent.
                @Override
                public void onLoginRequired() {}

                @Override
                public void onFailure() {}
            });
        }
    };

    private final CompoundButton.OnCheckedChangeListener promotionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
            promotionChecked = isChecked;

            AccountManager.withAccessToken(EmailSubscriptionsActivity.this, new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    // This listener is only attached to the switch built for the US locale, so
                    // here the stored promotion flag is sent as it is.
                    NetworkUser.updateSubscribeMail(accessToken, null, null, newsletterChecked, promotionChecked, false);
                }

                @Override
                public void onLoginRequired() {}

                @Override
                public void onFailure() {}
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_email_subscriptions);
        setTopBarTitle(StringResourceIds.bc_user_profile_email_subscriptions);
        getTopBar().hideShadow();

        Long myUserId = AccountManager.getUserId();
        // Without a signed-in user the list stays empty and no waiting dialog is shown.
        if (myUserId == null)
            return;

        showWaitingDialog();
        NetworkUser.fetchUserInfo(myUserId, myUserId, AccountManager.getAccountToken()).done(new PromisedTask.TaskCallback<UserInfo>() {
            @Override
            protected void onSuccess(UserInfo myUserInfo) {
                if (myUserInfo != null && myUserInfo.subscribeMail != null) {
                    newsletterChecked = Boolean.TRUE.equals(myUserInfo.subscribeMail.isNewsLetter);
                    promotionChecked = Boolean.TRUE.equals(myUserInfo.subscribeMail.isPromote);
                }

                LinearLayout itemsLayout = (LinearLayout) findViewById(BeautyCircleResourceIds.email_subscriptions_list);

                PreferenceView.Builder builder = new SubscriptionPreference(EmailSubscriptionsActivity.this);
                builder.withTitle(StringResourceIds.bc_weekly_trend_newsletter);
                builder.withCheckedChangeListener(newsletterListener);
                // The checked state is set from the fetched value before create(), so the switch
                // starts in the server's state.
                builder.withChecked(newsletterChecked);
                itemsLayout.addView(builder.create());

                // The promotion switch is added only when the account locale string equals the US
                // locale string.
                if (AccountManager.getLocale().equals(Locale.US.toString())) {
                    builder = new SubscriptionPreference(EmailSubscriptionsActivity.this);
                    builder.withTitle(StringResourceIds.bc_promotions_and_deals);
                    builder.withCheckedChangeListener(promotionListener);
                    builder.withChecked(promotionChecked);
                    itemsLayout.addView(builder.create());
                }

                dismissWaitingDialog();
            }

            @Override
            protected void onFailure(int error) {
                // On failure no switch is built; only the dialog is closed.
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Adds nothing to PreferenceView.Builder; both switches are built through it.
     */
    public static class SubscriptionPreference extends PreferenceView.Builder {
        public SubscriptionPreference(Context context) {
            super(context);
        }
    }
}
