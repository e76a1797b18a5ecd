/*
 * Tracks GDPR consent in GdprPreferences and shows a full-screen consent dialog when GdprRegion
 * reports a consent region and no agreement is stored. checkAndShow either shows that dialog or,
 * when consent already exists, runs the continue callback and then calls checkForUpdates.
 * checkForUpdates fetches the terms and privacy URLs once their daily interval is due and compares
 * each returned ETag with the stored one. When a previously stored ETag differs, it revokes
 * agreement and sets a content-changed flag that changes the dialog title. The dialog instance,
 * the listener and the two fetching flags are shared static state; agreeing through the dialog or
 * acceptSilently stores consent and notifies the listener.
 */
package ui.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.R;
import com.pf.common.io.IO;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class GdprManager {
    /**
     * Preference keys for the last fetch time of each document, in milliseconds since the epoch,
     * read by isRequestDue and written by saveRequestTime.
     */
    private static final String TERMS_OF_SERVICE_LAST_REQUEST_TIME = "TERMS_OF_SERVICE_LAST_REQUEST_TIME";
    private static final String PRIVACY_POLICY_LAST_REQUEST_TIME = "PRIVACY_POLICY_LAST_REQUEST_TIME";
    /**
     * Last ETag seen for each document; absent until a fetch first returns an ETag header.
     */
    private static final String PREF_KEY_ETAG_PRIVACY = "PREF_KEY_ETAG_PRIVACY";
    private static final String PREF_KEY_ETAG_TERMS = "PREF_KEY_ETAG_TERMS";
    /**
     * Stored consent flag, read by hasAgreed and written only through setAgreed.
     */
    private static final String PREF_KEY_GDPR_AGREE = "PREF_KEY_GDPR_AGREE";
    /**
     * Set when a document's ETag changed after one was already stored; if either flag is true,
     * showDialog uses the changed-content title.
     */
    private static final String PREF_KEY_CONTENT_CHANGED_TERMS = "PREF_KEY_CONTENT_CHANGED_TERMS";
    private static final String PREF_KEY_CONTENT_CHANGED_PRIVACY = "PREF_KEY_CONTENT_CHANGED_PRIVACY";

    /**
     * Minimum gap between fetches of the same document: 86,400,000 ms.
     */
    private static final long REQUEST_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * Default target for listener until setListener replaces it, so agreement notifications can be
     * sent without a null check.
     */
    private static final AgreementListener NO_OP_LISTENER = new AgreementListener() {
        @Override
        public void onAgreementChanged(boolean agreed) {

        }
    };

    private static AgreementListener listener = NO_OP_LISTENER;
    /**
     * Keeps a second checkForUpdates from starting a duplicate request for a document whose
     * request is still running; each flag is cleared at the end of its onDone.
     */
    private static boolean isTermsFetching;
    private static boolean isPrivacyFetching;
    /**
     * The one consent dialog being tracked; showDialog replaces it, and dismissDialog or the agree
     * button clears it.
     */
    private static GdprDialog dialog;

    public static void checkForUpdates() {
        // The flag is set before the task starts, so a repeat call made before onDone finishes
        // skips this request.
        if (isRequestDue(TERMS_OF_SERVICE_LAST_REQUEST_TIME)&&!isTermsFetching){
            isTermsFetching=true;
            new PromisedTask<Void, Void, String>() {
                @Override
                protected String run(Void aVoid) {
                    InputStream is = null;
                    HttpURLConnection conn = null;

                    try {
                        // Formats the locale code into the terms URL resource, opens a connection
                        // instrumented by Firebase Performance, and opens the response stream only
                        // so the headers can be read.
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(String.format(ResUtils.getString(R.string.bc_url_terms_of_service), AppInfoUtils.getLocaleCode())).openConnection());
                        is = conn.getInputStream();
                        // A response without an ETag header gives null, which onDone treats the
                        // same as an unchanged document.
                        return conn.getHeaderField("ETag");
                    } catch (IOException e) {
                        Log.e("GDPRUtils", "checkETagUpdate", e);
                        // A failed connection also yields null, so consent is kept and the change
                        // flag is cleared.
                        return null;
                    } finally {
                        IO.closeQuietly(is);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

                @Override
                protected synchronized void onDone(String s) {
                    super.onDone(s);
                    // The time is saved even when s is null, so a failed request also waits the
                    // full interval before the next attempt.
                    saveRequestTime(TERMS_OF_SERVICE_LAST_REQUEST_TIME, System.currentTimeMillis());

                    String preTermsETag = GdprPreferences.getInstance().getString(PREF_KEY_ETAG_TERMS, null);
                    // Example: a stored "abc" and a returned "abc" count as no change, and so does
                    // a null result; in both cases any earlier change flag is reset to false.
                    if (s == null || s.equals(preTermsETag)) {
                        GdprPreferences.getInstance().putBooleanIfChanged(PREF_KEY_CONTENT_CHANGED_TERMS, false);
                    } else {
                        Log.d("preTermsETag: " + preTermsETag + " termsETag: " + s);

                        // On the first fetch no ETag is stored yet, so the value is only recorded
                        // and consent stays; only a later, different ETag forces the user to agree
                        // again.
                        if (preTermsETag != null) {
                            //提示重新同意
                            setAgreed(false);
                            // 標記需要重新同意才能繼續進行， 同時顯示描述說明正在重新同意中
                            GdprPreferences.getInstance().putBooleanIfChanged(PREF_KEY_CONTENT_CHANGED_TERMS, true);
                        }

                        // The new ETag becomes the baseline for the next comparison.
                        GdprPreferences.getInstance().putStringIfChanged(PREF_KEY_ETAG_TERMS, s);
                    }

                    // Cleared after the preferences are written, so a later call can start a new
                    // request.
                    isTermsFetching = false;
                }
            }.execute(null);
        }
        // Same daily check and ETag comparison as the terms request, using the privacy keys and
        // URL; the two requests run independently, and either can revoke consent.
        if (isRequestDue(PRIVACY_POLICY_LAST_REQUEST_TIME)&&!isPrivacyFetching){
            isPrivacyFetching = true;
            new PromisedTask<Void, Void, String>() {
                @Override
                protected String run(Void aVoid) {
                    InputStream is = null;
                    HttpURLConnection conn = null;

                    try {
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(String.format(ResUtils.getString(R.string.bc_url_privacy_policy), AppInfoUtils.getLocaleCode())).openConnection());
                        is = conn.getInputStream();
                        return conn.getHeaderField("ETag");
                    } catch (IOException e) {
                        Log.e("GDPRUtils", "CheckingPrivacy", e);
                        return null;
                    } finally {
                        IO.closeQuietly(is);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

                @Override
                protected synchronized void onDone(String s) {
                    super.onDone(s);
                    saveRequestTime(PRIVACY_POLICY_LAST_REQUEST_TIME, System.currentTimeMillis());

                    String prePrivacyETag = GdprPreferences.getInstance().getString(PREF_KEY_ETAG_PRIVACY, null);
                    if (s == null || s.equals(prePrivacyETag)) {
                        GdprPreferences.getInstance().putBooleanIfChanged(PREF_KEY_CONTENT_CHANGED_PRIVACY, false);
                    } else {
                        Log.d("prePrivacyETag: " + prePrivacyETag + " privacyETag: " + s);

                        // As with terms, a first ETag is only recorded and does not revoke
                        // consent.
                        if (prePrivacyETag != null) {
                            // 提示重新同意
                            setAgreed(false);
                            // 標記需要重新同意才能繼續進行， 同時顯示描述說明正在重新同意中
                            GdprPreferences.getInstance().putBooleanIfChanged(PREF_KEY_CONTENT_CHANGED_PRIVACY, true);
                        }

                        GdprPreferences.getInstance().putStringIfChanged(PREF_KEY_ETAG_PRIVACY, s);
                    }

                    isPrivacyFetching = false;
                }
            }.execute(null);
        }

    }

    /**
     * Dismisses only when the dialog's base context is an Activity that LifecycleFilter still
     * accepts; any exception from these checks or from dismiss is logged. The reference is cleared
     * in every case, so the next showDialog builds a fresh dialog.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    Context context = dialog.getContext();
                    // The dialog's own context wraps the activity, so the base context is
                    // unwrapped to reach it.
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext instanceof Activity) {
                        if (LifecycleFilter.forActivity((Activity) baseContext).check()) {
                            dialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("GDPRUtils", "hideGdprDialog", e);
            }

            dialog = null;
        }
    }

    private static boolean hasAgreed() {
        return GdprPreferences.getInstance().getBoolean(PREF_KEY_GDPR_AGREE, false);
    }

    /**
     * True only in a consent region (an EU country code, or a build that GdprRegion.isChineseBuild
     * flags) when no agreement is stored.
     */
    public static boolean needsConsent() {
        return GdprRegion.isGdprCountry() && !hasAgreed();
    }

    /**
     * A change flag on either document is enough.
     */
    private static boolean hasContentChanged() {
        return GdprPreferences.getInstance().getBoolean(PREF_KEY_CONTENT_CHANGED_TERMS, false) ||
                GdprPreferences.getInstance().getBoolean(PREF_KEY_CONTENT_CHANGED_PRIVACY, false);
    }

    /**
     * An empty key is never due.
     */
    private static boolean isRequestDue(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long lastRequestTime = GdprPreferences.getInstance().getLong(key, 0);
        // Due when nothing is stored (0), when the clock is at or before the stored time, or after
        // a full interval. Example: stored 1,000 and now 86,401,000 gives a gap of 86,400,000,
        // which is due; now 500 is also due because it is earlier than the stored time.
        return lastRequestTime <= 0 || now <= lastRequestTime || now - lastRequestTime >= REQUEST_INTERVAL_MS;
    }


    /**
     * Writes only when the stored value differs; the listener is not notified here.
     */
    public static void setAgreed(boolean willAgree) {
        GdprPreferences.getInstance().putBooleanIfChanged(PREF_KEY_GDPR_AGREE, willAgree);
    }

    public static void setListener(@NonNull AgreementListener listener) {
        GdprManager.listener = listener;
    }

    private static void saveRequestTime(@NonNull String requestKey, long time) {
        // Empty keys and negative times are ignored.
        if (!TextUtils.isEmpty(requestKey) && time >= 0) {
            GdprPreferences.getInstance().putLongIfChanged(requestKey, time);
        }
    }

    /**
     * Callbacks from the consent dialog; the host decides how to open each document and how to
     * proceed after agreement.
     */
    public interface GdprActions {
        /**
         * @param title    title to show
         * @param termsUrl terms of service URL
         */
        void onOpenTerms(String title, String termsUrl);

        void onAgreed();

        /**
         * @param title      title to show
         * @param privacyUrl privacy policy URL
         */
        void onOpenPrivacy(String title, String privacyUrl);
    }

    /**
     * Run by checkAndShow only when no consent is needed, before checkForUpdates.
     */
    public interface ContinueCallback {
        void onContinue();
    }


    /**
     * Shows the dialog with no continue callback.
     */
    public static void showIfNeeded(Activity activity, GdprActions actions) {
        showIfNeeded(activity, actions, null);
    }

    /**
     * Passes isForGdpr as true, so the document links use the current locale code.
     */
    public static void showIfNeeded(Activity activity, GdprActions actions, final ContinueCallback continueCallback) {
        checkAndShow(activity, actions, continueCallback, true);
    }


    /**
     * When consent is needed, the dialog is shown and neither continueCallback nor checkForUpdates
     * runs; the caller then continues through GdprActions.onAgreed. isForGdpr picks the current
     * locale code (true) or the default one (false) for the dialog's links.
     */
    public static void checkAndShow(final Activity activity, final GdprActions actions, final ContinueCallback continueCallback, final boolean isForGdpr) {
        final boolean needsConsent = needsConsent();
        if (needsConsent) {
            showDialog(activity, actions, isForGdpr);
        } else {
            if (continueCallback != null) {
                continueCallback.onContinue();
            }
            GdprManager.checkForUpdates();
        }
    }

    private static void showDialog(final Activity activity, final GdprActions actions, final boolean isForGdpr) {
        // Nothing is shown for an inactive activity.
        if (!LifecycleFilter.isActivityActive(activity)) {
            return;
        }

        // Any previous dialog is dismissed first, so only one is ever tracked.
        dismissDialog();
        dialog = new GdprDialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bc_dialog_gdpr);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params;
            // The dialog fills the whole screen with a translucent black background behind the
            // layout.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.bc_gdpr_black_background_alpha_40);

            // On Android P and newer, short-edges cutout mode lets the window extend into the
            // display cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
        }

        TextView title = dialog.findViewById(R.id.privacy_term_title);
        // The changed-content message takes precedence over the build-specific description;
        // otherwise the layout's own title text stays.
        if (GdprManager.hasContentChanged()) {
            title.setText(R.string.bc_gdpr_change_content);
        } else if (GdprRegion.isChineseBuild()) {
            title.setText(R.string.bc_gdpr_description_cn_build);
        }

        //Terms of use button
        TextView termsOfUseBtn = dialog.findViewById(R.id.terms_of_use_btn);
        termsOfUseBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsOfUseBtn.setOnClickListener(new View.OnClickListener() {
            // The label and URL are resolved once, when the listener is created, not on each
            // click; if either is empty, the click does nothing.
            String label = ResUtils.getString(R.string.bc_user_profile_terms);
            String url = String.format(ResUtils.getString(R.string.bc_url_terms_of_service), isForGdpr ? AppInfoUtils.getLocaleCode() : AppInfoUtils.getDefaultLocaleCode());

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(label) || TextUtils.isEmpty(url)) {
                    return;
                }
                actions.onOpenTerms(label,url);
            }
        });
        //privacy policy button
        TextView privacyPolicyBtn = dialog.findViewById(R.id.privacy_policy_btn);
        privacyPolicyBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            String label = ResUtils.getString(R.string.bc_user_profile_privacy);
            String url = String.format(ResUtils.getString(R.string.bc_url_privacy_policy), isForGdpr ? AppInfoUtils.getLocaleCode() : AppInfoUtils.getDefaultLocaleCode());
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(label) || TextUtils.isEmpty(url)) {
                    return;
                }
                actions.onOpenPrivacy(label,url);
            }
        });

        //agree button
        dialog.findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made after the activity fails the lifecycle check are ignored.
                if (LifecycleFilter.forActivity(activity).check()) {
                    ToastUtils.showDebug("agree and continue");
                    // Order: the host callback, then the listener, then stored consent, then
                    // checkForUpdates, which is the same step checkAndShow runs when consent
                    // already exists.
                    actions.onAgreed();
                    listener.onAgreementChanged(true);
                    setAgreed(true);
                    GdprManager.checkForUpdates();
                    //if we agree the policy, dismiss the gdpr dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });

        //reject button
        dialog.findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LifecycleFilter.forActivity(activity).check()) {
                    // Rejecting finishes this activity and those below it in the task with the
                    // same affinity.
                    activity.finishAffinity();
                }
            }
        });

        dialog.show();
    }

    /**
     * Stores consent without showing the dialog, and notifies the listener only when consent was
     * actually needed; outside a consent region, or once agreed, nothing happens.
     */
    public static void acceptSilently() {
        if (needsConsent()) {
            setAgreed(true);
            listener.onAgreementChanged(true);
        }
    }

    public interface AgreementListener {
        void onAgreementChanged(boolean agreed);
    }

    /**
     * Full-screen dialog that holds its activity through a weak reference, so the dialog does not
     * keep the activity alive.
     */
    private static class GdprDialog extends Dialog {
        private WeakReference<Activity> activityRef;

        @Override
        public void onBackPressed() {
            // Back press exits the same way as the reject button instead of cancelling the dialog;
            // nothing happens if the activity has already been collected.
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finishAffinity();
            }
        }

        @Override
        public void show() {
            // Showing is skipped when the activity fails the lifecycle check.
            if (!LifecycleFilter.forActivity(activityRef.get()).check()) {
                return;
            }
            super.show();
        }

        private GdprDialog(@NonNull Activity activity) {
            super(activity, R.style.FullScreenWindow);
            this.activityRef = new WeakReference<>(activity);

            // Window animations are removed only when AnimationHelper's flag is set.
            AnimationHelper.disableWindowAnimations(this);
        }
    }
}
