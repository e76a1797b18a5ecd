/*
 * Asks the signed-in user whether to subscribe to mail, and sends the choice with the address in
 * the field. Both buttons submit and then finish the screen, even when the address is rejected;
 * the back key submits a decline.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ToastUtils;
import com.renvivel.model.network.account.UserInfo;

public class EmailPreferenceActivity extends BaseActivity {
    private EditText emailInput;

    /**
     * Null when there is no user info; the address in it may also be null.
     */
    private String getAccountEmail() {
        UserInfo userInfo = AccountManager.getUserInfo();
        if (userInfo != null) {
            return userInfo.email;
        }
        return null;
    }

    private void initViews() {
        findViewById(BeautyCircleResourceIds.subscribe_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmailPreference(true);
                finish();
            }
        });
        findViewById(BeautyCircleResourceIds.not_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmailPreference(false);
                finish();
            }
        });

        emailInput = (EditText) findViewById(BeautyCircleResourceIds.et_input_email);
        // Only FACEBOOK logins can edit the address. Other logins get a disabled field with the
        // account address prefilled.
        if (!TextUtils.isEmpty(getAccountEmail())) {
            emailInput.setText(getAccountEmail());
        }
        // String.valueOf turns a null source into "null", so an unknown source also disables the
        // field.
        if (!"FACEBOOK".equals(String.valueOf(AccountManager.getAccountSource()))) {
            emailInput.setEnabled(false);
        }
    }

    /**
     * A failed pattern check shows a toast and sends nothing; the field holds either the prefilled
     * account address or the user's edit.
     */
    private void submitEmailPreference(boolean subscribe) {
        String email = emailInput.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.showText(getString(StringResourceIds.bc_register_error_invalid_email_format));
            return;
        }
        String token = AccountManager.getAccountToken();
        NetworkUser.updateSubscribeMail(token, email, subscribe, null, null, false);
    }

    @Override
    public void onBackButtonPressed() {
        // Back counts as declining; result code 48256 is set after super.onBackButtonPressed().
        super.onBackButtonPressed();
        submitEmailPreference(false);
        setResult(48256);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_email_preference);

        initViews();
    }
}
