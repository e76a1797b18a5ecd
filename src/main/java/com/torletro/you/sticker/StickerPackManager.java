/*
 * Downloads the user's sticker pack list from the server page by page, fetches details for each
 * page, and reports all collected details to one listener. A sync begins in syncUserPack or
 * refreshUserPack, which first check whether the app locale changed. startSync then resets the
 * shared lists and listener and requests list page 1. Each list page's callback requests pack info
 * for that page, and the info callback either asks for the next list page or, after the last page,
 * delivers everything gathered; the last list page also writes sorted pack id arrays into
 * UserSession.
 */
package com.torletro.you.sticker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.database.StickerPackObj;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.pf.common.AppContext;
import com.pf.common.utility.AppInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class StickerPackManager {
    private final static String TAG = "o";

    /**
     * Packs from every list page accumulate here across one whole sync; startSync replaces it with
     * a new list, so startSync must run before any callback touches it.
     */
    private List<StickerPack> userPackList;

    /**
     * Pack details from every info response, in arrival order; this list itself is what the
     * listener receives on success.
     */
    private List<StickerPackObj> packList;

    private FriendsClient client;

    /**
     * May be null, in which case both notify helpers do nothing.
     */
    private PackSyncListener syncListener;

    public interface PackSyncListener {
        void onSuccess(@NonNull List<StickerPackObj> packs);

        void onFailed();
    }

    private void notifyPacksLoaded(List<StickerPackObj> packs) {
        if (syncListener != null) {
            syncListener.onSuccess(packs);
        }
    }

    private void notifyLoadFailed() {
        if (syncListener != null) {
            syncListener.onFailed();
        }
    }

    public StickerPackManager() {

    }

    /**
     * Created lazily; syncUserPack overwrites it with the caller's client.
     */
    private FriendsClient getClient() {
        if (client == null) {
            client = new FriendsClient();
        }
        return client;
    }

    //region Fetch pack information
    private class PackInfoCallback implements ApiRequest.ResultCallback<List<StickerPackObj>>, ApiRequest.ErrorCallback {
        /**
         * Page of the user list these packs came from, or null when that page was the last one;
         * the null is what ends the request chain.
         */
        private Integer page;

        public PackInfoCallback(Integer page) {
            this.page = page;
        }

        /**
         * Mark each pack as shown (isShowed == TRUE) and save it
         */
        private void markPacksShown(List<StickerPackObj> packs) {
            // Each pack is flagged shown, then only its isShowed and PackName fields are written
            // through the repository, one update per pack.
            for(StickerPackObj pack : packs) {
                // Save stickerPackObj into Database.
                pack.setShowed(true);
                List<String> fields = new ArrayList<>();
                fields.add("isShowed");
                fields.add("PackName");
                FriendRepository.getInstance().updateStickerPack(pack.getPackId(), pack, fields);
            }
        }

        @Override
        public void onError(String errMsg) {
            Log.d(TAG, "[StickerPackInfoCallback] onError");
            // A failure on any page ends the sync through onFailed, and no later page is
            // requested.
            notifyLoadFailed();
        }

        @Override
        public void onComplete(List<StickerPackObj> packObjs) {
            packList.addAll(packObjs);
            markPacksShown(packObjs);

            // Fetch the next page of the user pack list
            if (page != null) {
                // Advance to the following list page, e.g. info for page 2 leads to a request for
                // page 3.
                ++page;
                queryUserPackList(page);
            } else {
                // Only reached for the last page, so the listener gets the details from every
                // page.
                notifyPacksLoaded(packList);
            }
            Log.d(TAG, "[StickerPackInfoCallback] onComplete");
        }
    }
    //endregion

    //region Fetch user pack list
    private class UserPackListCallback implements ApiRequest.ResultCallback<List<StickerPack>>, ApiRequest.ErrorCallback {
        // Start api fetching index from 1, not zero!!
        private int page = 1;

        /**
         * Page number passed on to the info request so the chain can continue from it.
         */
        public UserPackListCallback(int page) {
            this.page = page;
        }

        /**
         * Update local sticker lists with the new sticker packs
         */
        private void cacheUserPacks(List<StickerPack> stickerPacks) {
            // Sort the sticker packs
            Collections.sort(stickerPacks, new StickerPack.StickerPackComparator());
            // Save the packs into UserSession
            JSONArray allStickers = new JSONArray();
            // Two id arrays are built in the sorted order: one with every pack and one with only
            // the downloaded packs.
            JSONArray downloadedStickers = new JSONArray();
            for (StickerPack pack : stickerPacks) {
                // JSON backup
                allStickers.put(pack.getPackId());
                if (pack.isDownloaded()) {
                    downloadedStickers.put(pack.getPackId());
                }
            }

            // Update StickerPack Cache JSON array.
            UserSession.getInstance().setStickerPackList(allStickers.toString());
            // Both arrays are stored as JSON strings.
            UserSession.getInstance().setDownloadedStickerPackList(downloadedStickers.toString());
        }

        @Override
        public void onError(String errMsg) {
            Log.d(TAG, "[StickerUserPackListCallback] onError");
            notifyLoadFailed();
        }

        @Override
        public void onComplete(List<StickerPack> stickerPacks) {
            Log.d(TAG, "[StickerUserPackListCallback] onComplete");
            userPackList.addAll(stickerPacks);
            // A full page of 200, equal to the page size sent in queryUserPackList, means more may
            // follow. E.g. with 450 packs, pages 1 and 2 hold 200 each and page 3 holds 50, which
            // ends the chain. With an exact multiple such as 400, page 3 comes back empty and its
            // empty list still goes through the info request.
            if (stickerPacks.size() == 200) {
                queryPackInfo(page, stickerPacks);
            } else {
                // No need to fetch another page if this page has fewer than 200 packs
                queryPackInfo(null, stickerPacks);
                // Runs right after the last info request starts, without waiting for it, over all
                // pages gathered in userPackList, which the sort reorders in place.
                cacheUserPacks(userPackList);
            }
        }
    }
    //endregion

    private void queryPackInfo(Integer page, List<StickerPack> stickerPacks) {
        Log.d(TAG, "[queryStickerPackInfo] start");
        final PackInfoCallback callback = new PackInfoCallback(page);
        // start() runs the request on the shared thread pool; the same callback object handles
        // both the result and the error.
        SocialApi.getStickerPackInfo(getClient(),
                AsyncTask.THREAD_POOL_EXECUTOR,
                stickerPacks,
                callback,
                callback).start();
    }

    private void queryUserPackList(int page) {
        Log.d(TAG, "[queryStickerUserPackList] indxe=" + page);
        final UserPackListCallback callback = new UserPackListCallback(page);
        SocialApi.listUserStickerPacks(getClient(),
                AsyncTask.THREAD_POOL_EXECUTOR,
                page,
                // page size
                200,
                callback,
                callback).start();
    }

    /**
     * Fetch the user's sticker packs from server
     */
    private void startSync(@Nullable PackSyncListener listener) {
        // Reset state
        userPackList = new ArrayList<>();
        // Fresh lists for each sync keep results from an earlier sync out of this one's delivery;
        // the listener is replaced as well.
        packList = new ArrayList<>();
        syncListener = listener;

        // Start fetching sticker data from server
        queryUserPackList(1);
    }

    public void sync() {
        // Uses the current client, creating a default one if none was set, and passes no listener.
        syncUserPack(getClient(), null);
    }

    public void syncUserPack(FriendsClient client, @Nullable final PackSyncListener listener) {
        Log.d(TAG, "[syncUserPack] start");
        this.client = client;

        // A locale change triggers a resource sync first. With an unchanged locale, the pack sync
        // runs only when the session enables sticker sync; otherwise nothing happens and the
        // listener is never called.
        if (refreshLocaleIfChanged()) {
            // Start syncing regardless of the result of the resource sync
            Context context = AppContext.get();
            String t = UserSession.getInstance().getToken();
            FriendsClient.syncStickerResources(UserSession.getInstance().getUserId(context), t, new FriendsClient.SyncCallback() {
                @Override
                public void onSuccess() {
                    startSync(listener);
                }

                @Override
                public void onFailure() {
                    startSync(listener);
                }
            });
        } else if (UserSession.getInstance().isStickerSyncEnabled()) {
            startSync(listener);
        }
    }

    public void refreshUserPack(FriendsClient client, @Nullable final PackSyncListener listener) {

        // Unlike syncUserPack, nothing happens here unless the locale changed.
        if (refreshLocaleIfChanged()) {
            // Start syncing regardless of the result of the resource sync
            Context context = AppContext.get();
            String t = UserSession.getInstance().getToken();
            FriendsClient.syncStickerResources(UserSession.getInstance().getUserId(context), t, new FriendsClient.SyncCallback() {
                @Override
                public void onSuccess() {
                    startSync(listener);
                }

                @Override
                public void onFailure() {
                    startSync(listener);
                }
            });
        }
    }

    private boolean refreshLocaleIfChanged() {
        String previousLocale = UserSession.getInstance().getStickerLocale();
        String currentLocale = AppInfoUtils.getLocaleCode();
        // True only when a non-empty saved locale differs from the current one. The new locale is
        // stored, so the next call returns false; an empty saved locale is left as is and counts
        // as unchanged.
        if (!previousLocale.isEmpty() && !previousLocale.equals(currentLocale)) {
            UserSession.getInstance().setStickerLocale(currentLocale);
            return true;
        }
        return false;
    }
}
