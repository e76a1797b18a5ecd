/*
 * Groups static helpers that keep no state of their own. buildWebUrl packs the device id, user id
 * and two tracking values into one query string and attaches it to a page URL as a single
 * perfectAccId value. The other helpers check an input field, open a Facebook page, count grid
 * columns, register a push token and open the post-writing screen.
 */
package com.torletro.beautycircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.registration.RegistrationHelper;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.uma.UmaIdentifier;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

public class BcTools {
    /**
     * An explicit sourceType or affiliateType wins, and only a null argument is filled from the
     * uri query. For example, a null sourceType with a uri whose query has sourceType=ad gives ad.
     * The inner request has an empty base, so its raw query holds just the four pairs, and they
     * travel as one value on the final URL.
     */
    public static String buildWebUrl(String url, Uri uri, String sourceType, String affiliateType) {
        HttpRequest pfAccId = new HttpRequest("");
        pfAccId.addParam("y_device", UmaIdentifier.getId(AppContext.get()));
        pfAccId.addParam("y_uid", AccountManager.getUserId());
        if (uri != null) {
            if (sourceType == null) {
                sourceType = uri.getQueryParameter("sourceType");
            }
            if (affiliateType == null) {
                affiliateType = uri.getQueryParameter("affiliateType");
            }
        }
        pfAccId.addParam("sourceType", sourceType);
        pfAccId.addParam("affiliateType", affiliateType);

        String pfAccIdString = pfAccId.getRawQueryString();
        HttpRequest finalWebviewUrl = new HttpRequest(url);
        finalWebviewUrl.addParam("perfectAccId", pfAccIdString);
        return finalWebviewUrl.buildUrl();
    }

    public static void loadImage(final ImageView view, String urlString) {
    }
    public static int getSpanSmall() {
        return 2;
    }
    public static int getSpanLarge() {
        return 3;
    }
    /**
     * A null view counts as valid and is left untouched. Empty text passes only when allowEmpty is
     * set. Otherwise type 1 checks the email pattern, type 2 checks the phone pattern, and any
     * other type accepts any non-empty text. A failing view is marked selected; for example, empty
     * text with allowEmpty false returns false and selects the view.
     */
    public static boolean validateInput(TextView editText, int type, boolean allowEmpty) {
        if (editText == null) {
            return true;
        }

        String text = editText.getText().toString();
        boolean isValid = true;
        if (allowEmpty && text.isEmpty())
            isValid = true;
        else if (text.isEmpty())
            isValid = false;
        else if (type == 1) {
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                isValid = false;
            }
        } else if (type == 2) {
            if (!Patterns.PHONE.matcher(text).matches()) {
                isValid = false;
            }
        }

        editText.setSelected(!isValid);
        return isValid;
    }

    /**
     * If the Facebook app is enabled, a version code of 3002850 or above gets a link that wraps
     * the page URL, and older versions get a profile link built from the id string. If starting
     * that intent throws, the plain page URL is started instead, and an exception from that second
     * call reaches the caller.
     */
    public static void openFacebookPage(Context context) {
        String pageUrl = context.getString(StringResourceIds.setting_follow_fb_url);
        String FB_PACKAGE = "com.facebook.katana";
        Intent intent;
        if (PackageUtils.isPackageEnabled(context, FB_PACKAGE)) {
            int version = PackageUtils.getVersionCode(FB_PACKAGE);
            String appUrl;
            if (version >= 3002850) {
                appUrl = "fb://facewebmodal/f?href=" + pageUrl;
            } else {
                appUrl = "fb://profile/" + context.getString(StringResourceIds.setting_follow_fb_id);
            }

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
        }
    }

    public static String getAppName(Context context) {
        return context.getString(StringResourceIds.app_name);
    }

    /**
     * Parses the bc_multi_col string as an int and raises anything below 2 to 2, so "1" gives 2
     * and "4" gives 4. Text that is not an integer throws NumberFormatException.
     */
    public static int getGridColumnCount() {
        final int gridCount = Integer.parseInt(AppContext.get().getResources().getString(StringResourceIds.bc_multi_col));
        return gridCount < 2 ? 2 : gridCount;
    }

    /**
     * Reports an error and returns when either argument is empty. The registration is stored
     * locally before the request is posted without retry. A background task then updates the
     * network session only when it reports that it needs an update. Exceptions are logged, not
     * thrown.
     */
    public static void registerPushToken(String registrationId, String registrationType) {
        try {
            if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(registrationType)) {
                Log.reportError("Invalid registration ID (" + registrationId + "), Type (" + registrationType + ")");
                return;
            }

            // Save locally for later use
            RegistrationHelper.saveRegistration(registrationId, registrationType);

            // Register to server
            HttpRequest request = NetworkSession.createRegisterRequest(NetworkSession.getRegisterUrl(), AccountManager.getUserId());
            NetTask.postNoRetry().execute(request);
            new PromisedTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void ignore) {
                    if (NetworkSession.needsUpdate()) {
                        NetworkSession.update(true);
                    }
                    return null;
                }
            }.execute(null);
        } catch (Exception e) {
            Log.e("BcTools", "", e);
        }
    }

    /**
     * doUpload is posted to the main looper when ctx is null or when opening the screen throws,
     * including a failed Activity cast, so the upload still runs without the screen.
     */
    public static void startWritePost(final Context ctx, String url, final Runnable doUpload) {
        if (ctx == null) {
            Log.reportError("Invalid context");
            new Handler(Looper.getMainLooper()).post(doUpload);
            return;
        }

        try {
            Intents.startWritePostActivity((Activity) ctx, -1L, url, doUpload, true, null, null, "SELFIE");
        } catch (Exception e) {
            Log.e("BcTools", "startWritePostActivity", e);
            new Handler(Looper.getMainLooper()).post(doUpload);
        }
    }
}
