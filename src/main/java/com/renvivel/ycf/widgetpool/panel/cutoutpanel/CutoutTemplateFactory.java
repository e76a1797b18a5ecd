/*
 * Builds cutout template objects from requests and promotion data, fixing where each template's
 * XML, thumbnail and folder live. A CutoutTemplate parses its XML as soon as it is constructed and
 * reports ready once parsing succeeds. The in-place download subclass keeps its XML under the
 * download root and also requires the file to exist. The promotion subclass places its files in a
 * folder derived from the promotion. getInfo turns a template into a TemplateInfo that describes
 * where its download lives, and PRIORITY_ORDER puts promotions before other templates.
 */
package com.renvivel.ycf.widgetpool.panel.cutoutpanel;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.promotion.PromotionData;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;

public class CutoutTemplateFactory {

    public static class CutoutTemplate {
        protected final long templateId;
        protected final String uniqueName;
        protected final CategoryType category;
        protected final String xmlFilePath;
        protected final String thumbFilePath;
        protected final String templateFolder;
        protected CutoutTemplateParser.TemplateData parsedData;

        /**
         * Parsing runs here in the constructor, so building a template does file or asset work
         * straight away.
         */
        CutoutTemplate(long templateId, String uniqueName, CategoryType category, String xmlFilePath, String thumbFilePath, String templateFolder) {
            this.templateId = templateId;
            this.uniqueName = uniqueName;
            this.category = category;
            this.xmlFilePath = xmlFilePath;
            this.thumbFilePath = thumbFilePath;
            this.templateFolder = templateFolder;
            this.parsedData = parseTemplate(xmlFilePath, templateFolder);
            dumpTemplate();
        }

        public static CutoutTemplateParser.TemplateData parseTemplate(String xmlFilePath, String templateFolder) {
            if (!(new File(xmlFilePath).exists()) && 0 != xmlFilePath.indexOf("assets://")) {
                return null;
            }
            CutoutTemplateParser.TemplateData data = CutoutTemplateParser.getInstance().loadTemplate(xmlFilePath, templateFolder);
            return data;
        }

        private void dumpTemplate() {
            Log.v("BC_LOG", "===== Dump template data start =====");
            Log.v("BC_LOG", this.toString());
            Log.v("BC_LOG", "===== Dump template data end =====");
        }

        @Override
        public String toString() {
            String dataString;
            try {
                StringBuilder sb = new StringBuilder();

                sb.append("id: " + templateId + "\n");
                sb.append("uniqueName: " + uniqueName + "\n");
                sb.append("xmlFilePath: " + xmlFilePath + "\n");
                sb.append("thumbFilePath: " + thumbFilePath + "\n");
                sb.append("templateFolder: " + templateFolder + "\n");
                sb.append("category: " + category.name() + "\n");
                if (parsedData != null) {
                    sb.append(parsedData.toString());
                }
                dataString = sb.toString();
            } catch (final Throwable e) {
                dataString = super.toString();
            }
            return dataString;
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public long getTemplateId() {
            return templateId;
        }

        public String getThumbFilePath() {
            return thumbFilePath;
        }

        public CategoryType getCategory() {
            return category;
        }

        public void setThumbnailUri(final String uri) {
        }

        /**
         * Puts promotions first, then sorts by ascending template id. For example, a promotion
         * with id 9 comes before a normal template with id 2, and normal templates with ids 5 and
         * 3 sort as 3, then 5.
         */
        static final Comparator<CutoutTemplate> PRIORITY_ORDER = new Comparator<CutoutTemplate>() {
            @Override
            public int compare(final CutoutTemplate o1, final CutoutTemplate o2) {
                if (o1.isPromotion() && !o2.isPromotion()) {
                    return -1;
                } else if (!o1.isPromotion() && o2.isPromotion()) {
                    return 1;
                } else {
                    return o1.templateId < o2.templateId ? -1 : o1.templateId > o2.templateId ? 1 : 0;
                }
            }
        };

        /**
         * Has id -1, so isValid returns false for it.
         */
        protected static final TemplateInfo UNKNOWN_INFO = new TemplateInfo(-1L, "unknown", "", "");

        TemplateInfo getInfo() {
            return UNKNOWN_INFO;
        }

        public boolean isReady() {
            return this.parsedData != null;
        }

        /**
         * A failed reparse sets parsedData to null, so isReady turns false; the dump is logged
         * only on success.
         */
        public boolean reload() {
            this.parsedData = parseTemplate(this.xmlFilePath, this.templateFolder);
            final boolean isDone;
            if (this.parsedData == null) {
                isDone = false;
            } else {
                dumpTemplate();
                isDone = true;
            }
            return isDone;
        }

        public CutoutTemplateParser.TemplateData getParsedData() {
            return this.parsedData;
        }

        public boolean isPromotion() {
            return false;
        }
    }

    public enum Source {
        ASSET,
        INPLACE_DOWNLOAD
    }

    public static class TemplateRequest {
        public final String uniqueName;
        public final long templateId;
        public final CategoryType category;
        public final Source source;

        TemplateRequest(String uniqueName, long templateId, CategoryType category, Source source) {
            this.uniqueName = uniqueName;
            this.templateId = templateId;
            this.category = category;
            this.source = source;
        }
    }

    public static class TemplateInfo {

        private String uniqueName;
        private long templateId;
        private URI uri;
        private String folderName;

        /**
         * URI.create throws IllegalArgumentException when given a malformed string.
         */
        public TemplateInfo(long id, String name, String uriString, String folderName) {
            this.templateId = id;
            this.uniqueName = name;
            this.folderName = folderName;
            this.uri = URI.create(uriString);
        }

        public static String getDownloadRoot() {
            return "" + DOWNLOAD_ROOT;
        }

        /**
         * The folder name is appended to the download root as-is, so it must end with a separator
         * if it is meant to be a directory.
         */
        public String getFolderPath() {
            return DOWNLOAD_ROOT + folderName;
        }

        public String getFolderPathAsString() {
            return "" + getFolderPath();
        }

        public long getTemplateId() {
            return templateId;
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public URI getUri() {
            return uri;
        }

        /**
         * Requires a non-negative id, a non-empty name and a URI that has a non-empty path.
         */
        public boolean isValid() {
            return templateId >= 0 && uniqueName != null && uniqueName.length() > 0 && uri != null && uri.getPath().length() > 0;
        }

        private final String getDownloadFolder() {
            return NetworkManager.getSecondaryDownloadFolder() +
                    Globals.fileSeparator + "download" +
                    Globals.fileSeparator + "cutout" +
                    Globals.fileSeparator + getUniqueName();
        }

        public File createCacheFile() throws IOException {
            final String folder = getDownloadFolder();
            final File file = new File(folder + File.separator + getUniqueName() + ".zip");

            // createNewFile returns false without throwing when the file already exists, so an
            // existing file is returned as it is.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
                Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                        "Cache file created: ", file.getAbsolutePath()
                )));
            } catch (final IOException e) {
                Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                        "Failed to create cache file: ", file.getAbsolutePath()
                )));
                // Rethrows after logging, so callers still see the failure.
                throw e;
            }
            return file;
        }
    }

    private static final String ASSET_ROOT = "assets://cutout" + File.separator;
    /**
     * Computed once when the class is first initialized, so Globals must already hold an
     * application context by then.
     */
    private static final String DOWNLOAD_ROOT = Globals.getInstance().getApplicationContext().getExternalFilesDir(null) + File.separator + "cutout" + File.separator;

    /**
     * An ASSET request puts every path under the asset root. An INPLACE_DOWNLOAD request puts the
     * XML under the download root but still points the thumbnail at the asset root. Any other
     * source, null included, throws UnsupportedOperationException.
     */
    public static CutoutTemplate createTemplate(final TemplateRequest request) {
        final CutoutTemplate template;
        if (request.source == Source.ASSET) {
            template = new CutoutTemplate(
                    request.templateId,
                    request.uniqueName,
                    request.category,
                    ASSET_ROOT + request.uniqueName + File.separator + "cutout.xml",
                    ASSET_ROOT + request.uniqueName + File.separator + "thumb.jpg",
                    ASSET_ROOT + request.uniqueName + File.separator
            );
        } else {
            if (request.source == Source.INPLACE_DOWNLOAD) {
                template = new InplaceDownloadTemplate(
                        request.templateId,
                        request.uniqueName,
                        request.category,
                        DOWNLOAD_ROOT + request.uniqueName + File.separator + "cutout.xml",
                        ASSET_ROOT + request.uniqueName + File.separator + "thumb.jpg"
                );
            } else {
                throw new UnsupportedOperationException("Unsupported Source");
            }
        }
        return template;
    }

    public static class InplaceDownloadTemplate extends CutoutTemplate {
        protected String thumbnailUri = "";

        InplaceDownloadTemplate(long templateId, String uniqueName, CategoryType category, String xmlFilePath, String thumbFilePath) {
            // The folder is the XML path up to and including its last separator; for example,
            // ".../cutout/abc/cutout.xml" gives ".../cutout/abc/".
            super(templateId, uniqueName, category, xmlFilePath, thumbFilePath, xmlFilePath.substring(0, xmlFilePath.lastIndexOf(File.separator)) + File.separator);
        }

        @Override
        public void setThumbnailUri(String uri) {
            // Null is stored as an empty string, so getInfo always passes a non-null string to
            // URI.create.
            if (uri == null) {
                this.thumbnailUri = "";
            } else {
                this.thumbnailUri = uri;
            }
        }

        @Override
        TemplateInfo getInfo() {
            return new TemplateInfo(
                    super.templateId,
                    super.uniqueName,
                    thumbnailUri,
                    ""
            );
        }

        @Override
        public boolean isReady() {
            // Also requires the XML file to be on disk, not just parsed data in memory.
            return (new File(xmlFilePath)).exists() && parsedData != null;
        }
    }

    public static CutoutTemplate createPromotionTemplate(PromotionData promotion) {
        return new PromotionTemplate(promotion);
    }

    public static class PromotionTemplate extends InplaceDownloadTemplate {
        private final PromotionData promotion;

        /**
         * The XML and thumbnail both live in the promotion folder under the download root;
         * thumbnailUri is set only after the superclass constructor has already parsed the
         * template.
         */
        PromotionTemplate(PromotionData promotion) {
            super(
                    promotion.getTemplateId(),
                    promotion.getUniqueName(),
                    promotion.getCategory(),
                    DOWNLOAD_ROOT + buildPromotionFolder(promotion) + "cutout.xml",
                    DOWNLOAD_ROOT + buildPromotionFolder(promotion) + "thumb.jpg");
            this.thumbnailUri = promotion.getUri() == null ? "" : promotion.getUri().toString();
            this.promotion = promotion;
        }

        /**
         * Builds "promotion_<id>/<md5 of the zip URI path>/", so different zips of one promotion
         * land in separate folders.
         */
        private static String buildPromotionFolder(PromotionData promotion) {
            final String zipFilePath = promotion.getUri().getPath();
            return new StringBuilder("promotion")
                    .append("_")
                    .append(promotion.getPromotionId())
                    .append(File.separator)
                    .append(FileUtils2.getMd5String(zipFilePath))
                    .append(File.separator)
                    .toString();
        }

        /**
         * Ignores outside calls, so the promotion's own URI stays as the thumbnail URI.
         */
        @Override
        public void setThumbnailUri(String uri) {
        }

        @Override
        TemplateInfo getInfo() {
            return new TemplateInfo(
                    super.templateId,
                    super.uniqueName,
                    thumbnailUri,
                    buildPromotionFolder(this.promotion)
            );
        }

        @Override
        public boolean isPromotion() {
            return true;
        }
    }
}
