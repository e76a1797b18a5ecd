/*
 * Builds lists of text bubble templates from two sources: twelve XML files bundled under the
 * assets textbubble directory, and downloaded BUBBLETEXT templates recorded in the archive file
 * store. Each XML is read whole, parsed by ModelX into a Bubble and converted with toTemplate.
 * Each result is wrapped in a TemplateEntry carrying its id, version and checked flag. In
 * consultation or test mode, loadTemplates first saves every file from a fixed external-storage
 * folder as a template before querying the store.
 */
package com.renvivel.ycf.textbubble.utility;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.renvivel.model.ModelX;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedBubbleMetadata;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadTemplateTask;
import com.renvivel.ycf.utility.model.NormalText;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TextBubbleParser {
    /**
     * Ends with a separator so file names append directly; TextBubbleTemplate also uses it as the
     * asset prefix for bundled images.
     */
    public static final String DIRECTORY = "textbubble" + File.separator;
    /**
     * Parsed in this order by loadAssetTemplates; a name that is missing or fails to parse is
     * skipped rather than stopping the list.
     */
    private static final String[] DEFAULT_FILE_NAMES = {"textbubble001.xml", "textbubble002.xml", "textbubble003.xml", "textbubble004.xml",
            "textbubble005.xml", "textbubble006.xml", "textbubble007.xml", "textbubble008.xml",
            "textbubble009.xml", "textbubble010.xml", "textbubble011.xml", "textbubble012.xml"};

    /**
     * id is the archive tid for downloaded templates and -1 for bundled ones; checked is the only
     * mutable field, false for assets and taken from FunSticker.isNew for downloads.
     */
    public static class TemplateEntry {
        public final long id;
        public boolean checked;
        public final double version;
        public final TextBubbleTemplate template;
        public TemplateEntry(long id, double version, boolean checked, TextBubbleTemplate template) {
            this.id = id;
            this.checked = checked;
            this.version = version;
            this.template = template;
        }
    }

    /**
     * Deletes by tid through the archive file store; bundled entries carry id -1 rather than a
     * stored tid.
     */
    public static void removeBubble(long id) {
        ArchiveFileStore archiveFileStore = ArchiveDatabaseManager.getArchiveFileStore();
        archiveFileStore.deleteTemplate(id);
    }

    /**
     * Saves every file found in the external test folder as a BUBBLETEXT template, giving each a
     * fresh tid.
     */
    private static void addTestContent() {
        ArchiveFileStore archiveFileStore = ArchiveDatabaseManager.getArchiveFileStore();

        ArrayList<Long> tids = (ArrayList<Long>) archiveFileStore.getAllTids();

        Long tid;
        if (tids.size() > 0) {
            // Starts from the last element of the returned list, not its largest value; e.g. a
            // list ending in 41 gives the first file tid 42, and an empty list starts numbering at
            // 1.
            tid = tids.get(tids.size() - 1);
        } else {
            tid = 0L;
        }

        String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp/ypf/textbubble/";
        File directory = new File(storageDirectory);
        // Nothing is saved when the folder is absent, or when listFiles returns null because the
        // path cannot be listed.
        if (!directory.exists()) {
            return;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File textbubble : files) {
            JSONObject json = new JSONObject();

            try {
                // The tid is advanced before anything can fail, so a file whose save throws still
                // uses up its number.
                tid = tid + 1L;
                json.put("tid", tid);
                // Apart from tid and the file's name, every field is the same fixed literal for
                // every file.
                json.put("guid", "testGUID");
                json.put("type", CategoryType.BUBBLETEXT.name());
                json.put("name", textbubble.getName());
                json.put("thumbnail", "THUMBNAIL_URL");
                json.put("downloadurl", "DOWNLOAD_URL");
                json.put("downloadchecksum", "DOWNLOAD_CHECKSUM");

                FunSticker sticker = new FunSticker(json);
                DownloadTemplateTask.saveTemplate(sticker, textbubble);
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[FrameCtrl] generateTestContent()", "occur an error: " + e.toString())));
            }

        }
    }

    /**
     * Entries get id -1, checked false and the version read from their XML.
     */
    public static List<TemplateEntry> loadAssetTemplates() {
        final List<TemplateEntry> ret = new ArrayList<>();
        for (String name : DEFAULT_FILE_NAMES) {
            TextBubbleTemplate template = parseTemplateFromAsset(DIRECTORY + name);
            if (template != null)
                ret.add(new TemplateEntry(-1, template.version, false, template));
        }
        return ret;
    }


    public static List<TemplateEntry> loadTemplates() {
        // Runs before the count below is taken, so anything it saves is part of this query.
        if (NetworkManager.isConsultationOrTestMode()) addTestContent();
        final List<TemplateEntry> ret = new ArrayList<>();

        TemplateFilter filter = new TemplateFilter(OrderType.Download, CategoryType.BUBBLETEXT);

        ArchiveFileStore archiveFileStore = ArchiveDatabaseManager.getArchiveFileStore();
        TemplateDao templateDao = ArchiveDatabaseManager.getArchiveTaskStore();
        // The count is read once, and templates are fetched by position 0 to amount-1 under the
        // same download-ordered filter; a null template at a position is skipped.
        int amount = archiveFileStore.countTemplates(filter);

        for (int i = 0; i < amount; i++) {
            DownloadedTemplate template = archiveFileStore.findTemplateAt(filter, i);
            if (template != null) {
                // Requires the metadata of these BUBBLETEXT templates to be
                // UnzippedBubbleMetadata; any other type makes the cast throw.
                UnzippedBubbleMetadata meta = (UnzippedBubbleMetadata) template.getUnzippedMetadata();
                if (meta != null) {
                    File folder = meta.findFile(UnzippedBubbleMetadata.FileType.FOLDER);
                    File xml = meta.findFile(UnzippedBubbleMetadata.FileType.XML);

                    String folder_path = null;
                    String xml_path = null;

                    if (folder != null)
                        folder_path = folder.getAbsolutePath();
                    if (xml != null)
                        xml_path = xml.getAbsolutePath();
                    // Both the unzipped folder and its XML must exist; a template missing either
                    // is left out of the result.
                    if (!TextUtils.isEmpty(folder_path) && !TextUtils.isEmpty(xml_path)) {
                        TextBubbleTemplate entry = parseTemplateFromFile(xml_path);
                        if (entry != null) {
                            // Overrides whatever type the XML gave, so image loading reads from
                            // the unzipped folder instead of the assets; the trailing separator
                            // lets file names be appended directly to the base path.
                            entry.sourceType = TextBubbleTemplate.SourceType.DOWNLOAD;
                            entry.setBasePath(folder_path + File.separator);
                            long tId = template.getTid();
                            FunSticker funSticker = templateDao.getById(tId);
                            // True only when the DAO finds a sticker for this tid and it reports
                            // itself as new.
                            boolean checked = funSticker != null && funSticker.isNew();
                            ret.add(new TemplateEntry(tId, entry.version, checked, entry));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Any exception, including a missing asset or a failure inside toTemplate, is logged and
     * turned into a null result.
     */
    public static TextBubbleTemplate parseTemplateFromAsset(String path) {
        AssetManager assets = Globals.getInstance().getAssets();
        InputStream is = null;
        try {
            is = assets.open(path);
            return parseTemplate(is);
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("parseTemplateFromAsset | Exception for string ::" + path, e)));
            return null;
        } finally {
            IO.closeQuietly(is);
        }
    }

    /**
     * Same contract as parseTemplateFromAsset, but reads from a file system path.
     */
    public static TextBubbleTemplate parseTemplateFromFile(String path) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            return parseTemplate(is);
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("parseTemplateFromFile | Exception for string ::" + path, e)));
            return null;
        } finally {
            IO.closeQuietly(is);
        }
    }

    /**
     * Lines are joined with their line breaks dropped, so text split across lines such as "a" and
     * "b" reaches ModelX as "ab".
     */
    private static TextBubbleTemplate parseTemplate(InputStream is) throws IOException {
        if (is == null) return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        Bubble bubble = ModelX.parse(Bubble.class, builder.toString());
        if (bubble == null) {
            return null;
        } else {
            return bubble.toTemplate();
        }
    }

    /**
     * Strictly greater than 1; e.g. 1.5 is new, while 1.0, the value parseVersion falls back to,
     * is not.
     */
    public static boolean isNewVersion(double version) {
        return version > 1;
    }

    /**
     * Attribute fields are filled in by ModelX.parse; toTemplate reads all thirteen of them.
     */
    public static class Bubble extends ModelX {
        public Attribute font;
        public Attribute textColor;
        public Attribute strokeColor;
        public Attribute shadow;
        public Attribute textMatrix;
        public Attribute textRect;
        public Attribute textOpacity;
        public Attribute bubbleImage;
        public Attribute thumbImage;
        public Attribute version;
        public Attribute guid;
        public Attribute type;
        public Attribute bubbleOpacity;
        public NormalText normalText;

        /**
         * Each attribute is dereferenced without a null check, so if ModelX leaves one null this
         * throws, and parseTemplateFromAsset or parseTemplateFromFile return null for that file.
         */
        public TextBubbleTemplate toTemplate() {
            TextBubbleTemplate result = new TextBubbleTemplate();
            result.textColor = TextBubbleTemplate.parseColor(textColor.value);
            result.strokeColor = TextBubbleTemplate.parseColor(strokeColor.value);
            result.font = font.value;
            result.bubbleImage = bubbleImage.value;
            result.thumbImage = thumbImage.value;
            result.guid = guid.value;
            result.sourceType = TextBubbleTemplate.SourceType.fromString(type.toString());
            result.textRect = TextBubbleTemplate.parseIntArray(textRect.value);
            result.textMatrix = TextBubbleTemplate.parseFloatArray(textMatrix.value);
            result.textOpacity = TextBubbleTemplate.parseOpacity(textOpacity.value);
            result.bubbleOpacity = TextBubbleTemplate.parseOpacity(bubbleOpacity.value);
            result.shadow = Boolean.parseBoolean(shadow.value);
            result.version = TextBubbleTemplate.parseVersion(version.value);
            result.normalText = normalText;
            return result;
        }
    }

}
