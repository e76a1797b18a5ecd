/*
 * Pages a user's cloud photos and videos into a grid, placing a full-width date header row before
 * any file that is more than eight hours from the one before it. Loading stays off until the cloud
 * config returns the version that every list request and cache key uses. The first page is served
 * from a cached listing while a fresh listing is fetched. When that listing arrives it replaces
 * loadedFiles, rewrites the cache and rebuilds all rows. Later pages follow pageSeq. loadedFiles
 * and pendingFiles are sorted newest first, and locally added files older than every loaded file
 * wait in pendingFiles until a page reaches their time.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.pf.common.android.DeveloperMode;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class PfCloudPhotoAdapter extends PfPagingArrayAdapter<Cloud.CloudFile, PfCloudPhotoAdapter.ItemViewHolder> {

    private final Activity activity;
    private long userId;
    /**
     * Cloud version from the config call, sent with every listing request and used in the cache
     * key.
     */
    private long cloudVersion;
    /**
     * Cursor for the next page; null after a reset or after the server reports no further page,
     * which ends paging for any offset above zero.
     */
    private String pageSeq = null;

    /**
     * Orders files newest first: localTime strings in yyyyMMddHHmmssSSS form sort lexically in
     * time order, so comparing rhs to lhs reverses them. A file with no localTime sorts before one
     * with a time. Ties fall back to descending fileName, so "b.jpg" sorts before "a.jpg". Either
     * object being null counts as equal. Because the TreeSets use this comparator, two files with
     * equal localTime and fileName count as one entry.
     */
    private final Comparator<Cloud.CloudFile> fileComparator = new Comparator<Cloud.CloudFile>() {
        @Override
        public int compare(Cloud.CloudFile lhs, Cloud.CloudFile rhs) {
            if (lhs != null && rhs != null) {
                int result = 0;
                if (rhs.localTime != null)
                    result = lhs.localTime == null ? -1 : rhs.localTime.compareTo(lhs.localTime);
                else if (lhs.localTime != null)
                    result = 1;
                if (result == 0 && rhs.fileName != null)
                    result = lhs.fileName == null ? -1 : rhs.fileName.compareTo(lhs.fileName);
                else if (result == 0 && lhs.fileName != null)
                    result = 1;
                return result;
            }
            return 0;
        }
    };

    /**
     * Files added locally that are older than the oldest loaded file, held newest first until a
     * page covers their time.
     */
    private final TreeSet<Cloud.CloudFile> pendingFiles = new TreeSet<>(fileComparator);
    private final TreeSet<Cloud.CloudFile> loadedFiles = new TreeSet<>(fileComparator);
    /**
     * Lower bound for the reported total, set from outside; headerCount is added to it in
     * queryPage.
     */
    private int baseCount;
    private int headerCount;
    private Bundle itemExtras;

    public PfCloudPhotoAdapter(Activity activity, ViewGroup container, int layoutId, long userId, PostActionListener actionListener) {
        // Page size is 20; the final flag and the null argument go to the paging base class as
        // given.
        super(activity, container, layoutId, 20, null, actionListener, true);
        this.activity = activity;
        this.userId = userId;

        // Paging must not start before cloudVersion is known, so loading is switched on and the
        // first page started only in the config callback.
        setLoadingEnabled(false);
        CloudTasks.getConfig(AccountManager.getAccountToken()).done(new PromisedTask.TaskCallback<Cloud.Config>() {
            @Override
            protected void onDone(Cloud.Config result) {
                setLoadingEnabled(true);
                cloudVersion = result.version;
                startLoading();
            }
        });
    }

    /**
     * Walks the files in order and emits a header before any file whose parsed time is more than
     * 28,800,000 ms (eight hours) from the previous kept file. With a null lastFile, the first
     * file is compared with the epoch and so almost always gets a header. For example, files at
     * 20:00, 18:00 and 09:00 yield header, 20:00, 18:00, header, 09:00. A file whose time fails to
     * parse is dropped from the output and does not become the previous file. Each header adds one
     * to headerCount.
     */
    private List<Cloud.CloudFile> insertDateHeaders(Cloud.CloudFile lastFile, Collection<Cloud.CloudFile> list) {
        final int GROUP_NAME_TYPE = -200;
        list = new ArrayList<>(list);
        ArrayList<Cloud.CloudFile> resultList = new ArrayList<>();
        Cloud.CloudFile previousFile = lastFile;

        for (Cloud.CloudFile currentFile : list) {
            Date dateCurrent;
            Date dateLast;
            dateCurrent = DateTimeUtils.parseDate(currentFile.localTime, "yyyyMMddHHmmssSSS");
            dateLast = previousFile != null ? DateTimeUtils.parseDate(previousFile.localTime, "yyyyMMddHHmmssSSS") : new Date(0);
            if (dateCurrent == null || dateLast == null) {
                Log.i("CloudAlbum", "Error, No photo time. current(" + currentFile.localTime + ")"
                        + ", last(" + (previousFile != null ? previousFile.localTime : "noData") + " )");
                continue;
            }

            if (Math.abs(dateCurrent.getTime() - dateLast.getTime()) > 28800000) {  // 8 hours
                Cloud.CloudFile fileHeader = new Cloud.CloudFile();
                fileHeader.createdTime = dateCurrent;
                fileHeader.localTime = DateTimeUtils.formatWithPattern(dateCurrent, "yyyyMMddHHmmssSSS");
                fileHeader.fileName = DateTimeUtils.formatDateShort(fileHeader.createdTime);
                fileHeader.type = GROUP_NAME_TYPE;
                resultList.add(fileHeader);
                ++headerCount;
            }

            // Resets the type so a file never keeps the header type, which bindItem,
            // getItemViewType and the span lookup test.
            currentFile.type = 0;
            resultList.add(currentFile);
            previousFile = currentFile;
        }

        return resultList;
    }

    /**
     * Sorts the page and adds every pending file that is not older than the page's last entry,
     * which is its oldest file. Because pendingFiles is iterated newest first, the loop stops at
     * the first older file. Pending files with no localTime are always taken. Merged files leave
     * pendingFiles, and the sorted result is written back into the list that was passed in, so the
     * caller's o.results changes too.
     */
    private ArrayList<Cloud.CloudFile> mergePendingFiles(ArrayList<Cloud.CloudFile> resultList) {
        if (resultList == null) {
            return new ArrayList<>();
        }
        if (resultList.isEmpty()) {
            return resultList;
        }
        // merge pending files that are not older than the oldest file of this page
        TreeSet<Cloud.CloudFile> newResultList = new TreeSet<>(fileComparator);
        newResultList.addAll(resultList);
        Cloud.CloudFile maxFile = newResultList.last();

        Iterator<Cloud.CloudFile> it = pendingFiles.iterator();
        while (it.hasNext()) {
            Cloud.CloudFile pendingFile = it.next();
            if (pendingFile.localTime != null && maxFile.localTime != null) {
                if (pendingFile.localTime.compareTo(maxFile.localTime) < 0)
                    break;
            }
            newResultList.add(pendingFile);
            it.remove();
        }
        resultList.clear();
        resultList.addAll(newResultList);
        return resultList;
    }

    private PromisedTask<?, Float, Cloud.ListFilesResult> requestFiles(int offset, boolean forceLoadNext) {
        PromisedTask<?, Float, Cloud.ListFilesResult> task;

        // Pages after the first continue from the server cursor in pageSeq.
        if (offset > 0) {
            task = CloudTasks.listFilesCached(userId, cloudVersion, pageSeq, forceLoadNext);
        } else {
            // first page
            task = new PromisedTask<Void, Float, Cloud.ListFilesResult>() {
                @Override
                protected Cloud.ListFilesResult doInBackground(Void input) {
                    String url;
                    // Without an init response carrying the listFiles URL, neither the cache key
                    // nor the request can be built, so the task reports NOT_INITIALIZED.
                    Key.Init.Response initKey = NetworkSession.initResponse;
                    if (initKey == null || initKey.cloud == null || initKey.cloud.listFiles == null) {
                        reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                        return null;
                    }
                    url = initKey.cloud.listFiles;

                    // read the cached first page
                    final HttpRequest request = new HttpRequest(url);
                    request.addParam("userId", userId);
                    request.addParam("version", cloudVersion);
                    Cloud.ListFilesResult result = Model.fromJson(Cloud.ListFilesResult.class, CacheDatabase.getInstance().getCache(request));
                    if (result != null) {
                        Log.d("[listFiles] cachedResult: ", (result.results != null ? result.results.size() : -1), "; ", result.seq);
                    }

                    // get the latest listFiles result
                    CloudTasks.listFilesCached(userId, cloudVersion, null, true).done(new PromisedTask.TaskCallback<Cloud.ListFilesResult>() {
                        @Override
                        protected void onDone(Cloud.ListFilesResult result) {
                            if (result == null) {
                                Log.d("[listFiles] result is null");
                                return;
                            }

                            try {
                                CacheDatabase.getInstance().deleteByPrefix(NetworkSession.initResponse.cloud.listFiles);
                                CacheDatabase.getInstance().put(request, result.toString());
                            } catch (Exception ignored) {
                            }

                            Log.d("[listFiles] Deprecated cache: ", (result.results != null ? result.results.size() : -1), "; ", result.seq);

                            // Paging restarts from the fresh first page, and its cursor becomes
                            // the one for the next request.
                            resetPaging();
                            pageSeq = result.seq;
                            synchronized (loadedFiles) {
                                loadedFiles.clear();
                                loadedFiles.addAll(result.results);
                            }
                            reloadItems();
                        }
                    });

                    return result;
                }
            };

            // Started here because only the offset branch gets a task that the cloud listing call
            // has already started; queryPage then chains on either one.
            task.execute(null); // run the first-page task
        }
        return task;
    }

    /**
     * Rebuilds every row from a snapshot of loadedFiles; headerCount is zeroed because
     * insertDateHeaders counts the headers again from scratch.
     */
    private void reloadItems() {
        clearItems();
        headerCount = 0;
        ArrayList<Cloud.CloudFile> copy;
        synchronized (loadedFiles) {
            copy = new ArrayList<>(loadedFiles);
        }
        addItems(insertDateHeaders(null, copy));
        notifyDataSetChanged();
    }

    /**
     * Writes the current loadedFiles under the first-page cache key, so the next cached first page
     * includes local additions and removals. No seq is set on this result.
     */
    private void saveCachedFiles() {
        Cloud.ListFilesResult result = new Cloud.ListFilesResult();
        synchronized (loadedFiles) {
            result.results = new ArrayList<>(loadedFiles);
            Log.d(userId, "; ", cloudVersion, "; ", loadedFiles.size());
        }

        Key.Init.Response initKey = NetworkSession.initResponse;
        if (initKey == null || initKey.cloud == null)
            return;

        final HttpRequest request = new HttpRequest(initKey.cloud.listFiles);
        request.addParam("userId", userId);
        request.addParam("version", cloudVersion);
        CacheDatabase.getInstance().put(request, result.toString());
    }

    @Override
    public void bindItem(Cloud.CloudFile cloudFile, int position, ItemViewHolder holder) {
        if (cloudFile == null)
            return;

        holder.bindPosition(position);

        // -200 is the header type that insertDateHeaders sets.
        if (cloudFile.type == -200) {
            holder.bindGroupName(cloudFile.fileName);
        } else {
            // Must run before bindPhoto, which reads the video flag to show or hide the play icon.
            holder.setVideo("VIDEO".equals(cloudFile.cloudFileType));
            holder.bindPhoto(cloudFile.downloadUrl);
        }
    }

    /**
     * A file older than the oldest loaded one would jump ahead of pages not yet fetched, so it is
     * parked in pendingFiles without a redraw. Otherwise it joins loadedFiles, the grid is rebuilt
     * and the cache is rewritten. A file already present under the comparator is not added a
     * second time.
     */
    public void addFile(Cloud.CloudFile cloudFile) {
        Cloud.CloudFile lastFile = null;
        synchronized (loadedFiles) {
            if (!loadedFiles.isEmpty()) {
                lastFile = loadedFiles.last();
            }

            if (lastFile != null && lastFile.localTime != null && cloudFile.localTime != null &&
                    cloudFile.localTime.compareTo(lastFile.localTime) < 0) { // older than the loaded files: keep it pending
                pendingFiles.add(cloudFile);
                Log.d("Pending: ", cloudFile.localTime , "\n" ,cloudFile);
                return;
            }

            Log.d("Insert: ", cloudFile.localTime , "\n" ,cloudFile);
            loadedFiles.add(cloudFile);
        }
        reloadItems();
        saveCachedFiles();
    }

    @Override
    protected void onItemClick(Cloud.CloudFile cloudFile) {
        // Header rows and files with no download URL open nothing.
        if (cloudFile.type == -200 || cloudFile.downloadUrl == null)
            return;
        Log.d("[", getItemPosition(cloudFile), "] ", cloudFile.getKey());

        // One Bundle is reused across clicks and cleared each time, so no extras from an earlier
        // file remain.
        if (itemExtras == null) {
            itemExtras = new Bundle();
        } else {
            itemExtras.clear();
        }
        itemExtras.putInt("position", getItemPosition(cloudFile));
        itemExtras.putLong("UserId", userId);
        itemExtras.putString("fileName", cloudFile.fileName);
        itemExtras.putLong("version", cloudVersion);
        itemExtras.putString("CloudFileType", cloudFile.cloudFileType);
        if (cloudFile.createdTime != null) {
            itemExtras.putLong("createdTime", cloudFile.createdTime.getTime());
        }
        if (cloudFile.downloadUrl != null) {
            itemExtras.putString("ThumbnailUrl", cloudFile.downloadUrl.toString());
        }

        Intents.startCloudPhotoActivity(activity, itemExtras);
    }

    @Override
    protected void onItemLongClick(Cloud.CloudFile cloudFile) {
        Log.d("[", getItemPosition(cloudFile), "] ", cloudFile.getKey());
    }

    @Override
    public void removeItem(Cloud.CloudFile cloudFile) {
        // The grid is rebuilt rather than one row removed, because removing a file can merge or
        // drop date headers.
        synchronized (loadedFiles) {
            loadedFiles.remove(cloudFile);
        }

        reloadItems();
        saveCachedFiles();
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    @Override
    public int getItemViewType(int position) {
        Cloud.CloudFile cloudFile = getItem(position);
        return cloudFile != null ? cloudFile.type : super.getItemViewType(position);
    }

    /**
     * One extra view type for date header rows.
     */
    @Override
    public int getViewTypeCount() {
        return 1 + super.getViewTypeCount();
    }

    /**
     * Runs synchronously and blocks on task.get(), so it must not be called on the main thread.
     * Offset 0 clears all paging state. Any other offset with no cursor returns an empty page,
     * which signals the end.
     */
    @Override
    protected ListResult<Cloud.CloudFile> queryPage(final int offset, final int pageSize, boolean forceLoadNext) {
        Log.d(offset, "; ", pageSize, "; ", forceLoadNext);

        ListResult<Cloud.CloudFile> result = new ListResult<>();
        result.results = new ArrayList<>();

        if (offset == 0) {
            pageSeq = null;
            headerCount = 0;
            synchronized (loadedFiles) {
                loadedFiles.clear();
            }
            pendingFiles.clear();
        } else if (pageSeq == null) {
            Log.d("[END] ", offset, "; ", getTotalCount(), "/", forceLoadNext);
            return result;
        }

        PromisedTask<Cloud.ListFilesResult, Void, Cloud.ListFilesResult> task = null;
        try {
            PromisedTask<?, Float, Cloud.ListFilesResult> requestTask = requestFiles(offset, forceLoadNext);
            // Passes the listing through unchanged; its onError reports nonzero error codes
            // through the hosting activity, which must therefore be a BaseActivity.
            PromisedTask<Cloud.ListFilesResult, Void, Cloud.ListFilesResult> resultTask = new PromisedTask<Cloud.ListFilesResult, Void, Cloud.ListFilesResult>() {
                @Override
                protected Cloud.ListFilesResult doInBackground(Cloud.ListFilesResult input) {
                    Cloud.ListFilesResult result = input;
                    process(result);
                    return result;
                }

                @Override
                protected void onError(int errorCode) {
                    super.onError(errorCode);
                    if (errorCode != 0)
                        ((BaseActivity) activity).handleError(errorCode);
                }

                protected Cloud.ListFilesResult process(Cloud.ListFilesResult result) {
                    return result;
                }
            };
            requestTask.then(resultTask);
            task = resultTask;

            final Cloud.ListFilesResult o = task.get();

            // On the last page (no seq), the remaining pending files are older than anything the
            // server will return, so they are all added to the end.
            synchronized (loadedFiles) {
                loadedFiles.addAll(mergePendingFiles(o.results));
                if (o.seq == null) {
                    loadedFiles.addAll(pendingFiles);
                    o.results.addAll(pendingFiles);
                    pendingFiles.clear();
                }
            }
            // Passing the last shown item lets the header check continue across page boundaries
            // instead of starting again from the epoch.
            Cloud.CloudFile lastFile = (offset == 0) ? null : getItem(getCount() - 1);
            result.results.addAll(insertDateHeaders(lastFile, o.results));
            Log.d("[NORMAL] ", offset, "; ", pageSeq, "; ", getTotalCount(), "/", forceLoadNext, "; ", o.results.size());
            pageSeq = o.seq;
        } catch (Exception e) {
            // Any failure, including a null result from the first-page task, ends here and returns
            // the page as built so far, usually empty.
            if (task != null) task.cancel(true);

            if (!ConnectivityUtil.isConnected()) {
                // When offline, a receiver turns loading back on when connectivity returns and
                // unregisters itself on that first connected broadcast.
                ConnectivityUtil.registerReceiver(context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (ConnectivityUtil.isConnected()) {
                            Log.d("[CONNECTED]");
                            setLoadingEnabled(true);
                            ConnectivityUtil.unregisterReceiver(context, this);
                        }
                    }
                });
                Log.d("[DISCONNECTED] ", offset, "; ", pageSeq);
            } else {
                Log.d("[CANCEL] ", offset, "; ", pageSeq, "\n", e);
            }
        }

        // The total is at least baseCount plus headers. For example, baseCount 50, headerCount 3,
        // 20 shown and 22 new give max(53, 42) = 53.
        result.totalSize = Math.max((baseCount + headerCount), getCount() + result.results.size());
        Log.d("[RESULT] ", result.results.size(), "/", result.totalSize);
        return result;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Headers (-200) and type -201 take the whole row of getSpanLarge() columns; every other
        // item takes one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(context, BcTools.getSpanLarge());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int pfCloudPhotoViewType = getItemViewType(position);
                // header types span the whole row
                return isFullSpanType(pfCloudPhotoViewType) ? BcTools.getSpanLarge() : 1;
            }

            private boolean isFullSpanType(int pfCloudPhotoViewType) {
                return pfCloudPhotoViewType == -200 || pfCloudPhotoViewType == -201;
            }
        });
        return layoutManager;
    }

    public static class ItemViewHolder extends SimpleViewHolder {
        ImageView photoView;
        TextView groupNameView;
        TextView photoNumView;
        ImageView videoPlayIcon;
        /**
         * Set by setVideo before each bindPhoto call and read there to show the play icon.
         */
        private boolean isVideo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(BeautyCircleResourceIds.imageViewPhoto);
            groupNameView = (TextView) itemView.findViewById(BeautyCircleResourceIds.groupName);
            photoNumView = (TextView) itemView.findViewById(BeautyCircleResourceIds.photo_num);
            videoPlayIcon = (ImageView) itemView.findViewById(BeautyCircleResourceIds.video_play_icon);
        }

        public void setVideo(boolean video) {
            isVideo = video;
        }

        ItemViewHolder bindPosition(int position) {
            // The position label is shown only in developer mode.
            if (DeveloperMode.isDeveloperMode()) {
                photoNumView.setText("#" + position);
                photoNumView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        void bindPhoto(Uri photoUri) {
            if (photoUri != null) {
                photoView.setImageURI(photoUri);
                itemView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so a file without a URL still keeps its grid cell.
                itemView.setVisibility(View.INVISIBLE);
            }

            groupNameView.setVisibility(View.GONE);
            videoPlayIcon.setVisibility(isVideo ? View.VISIBLE: View.GONE);
        }

        /**
         * Header rows show only the label; the photo and play icon are hidden.
         */
        void bindGroupName(String groupName) {
            itemView.setVisibility(View.VISIBLE);
            groupNameView.setText(groupName);
            groupNameView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            videoPlayIcon.setVisibility(View.GONE);
        }
    }
}
