package com.renvivel.ycf.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torletro.beautycircle.Intents;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.ConsultationDeepLinkActivity;
import com.renvivel.ycf.activity.NoticeActivity;
import com.renvivel.ycf.activity.WebViewerExActivity;
import com.renvivel.ycf.funcam.StickerShareParams.StickerShareParamsBuilder;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.Log;

import java.util.List;

public enum ActionUrlHelper {
    ;

    /**
     * Gives the text after the last slash of a promotion page URL, or "none" for every other URL.
     */
    public static String lastPathSegment(String actionUrl) {
        if (!isPromotionPage(actionUrl)) {
            return "none";
        }

        try {
            return actionUrl.substring(actionUrl.lastIndexOf("/") + 1);
        } catch (Throwable e) {
            return "none";
        }
    }

    private static void handleDeepLink(Activity activity, Uri uri) {
        String schema = uri.getScheme();
        String authority = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();

        // A URI with no host does nothing at all, whatever its scheme.
        if (authority != null) {
            // Hosts are compared only when the scheme equals the app scheme resource. Any other
            // scheme that has a host goes to the shared opener below.
            if (schema.equals(activity.getString(R.string.appscheme))) {
                if (authority.equals(activity.getString(R.string.host_launcher)) ||
                        authority.equals(activity.getString(R.string.host_funcam))) {
                    // The launcher host and the camera host lead to the same place: the camera
                    // screen, cleared to the top, with sharing parameters that the builder reads
                    // from this URI.
                    com.renvivel.ycf.Intents.openFunCamClearTop(activity, new StickerShareParamsBuilder(uri).buildIntent());
                } else if (authority.equals(activity.getString(R.string.host_feedback))) {
                    Intents.startFeedbackActivity(activity, 0, Globals.buildFeedbackConfig());
                } else if (authority.equals(activity.getString(R.string.host_faq))) {
                    openFaq(activity);
                } else if (authority.equals(activity.getString(R.string.notice_page))) {
                    openNotice(activity);
                } else if (authority.equals(activity.getString(R.string.host_consultation))) {
                    // BrandId is put even when the query lacks it, so the extra may hold null.
                    // Server and Activate are set only when present and non-empty.
                    Intent intent = new Intent(activity, ConsultationDeepLinkActivity.class)
                            .putExtra("BrandId", uri.getQueryParameter("BrandId"));
                    ActionUrlHelper.copyStringQueryParam("Server", uri, intent);
                    ActionUrlHelper.copyBooleanQueryParam("Activate", uri, intent);
                    activity.startActivity(intent);
                }
            } else {
                Intents.openDeepLink(activity, uri, "ycf", "actionUrlHelper");
            }
        }
    }

    public static boolean isPromotionPage(String actionUrl) {
        return actionUrl.indexOf("ycp://promotion_page") == 0;
    }

    /**
     * Boolean.parseBoolean maps "TRUE" or "true" to true, and any other text, such as "yes", to
     * false. An absent or empty value leaves the extra unset, so the receiver sees its own
     * default.
     */
    private static void copyBooleanQueryParam(String key, Uri uri, Intent intent) {
        String v = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(v)) {
            intent.putExtra(key, Boolean.parseBoolean(v));
        }
    }

    /**
     * An absent or empty parameter leaves the extra unset rather than storing null or "".
     */
    private static void copyStringQueryParam(String key, Uri uri, Intent intent) {
        String v = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(v)) {
            intent.putExtra(key, v);
        }
    }

    public static void startActivityByActionUrl(String action_url, Activity activity) {
        if (activity == null) {
            return;
        }

        // default action, using "Intent.ACTION_VIEW"
        if ((action_url.indexOf("market://") == 0) ||
                (action_url.indexOf("http://") == 0) ||
                (action_url.indexOf("https://") == 0)) {
            Uri uri = Uri.parse(action_url);
            Intent callProtalIntent = new Intent(Intent.ACTION_VIEW, uri);

            // If no activity can handle the view intent, the failure is logged and dropped.
            // Nothing is shown to the user.
            try {
                activity.startActivity(callProtalIntent);
            } catch (Throwable t) {
                Log.e("ActionUrlHelper", "startActivityByActionUrl::startActivity", t);
                return;
            }
        } else {
            // App scheme URLs
            Uri uri;
            try {
                uri = Uri.parse(action_url);
            } catch (Throwable t) {
                Log.e("ActionUrlHelper", "startActivityByActionUrl::Uri.parse", t);
                return;
            }
            handleDeepLink(activity, uri);
        }

    }

    /**
     * Uses the FAQ URL from the init response when it is present and non-empty, otherwise the
     * built-in default. It appends the locale and opens the result in the web viewer, with the FAQ
     * title and top bar style 2.
     */
    public static void openFaq(final Activity activity) {
        InitResponse resp = NetworkManager.getInstance().getInitResponse();
        String faqDomain = "";
        if (resp != null) {
            faqDomain = resp.getFaqUrl();
            Log.d("FAQ", "initResp.faqUrl: " + faqDomain);
        }
        if (TextUtils.isEmpty(faqDomain)) {
            Log.d("FAQ", "faqDomain is empty, use default");
            faqDomain = "https://www.faq.example/stat/faq/app/redirectByLocale.jsp";
        }
        // With base B and locale string L the page is "B?locale=L". The "?" is added whatever B
        // already contains.
        String url = faqDomain + "?locale=" + LocaleUtils.getDefaultLocaleString();
        Log.d("FAQ", "url: " + url);
        Intent intent = new Intent(activity, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("Title", activity.getString(R.string.setting_faq));
        intent.putExtra("TopBarStyle", 2);
        activity.startActivity(intent);
    }

    /**
     * Copies every extra of the intent that started the current activity into the notice intent,
     * so the notice screen sees the same extras.
     */
    private static void openNotice(final Activity activity) {
        Intent intent = new Intent(activity, NoticeActivity.class);
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
    }
}
