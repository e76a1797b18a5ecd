/*
 * Runs the brand-ID consultation mode. The text-input dialog lets the user enter or clear a brand
 * ID. A new non-empty ID is checked with a DeviceInfoTask that also carries the device's Android
 * ID. On success, local sticker data is wiped, the ID and expiry are saved to
 * ConsultationPreference, the brand's stickers are downloaded, and a dialog offers an app restart.
 * Clearing the ID, or acknowledging an expired brand, wipes the same data and offers a restart
 * with no brand. A failed check leaves the stored brand unchanged, but a failed download comes
 * after the new brand has already been saved.
 */
package com.renvivel.ycf.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.renvivel.ycf.BusyIndicator;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.funcam.FunStickerAdapter2;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.TryFunStickerDao;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.DeviceInfoTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.StatusResult;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.pf.common.utility.FileUtils2;
import com.renvivel.ycf.widgetpool.dialogs.HintInputDialog;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureCallbacks;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.LifecycleBinder;

import java.io.File;
import java.util.List;

import app.dialogs.AlertDialog;

public final class ConsultationDialogs {
    public static void showBrandIdDialog(final Activity activity, final BusyIndicator busyIndicator) {
        final String currentBrandId = ConsultationPreference.getBrandId();
        new HintInputDialog.HintInputDialogBuilder(activity).setHintResId(R.string.brand_id_enter_hint).setDefaultText(currentBrandId).setPositiveListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Input is trimmed and compared case-insensitively, so entering "abc" when
                        // "ABC" is stored returns here with no request and no dialog.
                        final String newBrandId = ((HintInputDialog) dialog).getInputText().trim();
                        if (currentBrandId.equalsIgnoreCase(newBrandId)) {
                            return;
                        }
                        // An empty ID means the user cleared it, so no server call is made and the
                        // restart is offered without a brand.
                        if (TextUtils.isEmpty(newBrandId)) {
                            resetAndShowCloseDialog(activity, newBrandId);
                        } else {
                            final LoadingIndicator loadingHandle = busyIndicator.showDefaultBusyIndicator();
                            // The verification future's result is delivered through a callback
                            // bound to this activity by LifecycleBinder; the busy indicator opened
                            // just above is closed in both branches.
                            FutureCallbacks.addCallback(
                                    requestBrandVerification(activity, newBrandId),
                                    LifecycleBinder.bind(LifecycleBinder.conditionFor(activity),
                                            new AbstractFutureCallback<StatusResult>() {
                                                @Override
                                                public void onSuccess(final StatusResult response) {
                                                    loadingHandle.close();
                                                    // The wipe runs before the new ID is stored, and the
                                                    // ID is stored before downloading, because
                                                    // getBrandId reads it back from preferences and the
                                                    // sticker loader sends it in its template-list
                                                    // request.
                                                    resetConsultationState();
                                                    ConsultationPreference.setBrandId(newBrandId);
                                                    ConsultationPreference.setExpiredDate(response.getExpiredDate());
                                                    downloadStickersAndRestart(activity, busyIndicator, newBrandId);
                                                }

                                                @Override
                                                public void onFailure(final Throwable t) {
                                                    loadingHandle.close();
                                                    final String message;
                                                    // Server status errors carry their own readable
                                                    // message, which is shown as-is; any other failure
                                                    // is reported as the network being unavailable.
                                                    if (t instanceof NetworkManager.StatusErrorException) {
                                                        message = t.getMessage();
                                                    } else {
                                                        message = activity.getString(R.string.network_not_available);
                                                    }
                                                    showErrorDialog(activity, message);
                                                }
                                            }
                                    )
                            );
                        }
                    }
                }
        ).createAndShow();
    }

    public static boolean isConsultationActive() {
        // Both conditions are needed: a blank ID is never active, and a set ID stops being active
        // once its expiry time has passed.
        return !TextUtils.isEmpty(ConsultationPreference.getBrandId()) && !isExpired();
    }

    public static boolean isExpired() {
        // The expiry is compared as epoch milliseconds; an expiry exactly equal to now still
        // counts as not expired.
        return ConsultationPreference.getExpiredDate() < System.currentTimeMillis();
    }

    public static String getBrandId() {
        return ConsultationPreference.getBrandId();
    }

    public static void showExpiredDialog(final Activity activity) {
        // This only acts when a brand is set and has expired; otherwise nothing is shown.
        if (!hasExpiredBrand()) {
            return;
        }

        final String message = StatusResult.buildErrorMessage(
                NetworkManager.ResponseStatus.EXPIRED,
                ConsultationPreference.getExpiredDate());
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The empty string makes the restart message read "Restart without Brand
                        // ID" after the data is wiped.
                        resetAndShowCloseDialog(activity, "");
                    }
                })
                .setPositiveButtonColor(activity.getResources().getColor(R.color.no_network_dialog_ok))
                .create();
        // The dialog is not cancelable, so it can only be closed with OK, which always clears the
        // expired brand's data.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static boolean hasExpiredBrand() {
        return !TextUtils.isEmpty(ConsultationPreference.getBrandId()) && isExpired();
    }


    /**
     * Sticker downloads are cancelled before the cache directory and the sticker and archive
     * tables are cleared; the tutorial flag is then written as true.
     */
    private static void resetConsultationState() {
        FunStickerAdapter2.cancelAllDownloads();
        FileUtils2.cleanDirectory(Globals.getInstance().getCacheDir());
        FunStickerDao.getInstance().deleteAll();
        ArchiveDatabaseManager.getArchiveTaskStore().clear();
        TryFunStickerDao.getInstance().deleteAll();
        PreferenceHelper.putBoolean("HAD_SHOWN_OPENING_TUTORIAL_V_1_0_0", true);
    }

    /**
     * This runs in two stages: the adapter first fetches templates, then buildAndShow downloads
     * every item. A failure in either stage goes to onFailure, and only full success offers the
     * restart with the new brand.
     */
    private static void downloadStickersAndRestart(final Activity activity, final BusyIndicator busyIndicator, final String brandId) {
        final LoadingIndicator loadingHandle = busyIndicator.showDefaultBusyIndicator();

        final ConsultationStickerAdapter adapter = new ConsultationStickerAdapter(activity);
        FutureCallbacks.addCallback(
                Futures.transformAsync(
                        adapter.getTemplatesFuture(),
                        new AsyncFunction<List<FunSticker>, List<File>>() {
                            @Override
                            public ListenableFuture<List<File>> apply(List<FunSticker> input) {
                                return adapter.buildAndShow();
                            }
                        }, MoreExecutors.directExecutor()
                ),
                new AbstractFutureCallback<List<File>>() {
                    @Override
                    public void onSuccess(List<File> result) {
                        loadingHandle.close();
                        showMessageDialog(
                                activity,
                                brandId,
                                activity.getString(R.string.close_app_after_enter_consultation));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        loadingHandle.close();
                        showErrorDialog(activity, activity.getString(R.string.network_not_available));
                    }
                });
    }

    private static ListenableFuture<StatusResult> requestBrandVerification(
            final Activity activity, final String brandId) {
        // The device's ANDROID_ID is sent with the brand so the server can link the brand to this
        // device.
        final String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return NetworkManager.getInstance().submitTask(new DeviceInfoTask(brandId, androidId));
    }

    private static void resetAndShowCloseDialog(final Activity activity, final String brandId) {
        resetConsultationState();
        showMessageDialog(activity, brandId, activity.getString(R.string.brand_id_close_app));
    }

    /**
     * This is a thin wrapper that adds no behaviour to showRestartDialog.
     */
    private static void showMessageDialog(final Activity activity, final String brandId, final String message) {
        showRestartDialog(activity, brandId, message);
    }

    private static void showRestartDialog(final Activity activity, final String brandId, final String message) {
        // The app restarts only when OK is pressed.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        restartApp(activity, brandId);
                    }
                })
                .setPositiveButtonColor(activity.getResources().getColor(R.color.no_network_dialog_ok))
                .show();
    }

    private static void restartApp(Activity activity, String brandId) {
        // A null or empty ID gives the fixed text; otherwise the ID is appended, e.g. "X1" gives
        // "Restart with Brand ID: X1".
        String message = (brandId == null || brandId.isEmpty()) ? "Restart without Brand ID" : "Restart with Brand ID: " + brandId;
        RestartService.restart(activity.getApplicationContext(), message);
    }

    /**
     * No click listener is attached, so pressing OK runs no extra action.
     */
    private static void showErrorDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_Ok, null)
                .setPositiveButtonColor(activity.getResources().getColor(R.color.no_network_dialog_ok))
                .show();
    }
}
