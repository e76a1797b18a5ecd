/*
 * Lets a signed-in user change their password. The continue button runs local checks in a fixed
 * order: the current password is non-empty, the new one has no unsafe characters, the confirmation
 * matches, the length is 6 to 20, and it differs from the current one. The first failure shows a
 * dialog and focuses the offending field. If all checks pass, it shows a waiting dialog and calls
 * NetworkUser.changePassword with the account token. Success shows a dialog whose OK button leaves
 * through handleBackPress, and failures become a message with the formatted error code appended.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.PromisedTask;

import app.dialogs.AlertDialog;

public class RegisterChangePasswordActivity extends BaseActivity {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Checks are ordered, and only the first failing one is reported. For example, a mismatched
     * confirmation that is also too short reports the mismatch, not the length.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String currentPassword = currentPasswordField.getText().toString();
            final String newPassword = newPasswordField.getText().toString();
            final String confirmPassword = confirmPasswordField.getText().toString();
            // The current password is only checked for being non-empty; the server decides whether
            // it is correct.
            if (currentPassword.length() == 0) {
                AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                alertBuilder.useNoTitleStyle();
                alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                alertBuilder.setMessage(StringResourceIds.bc_register_error_invalid_oldpassword);
                alertBuilder.show();
                currentPasswordField.requestFocus();
                return;
            }
            else if(BeautyCircle.hasUnsafeChars(newPassword)) {
                AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                alertBuilder.useNoTitleStyle();
                alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                // The format argument lists the rejected characters in the message shown to the
                // user.
                alertBuilder.setMessage(String.format(getString(StringResourceIds.bc_password_contain_invalid_character), "<>'\"/\\|%"));
                alertBuilder.show();
                newPasswordField.requestFocus();
                return;
            }
            else if(!newPassword.equals(confirmPassword)) {
                AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                alertBuilder.useNoTitleStyle();
                alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                alertBuilder.setMessage(StringResourceIds.bc_register_error_not_match_password);
                alertBuilder.show();
                confirmPasswordField.requestFocus();
                return;
            }
            else if(!isValidPasswordLength(newPassword)) {
                AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                alertBuilder.useNoTitleStyle();
                alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                alertBuilder.setMessage(StringResourceIds.bc_register_error_invalid_password_format);
                alertBuilder.show();
                newPasswordField.requestFocus();
                return;
            }
            else if(currentPassword.equals(newPassword)) {
                AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                alertBuilder.useNoTitleStyle();
                alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                alertBuilder.setMessage(StringResourceIds.bc_register_error_same_password);
                alertBuilder.show();
                newPasswordField.requestFocus();
                return;
            }

            // Every callback path below calls dismissWaitingDialog, so the indicator is cleared on
            // success, cancel and error.
            showWaitingDialog();
            // The confirmation is sent as the new password; at this point it equals newPassword
            // because of the earlier match check.
            NetworkUser.changePassword(
                     AccountManager.getAccountToken(), 
                     currentPassword, 
                     confirmPassword)
                    .done(new PromisedTask.TaskCallback<Void>() {
                        @Override
                        protected void onDone(Void result) {
                            dismissWaitingDialog();
                            AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                            alertBuilder.useNoTitleStyle();
                            alertBuilder.setPositiveButton(
                                StringResourceIds.bc_dialog_button_ok, 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closing the success dialog leaves the screen through the
                                        // same path as the back button.
                                        RegisterChangePasswordActivity.this.handleBackPress();
                                    }
                                });
                            alertBuilder.setMessage(StringResourceIds.bc_register_change_password_success);
                            alertBuilder.show();
                        }

                        @Override
                        protected void onCancelled() {
                            dismissWaitingDialog();
                        }

                        @Override
                        protected void onError(int errorCode) {
                            dismissWaitingDialog();
                            String errorMsg;
                            // Codes 419, 421 and NetworkSession.STATUS_TOKEN_EXPIRED get their own
                            // messages. For any other code, connectivity at the time of the error
                            // decides between a network-off message and a server-unavailable
                            // message.
                            if (errorCode == 419) {
                                errorMsg = getResources().getString(StringResourceIds.bc_register_error_invalid_password) + NetworkUser.ErrorCodeMapper.format(errorCode);
                            } else if (errorCode == NetworkSession.STATUS_TOKEN_EXPIRED) {
                                errorMsg = getResources().getString(StringResourceIds.bc_dialog_message_token_expired) + NetworkUser.ErrorCodeMapper.format(errorCode);
                            } else if (errorCode == 421) {
                                errorMsg = getResources().getString(StringResourceIds.bc_register_forgetpassword_invalid_account) + NetworkUser.ErrorCodeMapper.format(errorCode);
                            } else if(!ConnectivityUtil.isConnected()) {
                                errorMsg = getResources().getString(StringResourceIds.bc_error_network_off) + NetworkUser.ErrorCodeMapper.format(errorCode);
                            }
                            else {
                                errorMsg = getResources().getString(StringResourceIds.bc_register_forgetpassword_server_unavailable) + NetworkUser.ErrorCodeMapper.format(errorCode);
                            }
                            AlertDialog.StyledBuilder alertBuilder = new AlertDialog.StyledBuilder(RegisterChangePasswordActivity.this);
                            alertBuilder.useNoTitleStyle();
                            alertBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                            alertBuilder.setMessage(errorMsg);
                            alertBuilder.show();
                        }
                    });
        }

    };

    /**
     * Counts UTF-16 characters: 5 is rejected, 6 and 20 are accepted, and 21 is rejected.
     */
    protected boolean isValidPasswordLength(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(LayoutRes.bc_activity_register_changepassword);
        initTopBar();
        findViewById(BeautyCircleResourceIds.register_continue_btn)
                .setOnClickListener(continueClickListener);
        
        // The fields are assigned after the listener is attached; this works because the listener
        // reads them only when clicked.
        currentPasswordField = (EditText)findViewById(BeautyCircleResourceIds.register_current_password);
        newPasswordField = (EditText)findViewById(BeautyCircleResourceIds.register_new_password);
        confirmPasswordField = (EditText)findViewById(BeautyCircleResourceIds.register_confirm_password);

        setTopBarTitle(StringResourceIds.bc_register_changepassword_title);
    }

    /**
     * Runs the base back handling, then always reports the press as handled.
     */
    @Override
    protected boolean handleBackPress() {
        super.handleBackPress();
        return true;
    }
}
