/*
 * Screen that asks a signed-in user to verify their email address and sends the verification mail
 * when asked. onCreate checks the stored UserInfo, and onResume checks a freshly fetched one; once
 * isEmailUnverified says no, the screen closes. Sending first gets an account token and then calls
 * the verification endpoint. A static counter shared by every instance caps sends at five until
 * resetVerifyAttempts clears it. Analytics events record show, button and back actions along with
 * the launch source.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.BC_Email_Verify;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ToastUtils;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import app.dialogs.AlertDialog;

public class EmailVerifyActivity extends BaseActivity {
    /**
     * Filled in onCreate and refreshed after the user info fetch in onResume; it stays null when
     * onCreate finishes early.
     */
    private TextView titleView;
    /**
     * Static, so the count outlives any one instance of this screen for the life of the process;
     * only a successful send raises it.
     */
    private static int verifyAttempts;
    private String source;

    private static void incrementVerifyAttempts() {
        ++verifyAttempts;
    }

    /**
     * True only when the user info, its email, its subscribeMail and its isEmailVerified flag are
     * all non-null and the flag is false. Any missing piece counts as not unverified, so every
     * caller closes the screen in that case.
     */
    public static boolean isEmailUnverified(UserInfo userInfo) {
        if (userInfo != null && userInfo.email != null && userInfo.subscribeMail != null &&
                userInfo.subscribeMail.isEmailVerified != null &&
                !userInfo.subscribeMail.isEmailVerified) {
            return true;
        }
        return false;
    }

    public static void resetVerifyAttempts() {
        verifyAttempts = 0;
    }

    /**
     * Re-checks the stored state first, so a user who verified in the meantime just leaves. At
     * five or more sends a try-later dialog appears and no network call is made; for example, the
     * sixth tap after five successes is blocked.
     */
    private void sendVerifyEmail() {
        if (!isEmailUnverified(AccountManager.getUserInfo())) {
            finish();
            return;
        }
        if (verifyAttempts >= 5) {
            AlertDialog.StyledBuilder b = new AlertDialog.StyledBuilder(this);
            b.useNoTitleStyle();
            b.setMessage(StringResourceIds.bc_user_profile_email_try_again_later);
            b.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            b.show();
            return;
        }
        // Every failure and success path below dismisses this dialog, except when success arrives
        // after the activity is no longer active.
        showWaitingDialog();
        AccountManager.requestAccountToken(this, new AccountManager.AccountCallback() {
            @Override
            public void onFail() {
                dismissWaitingDialog();
                ToastUtils.showResource(StringResourceIds.bc_user_profile_email_verify_fail);
            }

            @Override
            public void onCancel() {
                onFail();
            }

            @Override
            public void onSuccess(String token) {
                NetworkUser.sendVerificationEmail(token).done(new PromisedTask.TaskCallback<Void>() {
                    @Override
                    protected void onDone(Void result) {
                        // Counted before the lifecycle check, so a send that completes after the
                        // screen closed still counts toward the limit of five.
                        incrementVerifyAttempts();
                        // Skips all UI work once the activity is gone, so no dialog is built on a
                        // finished activity.
                        if (!LifecycleFilter.isActivityActive(EmailVerifyActivity.this)) {
                            return;
                        }
                        dismissWaitingDialog();
                        AlertDialog.StyledBuilder b = new AlertDialog.StyledBuilder(EmailVerifyActivity.this);
                        b.useNoTitleStyle();
                        b.setMessage(StringResourceIds.bc_user_profile_email_email_sent);
                        b.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the sent notice closes the screen.
                                finish();
                            }
                        });
                        b.show();
                    }

                    @Override
                    protected void onError(int errCode) {
                        dismissWaitingDialog();
                        ToastUtils.showResource(StringResourceIds.bc_user_profile_email_verify_fail);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_email_verfication);
        initDefaultTopBar();
        // Passed to every analytics event this screen sends.
        source = getIntent().getStringExtra("source");
        setTopBarTitle(StringResourceIds.bc_user_profile_email_verify);
        getTopBar().hideRightButtons();
        UserInfo userInfo = AccountManager.getUserInfo();
        if (!isEmailUnverified(userInfo)) {
            finish();
            return;
        }
        titleView = (TextView) findViewById(BeautyCircleResourceIds.titleVerifyEmail);
        if (userInfo.email != null) {
            // The resource string is a format with a slot for the email address, and the result is
            // parsed as HTML before display.
            String html = String.format(
                    ResUtils.getString(StringResourceIds.bc_user_profile_email_verify_title),
                    userInfo.email);
            titleView.setText(Html.fromHtml(html));
        }
        View verifyButton = findViewById(BeautyCircleResourceIds.titleVerifyBtn);
        // The layout may lack the button, in which case there is no way to send from this screen.
        if(verifyButton != null) {
            verifyButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new BC_Email_Verify(
                                    BC_Email_Verify.Operation.verify_email_button,
                                    BC_Email_Verify.PageType.send_email, source);
                            sendVerifyEmail();
                        }
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only the first.
        new BC_Email_Verify(BC_Email_Verify.Operation.show, BC_Email_Verify.PageType.send_email, source);
        Long userId = AccountManager.getUserId();
        if (userId == null) {
            finish();
        } else if (!userInfoRequested) {
            userInfoRequested = true;
            showWaitingDialog();
            NetworkUser.fetchUserInfo(userId, userId, AccountManager.getAccountToken()).done(new PromisedTask.TaskCallback<UserInfo>() {
                @Override
                protected void onDone(UserInfo result) {
                    if (!LifecycleFilter.isActivityActive(EmailVerifyActivity.this)) {
                        return;
                    }
                    dismissWaitingDialog();
                    // Stored first so that the check in sendVerifyEmail, which reads
                    // AccountManager, sees the fresh state.
                    AccountManager.saveUserInfo(AccountManager.getAccountToken(), result, false);
                    if (!isEmailUnverified(result)) {
                        finish();
                    }
                    // The title is updated with the fetched address when the result is non-null.
                    if (titleView != null && result != null) {
                        String html = String.format(
                                ResUtils.getString(StringResourceIds.bc_user_profile_email_verify_title),
                                result.email);
                        titleView.setText(Html.fromHtml(html));
                    }
                }

                @Override
                protected void onError(int errCode) {
                    // On failure the info read in onCreate remains what the screen shows and
                    // checks.
                    dismissWaitingDialog();
                    //get email fail
                }
            });
        }
    }

    /**
     * Set on the first resume that has a user id.
     */
    boolean userInfoRequested = false;

    @Override
    protected boolean handleBackPressed() {
        // The back event is logged before the default back handling runs.
        new BC_Email_Verify(BC_Email_Verify.Operation.back, BC_Email_Verify.PageType.send_email, source);
        return super.handleBackPressed();
    }
}
