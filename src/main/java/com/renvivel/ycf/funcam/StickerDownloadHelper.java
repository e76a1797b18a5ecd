/*
 * Fetches fun-sticker template metadata and shares one pending or finished result among callers
 * through a static future. listStickers first gets a status response, either from cache, from a
 * GetStatusTask, or as null when offline. TaskStatusCallback then clears the saved template ids if
 * the status shows a change. Next it either loads the saved ids from the template database or
 * downloads the template list, saves it and stores its ids. On success the list may clear new
 * badges and is logged by GUID. Any failure fails the shared future, so the next call starts over.
 */
package com.renvivel.ycf.funcam;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetTemplateListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.GetTemplateTypeListTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CategoryInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.moreview.FunStickerDownloadHelper;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class is specifically for sticker template metadata fetching. It checks the status API,
 * then reuses the cached template ids or fetches the template list again.
 */
public class StickerDownloadHelper extends FunStickerDownloadHelper {

    /**
     * Holds the latest listStickers result for all instances. A pending or successful future is
     * reused, and a failed or cancelled one is replaced.
     */
    private static SettableFuture<List<FunSticker>> cachedTemplates;

    /**
     * Constructor
     *
     * @param services Network manager
     */
    public StickerDownloadHelper(NetworkManager services) {
        super(services);
    }

    /**
     * Ask status API status information
     *
     * @return Future of the status response, holding null when there is no network
     */
    private ListenableFuture<StatusResponse> requestStatus() {
        Log.v("GenericStickerDownloadHelper", "[requestStatus]");

        // Retrieve cached status response if any
        StatusResponse response = GetStatusTask.getCachedStatus();
        // A cached status skips the network. With no network the future holds null, which
        // TaskStatusCallback treats as no status, so it goes straight to the saved ids.
        if (response != null) {
            return Futures.immediateFuture(response);
        }

        // Check if has network connection first
        if (!NetworkManager.isNetworkConnected()) {
            return Futures.immediateFuture(null);
        }

        final SettableFuture<StatusResponse> statusFuture = SettableFuture.create();

        networkManager.enqueueTask(new GetStatusTask(new GetStatusTask.GetStatusCallback() {
            @Override
            public void onCancel(Void param) {
                Log.i("GenericStickerDownloadHelper", "cancellation");
                // Cancellation is turned into a failed future instead of a cancelled one, so
                // TaskStatusCallback.onFailure receives it like any other error.
                statusFuture.setException(new CancellationException());
            }

            @Override
            public void onResult(StatusResponse response) {
                networkManager.getStatusCache().store(response);
                statusFuture.set(response);
            }

            @Override
            public void onError(TaskFailure status) {
                final Exception exception = TaskFailure.toRuntimeException(status);
                Log.e("GenericStickerDownloadHelper", "GetStatusTask", exception);
                statusFuture.setException(exception);
            }
        }));

        return statusFuture;
    }

    /**
     * get template tid list from status task,
     * then fill application's database by get ids
     * @return Future of template list
     */
    @Override
    public ListenableFuture<List<FunSticker>> listStickers() {
        if (cachedTemplates != null) {
            try {
                // A zero timeout only probes the state. A successful future returns at once and a
                // pending one throws TimeoutException and is shared. A failed or cancelled one
                // throws ExecutionException or CancellationException and falls through to a new
                // request.
                Uninterruptibles.getUninterruptibly(cachedTemplates, 0L, TimeUnit.MILLISECONDS);
                return cachedTemplates;
            } catch (TimeoutException e) {
                // Still pending, share it
                return cachedTemplates;
            } catch (Throwable e) {
                // There is an error for previous request, try again
            }
        }

        cachedTemplates = SettableFuture.create();
        // The callbacks capture this local future, so this request still completes its own future
        // even if a later call replaces cachedTemplates after a failure.
        final SettableFuture<List<FunSticker>> future = cachedTemplates;
        FutureUtils.addCallback(
                requestStatus(),
                new TaskStatusCallback(networkManager, future),
                CallingThread.ANY);
        // These callbacks run only after the future succeeds. onFailure is empty, so errors are
        // left to whoever holds the returned future.
        FutureUtils.addCallback(future, new AbstractFutureCallback<List<FunSticker>>() {
            @Override
            public void onSuccess(List<FunSticker> list) {
                applyNewBadgeState(list);
                logGuids(list);
            }

            @Override
            public void onFailure(Throwable t) {

            }

            private void applyNewBadgeState(Iterable<FunSticker> list) {
                final String versionUpgraded = PreferenceHelper.getVersionUpgradeHistory();
                // Nothing changes if the badge was already cleared or the recorded upgrade version
                // differs from the running version name. Otherwise the new flag of every listed
                // sticker is turned off.
                if (FunStickerPreferences.isNewBadgeCleared() || !BuildInfo.getVersionName().equals(versionUpgraded)) {
                    return;
                }
                for (FunSticker item : list) {
                    ArchiveDatabaseManager.getArchiveTaskStore().setNewFlag(item, false);
                }
                FunStickerPreferences.clearNewBadgeForNewUser();
            }

            private void logGuids(Iterable<FunSticker> list) {
                Collection<String> guidList = new ArrayList<>();
                for (FunSticker sticker : list) {
                    guidList.add(sticker.getGuid());
                }

                Log.v("GenericStickerDownloadHelper", "queried sticker GUIDs=" + Joiner.on(", ").join(guidList));
            }
        }, CallingThread.ANY);
        return cachedTemplates;
    }

    private static class TaskStatusCallback extends AbstractFutureCallback<StatusResponse> {
        private final NetworkManager networkManager;
        private final SettableFuture<List<FunSticker>> targetFuture;

        private TaskStatusCallback(NetworkManager networkManager, SettableFuture<List<FunSticker>> targetFuture) {
            this.networkManager = networkManager;
            this.targetFuture = targetFuture;
        }

        /**
         * A null status changes nothing. Saved tids are cleared when the status has no fun-sticker
         * category entry, or when its last-modified value differs from the stored one, which is
         * then updated. They are also cleared when the stored supported template version is below
         * 4, which is raised to 4. For example, the same last-modified value with a stored version
         * of 4 keeps the saved tids.
         */
        private static void applyStatusPreferences(StatusResponse data) {
            if (data == null) {
                return;
            }

            CategoryInfo categoryInfo = data.getTemplateStatus(CategoryType.FUN_STICKER_16TO9, CollageType.NONE);
            if (categoryInfo == null) {
                FunStickerPreferences.clearCachedTids();
            } else {
                if (categoryInfo.getLastModified() != FunStickerPreferences.getStatusLastModifiedDate()) {
                    FunStickerPreferences.setStatusLastModifiedDate(categoryInfo.getLastModified());
                    FunStickerPreferences.clearCachedTids();
                } else {
                    if (FunStickerPreferences.getSupportedTemplateVersion() < 4) {
                        FunStickerPreferences.setSupportedTemplateVersion(4);
                        FunStickerPreferences.clearCachedTids();
                    }
                }
            }
        }

        @Override
        public void onSuccess(StatusResponse data) {
            // Preferences are updated first, because applySavedSelection reads the cached tids
            // that may have just been cleared.
            applyStatusPreferences(data);
            applySavedSelection();
        }

        private void applySavedSelection() {
            final List<Long> savedTids = FunStickerPreferences.getCachedTids();
            // An empty id list leads to a full online fetch. Otherwise the future is completed at
            // once from the database.
            if (savedTids.isEmpty()) {
                fillTemplateMetadata(targetFuture);
            } else {
                targetFuture.set(queryStickersByIds(savedTids));
            }
        }

        private void fillTemplateMetadata(final SettableFuture<List<FunSticker>> future) {
            Log.v("GenericStickerDownloadHelper", "[fillTemplateMetadata]");
            // saveTemplates fills this list and collectTids reads it, so they must run in that
            // order before the future is set.
            final List<FunSticker> savedList = new ArrayList<>();
            FutureUtils.addCallback(getTemplateMetadata(), new AbstractFutureCallback<List<FunSticker>>() {
                @Override
                public void onSuccess(List<FunSticker> stickerList) {
                    final List<FunSticker> nonNullStickers = new ArrayList<>(Collections2.filter(stickerList, Predicates.notNull()));
                    saveTemplates(nonNullStickers);
                    // Storing the saved ids means the next listStickers call with unchanged status
                    // takes the database path instead of the network.
                    collectTids(savedList);
                    future.set(savedList);
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("GenericStickerDownloadHelper", "getTemplateMetadata", t);
                    future.setException(t);
                }

                private void saveTemplates(Iterable<FunSticker> list) {
                    final TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
                    for (FunSticker template : list) {
                        if (template == null) {
                            continue;
                        }

                        final FunSticker original = dao.getById(template.getId());
                        if (original != null) {
                            // An existing row is rewritten only when its last-modified value
                            // differs, so equal values leave the stored row untouched.
                            if (original.getLastModified() != template.getLastModified()) {
                                dao.save(template);
                            }
                            // The row is read back, and the template is kept only if the database
                            // still has it.
                            final FunSticker real = dao.getById(template.getId());
                            if (real == null) {
                                continue;
                            }
                            savedList.add(template);
                        } else {
                            dao.save(template);
                            savedList.add(template);
                        }
                    }
                }

                private void collectTids(Iterable<FunSticker> templates) {
                    final List<Long> savedTids = new ArrayList<>();
                    for (FunSticker template : templates) {
                        if (template == null) {
                            continue;
                        }
                        savedTids.add(template.getId());
                    }
                    FunStickerPreferences.setCachedTids(savedTids);
                }
            }, CallingThread.ANY);
        }

        /**
         * Null ids and ids with no database row are skipped, so the result can be shorter than the
         * saved list or even empty.
         */
        private static List<FunSticker> queryStickersByIds(Iterable<Long> tids) {
            final TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
            final List<FunSticker> stickers = new ArrayList<>();
            for (Long tid : tids) {
                if (tid == null) {
                    continue;
                }
                final FunSticker sticker = dao.getById(tid);
                if (sticker == null) {
                    continue;
                }
                stickers.add(sticker);
            }
            return stickers;
        }

        /**
         * @return Future of the online template list
         */
        private ListenableFuture<List<FunSticker>> getTemplateMetadata() {
            Log.v("GenericStickerDownloadHelper", "[getTemplateMetadata]");

            // Step 1: get online template
            if (!NetworkManager.isNetworkConnected()) {
                // When offline, this fails with ConnectException, which fillTemplateMetadata
                // passes on to the target future.
                return Futures.immediateFailedFuture(new ConnectException("No network connection!!!"));
            }

            ListenableFuture<GetTemplateListResponse> networkResponse = this.networkManager.submitTask(new GetTemplateTypeListTask(DEFAULT_FILTER));

            // Only the response's template list is kept, and a failed request stays failed through
            // the transform.
            return Futures.transform(networkResponse, new Function<GetTemplateListResponse, List<FunSticker>>() {
                @Override
                public List<FunSticker> apply(GetTemplateListResponse response) {
                    return response.getTemplates();
                }
            }, CallingThread.MAIN);
        }

        /**
         * A failed status request fails the target future, so the next listStickers call starts a
         * new request.
         */
        @Override
        public void onFailure(Throwable t) {
            Log.e("GenericStickerDownloadHelper", "requestStatus", t);
            targetFuture.setException(t);
        }
    }
}
