/*
 * Keeps a local rotation of launcher banner images. This is a list whose first entry is the
 * "BUILD_IN_RES" marker, followed by banner files already saved in an external-files folder,
 * together with two display counts. Construction loads the counts from the stored banner result. A
 * background task then deletes leftover ".tmp" files, rebuilds the list (starting downloads for
 * missing images) and, when a request is due, posts a request for the banner list. A server reply
 * deletes saved files that no longer appear with the same end date, stores the reply, starts
 * downloads for missing images and reloads the counts. Downloads write to a ".tmp" name and are
 * renamed when they succeed; when the last pending one ends, the list is reloaded and the index
 * adjusted. bannerPaths and currentIndex share the bannerPaths lock, and pending downloads use the
 * downloadingFiles lock.
 */
package com.renvivel.ycf.utility;

import android.net.Uri;

import com.google.common.base.Joiner;
import com.renvivel.model.Model;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.BackgroundTask;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadUriTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.PostTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BannerUtils {
    /**
     * Two threads shared by every instance run banner downloads, so at most two images download at
     * once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private static BannerUtils instance;
    /**
     * Creates the instance on the first call and again after each release. Each new instance
     * starts its own background refresh from the constructor.
     */
    public static BannerUtils getInstance() {
        if (instance == null ) {
            instance = new BannerUtils();
        }
        return instance;
    }
    /**
     * Clears the current instance before dropping it. Any later reload on that instance lists only
     * the built-in slot, because clear nulls its folder.
     */
    public static void release() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }
    /**
     * After any reload, index 0 holds "BUILD_IN_RES" and later entries are saved file paths in
     * result order. The list is empty only between clear and the next reload.
     */
    private final ArrayList<String> bannerPaths = new ArrayList<>();
    /**
     * Position in bannerPaths. It is 1 when at least one saved banner exists after refreshBanners,
     * and it is kept below the list size by refreshPathsAndIndex.
     */
    private int currentIndex = 0;
    /**
     * Maps each item id to the temp file of its pending download. It is used to skip duplicate
     * requests and to detect when the last download has ended.
     */
    private final Map<String, File> downloadingFiles = new LinkedHashMap<>();
    /**
     * Ends with a separator, so an item id and an extension can be appended directly. Null when
     * the folder can't be made, or after clear; every file step is then skipped. Field
     * initializers run before the constructor body, so the folder is already set when the
     * constructor runs.
     */
    private String saveFolder = createSaveFolder();
    private int nativeAdTimes;
    private int defaultBannerTimes;
    public BannerUtils() {
        // The counts are loaded synchronously, so the getters return stored or default values as
        // soon as the constructor returns.
        loadAdTimes();
        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                "Default banner save folder : " + (saveFolder == null ? "Unknown" : saveFolder)
        )));

        new PromisedTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void aVoid) {
                // Temp files are deleted before any download starts here. Run later, the deletion
                // would also remove the ".tmp" files of downloads in progress, since it matches
                // every name containing ".tmp".
                deleteTempFiles();
                refreshBanners();
                fetchBannerFromServer();
                return null;
            }
        }.execute(null);
    }
    /**
     * JSON model of the banner reply, filled by Model.fromJson. PreferenceHelper also stores and
     * returns this model.
     */
    public static class BannerImage extends Model {
        public ArrayList<Result> result;
        public String status;

        public static class Result extends Model {
            public ArrayList<AdUnitItem> adUnitItems;
            public AdUnit adUnit;

            public static class AdUnitItem extends Model {
                public String adUnitItemID;
                public Uri bannerImgURL_1080_766;
                /**
                 * Compared for equality against the newly received item. A changed end date gets
                 * the saved file deleted and downloaded again.
                 */
                public long endDate;
            }

            public static class AdUnit extends Model {

                /**
                 * Both counts are strings parsed in loadAdTimes. An unparsable or missing value
                 * resets both counts to the defaults.
                 */
                public String native_ad_times;
                public String default_banner_times;
            }
        }
    }
    /**
     * Counts the items that have both an id and a URL, and starts downloads for those whose final
     * file is missing. When nothing new is downloading, the list is refreshed at once if stale
     * files were removed or the count differs from the list size. Otherwise the refresh waits for
     * the callback of the last download. The list size includes the built-in slot: two saved items
     * give itemCount 2 against a size of 3, so that case refreshes too.
     */
    private void downloadMissingBanners(BannerImage bannerImage, boolean hasUnusedFiles) {
        boolean isDownloading = false;
        int itemCount = 0;
        if (bannerImage != null && bannerImage.result != null && saveFolder != null) {
            for (BannerImage.Result result : bannerImage.result) {
                if (result == null || result.adUnitItems == null) {
                    continue;
                }

                for (BannerImage.Result.AdUnitItem item : result.adUnitItems) {
                    String itemId = item.adUnitItemID;
                    Uri imageUrl = item.bannerImgURL_1080_766;
                    if (itemId != null && imageUrl != null) {
                        itemCount++;
                        // File.getName keeps only the text after the last slash. A URL ending in
                        // "/img/abc.png" gives "abc.png", so the item is saved as the folder plus
                        // its id plus ".png".
                        String fileName = new File(imageUrl.toString()).getName();
                        String savePath = saveFolder + itemId + getFileExtension(fileName);
                        File destFile = new File(savePath);
                        if(!destFile.exists()) {
                            // The temp name is the final path plus ".tmp". finishDownload removes
                            // ".tmp" again when it renames the finished file.
                            downloadBanner(itemId, URI.create(imageUrl.toString()), new File(savePath + ".tmp"));
                            isDownloading = true;
                        }
                    }
                }
            }
        }
        if ((hasUnusedFiles || itemCount != bannerPaths.size()) && !isDownloading) {
            refreshPathsAndIndex();
        }
    }
    /**
     * Returns the text from the last dot onward when that dot is not the first character, and
     * ".jpg" otherwise. For example, "a.png" gives ".png", "a" gives ".jpg" (no dot), and ".png"
     * gives ".jpg" (dot at index 0).
     */
    private String getFileExtension(String fileName) {
        if (null == fileName) {
            return ".jpg";
        }
        int index = fileName.lastIndexOf(".");
        String extension;
        if (index > 0) {
            extension = fileName.substring(index);
        } else {
            extension = fileName;
        }
        return extension.equals(fileName) ? ".jpg" : extension;
    }
    /**
     * Rebuilds the list with downloads enabled. It starts at index 1 when at least one saved
     * banner exists, so the first shown banner is a downloaded one rather than the built-in slot.
     */
    private void refreshBanners() {
        currentIndex = 0;
        reloadBannerPaths(true);
        if (bannerPaths.size() > 1) {
            currentIndex++;
        }
    }
    /**
     * Defaults of 3 and 2 apply only while a field is still zero, so values loaded earlier survive
     * when nothing is stored. Only the first result's adUnit is read. Both counts are parsed in
     * one try block, so if the second parse fails, the first value is also reset to its default.
     */
    private synchronized void loadAdTimes() {
        nativeAdTimes = (nativeAdTimes == 0) ? 3 : nativeAdTimes;
        defaultBannerTimes = (defaultBannerTimes == 0) ? 2 : defaultBannerTimes;
        BannerImage banner = PreferenceHelper.getBannerImage();
        if (banner == null || banner.result == null || banner.result.size () <= 0) {
            return;
        }
        BannerImage.Result bannerResult = banner.result.get(0);
        if (bannerResult != null && bannerResult.adUnit != null) {
            try {
                nativeAdTimes = Integer.valueOf(bannerResult.adUnit.native_ad_times);
                defaultBannerTimes = Integer.valueOf(bannerResult.adUnit.default_banner_times);
            } catch (Exception e) {
                e.printStackTrace();
                nativeAdTimes = 3;
                defaultBannerTimes = 2;
            }
        }
    }
    /**
     * Rebuilds the list under its lock from the stored result, adding only files that exist.
     * Called with false from refreshPathsAndIndex, so a reload after downloads end never starts
     * new downloads.
     */
    private void reloadBannerPaths(boolean downloadEnabled) {
        synchronized (bannerPaths) {
            bannerPaths.clear();
            // Because this marker always comes first, a size of 1 means no saved banner is
            // available.
            bannerPaths.add("BUILD_IN_RES");
            BannerImage currentResult = PreferenceHelper.getBannerImage();
            if (currentResult != null && currentResult.result != null && saveFolder != null) {
                for (BannerImage.Result result : currentResult.result) {
                    if (result == null || result.adUnitItems == null) {
                        continue;
                    }

                    for (BannerImage.Result.AdUnitItem item : result.adUnitItems) {
                        String itemId = item.adUnitItemID;
                        Uri imageUrl = item.bannerImgURL_1080_766;
                        if (itemId != null && imageUrl != null) {
                            String fileName = new File(imageUrl.toString()).getName();
                            String savePath = saveFolder + itemId + getFileExtension(fileName);
                            File destFile = new File(savePath);
                            if (destFile.exists()) {
                                bannerPaths.add(savePath);
                            } else if (downloadEnabled) {
                                downloadBanner(itemId, URI.create(imageUrl.toString()), new File(savePath + ".tmp"));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds the external files directory plus a separator, "banner_image" and a trailing
     * separator, and creates the directory when it is missing. Returns null if creation fails or
     * any exception is thrown.
     */
    private String createSaveFolder() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Globals.getInstance().getApplicationContext().getExternalFilesDir(null));
            stringBuilder.append(Globals.fileSeparator);
            stringBuilder.append("banner_image");
            stringBuilder.append(Globals.fileSeparator);
            File file = new File(stringBuilder.toString());
            if (!file.exists() && !file.mkdirs()) {
                return null;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks the result that is still stored, which is the previous reply, and checks each old item
     * against the new items through deleteUnusedFile. Returns true if any old item was judged
     * unused.
     */
    private boolean hasStaleBanners(ArrayList<BannerImage.Result> currentItems) {
        boolean hasStaledFiles = false;
        if (currentItems != null && saveFolder != null) {
            BannerImage currentResult = PreferenceHelper.getBannerImage();
            if (currentResult != null && currentResult.result != null) {
                for (BannerImage.Result result : currentResult.result) {
                    if (result == null || result.adUnitItems == null) {
                        continue;
                    }

                    for (BannerImage.Result.AdUnitItem item : result.adUnitItems) {
                        String itemId = item.adUnitItemID;
                        Uri imageUrl = item.bannerImgURL_1080_766;
                        if (imageUrl != null) {
                            String fileName = new File(imageUrl.toString()).getName();
                            String filePath = saveFolder + itemId + getFileExtension(fileName);
                            File oldFile = new File(filePath);
                            if (deleteUnusedFile(currentItems, oldFile, item.endDate)) {
                                hasStaledFiles = true;
                            }
                        }
                    }
                }
            }
        }

        return hasStaledFiles;
    }
    /**
     * Keeps the file only if some new item's saved file name (item id plus the image URL's
     * extension) equals this file's name and its endDate matches. Otherwise it deletes the file if
     * it exists and returns true even when it
     * didn't.
     */
    private boolean deleteUnusedFile(ArrayList<BannerImage.Result> currentItems, File destFile, long newEndTime) {
        if (destFile == null) {
            return false;
        }

        String destName = destFile.getName();
        if (destName.isEmpty()) {
            return false;
        }

        for (BannerImage.Result result : currentItems) {
            if (result == null || result.adUnitItems == null) {
                continue;
            }

            for (BannerImage.Result.AdUnitItem item : result.adUnitItems) {
                if (item == null) {
                    continue;
                }

                Uri imageUrl = item.bannerImgURL_1080_766;
                if (imageUrl == null) {
                    continue;
                }

                String fileName = new File(imageUrl.toString()).getName();
                // For id "42" and an image URL ending in "b.png", a file named "42.png" is kept
                // only when the new item's endDate equals the stored one.
                if ((item.adUnitItemID + getFileExtension(fileName)).equals(destName) && newEndTime == item.endDate) {
                    return false;
                }
            }
        }

        if (destFile.exists()) {
            destFile.delete();
        }
        return true;
    }
    /**
     * Allows at most one pending download per item id. A later request for the same id is ignored
     * until finishDownload removes the entry. The task is queued while this lock is held, and its
     * callbacks take the same lock.
     */
    private void downloadBanner(final String id, final URI uri, final File dest) {
            synchronized (downloadingFiles) {
                if (downloadingFiles.containsKey(id)) {
                    return;
                }

                downloadingFiles.put(id, dest);

                new BackgroundTask(
                        new DownloadUriTask(uri, dest,
                            new DownloadUriTask.Listener() {
                                @Override
                                public void onResult(final File result) {
                                    finishDownload(true, result);
                                }

                                @Override
                                public void onProgress(final ImmutableFraction process) {
                                }

                                @Override
                                public void onCancel(final Void ignore) {
                                    finishDownload(false, dest);
                                }

                                @Override
                                public void onError(final TaskFailure err) {
                                    finishDownload(false, dest);
                                }

                                private void finishDownload(boolean result, File fileToFinish) {
                                    boolean allFinished;
                                    synchronized (downloadingFiles) {
                                        if (fileToFinish != null) {
                                            if (result) {
                                                try {
                                                    // Removes every ".tmp" in the absolute path, so
                                                    // "…/42.png.tmp" becomes "…/42.png".
                                                    String orgName = fileToFinish.getAbsolutePath().replace(".tmp", "");
                                                    File file = new File(orgName);
                                                    // A failed rename deletes the temp file. The image
                                                    // is then fetched again on the next reload that has
                                                    // downloads enabled.
                                                    if (!fileToFinish.renameTo(file)) {
                                                        fileToFinish.delete();
                                                    }
                                                } catch (Exception e) {
                                                    fileToFinish.delete();
                                                }
                                            } else {
                                                fileToFinish.delete();
                                            }
                                        }

                                        // The entry is removed and the map is checked for
                                        // emptiness under the same lock. This way exactly the
                                        // callback that empties the map triggers the reload, and
                                        // it does so after the download lock is released.
                                        downloadingFiles.remove(id);
                                        allFinished = downloadingFiles.size() == 0;
                                    }
                                    if (allFinished) {
                                        refreshPathsAndIndex();
                                    }
                                }
                            }
                        ), null
                ).executeOnExecutor(executor);
            }
        }

    /**
     * Does nothing unless a request is due. The request time is updated only when a reply carries
     * a non-null result list; errors and empty replies leave it unchanged.
     */
    private void fetchBannerFromServer() {
        if (!PreferenceHelper.isBannerRequestDue()) {
            return;
        }

        NetworkManager.getInstance().enqueueTask(
                new BannerImageTask(new BannerImageTask.Callback() {
                    @Override
                    public void onResult(BannerImageResponse result) {
                        if (result == null) {
                            Log.d("BC_LOG", "Response is null");
                        } else {
                            if (result.banner != null) {
                                if (result.banner.result != null) {
                                    // Must run before setBannerImageResult, because it reads the
                                    // stored result as the old list to compare against.
                                    boolean hasStaledFiles = hasStaleBanners(result.banner.result);

                                    String bannerStr = result.banner.toString();
                                    Log.d("BC_LOG", "The result list is " + bannerStr);

                                    PreferenceHelper.updateBannerRequestTime();
                                    PreferenceHelper.setBannerImageResult(bannerStr);

                                    downloadMissingBanners(result.banner, hasStaledFiles);

                                    // Runs after the reply is stored, so the counts come from the
                                    // new result.
                                    loadAdTimes();
                                } else {
                                    Log.d("BC_LOG", "The result list is null");
                                }


                            } else {
                                Log.d("BC_LOG", "Can't get banner image response from server");
                            }
                        }
                    }

                    @Override
                    public void onError(TaskFailure err) {
                        Log.i("BC_LOG", err.toString());
                    }

                    @Override
                    public void onCancel(Void ignore) {

                    }
                })
        );
    }
    /**
     * When the list grows from the built-in slot alone while the index is 0, it advances to the
     * first downloaded banner. The index is reset to 0 only when it is not below the list size.
     */
    private void refreshPathsAndIndex() {
        synchronized (bannerPaths) {
            int oldSize = bannerPaths.size();
            reloadBannerPaths(false);

            // For example, oldSize 1, index 0 and a reloaded size of 3 give index 1. An index of 3
            // with a reloaded size of 2 becomes 0.
            if (oldSize == 1 && this.currentIndex == 0 && bannerPaths.size() > 1) {
                ++this.currentIndex;
            } else if (this.currentIndex >= bannerPaths.size()) {
                this.currentIndex = 0;
            }
        }
    }

    /**
     * Empties both collections and nulls the folder, so later reloads list only the built-in slot
     * and skip all file work. Downloads already queued keep running; their callbacks find an empty
     * map.
     */
    public void clear() {
        if (bannerPaths != null) {
            synchronized (bannerPaths) {
                bannerPaths.clear();
            }
        }
        if (downloadingFiles != null) {
            synchronized (downloadingFiles) {
                downloadingFiles.clear();
            }
        }
        saveFolder = null;
        synchronized (bannerPaths) {
            currentIndex = 0;
        }
    }

    public int getDefaultBannerTimes() {
        return defaultBannerTimes;
    }

    public int getNativeAdTimes() {
        return nativeAdTimes;
    }

    /**
     * Deletes any file whose name contains ".tmp", directly inside the save folder and not in
     * subfolders.
     */
    private void deleteTempFiles() {
        if (saveFolder == null) {
            return;
        }

        File folder = new File(saveFolder);
        if (!folder.isDirectory()) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.getName().contains(".tmp")) {
                f.delete();
            }
        }
    }

    /**
     * Parses the reply JSON. A null model or null status gives ERROR. Otherwise the status is
     * upper-cased and looked up as an enum constant.
     */
    public static class BannerImageResponse {
        public BannerImage banner;

        public BannerImageResponse(String responseString) {
            banner = Model.fromJson(BannerImage.class, responseString);
        }

        public NetworkManager.ResponseStatus getStatus() {
            String status = (banner != null) ? banner.status : null;
            if (status == null) {
                return NetworkManager.ResponseStatus.ERROR;
            } else {
                // Locale.US keeps the upper-casing independent of the device locale. A status that
                // matches no constant makes valueOf throw, and run reports that as an error.
                return NetworkManager.ResponseStatus.valueOf(status.toUpperCase(Locale.US));
            }
        }
    }
    /**
     * Posts the shared request parameters plus the adUnitIDs parameter to the ad unit content URL,
     * and passes the outcome to the callback.
     */
    public static class BannerImageTask extends PostTask {
        public interface Callback extends ResultCallback<BannerImageResponse, TaskFailure, Void> {
        }

        private final Callback callback;

        public BannerImageTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final TaskFailure err) {
            if (callback != null) {
                callback.onError(err);
            }
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                callback.onCancel(null);
            }
        }

        public void deliverResponse(final BannerImageResponse response) {
            if (callback != null) {
                callback.onResult(response);
            }
        }

        public String getServerUrl() {
            return NetworkManager.getAdUnitContentUrl();
        }

        public HttpRequest buildRequest() {
            HttpRequest request = new HttpRequest(getServerUrl());
            NetworkManager.addAllParams(request);
            request.addParam("adUnitIDs", "youcamperfect-android-launcher-banner");
            return request;
        }

        @Override
        public void run() {
            Log.d("BC_LOG", "run");
            try {
                String responseString = post(buildRequest());
                if (responseString == null) {
                    return;
                }
                BannerImageResponse response = new BannerImageResponse(responseString);
                NetworkManager.ResponseStatus responseStatus = response.getStatus();
                if (responseStatus != NetworkManager.ResponseStatus.OK) {
                    if (NetworkManager.isBackupDomain(getServerUrl())) {
                        Log.i("BC_LOG", "call mCallback.error");
                        onError(new TaskFailure(responseStatus, null));
                    } else {
                        Log.i("BC_LOG", "Retry fail over server");
                        NetworkManager.useBackupAdDomain();
                        run();
                    }
                } else {
                    deliverResponse(response);
                }
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
                // Exceptions from posting, parsing or the status lookup are reported with a null
                // status and the exception attached.
                onError(new TaskFailure(null, e));
            } finally {
                Log.d("BC_LOG", "finally");
            }
        }
    }
}
