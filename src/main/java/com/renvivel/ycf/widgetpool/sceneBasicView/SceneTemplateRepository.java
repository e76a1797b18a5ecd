/*
 * Keeps two lists of scene templates. One is a catalog built from bundled sample folders under the
 * app's files directory plus an XML resource; the other lists downloaded templates read from the
 * archive metadata store. A single instance is created lazily on the first getInstance call and
 * loads the catalog in its constructor, and getItems reloads the catalog on each call in
 * consultation or test mode. refreshItems rebuilds the downloaded list, whose items carry the
 * store's new flag, which isDownloaded and setFlagged read and write. Both loaders set the
 * external fonts path before loading and clear the template loader's cache afterwards.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.os.Environment;

import app.template.TemplateLoader;

import com.torletro.roma.entity.Template;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedImageChefMetadata;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadTemplateTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FontDownloadTask;
import com.pf.common.utility.AssetCopier;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SceneTemplateRepository
{
    /**
     * One template with its store id (-1 for catalog entries), its version and the store's new
     * flag.
     */
    public static class SceneItem
    {
        public long itemId;
        public boolean downloaded;
        public double version;
        public Template template;

        public SceneItem(long id, double version, boolean downloaded, Template template)
        {
            this.itemId = id;
            this.downloaded = downloaded;
            this.version = version;
            this.template = template;
        }
    }

    /**
     * Sample templates live in the scene folder under the files directory, which
     * copyAssetsToExternal fills from the assets.
     */
    private static final String storageRoot = Globals.getFilesDirPath();
    private static final String sceneDir = storageRoot + "/scene";

    /**
     * Names of the six sample folders loaded into the catalog, in this order.
     */
    private static final List<String> SAMPLE_FOLDERS;

    // Constant config values
    static {
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>();
        builder.add(
                "aviator_sunglasses",
                "eiffel_tower_photo",
                "venice_vacation_photo",
                "cafe_travel_camera",
                "fashion_cover",
                "love_lock"
        );
        SAMPLE_FOLDERS = builder.build();
    }

    /**
     * Metadata store used to count, find and delete downloaded templates.
     */
    private ArchiveFileStore metadataStore;
    /**
     * Store holding each template's new flag, keyed by id.
     */
    private TemplateDao downloadStateStore;

    /**
     * Downloaded templates, rebuilt by refreshItems and shrunk by removeItem.
     */
    public List<SceneItem> items = new ArrayList<SceneItem>();
    // Templates loaded from the bundled sample folders and XML
    private List<SceneItem> catalogItems = new ArrayList<SceneItem>();


    // All the code is under this private class's scope for on-demand initialization.
    private static class SingletonHolder
    {
        /**
         * Built on first access to the holder, that is, on the first getInstance call, which then
         * runs the catalog load.
         */
        private static final SceneTemplateRepository INSTANCE = new SceneTemplateRepository();

    }

    private SceneTemplateRepository()
    {
        // Both stores are set here because removeItem, refreshItems, addLocalTestItems and the
        // flag methods read them.
        metadataStore = ArchiveDatabaseManager.getArchiveFileStore();
        downloadStateStore = ArchiveDatabaseManager.getArchiveTaskStore();
        // Immediately load XML and templates for catalog
        loadTemplates();
    }

    /**
     * Returns instance of {@code SceneTemplateRepository}.
     * @return the instance.
     */
    public static SceneTemplateRepository getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Clears the template loader's cache.
     */
    private void clearTemplateCache()
    {
        TemplateLoader.getTemplates().clear();
    }

    private void loadTemplates()
    {
        // Use the downloaded fonts folder, if there is one
        String path = FontDownloadTask.getFontsFolderPath(null);
        // The external fonts path is set only for a non-null, non-empty folder and must be in
        // place before templates are parsed.
        if (path != null && !path.isEmpty()) {
            TemplateLoader.setExternalPath(path);
            Log.d("BC_LOG", "setExternalFontPath : " + path);
        }

        List<Template> templateArray = new ArrayList<Template>();
        // Each sample folder is loaded from sceneDir/<name>/; a folder that yields null adds
        // nothing.
        for (int i = 0; i < SAMPLE_FOLDERS.size(); i++) {
            String templateFolderPath = sceneDir + "/" + SAMPLE_FOLDERS.get(i) + "/";
            ArrayList<Template> templates = TemplateLoader.loadFromDirectory(Globals.getInstance(), templateFolderPath, null);
            if (templates != null) {
                templateArray.addAll(templates);
            }
        }
        // XML catalog templates follow the sample ones in list order.
        templateArray.addAll(TemplateLoader.loadFromXml(Globals.getInstance(), Globals.getInstance().getResources().getXml(R.xml.catalogcustom)));
        List<SceneItem> tempItems = new ArrayList<SceneItem>();
        for (int i = 0; i < templateArray.size(); i++) {
            // Catalog items carry id -1 and downloaded false, since they have no store record.
            SceneItem sceneItem = new SceneItem(-1, templateArray.get(i).getVersion(), false, templateArray.get(i));
            tempItems.add(sceneItem);
        }

        // The new list is built fully before catalogItems is cleared and refilled, with the loader
        // cache cleared in between.
        clearTemplateCache();
        catalogItems.clear();
        catalogItems.addAll(tempItems);
    }

    public void removeItem(int index)
    {
        // Indices at or past the end are ignored. The item leaves the list before its metadata is
        // deleted by store id.
        if (items.isEmpty() || index >= items.size())
            return;

        SceneItem removeItem = items.get(index);
        if (removeItem == null)
            return;

        items.remove(index);

        metadataStore.deleteTemplate(removeItem.itemId);
    }

    public boolean isSupportedVersion(double version)
    {
        // A version is supported when it does not exceed the loader's max scale; for example, with
        // a max of 2.0, 2.0 passes and 2.1 does not.
        return version <= TemplateLoader.getMaxScale();
    }

    public static boolean copyAssetsToExternal(int retryCount)
    {
        // Makes retryCount + 1 attempts in all, so 2 gives up to three tries. Each attempt deletes
        // the scene folder, then copies the scene assets into the files directory. The first
        // attempt that throws nothing returns true.
        for (int i = retryCount; i >=0; --i) {
            try {
                FileUtils2.deleteRecursive(new File(sceneDir));
                AssetCopier.copyAssets(Globals.getInstance(), "scene", new File(storageRoot));
                return true;
            } catch (Throwable e) {
                Log.e("SceneTemplateSource", "copyTemplateToExternalStorage", e);
            }
        }

        return false;
    }

    public void addLocalTestItems() {
        List<Long> templateIds = new ArrayList<Long>(metadataStore.getAllTids());
        Long testTemplateId = 0L;
        // New ids continue from the last id the store lists, or start at 1 when it lists none.
        if (templateIds.size() > 0)
            testTemplateId = templateIds.get(templateIds.size() - 1);
        String testTemplateFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp/ypf/scene/";
        File testTemplateFolder = new File(testTemplateFolderPath);
        if (!testTemplateFolder.exists()) {
            return;
        }
        File[] fileArray = testTemplateFolder.listFiles();
        if (fileArray == null) {
            return;
        }
        for (File file : fileArray) {
            JSONObject testTemplateJSON = new JSONObject();
            try {
                // The id advances before the JSON is built, so a file that fails still uses up an
                // id; errors are logged per file and the loop goes on.
                testTemplateId++;
                testTemplateJSON.put("tid", testTemplateId);
                testTemplateJSON.put("guid", "testGUID");
                testTemplateJSON.put("type", CategoryType.IMAGECHEFS.name());
                testTemplateJSON.put("name", file.getName());
                testTemplateJSON.put("thumbnail", "THUMBNAIL_URL");
                testTemplateJSON.put("downloadurl", "DOWNLOAD_URL");
                testTemplateJSON.put("downloadchecksum", "DOWNLOAD_CHECKSUM");
                // Each file in the folder becomes an IMAGECHEFS record with its file name and
                // fixed strings for the other fields, saved together with the file.
                FunSticker tmp = new FunSticker(testTemplateJSON);

                DownloadTemplateTask.saveTemplate(tmp, file);
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                        "[FrameCtrl] generateTestContent()",
                        "occur an error: " + e.toString()
                )));
            }
        }
    }

    ////////////////////////
    // Templates Catalog //
    ////////////////////////
    public List<SceneItem> getItems()
    {

        // In consultation or test mode the catalog is reloaded on every call; otherwise the
        // constructor's load is reused.
        if (NetworkManager.isConsultationOrTestMode()) {
            loadTemplates();
        }

        // Returns a read-only view, so a later reload changes what callers already hold.
        return Collections.unmodifiableList(catalogItems);
    }

    public boolean hasPendingItems()
    {
        return items.size() > 0;
    }

    public boolean isDownloaded(long itemId)
    {
        FunSticker fs = downloadStateStore.getById(itemId);
        // Returns the store's new flag for the id, or false when there is no record.
        return fs != null ? fs.isNew() : false;
    }

    public void refreshItems()
    {
        // add local testing templates
        if (NetworkManager.isConsultationOrTestMode())
            addLocalTestItems();

        // In test mode local items are saved first so the rebuild below lists them. The list is
        // then emptied and refilled from the IMAGECHEFS templates in download order.
        items.clear();
        TemplateFilter tFilter = new TemplateFilter(OrderType.Download, CategoryType.IMAGECHEFS);
        // The count is re-read on each pass. Each stored template's unzipped folder is loaded, and
        // every template found becomes an item with the store id and its current new flag; a
        // folder yielding none adds nothing.
        for (int i = 0; i < metadataStore.countTemplates(tFilter); i++) {
            DownloadedTemplate downloadedTemplate = metadataStore.findTemplateAt(tFilter, i);
            // The metadata must be an UnzippedImageChefMetadata or the cast throws.
            UnzippedImageChefMetadata metadata = (UnzippedImageChefMetadata) downloadedTemplate.getUnzippedMetadata();
            long itemId = downloadedTemplate.getTid();
            // Use the downloaded fonts folder, if there is one
            String path = FontDownloadTask.getFontsFolderPath(null);
            if (path != null && !path.isEmpty()) {
                TemplateLoader.setExternalPath(path);
                Log.d("BC_LOG", "setExternalFontPath : " + path);
            }

            ArrayList<Template> templates = TemplateLoader.loadFromDirectory(Globals.getInstance(), metadata.getFile().getAbsolutePath() + File.separator, null);
            if (!CollectionUtils.isEmpty(templates)) {
                for (int j = 0; j < templates.size(); ++j) {
                    SceneItem item = new SceneItem(itemId,
                            templates.get(j).getVersion(),
                            isDownloaded(itemId),
                            templates.get(j));
                    items.add(item);
                }
            }
        }
        // Cleared once, after all folders are loaded.
        clearTemplateCache();
    }

    public void setFlagged(long itemId, boolean downloaded)
    {
        FunSticker fs = downloadStateStore.getById(itemId);
        // Writes only when a record exists and its flag differs, so repeated calls with the same
        // value do nothing.
        if (fs != null && fs.isNew() != downloaded) {
            downloadStateStore.setNewFlag(fs, downloaded);
        }
    }
}
