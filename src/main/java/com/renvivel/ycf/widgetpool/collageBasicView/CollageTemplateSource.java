package com.renvivel.ycf.widgetpool.collageBasicView;

import android.content.res.AssetManager;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.renvivel.model.ModelX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collage templates by type (classic, modern) and frame count (1 to MAX_FRAMES): the bundled
 * ones (assets://collage/&lt;tid&gt;/, fixedTemplates) and the downloaded ones (the archive store's
 * COLLAGES, downloadedTemplates, deletable). Each type has a list for every frame count, so
 * callers can read sizes without checks; the panels list downloaded before fixed per type.
 */
public class CollageTemplateSource {

    public enum ItemType {
        CLASSIC,
        MODERN
    }

    public enum ItemDirection {
        PORTRAIT,
        LANDSCAPE
    }

    public static class CollageItem {
        /** Archive store id of a downloaded template; -1 for bundled ones. */
        public long id = -1;
        public long templateId;
        public ItemType type;
        public ItemDirection direction;
        /** The template folder, ending with a separator (assets:// for bundled ones). */
        public String path;
        /** The template JSON file in path. */
        public String metadataName;
        /** The preview image, relative to path. */
        public String previewSuffix;
        /** The tiny preview image, relative to path. */
        public String resourceName;
        /** What CollageBasicViewFragment.loadTemplate takes: folder and JSON file. */
        public String layoutName;
        public String layoutInfo;
        /** The full path of the template JSON; see isTemplateAvailable. */
        public String assetPath;
        /** The template's layout version; see isLoadable. */
        public int layoutId;
        public boolean isNew;
    }

    public static final int MAX_FRAMES = 6;
    /** The newest collage layout version this app can draw. */
    public static final int SUPPORTED_LAYOUT_VERSION = 1;

    private static final String ASSET_ROOT = "collage";
    private static final String ASSET_PREFIX = "assets://";

    public final Map<ItemType, HashMap<Integer, List<CollageItem>>> templates = newMap();
    public final Map<ItemType, HashMap<Integer, List<CollageItem>>> fixedTemplates = newMap();
    public final Map<ItemType, HashMap<Integer, List<CollageItem>>> downloadedTemplates = newMap();

    private static class SingletonHolder {
        private static final CollageTemplateSource INSTANCE = new CollageTemplateSource();
    }

    public static CollageTemplateSource getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CollageTemplateSource() {
        reload();
    }

    private static Map<ItemType, HashMap<Integer, List<CollageItem>>> newMap() {
        Map<ItemType, HashMap<Integer, List<CollageItem>>> map = new EnumMap<ItemType, HashMap<Integer, List<CollageItem>>>(ItemType.class);
        for (ItemType type : ItemType.values()) {
            HashMap<Integer, List<CollageItem>> byCount = new HashMap<Integer, List<CollageItem>>();
            for (int count = 0; count <= MAX_FRAMES; count++) {
                byCount.put(count, new ArrayList<CollageItem>());
            }
            map.put(type, byCount);
        }
        return map;
    }

    private static void clear(Map<ItemType, HashMap<Integer, List<CollageItem>>> map) {
        for (HashMap<Integer, List<CollageItem>> byCount : map.values()) {
            for (List<CollageItem> list : byCount.values()) {
                list.clear();
            }
        }
    }

    /** Rebuilds the lists from the assets and the archive store. */
    public synchronized void reload() {
        clear(templates);
        clear(fixedTemplates);
        clear(downloadedTemplates);
        loadDownloaded();
        loadBundled();
    }

    private void loadBundled() {
        AssetManager assets = Globals.getInstance().getAssets();
        String[] folders;
        try {
            folders = assets.list(ASSET_ROOT);
        } catch (IOException e) {
            Log.e("CollageTemplateSource", "list assets", e);
            return;
        }
        if (folders == null) {
            return;
        }
        Set<String> listed = new HashSet<String>();
        for (String name : folders) {
            // Robolectric lists the files of the subfolders too ("<tid>/collage.json"): the folder is the first part.
            String folder = name.split("/")[0];
            if (!listed.add(folder)) {
                continue;
            }
            String dir = ASSET_ROOT + "/" + folder + "/";
            String json = null;
            try {
                String[] files = assets.list(ASSET_ROOT + "/" + folder);
                if (files != null) {
                    for (String f : files) {
                        if (f.endsWith(".json")) {
                            json = f;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("CollageTemplateSource", "list " + dir, e);
            }
            if (json == null) {
                continue;
            }
            long tid;
            try {
                tid = Long.parseLong(folder);
            } catch (NumberFormatException e) {
                tid = -1;
            }
            createItem(fixedTemplates, ASSET_PREFIX + dir, json, tid, null, null);
        }
    }

    private void loadDownloaded() {
        ArchiveFileStore store = ArchiveDatabaseManager.getArchiveFileStore();
        TemplateDao newFlags = ArchiveDatabaseManager.getArchiveTaskStore();
        TemplateFilter filter = new TemplateFilter(OrderType.Download, CategoryType.COLLAGES);
        int count = store.countTemplates(filter);
        for (int i = 0; i < count; i++) {
            DownloadedTemplate template = store.findTemplateAt(filter, i);
            if (template == null || template.getFolderPath() == null) {
                continue;
            }
            String dir = template.getFolderPath().endsWith(File.separator) ? template.getFolderPath() : template.getFolderPath() + File.separator;
            File[] jsons = new File(dir).listFiles();
            String json = null;
            if (jsons != null) {
                for (File f : jsons) {
                    if (f.getName().endsWith(".json")) {
                        json = f.getName();
                        break;
                    }
                }
            }
            if (json == null) {
                continue;
            }
            CollageItem item = createItem(downloadedTemplates, dir, json, template.getTid(), template.getCollageType(), template.getCollageLayoutType());
            if (item != null) {
                item.id = template.getTid();
                FunSticker flag = newFlags.getById(template.getTid());
                item.isNew = flag != null && flag.isNew();
            }
        }
    }

    /**
     * Parses the template JSON and files the item under its type and frame count (its dynamic
     * images) in map and templates; the store's type and layout win over the JSON's when known.
     * Returns null for a template that does not parse or has no frame count from 1 to MAX_FRAMES.
     */
    private CollageItem createItem(Map<ItemType, HashMap<Integer, List<CollageItem>>> map, String dir, String json, long tid, CollageType collageType, CollageLayoutType layoutType) {
        CollageTemplateParser.Collage collage = new CollageTemplateParser(Globals.getInstance()).parseCollage(dir, json);
        if (collage == null) {
            return null;
        }
        CollageItem item = new CollageItem();
        item.templateId = tid;
        item.path = dir;
        item.metadataName = json;
        item.layoutName = dir;
        item.layoutInfo = json;
        item.assetPath = dir + json;
        // Empty when the template names no preview, so path + name stays a (missing) file path.
        item.previewSuffix = collage.thumbImage != null && collage.thumbImage.value != null ? collage.thumbImage.value : "";
        item.resourceName = collage.thumbImageTiny != null && collage.thumbImageTiny.value != null ? collage.thumbImageTiny.value : item.previewSuffix;
        item.layoutId = parseInt(collage.version, 1);

        if (collageType == CollageType.CLASSIC || collageType == CollageType.MODERN) {
            item.type = collageType == CollageType.CLASSIC ? ItemType.CLASSIC : ItemType.MODERN;
        } else {
            String type = collage.type != null ? collage.type.value : null;
            item.type = "classic".equalsIgnoreCase(type) ? ItemType.CLASSIC : ItemType.MODERN;
        }

        if (layoutType == CollageLayoutType.LANDSCAPE || layoutType == CollageLayoutType.PORTRAIT) {
            item.direction = layoutType == CollageLayoutType.LANDSCAPE ? ItemDirection.LANDSCAPE : ItemDirection.PORTRAIT;
        } else {
            item.direction = collage.getWidth() > collage.getHeight() ? ItemDirection.LANDSCAPE : ItemDirection.PORTRAIT;
        }

        int frames = 0;
        if (collage.images != null) {
            for (CollageTemplateParser.Collage.Image image : collage.images) {
                if (image.type == null || image.type.isDynamic()) {
                    frames++;
                }
            }
        }
        if (frames < 1 || frames > MAX_FRAMES) {
            return null;
        }
        map.get(item.type).get(frames).add(item);
        templates.get(item.type).get(frames).add(item);
        return item;
    }

    private static int parseInt(ModelX.Attribute attribute, int fallback) {
        if (attribute == null || attribute.value == null) {
            return fallback;
        }
        try {
            return (int) Float.parseFloat(attribute.value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Whether the layout version can be drawn by this app. */
    public boolean isLoadable(int layoutId) {
        return layoutId <= SUPPORTED_LAYOUT_VERSION;
    }

    /** Whether any template takes this many photos. */
    public synchronized boolean canSelect(int frameCount) {
        if (frameCount < 1 || frameCount > MAX_FRAMES) {
            return false;
        }
        for (ItemType type : ItemType.values()) {
            if (!templates.get(type).get(frameCount).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the template's JSON is still there (bundled ones always are). */
    public boolean isTemplateAvailable(String assetPath) {
        if (assetPath == null) {
            return false;
        }
        if (assetPath.startsWith(ASSET_PREFIX)) {
            return true;
        }
        return new File(assetPath).exists();
    }

    public void setNewFlag(long templateId, boolean isNew) {
        TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();
        FunSticker sticker = dao.getById(templateId);
        if (sticker != null) {
            dao.setNewFlag(sticker, isNew);
        }
    }

    /**
     * Deletes the downloaded template at index in the type's list for frameCount (downloaded
     * first, then fixed); fixed templates cannot be deleted.
     */
    public synchronized void deleteTemplate(ItemType type, int frameCount, int index) {
        List<CollageItem> downloaded = downloadedTemplates.get(type).get(frameCount);
        if (downloaded == null || index < 0 || index >= downloaded.size()) {
            return;
        }
        CollageItem item = downloaded.remove(index);
        templates.get(type).get(frameCount).remove(item);
        ArchiveDatabaseManager.getArchiveFileStore().deleteTemplate(item.id);
        FileUtils2.deleteRecursive(new File(item.path));
    }

    public synchronized boolean hasDeletableTemplates() {
        for (HashMap<Integer, List<CollageItem>> byCount : downloadedTemplates.values()) {
            for (List<CollageItem> list : byCount.values()) {
                if (!list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
