/*
 * Parses effect presets ahead of use in the background and caches the results in global maps,
 * using one shared instance. preParseAll starts three kinds of work: sample presets for one mode,
 * advance settings for built-in and in-place-download effects, and downloaded effect templates.
 * Each started task is recorded in a pending map keyed by its id. When a task's onPostExecute
 * runs, it stores its result, removes its own entry and, once every pending map is empty, fires
 * and clears the queued callbacks and then the listener. Ids that are already pending or already
 * cached are skipped, so repeated calls only start the missing work. The instance also registers
 * as a NetworkManager removal listener, and each onRemoved starts a fresh parse of that effect
 * template.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import android.os.AsyncTask;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.unzipped.UnzippedEffectMetadata;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.ToneUtils;
import com.renvivel.ycf.utility.model.AdvanceEffectSetting;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreParsePresetSettingTask implements NetworkManager.RemovalListener {
    /**
     * Pool sizing follows the processor count: with 4 processors there are 5 core threads and at
     * most 9 threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * The queue holds at most 512 waiting tasks. ThreadPoolExecutor adds threads above the core
     * size only once this queue is full. With the queue full and every thread busy, the default
     * handler rejects execute with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(512);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // One counter is shared by every thread this factory creates, so the thread names run #1,
        // #2 and so on across the whole pool.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PreParsePresetSettingAsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Threads above the core count end after being idle for one second.
     */
    private static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1,
            TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * The same filter is used both to count effect templates and to fetch them by index in
     * parseDownloadedPresets, so the indices line up with the count.
     */
    private final com.renvivel.ycf.database.more.types.TemplateFilter effectQuery = new com.renvivel.ycf.database.more.types.TemplateFilter(OrderType.Download, CategoryType.EFFECTS);

    private final PresetSettingParser effectCache;
    private final ArrayList<ParseAllPresetCallback> callbacks = new ArrayList<>();
    /**
     * Pending parses of downloaded templates, keyed by template id. Each entry is removed in
     * onParsed.
     */
    private final Map<Long, ParsePresetTask> downloadTasks = new HashMap<>();
    /**
     * Pending sample parses, with one map per effect mode, keyed by the computed effect id.
     */
    private final Map<EffectUtility.EffectMode, Map<Integer, ParsePresetTask>> sampleTasks = new HashMap<>();
    /**
     * Pending advance-setting loads, keyed by effect id. An entry is removed only when its load
     * yields a setting.
     */
    private final Map<Integer, LoadAdvanceSettingTask> builtInTasks = new HashMap<>();

    /**
     * The listener is only called from task completions, never from the immediate completion path
     * in preParseAll.
     */
    private OnAllParsedListener listener;

    private PreParsePresetSettingTask() {
        // A map is created for every mode up front, so sampleTasks.get(mode) never returns null in
        // parseSamplePresets or onParsed.
        for (EffectUtility.EffectMode mode : EffectUtility.EffectMode.values()) {
            sampleTasks.put(mode, new HashMap<Integer, ParsePresetTask>());
        }
        Globals.getInstance().prepareEffects();
        effectCache = PresetSettingParser.getInstance();
        registerNetworkListener();
    }

    /**
     * The holder idiom has the JVM build the instance lazily, exactly once, on first access.
     */
    public static PreParsePresetSettingTask getInstance() {
        return InstanceHolder.instance;
    }

    public void registerNetworkListener() {
        NetworkManager networkManager = NetworkManager.getInstance();
        // Without a network manager, registration is skipped and removal notices are not received.
        if (networkManager != null) {
            networkManager.addRemovalListener(this);
        }
    }

    public void setListener(OnAllParsedListener listener) {
        this.listener = listener;
    }

    /**
     * The callback is queued until every pending parse finishes. The completion check below also
     * looks at builtInTasks, so a run with only built-in loads pending completes through
     * onSettingLoaded.
     */
    public void preParseAll(EffectUtility.EffectMode mode, ParseAllPresetCallback callback) {
        // A null callback is accepted but not queued. The parse still runs.
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
        // All three kinds of work are started before the pending maps are checked, so the check
        // sees every task that was just launched.
        parseSamplePresets(mode);
        parseBuiltInEffects();
        parseDownloadedPresets(ArchiveDatabaseManager.getArchiveFileStore().countTemplates(effectQuery));
        for (Map<Integer, ParsePresetTask> tasks : sampleTasks.values()) {
            if (!tasks.isEmpty())
                return;
        }
        if (downloadTasks.isEmpty() && builtInTasks.isEmpty()) {
            notifyAllParsed();
        }
    }

    private void notifyAllParsed() {
        Log.d("PreParsePresetSettingTask", "ParseAllPresetCallback.onComplete");
        // Callbacks are run and then cleared under one lock, so each queued callback fires once.
        synchronized (callbacks) {
            for (ParseAllPresetCallback callback : callbacks) {
                callback.onComplete();
            }
            callbacks.clear();
        }
    }

    /**
     * Queued callbacks are dropped first, so cancelled work never reports completion. A cancelled
     * AsyncTask runs onCancelled instead of onPostExecute, so its entry would never be removed;
     * that is why the maps are cleared here.
     */
    public void cancelAll() {
        synchronized (callbacks) {
            callbacks.clear();
        }
        for (long effectId : downloadTasks.keySet()) {
            ParsePresetTask task = downloadTasks.get(effectId);
            if (task != null)
                task.cancel(true);
        }
        downloadTasks.clear();
        for (Map<Integer, ParsePresetTask> tasks : sampleTasks.values()) {
            for (int effectId : tasks.keySet()) {
                ParsePresetTask task = tasks.get(effectId);
                if (task != null)
                    task.cancel(true);
            }
            tasks.clear();
        }
    }

    private void parseSamplePresets(EffectUtility.EffectMode mode) {
        Map<Integer, ParsePresetTask> modeTasks = sampleTasks.get(mode);
        Map<Integer, PresetSettingParser.PresetCache> cache = Globals.getSamplePresetCache(mode);
        // If the mode has no sample cache, no sample parse is started for it.
        if (cache != null) {
            int categoryCount = EffectUtility.getGroupCount(mode);
            for (int i = 0; i < categoryCount; ++i) {
                int itemCount = EffectUtility.getItemCount(mode, i);
                for (int j = 0; j < itemCount; ++j) {
                    // Category * 100 + index, offset by 2 in the first capture category and by 1 elsewhere
                    int effectId = i * 100 + j + ((mode == EffectUtility.EffectMode.Capture || mode == EffectUtility.EffectMode.CaptureEdit) && i == 0 ? 2 : 1);
                    // With the id computed above, Capture category 0 item 3 gives 0+3+2 = 5, and
                    // category 1 item 0 gives 100+0+1 = 101. Other modes give 4 and 101. An id is
                    // parsed only if it is neither pending nor a cache key. A key mapped to null,
                    // from a failed parse, still counts as present, so it is not retried.
                    if (!modeTasks.containsKey(effectId) && !cache.containsKey(effectId) && !(cache.containsKey(effectId) && cache.get(effectId) == null)) {
                        String path = EffectUtility.getPresetPath(mode, i, j);
                        ParsePresetTask task = new ParsePresetTask(effectId, 0, null, PresetContentType.Sample, mode);
                        // Sample parses run on the bounded pool above, not on AsyncTask's shared
                        // executor.
                        task.executeOnExecutor(EXECUTOR, path);
                        modeTasks.put(effectId, task);
                    }
                }
            }
        }
    }

    private void parseBuiltInEffects() {
        if (ToneUtils.isAdvanceEffectSupported()) {
            for (int effectId : AdvanceEffectSetting.EFFECTS_BUILT_IN) {
                // Both lists are checked against the same builtInTasks map, so an id found in both
                // lists is loaded once.
                if (!builtInTasks.containsKey(effectId) && Globals.advanceEffectSettings.get(effectId) == null) {
                    LoadAdvanceSettingTask task = new LoadAdvanceSettingTask();
                    task.executeOnExecutor(EXECUTOR, effectId);
                    builtInTasks.put(effectId, task);
                }
            }
            for (int effectId : AdvanceEffectSetting.EFFECTS_IN_PLACE_DOWNLOAD) {
                if (!builtInTasks.containsKey(effectId) && Globals.advanceEffectSettings.get(effectId) == null) {
                    LoadAdvanceSettingTask task = new LoadAdvanceSettingTask();
                    task.executeOnExecutor(EXECUTOR, effectId);
                    builtInTasks.put(effectId, task);
                }
            }
        }
    }

    private void parseDownloadedPresets(int effectCount) {
        for (int i = 0; i < effectCount; ++i) {
            com.renvivel.ycf.database.template.DownloadedTemplate effectItem = ArchiveDatabaseManager.getArchiveFileStore().findTemplateAt(effectQuery, i);
            // Null templates are skipped and never become pending.
            if (effectItem != null) {
                long downloadId = effectItem.getTid();
                // Same rule as for samples: a template id that is pending, or cached even with a
                // null result, is not parsed again.
                if (!downloadTasks.containsKey(downloadId) && !Globals.getInstance().downloadedPresetCache.containsKey(downloadId) &&
                        !(Globals.getInstance().downloadedPresetCache.containsKey(downloadId) && Globals.getInstance().downloadedPresetCache.get(downloadId) == null)) {
                    UnzippedEffectMetadata metadata = (UnzippedEffectMetadata) effectItem.getUnzippedMetadata();
                    // A template without unzipped metadata never becomes pending, so it cannot
                    // block completion.
                    if (metadata != null) {
                        String dir = metadata.getFile().getAbsolutePath();
                        String path = dir + File.separator + "preset.pdadj";
                        // Passing the directory makes the parser use parseInDirectory instead of
                        // parse.
                        ParsePresetTask task = new ParsePresetTask(0, downloadId, dir, PresetContentType.Download, null);
                        downloadTasks.put(downloadId, task);
                        // Download parses use AsyncTask's shared pool.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                    }
                }
            }
        }
    }

    protected boolean isAllParsed() {
        for (Map<Integer, ParsePresetTask> tasks : sampleTasks.values()) {
            if (!tasks.isEmpty())
                return false;
        }
        return builtInTasks.isEmpty() && downloadTasks.isEmpty();
    }

    @Override
    public void onRemoved(long downloadId) {
        // Only effect templates with unzipped metadata are parsed. No pending or cache check is
        // made here, so any pending entry for the id is replaced by the new task.
        com.renvivel.ycf.database.template.DownloadedTemplate effectItem = ArchiveDatabaseManager.getArchiveFileStore().findTemplate(downloadId);
        if (effectItem != null && effectItem.getCategoryType() == CategoryType.EFFECTS) {
            UnzippedEffectMetadata metadata = (UnzippedEffectMetadata) effectItem.getUnzippedMetadata();
            if (metadata != null) {
                String dir = metadata.getFile().getAbsolutePath();
                String path = dir + File.separator + "preset.pdadj";
                ParsePresetTask task = new ParsePresetTask(0, downloadId, dir, PresetContentType.Download, null);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                downloadTasks.put(downloadId, task);
            }
        }
    }

    private enum PresetContentType {
        Sample,
        Download
    }

    /**
     * Parses one preset file on a pool thread and records the result on the main thread. effectId
     * and mode are used only for samples; downloadId is used only for downloads.
     */
    private class ParsePresetTask extends AsyncTask<String, Void, PresetSettingParser.PresetCache> {
        private final int effectId;
        private final long downloadId;
        private final String directory;
        private final PresetContentType contentType;
        private final EffectUtility.EffectMode mode;

        public ParsePresetTask(int effectId, long downloadId, String directory, PresetContentType contentType, EffectUtility.EffectMode mode) {
            this.effectId = effectId;
            this.downloadId = downloadId;
            this.directory = directory;
            this.contentType = contentType;
            this.mode = mode;
        }

        @Override
        protected PresetSettingParser.PresetCache doInBackground(String... paths) {
            return parseFile(paths);
        }

        protected PresetSettingParser.PresetCache parseFile(String... path) {
            // Returns null when the task is cancelled or the path is null. With no directory
            // (samples) it calls parse, otherwise parseInDirectory.
            return isCancelled() || path[0] == null ? null :
                    directory == null ? effectCache.parse(path[0]) : effectCache.parseInDirectory(path[0], directory);
        }

        @Override
        protected void onPostExecute(PresetSettingParser.PresetCache cache) {
            onParsed(cache);
        }

        protected void onParsed(PresetSettingParser.PresetCache cache) {
            // A null result is cached like any other, which makes later preParseAll calls skip
            // that id.
            switch (contentType) {
                case Sample:
                    Map<Integer, ParsePresetTask> modeTasks = sampleTasks.get(mode);
                    Map<Integer, PresetSettingParser.PresetCache> sampleCache = Globals.getSamplePresetCache(mode);
                    // If the mode's sample cache is gone, the result is dropped, but the pending
                    // entry is still removed.
                    if (sampleCache != null)
                        sampleCache.put(effectId, cache);
                    modeTasks.remove(effectId);
                    break;
                case Download:
                    Globals.getInstance().downloadedPresetCache.put(downloadId, cache);
                    downloadTasks.remove(downloadId);
                    break;
            }
            // Completion is checked after every parse, and it fires only when all three kinds of
            // work have no pending entries.
            if (isAllParsed()) {
                notifyAllParsed();
                if (listener != null)
                    listener.onAllParsed();
            }
        }
    }

    /**
     * Loads one advance effect setting. effectId is set on the pool thread in loadSetting and then
     * read in onSettingLoaded on the main thread.
     */
    private class LoadAdvanceSettingTask extends AsyncTask<Integer, Void, AdvanceEffectSetting> {
        private int effectId;

        @Override
        protected AdvanceEffectSetting doInBackground(Integer... effectId) {
            return loadSetting(effectId);
        }

        @Override
        protected void onPostExecute(AdvanceEffectSetting setting) {
            onSettingLoaded(setting);
        }

        protected AdvanceEffectSetting loadSetting(Integer... effectId) {
            this.effectId = effectId[0];
            // The file name is the string Globals returns for this effect id, resolved under the
            // download destination.
            File settingFile = new File(AdvanceEffectSetting.DOWNLOAD_DEST, Globals.getInstance().getString(this.effectId));
            AdvanceEffectSetting setting;
            // An existing file that fails to load is deleted and the default setting is used
            // instead. A missing file also falls back to the default.
            if (settingFile.exists()) {
                setting = AdvanceEffectSetting.loadFromFile(settingFile.getPath(), this.effectId);
                if (setting != null)
                    return setting;
                else
                    FileUtils2.deleteRecursively(settingFile);
            }
            setting = AdvanceEffectSetting.loadDefault(this.effectId, Globals.getInstance());
            return setting;
        }

        protected void onSettingLoaded(AdvanceEffectSetting setting) {
            // A null setting leaves the entry in builtInTasks, so completion is not reported from
            // this load.
            if (setting != null) {
                Globals.advanceEffectSettings.put(effectId, setting);
                builtInTasks.remove(effectId);
                if (isAllParsed()) {
                    notifyAllParsed();
                    if (listener != null)
                        listener.onAllParsed();
                }
            }
        }
    }

    public interface OnAllParsedListener {
        void onAllParsed();
    }

    public interface ParseAllPresetCallback {
        void onComplete();
    }

    private static class InstanceHolder {
        private static final PreParsePresetSettingTask instance = new PreParsePresetSettingTask();

        private InstanceHolder() {
        }
    }
}
