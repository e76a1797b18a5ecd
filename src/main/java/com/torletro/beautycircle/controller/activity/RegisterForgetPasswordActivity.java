/*
 * Collects an email address, asks the server to send a password reset for it, and reports the
 * outcome in a dialog with no title. The continue button reads the email field, shows a waiting
 * dialog and calls NetworkUser.requestPasswordReset; each callback dismisses the waiting dialog
 * before it shows its own alert. Only the OK button of the success dialog closes the activity,
 * through finishAction, returning result code 48256 with the typed email. Pressing back returns
 * 48259 with no email. The field is prefilled from the "UserEmail" extra, which is also the key
 * used for the returned email.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.PromisedTask;

import java.util.UUID;

import app.dialogs.AlertDialog;

public class RegisterForgetPasswordActivity extends BaseActivity {
    /**
     * Assigned in onCreate and read only when a click or the success dialog's button fires.
     */
    private EditText emailInput;

    static {
        UUID.randomUUID();
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is sent as typed; an empty field is not rejected here, so the server's
            // reply decides what the user sees.
            String email = emailInput.getText().toString();

            showWaitingDialog();
            NetworkUser.requestPasswordReset(email)
                    .done(new PromisedTask.TaskCallback<Void>() {
                        @Override
                        protected void onDone(Void result) {
                            // The waiting dialog is dismissed first in every callback, so it never
                            // stays under the result alert.
                            dismissWaitingDialog();
                            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(RegisterForgetPasswordActivity.this);
                            builder.useNoTitleStyle();
                            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The activity closes only after the user acknowledges the
                                    // success message.
                                    finishAction.run();
                                }
                            });
                            builder.setMessage(StringResourceIds.bc_register_forgetpassword_alert_message);
                            builder.show();
                        }

                        @Override
                        protected void onFailure() {
                            dismissWaitingDialog();
                            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(RegisterForgetPasswordActivity.this);
                            builder.useNoTitleStyle();
                            // A null listener means OK only closes the dialog, leaving the user on
                            // this screen to correct the email or retry.
                            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                            builder.setMessage(StringResourceIds.bc_register_forgetpassword_server_unavailable);
                            builder.show();
                        }

                        @Override
                        protected void onError(int errCode) {
                            dismissWaitingDialog();
                            // Code 421 is checked before connectivity. Any other code while the
                            // network is up reports the server as unavailable.
                            if (errCode == 421) {
                                // The message is the invalid-account text with the formatted error
                                // code appended.
                                String errMsg = getResources().getString(StringResourceIds.bc_register_forgetpassword_invalid_account)
                                        + NetworkUser.ErrorCodeMapper.format(errCode);
                                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(RegisterForgetPasswordActivity.this);
                                builder.useNoTitleStyle();
                                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                                builder.setMessage(errMsg);
                                builder.show();
                            } else {
                                // Connectivity picks the text: the network-off message when the
                                // device is offline, otherwise the server-unavailable message.
                                // Either way the formatted code is appended.
                                String errMsg = getResources().getString(ConnectivityUtil.isNetworkOff()
                                        ? StringResourceIds.bc_error_network_off
                                        : StringResourceIds.bc_register_forgetpassword_server_unavailable)
                                        + NetworkUser.ErrorCodeMapper.format(errCode);
                                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(RegisterForgetPasswordActivity.this);
                                builder.useNoTitleStyle();
                                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                                builder.setMessage(errMsg);
                                builder.show();
                            }
                        }
                    });
        }
    };

    private Runnable finishAction = new Runnable() {
        @Override
        public void run() {
            // The field is read again here rather than reusing the email captured at click time,
            // so any edit made while the request ran is what gets returned.
            String email = emailInput.getText().toString();
            finishWithResult(48256, email);
        }
    };

    /**
     * Builds the result intent. "UserEmail" is added only for a non-empty email, so the caller
     * gets no such extra after back is pressed. It closes through super.handleBackPressed because
     * this class's override calls finishWithResult, so calling it would recurse without end.
     */
    private void finishWithResult(int resultCode, String email) {
        Intent intent = new Intent();
        if (email != null && !email.isEmpty()) {
            intent.putExtra("UserEmail", email);
        }
        setResult(resultCode, intent);
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_register_forgetpassword);
        // Null when the caller passed no email; the field then keeps whatever the layout gives it.
        String defaultEmail = getIntent().getStringExtra("UserEmail");

        findViewById(BeautyCircleResourceIds.register_continue_btn).setOnClickListener(continueClickListener);
        emailInput = ((EditText) findViewById(BeautyCircleResourceIds.register_email_id));
        if (defaultEmail != null) {
            emailInput.setText(defaultEmail);
        }
        setTopBarTitle(StringResourceIds.bc_register_forgetpassword_title);
    }

    @Override
    protected boolean handleBackPressed() {
        // The empty string keeps "UserEmail" out of the result. Returning true marks the back
        // press as handled.
        finishWithResult(48259, "");
        return true;
    }
}
