package com.renvivel.ycf.widgetpool.panel.cutoutpanel;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DownloadCallback;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadUriTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.ZipUtil;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.widgetpool.template.callback.TemplateListener;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cutout templates of the two cutout categories (CUTOUTFUN, CUTOUTARTISTIC), as the template
 * metadata store lists them. Each is an in-place download template: its package (zip) is
 * downloaded from the template's download uri into its cache file and unpacked into its folder,
 * after which it reloads and reads as ready. Listeners of a category are told of templates that
 * appear in or leave the store.
 */
public class CutoutTemplateManager {
    private static final String TAG = "CutoutTemplateManager";
    private static final CategoryType[] CATEGORIES = {CategoryType.CUTOUTFUN, CategoryType.CUTOUTARTISTIC};

    private final Map<Long, CutoutTemplateFactory.CutoutTemplate> templates = new LinkedHashMap<>();
    private final Map<CategoryType, List<TemplateListener>> listeners = new EnumMap<>(CategoryType.class);

    public static CutoutTemplateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CutoutTemplateManager INSTANCE = new CutoutTemplateManager();
    }

    private CutoutTemplateManager() {
        for (CategoryType category : CATEGORIES) {
            listeners.put(category, new CopyOnWriteArrayList<TemplateListener>());
        }
    }

    /**
     * Every cutout template, promotions first and then by ascending id. The store is read again
     * on each call: templates new to the manager are added and their category's listeners told,
     * templates gone from the store are dropped and their listeners told.
     */
    public List<CutoutTemplateFactory.CutoutTemplate> getTemplates() {
        final List<Long> added = new ArrayList<>();
        final List<CutoutTemplateFactory.CutoutTemplate> removed = new ArrayList<>();
        final List<CutoutTemplateFactory.CutoutTemplate> result;
        synchronized (templates) {
            final Map<Long, FunSticker> stored = new LinkedHashMap<>();
            for (CategoryType category : CATEGORIES) {
                for (FunSticker sticker : ArchiveDatabaseManager.getArchiveTaskStore().listByType(category)) {
                    stored.put(sticker.getId(), sticker);
                }
            }
            for (Map.Entry<Long, CutoutTemplateFactory.CutoutTemplate> entry : new ArrayList<>(templates.entrySet())) {
                if (!stored.containsKey(entry.getKey())) {
                    templates.remove(entry.getKey());
                    removed.add(entry.getValue());
                }
            }
            for (FunSticker sticker : stored.values()) {
                if (!templates.containsKey(sticker.getId())) {
                    final CutoutTemplateFactory.CutoutTemplate template = CutoutTemplateFactory.createTemplate(new CutoutTemplateFactory.TemplateRequest(
                            sticker.getName(), sticker.getId(), sticker.getType(), CutoutTemplateFactory.Source.INPLACE_DOWNLOAD));
                    template.setThumbnailUri(sticker.getDownloadUri() == null ? null : sticker.getDownloadUri().toString());
                    templates.put(sticker.getId(), template);
                    added.add(sticker.getId());
                }
            }
            result = new ArrayList<>(templates.values());
        }
        Collections.sort(result, CutoutTemplateFactory.CutoutTemplate.PRIORITY_ORDER);

        for (CutoutTemplateFactory.CutoutTemplate template : removed) {
            for (TemplateListener listener : listenersOf(template.getCategory())) {
                listener.onTemplateRemoved(template.getTemplateId());
            }
        }
        for (Long id : added) {
            final CutoutTemplateFactory.CutoutTemplate template = getTemplate(id);
            if (template != null) {
                for (TemplateListener listener : listenersOf(template.getCategory())) {
                    listener.onTemplateAdded(id);
                }
            }
        }
        return result;
    }

    /** The template with this id, or null when the manager holds none. */
    public CutoutTemplateFactory.CutoutTemplate getTemplate(long templateId) {
        synchronized (templates) {
            return templates.get(templateId);
        }
    }

    public void registerListener(CategoryType category, TemplateListener listener) {
        final List<TemplateListener> list = listeners.get(category);
        if (list != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    private List<TemplateListener> listenersOf(CategoryType category) {
        final List<TemplateListener> list = listeners.get(category);
        return list != null ? list : Collections.<TemplateListener>emptyList();
    }

    /**
     * Downloads the template's package from its download uri into its cache file, unpacks it
     * into the template's folder and reloads the template. Success means the template is ready;
     * an unknown id, an invalid download info, a failed download or unpack, or a package that
     * does not parse is a failure. The cache zip is deleted after unpacking unless download
     * folders are kept.
     */
    public void downloadTemplate(final long templateId, final DownloadCallback<Void, TaskFailure, ImmutableFraction, Void> callback) {
        final CutoutTemplateFactory.CutoutTemplate template = getTemplate(templateId);
        if (template == null) {
            callback.onFailure(new TaskFailure(null, new IllegalArgumentException("Unknown cutout template: " + templateId)));
            return;
        }
        final CutoutTemplateFactory.TemplateInfo info = template.getInfo();
        if (!info.isValid()) {
            callback.onFailure(new TaskFailure(null, new IllegalStateException("No download info for cutout template: " + templateId)));
            return;
        }
        final File cacheFile;
        try {
            cacheFile = info.createCacheFile();
        } catch (IOException e) {
            callback.onFailure(new TaskFailure(null, e));
            return;
        }

        NetworkManager.getInstance().enqueueTask(new DownloadUriTask(info.getUri(), cacheFile, new DownloadUriTask.Listener() {
            @Override
            public void onResult(File file) {
                final File dir = ZipUtil.unzip(new File(info.getFolderPath()), file);
                if (!NetworkManager.hasDownloadFolder()) {
                    file.delete();
                }
                if (dir != null && template.reload()) {
                    callback.onSuccess(null);
                } else {
                    Log.e(TAG, "unpack failed, templateId=" + templateId);
                    callback.onFailure(new TaskFailure(null, new Exception("unzip failed")));
                }
            }

            @Override
            public void onError(TaskFailure error) {
                callback.onFailure(error);
            }

            @Override
            public void onProgress(ImmutableFraction progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onCancel(Void cancel) {
                callback.onCancel(null);
            }
        }));
    }
}
