/*
 * Manages brand (consultation) mode, whose brand id, expiry time and test-server flag live in
 * ConsultationPreference; the mode counts as active while a brand id is stored and its expiry is
 * still ahead. A ConsultationFlow either prompts for a brand id or uses the one it was given. It
 * then switches the server and asks the server for the brand's status. On success it clears cached
 * sticker data, stores the brand and expiry, exports the sticker files and asks the user to
 * restart. A failure restores the previous server and shows an error whose OK button runs onDone.
 */
package com.renvivel.ycf.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import app.dialogs.AlertDialog;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.SessionFactory;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.FunStickerAdapter2;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.DeviceInfoTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.StatusResult;
import com.renvivel.ycf.utility.PreferenceInitializer;
import com.renvivel.ycf.widgetpool.dialogs.HintInputDialog;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.LifecycleGuards;

import java.io.File;
import java.util.List;

public final class ConsultationModeUnit {

    /**
     * Shared placeholder so onDone is never null and can be run without a check.
     */
    private static final Runnable noOp = Runnables.doNothing();

    static void resetState() {
        clearCachedState();
    }

    /**
     * Shared by resetState and resetAndExit.
     */
    private static void clearCachedState() {
        // remove internal StickerDB, including download/ downloading/ try
        FunStickerAdapter2.cancelAllDownloads();
        PreferenceInitializer.initPreferences();
        FunStickerDao.getInstance().deleteAll();
        ArchiveDatabaseManager.getArchiveTaskStore().clear();
        TryFunStickerDao.getInstance().deleteAll();

        // Written after initPreferences, so this key ends up true whatever that call sets.
        PreferenceHelper.putBoolean("HAD_SHOWN_OPENING_TUTORIAL_V_1_0_0", true);
    }

    /**
     * Clears cached data, then shows the restart dialog; brandId only shapes the text of the
     * restart reason.
     */
    private static void resetAndExit(Activity activity, String brandId) {
        clearCachedState();
        showCloseDialog(activity, brandId, activity.getString(R.string.brand_id_close_app));
    }

    private static void restartApp(Activity activity, String brandId) {
        String reason;

        // Null and empty count alike: "" gives "Restart without Brand ID", and "abc" gives
        // "Restart with Brand ID: abc".
        if (brandId == null || brandId.isEmpty())
            reason = "Restart without Brand ID";
        else
            reason = "Restart with Brand ID: " + brandId;

        RestartService.restart(activity.getApplicationContext(), reason);
    }

    public static void showExpiredDialog(final Activity activity) {
        // Returns unless a brand id is stored and its expiry has passed; with no brand id nothing
        // is shown.
        if (!isBrandModeExpired())
            return;

        String errorMessage = StatusResult.buildErrorMessage(NetworkManager.ResponseStatus.EXPIRED, ConsultationPreference.getExpiredDate());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetAndExit(activity, "");
            }
        });
        builder.setPositiveButtonColor(activity.getResources().getColor(R.color.no_network_dialog_ok));
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so the only way out is OK, which clears cached data and restarts with an
        // empty brand id in the reason.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private static Server currentServer() {
        // Read from the stored flag; verifyBrandId takes it before switching so that a failure can
        // put it back.
        return ConsultationPreference.isTestServer() ? Server.TEST_BED : Server.PRODUCTION;
    }

    public static String getBrandId() {
        return ConsultationPreference.getBrandId();
    }

    /**
     * Active and expired exclude each other: both need a stored brand id and then split on
     * isExpired, and with no brand id both are false.
     */
    public static boolean isBrandModeActive() {
        return !TextUtils.isEmpty(ConsultationPreference.getBrandId())
                && !isExpired();
    }

    private static boolean isBrandModeExpired() {
        return !TextUtils.isEmpty(ConsultationPreference.getBrandId())
                && isExpired();
    }

    public static boolean isExpired() {
        // An unset expiry reads as 0 and so counts as expired, since 0 is below any current time.
        return ConsultationPreference.getExpiredDate() < System.currentTimeMillis();
    }

    public static boolean isTestServerMode() {
        // True only in active brand mode; a stored test flag alone is ignored once the brand
        // expires or is cleared.
        return isBrandModeActive() && ConsultationPreference.isTestServer();
    }

    private static void showCloseDialog(Activity activity, String brandId, String msg) {
        showRestartDialog(activity, brandId, msg);
    }

    public static void updatePreview(View root) {
        // The preview view must exist under root, or setVisibility is called on null.
        final View preview = root.findViewById(R.id.consultation_mode_preview_text);
        preview.setVisibility(isTestServerMode() ? View.VISIBLE : View.GONE);
    }

    private static void showRestartDialog(final Activity aActivity, final String brandId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartApp(aActivity, brandId);
            }
        });
        builder.setPositiveButtonColor(aActivity.getResources().getColor(R.color.no_network_dialog_ok));
        builder.show();
    }

    private static void setTestServer(boolean useTestServer) {
        ConsultationPreference.setTestServer(useTestServer);
    }

    /**
     * Defaults: network required, no brand prompt, a no-op onDone and no server name, which
     * fromName maps to NONE.
     */
    public static final class ConsultationFlowBuilder {

        private Runnable onDone = noOp;
        private final Activity activity;
        private String brandId;
        private boolean networkRequired = true;
        private final SessionFactory busyIndicatorContext;
        private boolean promptForBrand;
        private String serverName;

        public ConsultationFlowBuilder(Activity activity, SessionFactory busyIndicatorContext) {
            // Both required arguments are checked here, so a flow never runs with a null activity
            // or indicator context.
            this.activity = ObjectHelper.checkNotNullWithMessage(activity, "activity can't be null");
            this.busyIndicatorContext = ObjectHelper.checkNotNullWithMessage(busyIndicatorContext, "busyIndicatorContext can't be null");
        }

        public ConsultationFlow build() {
            return new ConsultationFlow(this);
        }

        public ConsultationFlowBuilder setNetworkRequired(boolean networkRequired) {
            this.networkRequired = networkRequired;
            return this;
        }

        public ConsultationFlowBuilder setBrandId(String brandId) {
            this.brandId = brandId;
            return this;
        }

        public ConsultationFlowBuilder setOnDone(Runnable onDone) {
            this.onDone = onDone == null ? noOp : onDone;
            return this;
        }

        public ConsultationFlowBuilder setServerName(String name) {
            this.serverName = name;
            return this;
        }

        public ConsultationFlowBuilder setPromptForBrand(boolean b) {
            this.promptForBrand = b;
            return this;
        }

        /**
         * Builds and starts in one call; build alone returns a flow that code outside
         * ConsultationModeUnit cannot start, since start is private.
         */
        public ConsultationFlow start() {
            final ConsultationFlow flow = build();
            flow.start();
            return flow;
        }
    }

    /**
     * Holds a copy of the builder's settings; only brandId can change later, when the prompt
     * replaces it with the typed text.
     */
    public static final class ConsultationFlow {

        private final Activity activity;
        private final SessionFactory busyIndicatorContext;
        private final boolean networkRequired;
        private String brandId;
        private final boolean promptForBrand;
        private final String serverName;
        private final Runnable onDone;

        private ConsultationFlow(ConsultationFlowBuilder builder) {
            this.activity = builder.activity;
            this.busyIndicatorContext = builder.busyIndicatorContext;
            this.networkRequired = builder.networkRequired;
            this.brandId = builder.brandId;
            this.promptForBrand = builder.promptForBrand;
            this.serverName = builder.serverName;
            this.onDone = builder.onDone;
        }

        /**
         * onDone runs only from this dialog's OK button; a successful switch ends with the restart
         * dialog and never calls it.
         */
        private void showErrorDialog(Activity activity, String errorMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onDone.run();
                }
            });
            builder.setPositiveButtonColor(activity.getResources().getColor(R.color.no_network_dialog_ok));
            builder.show();
        }

        private void enterConsultation(final Activity activity, final SessionFactory busyIndicatorContext, final String brandId) {
            // One loading indicator covers template loading and export, and each outcome closes it
            // before showing a dialog.
            final LoadingIndicator session = busyIndicatorContext.createDefaultSession();
            final FunStickerConsultation consultation = new FunStickerConsultation(activity, null);

            // Export starts only after the templates future succeeds and continues on the main
            // thread; a failure in either step reaches onFailure.
            final ListenableFuture<List<File>> future = Futures.transformAsync(
                    consultation.getTemplatesFuture(),
                    new AsyncFunction<List<FunSticker>, List<File>>() {
                        @Override
                        public ListenableFuture<List<File>> apply(List<FunSticker> list) {
                            return consultation.exportAllFiles();
                        }
                    },
                    CallingThread.MAIN
            );

            FutureUtils.addCallback(future, new AbstractFutureCallback<List<File>>() {
                @Override
                public void onSuccess(List<File> result) {
                    session.close();

                    showCloseDialog(activity, brandId, activity.getString(R.string.close_app_after_enter_consultation));
                }

                @Override
                public void onFailure(Throwable t) {
                    session.close();

                    showErrorDialog(activity, activity.getString(R.string.network_not_available));
                }
            });
        }

        private void verifyBrandId() {
            // An empty brand id skips the server check and goes straight to clearing cached data
            // and the restart dialog.
            if (TextUtils.isEmpty(brandId)) {
                resetAndExit(activity, brandId);
            } else {
                LoadingIndicator session = busyIndicatorContext.createDefaultSession();
                final Server oldServer = currentServer();
                // Matching ignores case: "TestBed" gives TEST_BED, while null, empty or unknown
                // names give NONE, which leaves the stored server flag unchanged.
                final Server newServer = Server.fromName(serverName);

                // activate stores the new server flag at once, before the status check answers;
                // the callbacks below either keep it or restore oldServer.
                ChainedFuture.wrap(newServer.activate())
                        .transformAsync(new AsyncFunction<String, StatusResult>() {
                            @Override
                            public ListenableFuture<StatusResult> apply(String input) {
                                return fetchBrandStatus();
                            }
                        })
                        .addCallback(LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity), new AbstractFutureCallback<StatusResult>() {
                            @Override
                            public void onSuccess(StatusResult statusResult) {
                                session.close();
                                // Old cached data is cleared before the new brand id, expiry and
                                // server flag are written.
                                resetState();
                                ConsultationPreference.setBrandId(brandId);
                                ConsultationPreference.setExpiredDate(statusResult.getExpiredDate());
                                newServer.apply();
                                enterConsultation(activity, busyIndicatorContext, brandId);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                session.close();
                                // activate already changed the flag, so the previous server is
                                // restored here; with NONE nothing had changed.
                                oldServer.apply();
                                String errorMessage;

                                // Status errors show the server's own message; any other failure
                                // shows the generic network message.
                                if (t instanceof NetworkManager.StatusErrorException)
                                    errorMessage = t.getMessage();
                                else
                                    errorMessage = activity.getString(R.string.network_not_available);

                                showErrorDialog(activity, errorMessage);
                            }
                        }));
            }
        }

        private ListenableFuture<StatusResult> fetchBrandStatus() {
            // The brand is activated only on the server's answer, whatever the test mode says.
            // The server check sends the brand id together with the device's ANDROID_ID.
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            return NetworkManager.getInstance().submitTask(new DeviceInfoTask(brandId, androidId));
        }

        private void promptBrandId() {
            // The stored id fills the input as its default text.
            String brandId = ConsultationPreference.getBrandId();
            HintInputDialog.HintInputDialogBuilder builder = new HintInputDialog.HintInputDialogBuilder(activity);
            builder.setHintResId(R.string.brand_id_enter_hint);
            builder.setDefaultText(brandId);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The trimmed input is kept in the flow even when verification is then
                    // skipped.
                    String inputBrandId = ((HintInputDialog) dialog).getInputText().trim();
                    ConsultationFlow.this.brandId = inputBrandId;

                    // Input that matches the stored id, ignoring case, ends the flow without a
                    // check or onDone: stored "abc" and typed " ABC " is one example. Clearing the
                    // field while an id is stored leads verifyBrandId to reset and exit.
                    if (ConsultationPreference.getBrandId().equalsIgnoreCase(inputBrandId))
                        return;

                    verifyBrandId();
                }
            });
            builder.createAndShow();
        }

        private void start() {
            // Prompting defers verification to the dialog's OK button; otherwise the brand id from
            // the builder is verified at once.
            if (promptForBrand)
                promptBrandId();
            else
                verifyBrandId();
        }
    }

    /**
     * Maps a server name to the stored test-server flag; PRODUCTION and TEST_BED override apply,
     * while NONE keeps the empty default.
     */
    private enum Server {
        PRODUCTION("production") {
            @Override
            void apply() {
                setTestServer(false);
            }
        },
        TEST_BED("testbed") {
            @Override
            void apply() {
                setTestServer(true);
            }
        },
        NONE("");

        final String name;

        private static Server fromName(String name) {
            // Checked in declaration order, so an empty name matches NONE's empty name; either way
            // the fallback is NONE.
            for (Server value : Server.values()) {
                if (value.name.equalsIgnoreCase(name))
                    return value;
            }
            return NONE;
        }

        Server(String name) {
            this.name = name;
        }

        // Stores which server is in use; NONE leaves the setting unchanged.
        void apply() {
        }

        public ListenableFuture<String> activate() {
            // The flag is stored before updateDomainFromInit is called, and the returned future is
            // the one that call produces.
            apply();
            return NetworkManager.updateDomainFromInit();
        }
    }
}
