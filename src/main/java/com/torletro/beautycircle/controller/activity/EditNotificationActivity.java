/*
 * Shows one message-notification switch whose state comes from the server's notification setting,
 * and sends changes back. onCreate sets the layout and title, then loadNotificationSettings
 * fetches the setting for the signed-in user behind a cancelable progress dialog; cancelling it
 * leaves the screen. On success the switch is added checked, and it is turned off if the server
 * lists "Message" as a non-notify type. Toggling it calls setPushNotificationEnabled, which
 * updates the local flag and posts the new non-notify list with the account token.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.NotificationSetting;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.AppInitializer;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

import w.PreferenceView;

public class EditNotificationActivity extends BaseActivity {
    /**
     * Read by onCreate; a subclass's field initializer runs before onCreate and can replace it.
     */
    protected int layoutRes = LayoutRes.bc_activity_edit_notification;
    protected LinearLayout itemsLayout;

    /**
     * Null until addMessageNotificationPreference adds the switch, and stays null if that method
     * returns early.
     */
    private PreferenceView messagePreference;

    private final CompoundButton.OnCheckedChangeListener pushCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
            setPushNotificationEnabled(isChecked);
        }
    };

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutRes);
        itemsLayout = (LinearLayout) findViewById(BeautyCircleResourceIds.item_notify_linearLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTopBarTitle(StringResourceIds.bc_edit_notify_title);
        loadNotificationSettings();
    }

    /**
     * The local flag is set only when hasBCMessage() is true, and the server call is made only
     * with a non-empty token. The list sent is empty when the switch is on and holds "Message"
     * when it is off. The task's result is not used, and errors are only logged.
     */
    private void setPushNotificationEnabled(final boolean flag) {
        if (BeautyCircle.hasBCMessage()) {
            AppInitializer.setNotificationEnable(getApplicationContext(), flag);
        }
        final ArrayList<String> nonNotifyTypes = new ArrayList<>();
        if (!flag) {
            nonNotifyTypes.add("Message");
        }
        new PromisedTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void input) {
                String accessToken = AccountManager.getAccountToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    try {
                        PromisedTask<Void, Void, String> task = LiveReminderService.updateNonNotifyTypes(accessToken, nonNotifyTypes);
                        return task.get();
                    } catch (Exception e) {
                        Log.e("EditNotificationActivity", "", e);
                    }
                }
                return null;
            }
        }.execute(null);
    }

    protected void addMessageNotificationPreference() {
        // No switch is added without message support or without a signed-in user; onSuccess then
        // finds messagePreference null and skips the uncheck.
        if (!BeautyCircle.hasBCMessage() || AccountManager.getUserId() == null) {
            return;
        }

        PreferenceView.Builder builder = new PreferenceView.Builder(this);
        builder.withTitle(StringResourceIds.bc_item_notify_circle_message);
        builder.withCheckedChangeListener(pushCheckedListener);
        // Starts checked; loadNotificationSettings unchecks it afterwards if the server has
        // messages disabled.
        builder.withSwitchChecked(true);

        itemsLayout.addView(messagePreference = builder.create());
    }

    protected void loadNotificationSettings() {
        showCancelableProgress(cancelListener);
        final PromisedTask<Void, Void, NotificationSetting> task = new PromisedTask<Void, Void, NotificationSetting>() {
            @Override
            protected NotificationSetting doInBackground(Void input) {
                // Returns null when nobody is signed in or the fetch throws, and onSuccess treats
                // that as no disabled types.
                NotificationSetting notificationSetting = null;
                Long userId = AccountManager.getUserId();
                if (userId != null) {
                    try {
                        notificationSetting = LiveReminderService.getNotificationSetting(userId).get();
                    } catch (Exception e) {
                        Log.e("EditNotificationActivity", "", e);
                    }
                }
                return notificationSetting;
            }
        };
        task.execute(null);
        task.done(new PromisedTask.TaskCallback<NotificationSetting>() {
            @Override
            protected void onSuccess(NotificationSetting result) {
                //Add notification preference
                addMessageNotificationPreference();
                // The switch has to exist before this loop, which is why it is added just above;
                // null entries and types other than "Message" are ignored.
                if (result != null && result.nonNotifyType != null && !result.nonNotifyType.isEmpty()) {
                    for (String nonNotifyType : result.nonNotifyType) {
                        if (nonNotifyType == null) {
                            continue;
                        }
                        if ("Message".equals(nonNotifyType) && messagePreference != null) {
                            messagePreference.setChecked(false);
                        }
                    }
                }

                dismissWaitingDialog();
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                super.onError(error);
                dismissWaitingDialog();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                dismissWaitingDialog();
            }
        });
    }
}
