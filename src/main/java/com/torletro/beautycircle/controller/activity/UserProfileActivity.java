/*
 * Shows the signed-in user's profile and account settings screen and lets the user edit them.
 * onCreate builds the rows into the layout's profile, general and developer regions, and the
 * account source, subscription data, build type and developer mode decide which rows exist; each
 * row gets its own click listener. refreshProfile reads the user info on a background executor and
 * writes it into whichever row fields were created. It runs from onCreate, from onResume and after
 * some activity results. A new avatar goes from the photo-source dialog through onActivityResult
 * to the crop screen and then back to a refresh. Log-out runs a chain from the confirm dialog
 * through the cloud backup reset, the business-account offline call and forceSignOut, and ends in
 * handleBackPressed, which finishes with RESULT_OK.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pf.common.AppContext;
import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.CountryAdapter;
import com.torletro.beautycircle.controller.clflurry.BC_Email_Verify;
import com.torletro.beautycircle.model.Country;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.uma.UmaIdentifier;
import com.torletro.beautycircle.model.SubscribeMail;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.CameraUtils;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.PackageUtils;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import w.PreferenceView;
import app.dialogs.AlertDialog;

/**
 * @see LayoutRes#bc_activity_user_profile
 */
public class UserProfileActivity extends BaseFbActivity {
    /**
     * Found in onCreate; refreshProfile sets its image from the user's avatar URI, which may be
     * null when no user info is available.
     */
    private ImageView avatarView;
    private TextView usernameView;
    /**
     * Rows built in onCreate; refreshProfile null-checks every one of them because several are
     * created only under conditions.
     */
    private PreferenceView aboutMePref;
    private PreferenceView beautyProfilePref;
    /**
     * Capture destination made fresh on each avatar click and read back when request 48134
     * returns; it stays null until the avatar has been clicked once.
     */
    private String photoPath;
    private PreferenceView userIdPref;
    /**
     * Left null on a China build because the country row is not created there.
     */
    private PreferenceView countryPref;
    private PreferenceView cachePref;
    /**
     * This field and the ones through coverUrlPref are assigned only in developer mode and stay
     * null otherwise.
     */
    private PreferenceView serverPref;
    private PreferenceView userIdDevPref;
    private PreferenceView userTokenPref;
    private PreferenceView userTypePref;
    private PreferenceView accountSourcePref;
    private PreferenceView lastModifyPref;
    private PreferenceView avatarUrlPref;
    private PreferenceView coverUrlPref;
    /**
     * Email views from the layout; refreshProfile fills the text and switches their colors and the
     * verify button by verification state.
     */
    private TextView emailText;
    private TextView emailTitleText;
    private TextView emailVerifyButton;

    /**
     * Passes two request codes to the dialog: onActivityResult treats 48134 as a capture written
     * to photoPath and 48133 as a pick that returns its URI in the result intent.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            photoPath = CameraUtils.createCapturePath(v.getContext());
            DialogUtils.showPhotoSourceDialog(UserProfileActivity.this, 48133, 48134, photoPath);
        }
    };

    /**
     * Uses the same starter as the about-me and user-id rows; only the int argument differs (2
     * here, 3 and 9 there).
     */
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.startAboutMeActivity(UserProfileActivity.this, 2);
        }
    };

    private final View.OnClickListener aboutMeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.startAboutMeActivity(UserProfileActivity.this, 3);
        }
    };

    /**
     * Copies the user ID when one exists, otherwise opens the screen for choosing one; the click
     * also clears the user-ID alert.
     */
    private final View.OnClickListener userIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reset the AlertUserID flag, user had checked it.
            BcPreferences.getPrefs().putBooleanIfChanged("AlertUserID", false);

            if (userIdPref != null) {
                String userId = userIdPref.getValue().toString();
                // The row value can be the "choose an ID" hint text that refreshProfile puts there
                // when uniqueId is null, so hasUniqueId is checked as well as emptiness.
                if (!NetworkUser.hasUniqueId() || TextUtils.isEmpty(userId)) {
                    Intents.startAboutMeActivity(UserProfileActivity.this, 9);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(null, userId);
                        clipboard.setPrimaryClip(clip);
                    }
                    ToastUtils.showResource(StringResourceIds.bc_user_profile_userid_copy_hint);
                }
            }
        }
    };

    /**
     * Clears the beauty-profile alert for good. onResume recomputes the flag only while it is
     * true, and nothing in this class sets it back to true.
     */
    private final View.OnClickListener beautyProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reset the AlertBeautyProfile flag, user had checked it.
            BcPreferences.getPrefs().putBooleanIfChanged("AlertBeautyProfile", false);

            Intents.startBeautyProfileActivity(UserProfileActivity.this, 0);
        }
    };

    private final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CountryActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Opens the server-provided account deletion page, if there is one.
     */
    private final View.OnClickListener deleteAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any missing link in the chain (no init response, no user block, empty URL) makes the
            // click do nothing.
            if (NetworkSession.initResponse == null ||
                    NetworkSession.initResponse.user == null ||
                    TextUtils.isEmpty(NetworkSession.initResponse.user.deleteUser)
                    ) {
                return;
            }
            // Started with request code 5; onActivityResult has no case for 5, so that result only
            // reaches the superclass.
            Intents.startWebPageForResult(
                    UserProfileActivity.this,
                    NetworkSession.initResponse.user.deleteUser,
                    5
            );
        }
    };

    /**
     * Shared by the device-ID and push-token developer rows; it copies whatever value the clicked
     * row shows.
     */
    private final View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof PreferenceView) {
                String deepLink = ((PreferenceView) v).getValue().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, deepLink);
                    clipboard.setPrimaryClip(clip);
                }
                ToastUtils.showText("Copy DeepLink to Clipboard: " + deepLink);
            }
        }
    };

    /**
     * Fetches user info off the main thread and downloads the avatar image; a missing URL ends the
     * click quietly.
     */
    private final View.OnClickListener avatarUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AsyncTask<Void, Void, UserInfo>() {
                @Override
                protected UserInfo doInBackground(Void... params) {
                    return AccountManager.getUserInfo();
                }

                @Override
                protected void onPostExecute(UserInfo userInfo) {
                    if (userInfo == null || userInfo.avatarUrl == null) {
                        return;
                    }

                    Intents.downloadImage(UserProfileActivity.this, userInfo.avatarUrl, "BeautyCircle", "avatar");
                }
            }.executeOnExecutor(PromisedTask.BACKGROUND_EXECUTOR);
        }
    };

    /**
     * Same flow as the avatar-URL row, but it downloads the cover image under the "cover" name.
     */
    private final View.OnClickListener coverUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AsyncTask<Void, Void, UserInfo>() {
                @Override
                protected UserInfo doInBackground(Void... params) {
                    return AccountManager.getUserInfo();
                }

                @Override
                protected void onPostExecute(UserInfo userInfo) {
                    if (userInfo == null || userInfo.coverUrl == null) {
                        return;
                    }

                    Intents.downloadImage(UserProfileActivity.this, userInfo.coverUrl, "BeautyCircle", "cover");
                }
            }.executeOnExecutor(PromisedTask.BACKGROUND_EXECUTOR);
        }
    };

    /**
     * Asks for confirmation, then runs sign-out as a chain of callbacks.
     */
    private final View.OnClickListener logOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final AlertDialog.StyledBuilder dlgBuilder = new AlertDialog.StyledBuilder(UserProfileActivity.this);
            dlgBuilder.useNoTitleStyle();
            // The negative button carries the log-out action and the positive button is the "no"
            // choice, so nothing is attached to the positive one.
            dlgBuilder.setNegativeButton(StringResourceIds.bc_user_log_out_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prepareSignOut();
                    // The cache entries and the account values are read inside this callback,
                    // after the backup reset and before forceSignOut resets the account.
                    CloudAlbumService.resetBackupSettings(new Runnable() {
                        @Override
                        public void run() {
                            CacheDatabase.getInstance().deleteByPrefix("CloudAlbumService-");
                            // Arguments map to user ID, account token, push token and session
                            // token, in that order.
                            signOutBusinessAccount(AccountManager.getUserId(), AccountManager.getAccountToken(), AccountManager.getApnsToken(), AccountManager.getSessionToken());
                        }
                    });
                }
            });
            dlgBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_no, null);
            dlgBuilder.setMessage(StringResourceIds.bc_user_log_out_title_description);
            dlgBuilder.show();
        }
    };

    /**
     * The resource string is a format pattern; the app language code is inserted into it before
     * the page opens.
     */
    private final View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = String.format(getResources().getString(StringResourceIds.bc_url_terms_of_service), AppInfoUtils.getLanguageCode());
            Intents.startWebPage(UserProfileActivity.this, url, 1);
        }
    };

    private final View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = String.format(getResources().getString(StringResourceIds.bc_url_privacy_policy), AppInfoUtils.getLanguageCode());
            Intents.startWebPage(UserProfileActivity.this, url, 1);
        }
    };

    private final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.startFeedbackActivity(
                    UserProfileActivity.this,
                    0,
                    EditFeedbackActivity.getFeedbackConfig()
            );
        }
    };

    private final View.OnClickListener videoAutoplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.startVideoAutoplaySetting(UserProfileActivity.this);
        }
    };

    /**
     * Deletes the internal and external cache directories, then recomputes the size text so the
     * row shows the total left over, then clears the cache database.
     */
    private final View.OnClickListener clearCacheClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileUtils2.deleteDirectories(AppContext.get().getCacheDir(), AppContext.get().getExternalCacheDir());
            // cachePref is built on every path through onCreate, so it is set here without a null
            // check.
            cachePref.setValue(getCacheSizeText());
            CacheDatabase.getInstance().clear();
        }
    };

    private final View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.startChangePasswordActivity(UserProfileActivity.this);
        }
    };

    /**
     * The picker reports its choice to serverPickerListener; refreshProfile shows the saved server
     * mode in serverPref.
     */
    private final View.OnClickListener serverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BeautyCircle.showServerPicker(UserProfileActivity.this, serverPickerListener);
        }
    };

    private final View.OnClickListener emailSubscriptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.startEmailSubscriptionsActivity(UserProfileActivity.this);
        }
    };

    /**
     * Adds up the sizes of both cache directories and formats the total in mebibytes. Example:
     * 3,145,728 bytes gives 3.00MB and 1,572,864 bytes gives 1.50MB. Locale.ENGLISH keeps the
     * decimal point a dot in every locale. The directories are walked on the caller's thread,
     * which in refreshProfile is the main thread.
     */
    private String getCacheSizeText() {
        final File cacheDirectory = AppContext.get().getCacheDir();
        final File extCacheDirectory = AppContext.get().getExternalCacheDir();
        long bytes = FileUtils2.getFolderSize(cacheDirectory) + FileUtils2.getFolderSize(extCacheDirectory);
        double megaBytes = bytes / 1048576.0; // 2^20 = 1048576
        return String.format(Locale.ENGLISH, "%.2fMB", megaBytes);
    }

    /**
     * Adds no behavior to PreferenceView.Builder; every row on this screen is built through it.
     */
    public static class PreferenceItemBuilder extends PreferenceView.Builder {
        public PreferenceItemBuilder(Context context) {
            super(context);
        }
    }

    /**
     * Calls the superclass back handler directly, so this class's override cannot replace the
     * given result code with RESULT_OK. The result intent is empty.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode, new Intent());
        super.handleBackPressed();
    }

    /**
     * Both the success and the error path call forceSignOut, so local sign-out goes ahead whatever
     * the server answers; only the log text differs.
     */
    private void signOutBusinessAccount(final Long accountId, String accountUUID, String token, String sessionId) {
        DoNetworkBA.sendOffline(accountUUID, token, sessionId).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            protected void onDone(Void result) {
                forceSignOut();
                DoNetworkManager.getLogger().logInfo("UserProfileActivity", "BA " + String.valueOf(accountId) + " go offline successful");
                Log.i("UserProfileActivity", "BA " + String.valueOf(accountId) + " go offline successful");
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                forceSignOut();
                DoNetworkManager.getLogger().logError("UserProfileActivity", "[onError] BA go offline:" + error);
                Log.i("UserProfileActivity", "BA go offline:" + (error == null ? "" : (error.errorCode + " " + error.message)));
            }
        });
    }

    /**
     * True only when user info exists and all eight fields are non-empty; onResume uses it to
     * decide whether the beauty-profile alert stays on.
     */
    private boolean isProfileComplete(UserInfo userInfo) {
        return userInfo != null &&
                !TextUtils.isEmpty(userInfo.name) &&
                !TextUtils.isEmpty(userInfo.phone) &&
                !TextUtils.isEmpty(userInfo.gender) &&
                !TextUtils.isEmpty(userInfo.birthDay) &&
                !TextUtils.isEmpty(userInfo.email) &&
                !TextUtils.isEmpty(userInfo.address) &&
                !TextUtils.isEmpty(userInfo.moreInfo) &&
                !TextUtils.isEmpty(userInfo.attribute);
    }

    /**
     * Marks the user signed out locally before the server sign-out call. Each outcome then ends in
     * onSignedOut and a back press on the UI thread.
     */
    private void forceSignOut() {
        NetworkUser.setSignedIn(false);
        NetworkUser.signOut(AccountManager.getAccountToken()).then(new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void input) {
                try {
                    // The reset is awaited with a blocking get inside the task; if it fails, the
                    // exception is logged and sign-out continues.
                    AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.e("UserProfileActivity", "", e);
                }
                onSignedOut();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBackPressed();
                    }
                });
                return null;
            }

            // Cancellation skips the account reset and goes straight to onSignedOut and leaving
            // the screen.
            @Override
            protected void onCancelled() {
                onSignedOut();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBackPressed();
                    }
                });
            }

            // The error path still resets the account, so a failed server sign-out leaves no local
            // account behind.
            @Override
            protected void onError(int errorCode) {
                Log.i("Force signOut, error: ", String.valueOf(errorCode));
                try {
                    AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.e("UserProfileActivity", "", e);
                }
                onSignedOut();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Loads user info in the background and writes it into the view fields when the load finishes.
     * Absent values become fallbacks: the anonymous name, the choose-ID hint, empty strings, or
     * the literal "null" in the developer rows.
     */
    private void refreshProfile() {
        new AsyncTask<Void, Void, UserInfo>() {
            @Override
            protected UserInfo doInBackground(Void... params) {
                return AccountManager.getUserInfo();
            }

            @Override
            protected void onPostExecute(UserInfo userInfo) {
                // Skips every view update once the activity has passed the state that
                // LifecycleFilter accepts, since the task can finish after the screen has gone.
                if (!LifecycleFilter.forActivity(UserProfileActivity.this).check()){
                    return;
                }

                Uri avatarUrl = userInfo != null ? userInfo.avatarUrl : null;
                String displayName = userInfo != null && userInfo.displayName != null
                        ? userInfo.displayName
                        : getResources().getString(StringResourceIds.bc_me_anonymous);
                String description = userInfo != null && userInfo.description != null
                        ? userInfo.description
                        : "";
                String email = userInfo != null && userInfo.email != null
                        ? userInfo.email
                        : "";

                String subscribeEmail = (userInfo != null && userInfo.subscribeMail != null &&
                        !StringUtils2.isEmpty(userInfo.subscribeMail.email)) ? userInfo.subscribeMail.email : "";
                String uniqueId = userInfo != null && userInfo.uniqueId != null
                        ? userInfo.uniqueId
                        : getResources().getString(StringResourceIds.bc_user_profile_userid_hint_choose);

                // The region code picks the matching country through CountryAdapter. An empty
                // region with no match shows the "other country" text. A non-empty region with no
                // match leaves the name empty.
                String country = userInfo != null && userInfo.region != null
                        ? userInfo.region
                        : "";
                String countryName = "";
                Country selectedCountry = (new CountryAdapter(UserProfileActivity.this, country)).getSelectedItem();
                if (selectedCountry != null) {
                    countryName = selectedCountry.getName();
                }
                if (country.isEmpty() && countryName.isEmpty()) {
                    countryName = getResources().getString(StringResourceIds.bc_user_profile_other_country);
                }
                String userId = userInfo != null ? String.valueOf(userInfo.id) : "null";
                String userToken = AccountManager.getAccountToken();
                if (userToken == null) {
                    userToken = "null";
                }
                String userType = userInfo != null && userInfo.userType != null ? userInfo.userType : "null";
                String lastModify = userInfo != null && userInfo.lastModified != null ?
                        DateTimeUtils.formatDateTime(userInfo.lastModified) : "null";
                String avatarUrlString = userInfo != null && userInfo.avatarUrl != null ? userInfo.avatarUrl.toString() : "null";
                String coverUrlString = userInfo != null && userInfo.coverUrl != null ? userInfo.coverUrl.toString() : "null";
                // Read on the main thread here; it decides which email is shown and fills the
                // developer account-source row.
                AccountManager.AccountSource accountSource = AccountManager.getAccountSource();

                if (avatarView != null) {
                    avatarView.setImageURI(avatarUrl);
                }
                if (usernameView != null) {
                    usernameView.setText(displayName);
                }
                if (aboutMePref != null) {
                    aboutMePref.setValue(description);
                }
                if (userIdPref != null) {
                    userIdPref.setValue(uniqueId);
                }
                if (emailText != null) {
                    // EMAIL accounts show the login email. Every other account shows the
                    // subscription email, which is empty when there is none.
                    if (accountSource == AccountManager.AccountSource.EMAIL) {
                        emailText.setText(email);
                    } else { // Use subscription email for all other type user's account.
                        emailText.setText(subscribeEmail);
                    }

                }
                if (emailVerifyButton != null && emailText != null && emailTitleText != null) {
                    if (EmailVerifyActivity.isEmailUnverified(userInfo)) {
                        // The BC_Email_Verify show record is built only when the button changes
                        // from GONE to visible, so later refreshes while it is visible do not
                        // repeat it.
                        if (emailVerifyButton.getVisibility() == View.GONE) {
                            new BC_Email_Verify(BC_Email_Verify.Operation.show, BC_Email_Verify.PageType.verify_email,
                                                "edit_profile_page");
                        }
                        emailVerifyButton.setVisibility(View.VISIBLE);
                        emailText.setTextColor(ResUtils.getColorCompat(ColorRes.bc_color_app_main_style));
                        emailTitleText.setTextColor(ResUtils.getColorCompat(ColorRes.bc_color_app_main_style));
                        // The listener is set again on every refresh; each click records the
                        // button tap and then opens the verify screen with the same page tag.
                        emailVerifyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new BC_Email_Verify(BC_Email_Verify.Operation.verify_email_button,
                                                    BC_Email_Verify.PageType.verify_email,
                                                    "edit_profile_page");
                                Intents.startEmailVerifyActivity(UserProfileActivity.this, "edit_profile_page");
                            }
                        });
                    }
                    else {
                        emailVerifyButton.setVisibility(View.GONE);
                        emailText.setTextColor(ResUtils.getColorCompat(ColorRes.preference_view_text));
                        emailTitleText.setTextColor(ResUtils.getColorCompat(ColorRes.preference_view_text));
                    }
                }
                if (countryPref != null) {
                    countryPref.setValue(countryName);
                }
                if (serverPref != null) {
                    serverPref.setValue(BeautyCircle.getSavedServerMode());
                }
                if (userIdDevPref != null) {
                    userIdDevPref.setValue(userId);
                }
                if (userTokenPref != null) {
                    userTokenPref.setValue(userToken);
                }
                if (userTypePref != null) {
                    userTypePref.setValue(userType);
                }
                if (accountSourcePref != null && accountSource != null) {
                    accountSourcePref.setValue(accountSource.toString());
                }
                if (lastModifyPref != null) {
                    lastModifyPref.setValue(lastModify);
                }
                if (avatarUrlPref != null) {
                    avatarUrlPref.setValue(avatarUrlString);
                }
                if (coverUrlPref != null) {
                    coverUrlPref.setValue(coverUrlString);
                }
                // Recomputing the size here means returning from another screen also refreshes the
                // cache total.
                if (cachePref != null) {
                    cachePref.setValue(getCacheSizeText());
                }
            }
        }.executeOnExecutor(PromisedTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Routes results by request code. The avatar capture and pick results both lead to the crop
     * screen under 48135. Crop and 48129 results refresh on RESULT_OK, and 48141 refreshes on
     * 48256. Any of these returning 48258 ends this screen and passes 48258 back to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 48134:
                if (resultCode == Activity.RESULT_OK && null != photoPath) {
                    // The captured file is scanned so that it becomes visible to other apps before
                    // cropping.
                    MediaScannerConnection.scanFile(this, new String[]{photoPath}, null, null);
                     final ArrayList<Uri> uriList = new ArrayList<>();
                    Uri uri;
                    // photoPath may already be a content URI; anything else is treated as a file
                    // path and wrapped with a file URI.
                    if (Objects.equals(Uri.parse(photoPath).getScheme(), ContentResolver.SCHEME_CONTENT)) {
                        uri = Uri.parse(photoPath);
                    } else {
                        uri = Uri.fromFile(new File(photoPath));
                    }
                    if (null != uri) {
                        uriList.add(uri);
                    }
                    // launch beauty circle crop image for beauty circle capture image
                    Intents.startCropImageActivity(this, uriList, CropImageActivity.CropSettings.Avatar, 48135);
                }
                break;
            case 48133:
                if (resultCode == Activity.RESULT_OK && null != intent) {
                    // A null data URI leaves the list empty, but the crop screen is still started
                    // with it.
                    final ArrayList<Uri> uris = new ArrayList<>();
                    Uri uri = intent.getData();
                    if (null != uri) {
                        uris.add(uri);
                    }
                    Intents.startCropImageActivity(this, uris, CropImageActivity.CropSettings.Avatar, 48135);
                }
                break;
            case 48129:
            // Example: a successful crop returns RESULT_OK under 48135, and refreshProfile reloads
            // the new avatar.
            case 48135:
                if (resultCode == RESULT_OK) {
                    refreshProfile();
                }
                else if (resultCode == 48258) {
                    finishWithResult(48258);
                }
                break;
            case 48141:
                if (resultCode == 48256) {
                    refreshProfile();
                }
                else if (resultCode == 48258) {
                    finishWithResult(48258);
                }
                break;
        }
    }

    /**
     * Builds the rows in a fixed order: about me, beauty profile, user ID, country outside China
     * builds, and delete account. The email, password and cache rows follow in the general region,
     * then the developer rows when enabled. The method ends by loading the profile, and onResume
     * loads it again right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_user_profile);

        initTopBar();
        // Cleared before setTopBarTitle so the custom title is the one that shows.
        useDefaultTitle = false;
        setTopBarTitle(StringResourceIds.bc_me_edit_profile);
        getTopBar().showBackButton();

        avatarView = (ImageView) findViewById(BeautyCircleResourceIds.profile_avatar);
        avatarView.setOnClickListener(avatarClickListener);
        findViewById(BeautyCircleResourceIds.profile_banner_inside).setOnClickListener(bannerClickListener);
        usernameView = (TextView) findViewById(BeautyCircleResourceIds.profile_username_item);

        LinearLayout profileRegion = (LinearLayout)findViewById(BeautyCircleResourceIds.profile_detail_region);
        PreferenceItemBuilder aboutMeItemBuilder = new PreferenceItemBuilder(this);
        aboutMeItemBuilder.withTitle(StringResourceIds.bc_user_profile_about_me);
        aboutMeItemBuilder.withClickListener(aboutMeClickListener);
        aboutMePref = aboutMeItemBuilder.create();
        profileRegion.addView(aboutMePref);
        PreferenceItemBuilder beautyProfileItemBuilder = new PreferenceItemBuilder(this);
        beautyProfileItemBuilder.withTitle(StringResourceIds.bc_user_profile_beauty_profile);
        beautyProfileItemBuilder.withClickListener(beautyProfileClickListener);
        beautyProfilePref = beautyProfileItemBuilder.create();
        profileRegion.addView(beautyProfilePref);
        PreferenceItemBuilder userIdItemBuilder = new PreferenceItemBuilder(this);
        userIdItemBuilder.withTitle(StringResourceIds.bc_user_profile_user_id);
        userIdItemBuilder.withClickListener(userIdClickListener);
        userIdPref = userIdItemBuilder.create();
        profileRegion.addView(userIdPref);

        // Do not show country option on China build.
        if (!PackageUtils.isChinaBuild()) {
            PreferenceItemBuilder countryItemBuilder = new PreferenceItemBuilder(this);
            countryItemBuilder.withTitle(StringResourceIds.bc_user_profile_country);
            countryItemBuilder.withClickListener(countryClickListener);
            countryPref = countryItemBuilder.create();
            profileRegion.addView(countryPref);
        }

        // delete account
        PreferenceItemBuilder deleteAccItemBuilder = new PreferenceItemBuilder(this);
        deleteAccItemBuilder.withTitle(StringResourceIds.bc_user_delete_account);
        deleteAccItemBuilder.withClickListener(deleteAccountClickListener);
        View deleteAccPref = deleteAccItemBuilder.create();
        profileRegion.addView(deleteAccPref);

        // account
        final UserInfo userInfo = AccountManager.getUserInfo();
        // The ternary binds looser than the && chain. Any null along the way yields false;
        // otherwise the boxed isValid flag is unboxed.
        final boolean isSubscribeMail =
                userInfo != null && userInfo.subscribeMail != null &&
                        userInfo.subscribeMail.isValid != null ? userInfo.subscribeMail.isValid : false;
        final boolean hasSubscribeEmail =
                userInfo != null && userInfo.subscribeMail != null &&
                        !StringUtils2.isEmpty(userInfo.subscribeMail.email);
        LinearLayout generalRegion = (LinearLayout)findViewById(BeautyCircleResourceIds.profile_general_region);
        View emailOption = findViewById(BeautyCircleResourceIds.email_option);
        emailText = findViewById(BeautyCircleResourceIds.email_text);
        emailTitleText = findViewById(BeautyCircleResourceIds.email_title);
        emailVerifyButton = findViewById(BeautyCircleResourceIds.email_btn);
        // The email section stays hidden unless the account source is EMAIL or a subscription
        // email exists. Example: a non-email account with an empty subscription email hides it.
        if (AccountManager.getAccountSource() != AccountManager.AccountSource.EMAIL && !hasSubscribeEmail) {
            emailOption.setVisibility(View.GONE);
        } else {
            emailOption.setVisibility(View.VISIBLE);
            // Only show subscription option when user's subscription valid flag is true.
            if (isSubscribeMail) {
                PreferenceItemBuilder emailSubscriptionsItemBuilder = new PreferenceItemBuilder(this);
                emailSubscriptionsItemBuilder.withTitle(StringResourceIds.bc_user_profile_email_subscriptions);
                emailSubscriptionsItemBuilder.withClickListener(emailSubscriptionsClickListener);
                generalRegion.addView(emailSubscriptionsItemBuilder.create());
            }
        }
        // Only accounts with source EMAIL get the change-password row.
        if (AccountManager.getAccountSource() == AccountManager.AccountSource.EMAIL) {
            PreferenceItemBuilder changePasswordItemBuilder = new PreferenceItemBuilder(this);
            changePasswordItemBuilder.withTitle(StringResourceIds.bc_user_profile_change_password);
            changePasswordItemBuilder.withClickListener(changePasswordClickListener);
            generalRegion.addView(changePasswordItemBuilder.create());
        }

        PreferenceItemBuilder cacheItemBuilder = new PreferenceItemBuilder(this);
        cacheItemBuilder.withTitle(StringResourceIds.bc_user_profile_clear_cache);
        cacheItemBuilder.withClickListener(clearCacheClickListener);
        cachePref = cacheItemBuilder.create();
        generalRegion.addView(cachePref);

        // developer options
        if (DeveloperMode.isDeveloperMode()) {
            View devider = findViewById(BeautyCircleResourceIds.profile_developer);
            devider.setVisibility(View.VISIBLE);
            LinearLayout devRegion = (LinearLayout)findViewById(BeautyCircleResourceIds.profile_developer_region);
            devRegion.setVisibility(View.VISIBLE);
            PreferenceItemBuilder serverItemBuilder = new PreferenceItemBuilder(this);
            serverItemBuilder.withTitle(StringResourceIds.bc_user_server);
            serverItemBuilder.withClickListener(serverClickListener);
            serverPref = serverItemBuilder.create();
            devRegion.addView(serverPref);
            PreferenceItemBuilder deviceIdItemBuilder = new PreferenceItemBuilder(this);
            deviceIdItemBuilder.withTitle(StringResourceIds.bc_user_profile_deviceid);
            // Taken once at creation time; unlike the rows further down, refreshProfile does not
            // update it.
            String deviceId = UmaIdentifier.getId(AppContext.get());
            deviceIdItemBuilder.withValue(deviceId);
            deviceIdItemBuilder.withClickListener(copyClickListener);
            View deviceIdPref = deviceIdItemBuilder.create();
            devRegion.addView(deviceIdPref);
            PreferenceItemBuilder tokenItemBuilder = new PreferenceItemBuilder(this);
            tokenItemBuilder.withTitle(StringResourceIds.bc_user_profile_apnstoken);
            tokenItemBuilder.withValue(AccountManager.getApnsToken());
            tokenItemBuilder.withClickListener(copyClickListener);
            View tokenPref = tokenItemBuilder.create();
            devRegion.addView(tokenPref);
            PreferenceItemBuilder userIdDevItemBuilder = new PreferenceItemBuilder(this);
            userIdDevItemBuilder.withTitle(StringResourceIds.bc_user_profile_userid);
            userIdDevPref = userIdDevItemBuilder.create();
            devRegion.addView(userIdDevPref);
            PreferenceItemBuilder userTokenItemBuilder = new PreferenceItemBuilder(this);
            userTokenItemBuilder.withTitle(StringResourceIds.bc_user_profile_usertoken);
            userTokenPref = userTokenItemBuilder.create();
            devRegion.addView(userTokenPref);
            PreferenceItemBuilder userTypeItemBuilder = new PreferenceItemBuilder(this);
            userTypeItemBuilder.withTitle(StringResourceIds.bc_user_profile_usertype);
            userTypePref = userTypeItemBuilder.create();
            devRegion.addView(userTypePref);
            PreferenceItemBuilder accountSourceItemBuilder = new PreferenceItemBuilder(this);
            accountSourceItemBuilder.withTitle(StringResourceIds.bc_user_profile_accountsource);
            accountSourcePref = accountSourceItemBuilder.create();
            devRegion.addView(accountSourcePref);
            PreferenceItemBuilder lastModifyItemBuilder = new PreferenceItemBuilder(this);
            lastModifyItemBuilder.withTitle(StringResourceIds.bc_user_profile_lastmodify);
            lastModifyPref = lastModifyItemBuilder.create();
            devRegion.addView(lastModifyPref);
            PreferenceItemBuilder avatarUrlItemBuilder = new PreferenceItemBuilder(this);
            avatarUrlItemBuilder.withTitle(StringResourceIds.bc_user_profile_avatarurl);
            avatarUrlItemBuilder.withClickListener(avatarUrlClickListener);
            avatarUrlPref = avatarUrlItemBuilder.create();
            devRegion.addView(avatarUrlPref);
            PreferenceItemBuilder coverUrlItemBuilder = new PreferenceItemBuilder(this);
            coverUrlItemBuilder.withTitle(StringResourceIds.bc_user_profile_coverurl);
            coverUrlItemBuilder.withClickListener(coverUrlClickListener);
            coverUrlPref = coverUrlItemBuilder.create();
            devRegion.addView(coverUrlPref);

            PreferenceItemBuilder feedbackItemBuilder = new PreferenceItemBuilder(this);
            feedbackItemBuilder.withTitle(StringResourceIds.bc_user_profile_feedback);
            feedbackItemBuilder.withClickListener(feedbackClickListener);
            devRegion.addView(feedbackItemBuilder.create());

            PreferenceItemBuilder videoAutoplayItemBuilder = new PreferenceItemBuilder(this);
            videoAutoplayItemBuilder.withTitle(StringResourceIds.bc_setting_video_autoplay);
            videoAutoplayItemBuilder.withClickListener(videoAutoplayClickListener);
            devRegion.addView(videoAutoplayItemBuilder.create());

            PreferenceItemBuilder termsItemBuilder = new PreferenceItemBuilder(this);
            termsItemBuilder.withTitle(StringResourceIds.bc_user_profile_terms);
            termsItemBuilder.withClickListener(termsClickListener);
            devRegion.addView(termsItemBuilder.create());

            PreferenceItemBuilder privacyItemBuilder = new PreferenceItemBuilder(this);
            privacyItemBuilder.withTitle(StringResourceIds.bc_user_profile_privacy);
            privacyItemBuilder.withClickListener(privacyClickListener);
            devRegion.addView(privacyItemBuilder.create());

            PreferenceItemBuilder versionItemBuilder = new PreferenceItemBuilder(this);
            versionItemBuilder.withTitle(StringResourceIds.bc_user_profile_current_version);
            versionItemBuilder.withValue(BeautyCircle.getVersionName());
            devRegion.addView(versionItemBuilder.create());
        }

        Button logOutButton = (Button)findViewById(BeautyCircleResourceIds.bc_log_out_btn);
        logOutButton.setOnClickListener(logOutClickListener);

        // Runs the base-class initialization before the first profile load.
        initFacebook(savedInstanceState, true);
        refreshProfile();
    }

    /**
     * Reloads the profile and then recomputes both row alerts from the user info read on the main
     * thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();

        final UserInfo userInfo = AccountManager.getUserInfo();
        // A missing key counts as true. While the flag is true it is recomputed from completeness
        // and stored, so it goes false once the profile is complete and stays false after that.
        boolean isAlertBeautyProfile = BcPreferences.getPrefs().getBoolean("AlertBeautyProfile", true);
        if (isAlertBeautyProfile) {
            isAlertBeautyProfile = !isProfileComplete(userInfo);
            BcPreferences.getPrefs().putBooleanIfChanged("AlertBeautyProfile", isAlertBeautyProfile);
        }
        if (beautyProfilePref != null) {
            beautyProfilePref.setAlert(isAlertBeautyProfile);
        }

        boolean isAlertUserId = BcPreferences.getPrefs().getBoolean("AlertUserID", true);
        // With no user info the stored flag is kept unchanged, so a first run with no user shows
        // the alert by default.
        if (isAlertUserId && userInfo != null) {
            isAlertUserId = userInfo.uniqueId == null || userInfo.uniqueId.isEmpty();

            BcPreferences.getPrefs().putBooleanIfChanged("AlertUserID", isAlertUserId);
        }
        if (userIdPref != null) {
            userIdPref.setAlert(isAlertUserId);
        }
    }

    /**
     * Every back press, including the ones that end forceSignOut, finishes with RESULT_OK and
     * reports the event as handled.
     */
    @Override
    protected boolean handleBackPressed() {
        finishWithResult(RESULT_OK);
        return true;
    }
}
