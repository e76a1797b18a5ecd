/*
 * Builds the ordered list of text-bubble fonts the app offers, once when the class loads. Each
 * entry is a FontItem with a display name, a font identifier, a thumbnail path in the assets tree,
 * a readable download size and a bundled flag. The static initializer composes the asset path
 * prefixes first, then the three thumbnail subfolders, and only then calls buildFontList, which
 * indexes those subfolders, so that order must be kept. The list reads string resources through
 * the Globals application context and reads the default locale at that moment, so a later locale
 * change does not reorder it.
 */
package com.renvivel.ycf.textbubble.utility;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

import java.util.ArrayList;
import java.util.Locale;

public class FontCatalog
{
    /**
     * Mutable record for one catalog entry; the fields are private, so after construction they
     * change only through the setters, and the extra path and URL start as null until a caller
     * sets them.
     */
    public static class FontItem
    {

        /**
         * Text shown for the entry; for the ten locale-dependent entries it is an escaped Unicode
         * string kept exactly as written.
         */
        private String displayName;
        /**
         * Preformatted size label made of a number and a localized unit, for example "104"
         * followed by the KB unit string; empty for entries built with the three-argument
         * constructor.
         */
        private String fileSize;
        /**
         * Identifier of the font, such as "georgia" or "datc5"; for the default entry and every
         * entry outside the ChineseFonts folder it equals the display name.
         */
        private String fontName;
        private String fontPath;
        private String extraPath;
        private String extraUrl;
        /**
         * Set to true by the three-argument constructor and taken from the caller by the
         * five-argument one; in this catalog only "Android Default", "3Dumb" and
         * "ArchitectsDaughter" end up true.
         */
        private boolean bundled;
        /**
         * Full asset path of the preview image, built from one entry of THUMBNAIL_DIRS; empty for
         * the default font entry.
         */
        private String thumbnailPath;

        public String getExtraPath()
        {
            return extraPath;
        }

        public String getExtraUrl()
        {
            return extraUrl;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public String getFontName()
        {
            return fontName;
        }

        public String getFontPath()
        {
            return fontPath;
        }

        public String getFileSize()
        {
            return fileSize;
        }

        public String getThumbnailPath()
        {
            return thumbnailPath;
        }

        public boolean isBundled()
        {
            return bundled;
        }

        public void setExtraPath(String path)
        {
            extraPath = path;
        }

        public void setExtraUrl(String url)
        {
            extraUrl = url;
        }

        public void setBundled(boolean value)
        {
            bundled = value;
        }

        public void setDisplayName(String name)
        {
            displayName = name;
        }

        public void setFontName(String name)
        {
            fontName = name;
        }

        public void setFontPath(String path)
        {
            fontPath = path;
        }

        public void setFileSize(String size)
        {
            fileSize = size;
        }

        public void setThumbnailPath(String path)
        {
            thumbnailPath = path;
        }

        /**
         * Creates an entry marked as bundled: the flag ends up true, overriding the false assigned
         * first, and the size label is empty.
         */
        public FontItem(String name, String font, String thumbnail)
        {
            bundled = false;
            setDisplayName(name);
            setFontName(font);
            setThumbnailPath(thumbnail);
            setFontPath(thumbnail);
            setFileSize("");
            setBundled(true);
            setExtraPath(null);
            setExtraUrl(null);
        }
        /**
         * Creates an entry with an explicit size label and bundled flag; the extra path and URL
         * still start as null.
         */
        public FontItem(String name, String font, String thumbnail, String size, boolean isBundled)
        {
            bundled = false;
            setDisplayName(name);
            setFontName(font);
            setThumbnailPath(thumbnail);
            setFontPath(thumbnail);
            setFileSize(size);
            setBundled(isBundled);
            setExtraPath(null);
            setExtraUrl(null);
        }
    }


    public static final String FONT_THUMBNAIL_DIR;
    public static final String ASSETS_PREFIX;
    /**
     * Three thumbnail subfolders indexed by position: 0 is "Embedded", 1 is "Downloaded" and 2 is
     * "ChineseFonts"; buildFontList depends on these indices.
     */
    private static final String THUMBNAIL_DIRS[];
    /**
     * Shared catalog filled by the static initializer; it is public and non-final, so other code
     * can replace or edit it after the class loads.
     */
    public static ArrayList<FontItem> FONT_LIST;

    public FontCatalog()
    {
    }

    /**
     * Assembles the catalog in display order: the default font first, the fifteen fonts from the
     * Embedded and Downloaded folders in the middle, and the ten ChineseFonts entries either right
     * after the default or at the very end. For a "zh" locale the order is default, ten, fifteen;
     * for any other language it is default, fifteen, ten, so every locale gets the same 26
     * entries.
     */
    private static ArrayList<FontItem> buildFontList()
    {
        // The unit suffixes come from string resources, so the size labels follow the app's
        // language; this needs the Globals application context.
        String unitMB = Globals.getInstance().getApplicationContext().getString(R.string.common_file_size_MB);
        String unitKB = Globals.getInstance().getApplicationContext().getString(R.string.common_file_size_KB);
        // Compares only the language part of the default locale, so any "zh" locale counts
        // whatever its region or script.
        boolean isChinese = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
        // A raw ArrayList is returned as ArrayList<FontItem>; only FontItem objects are added to
        // it.
        ArrayList arraylist = new ArrayList();
        // The default entry has an empty thumbnail path and uses the three-argument constructor,
        // so it is bundled and has no size label.
        arraylist.add(new FontItem("Android Default", "Android Default", ""));
        if (isChinese)
        {
            // Each entry in this block uses THUMBNAIL_DIRS[2] and a megabyte label, for example
            // "6.29" followed by the MB unit string, and is not bundled.
            arraylist.add(new FontItem("\u884C\u66F8\u9AD4", "datc5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datc5.png").toString(), (new StringBuilder()).append("6.29").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u6DE1\u53E4\u5370\u9AD4", "datx2", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datx2.png").toString(), (new StringBuilder()).append("12.99").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7C97\u5713\u9AD4", "daty7", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_daty7.png").toString(), (new StringBuilder()).append("6.51").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7D9C\u85DD\u9AD4", "datz5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datz5.png").toString(), (new StringBuilder()).append("4.44").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7F8E\u5DE5\u9AD4", "pop08", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_pop08.png").toString(), (new StringBuilder()).append("3.71").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7C97\u9ED1\u4F53", "dash7", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dash7.png").toString(), (new StringBuilder()).append("6.4").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u4E2D\u6977\u4F53", "dask5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dask5.png").toString(), (new StringBuilder()).append("7.2").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u8349\u6977\u4F53", "dast5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dast5.png").toString(), (new StringBuilder()).append("7.24").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u9B4F\u7891\u4F53", "dasw5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dasw5.png").toString(), (new StringBuilder()).append("5.43").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u4E2D\u5706\u4F53", "dasy5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dasy5.png").toString(), (new StringBuilder()).append("6.79").append(unitMB).toString(), false));
        }
        // These two entries use the Embedded folder and the three-argument constructor, so they
        // are bundled and have no size.
        arraylist.add(new FontItem("3Dumb", "3Dumb", (new StringBuilder()).append(THUMBNAIL_DIRS[0]).append("text_thumbnail_3Dumb.png").toString()));
        arraylist.add(new FontItem("ArchitectsDaughter", "ArchitectsDaughter", (new StringBuilder()).append(THUMBNAIL_DIRS[0]).append("text_thumbnail_ArchitectsDaughter.png").toString()));
        // From here on, entries use the Downloaded folder, a kilobyte label and bundled false.
        // Thumbnail file names don't always follow the font name, for example
        // "text_thumbnail-AlphaMac.png" or "text_thumbnail_Special_Elite.png", so they can't be
        // derived from it.
        arraylist.add(new FontItem("AlphaMacAOE", "AlphaMacAOE", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail-AlphaMac.png").toString(), (new StringBuilder()).append("104").append(unitKB).toString(), false));
        arraylist.add(new FontItem("Frijole-Regular", "Frijole-Regular", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_Frijole-Regular.png").toString(), (new StringBuilder()).append("223").append(unitKB).toString(), false));
        arraylist.add(new FontItem("georgia", "georgia", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_georgia.png").toString(), (new StringBuilder()).append("152").append(unitKB).toString(), false));
        arraylist.add(new FontItem("impact", "impact", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_impact.png").toString(), (new StringBuilder()).append("133").append(unitKB).toString(), false));
        arraylist.add(new FontItem("LoveYaLikeASister", "LoveYaLikeASister", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_LoveYaLikeASister.png").toString(), (new StringBuilder()).append("266").append(unitKB).toString(), false));
        arraylist.add(new FontItem("MarckScript-Regular", "MarckScript-Regular", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_MarckScript-Regular.png").toString(), (new StringBuilder()).append("82").append(unitKB).toString(), false));
        arraylist.add(new FontItem("Montmartre", "Montmartre", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_montmartre.png").toString(), (new StringBuilder()).append("70").append(unitKB).toString(), false));
        arraylist.add(new FontItem("papercute", "papercute", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_PaperCute.png").toString(), (new StringBuilder()).append("38").append(unitKB).toString(), false));
        arraylist.add(new FontItem("ParisBlack", "ParisBlack", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_ParisBlack.png").toString(), (new StringBuilder()).append("125").append(unitKB).toString(), false));
        arraylist.add(new FontItem("Sacramento-Regular", "Sacramento-Regular", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_Sacramento-Regular.png").toString(), (new StringBuilder()).append("78").append(unitKB).toString(), false));
        arraylist.add(new FontItem("Slackey", "Slackey", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_Slackey.png").toString(), (new StringBuilder()).append("38").append(unitKB).toString(), false));
        arraylist.add(new FontItem("SpecialElite", "SpecialElite", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_Special_Elite.png").toString(), (new StringBuilder()).append("163").append(unitKB).toString(), false));
        arraylist.add(new FontItem("WalterTurncoat", "WalterTurncoat", (new StringBuilder()).append(THUMBNAIL_DIRS[1]).append("text_thumbnail_WalterTurncoat.png").toString(), (new StringBuilder()).append("151").append(unitKB).toString(), false));
        // Appends the same ten entries as the "zh" block, last, for every other language; an edit
        // to one block needs the same edit in the other, or the catalog's content will depend on
        // the locale.
        if (!isChinese)
        {
            arraylist.add(new FontItem("\u884C\u66F8\u9AD4", "datc5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datc5.png").toString(), (new StringBuilder()).append("6.29").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u6DE1\u53E4\u5370\u9AD4", "datx2", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datx2.png").toString(), (new StringBuilder()).append("12.99").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7C97\u5713\u9AD4", "daty7", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_daty7.png").toString(), (new StringBuilder()).append("6.51").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7D9C\u85DD\u9AD4", "datz5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_datz5.png").toString(), (new StringBuilder()).append("4.44").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7F8E\u5DE5\u9AD4", "pop08", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_pop08.png").toString(), (new StringBuilder()).append("3.71").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u7C97\u9ED1\u4F53", "dash7", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dash7.png").toString(), (new StringBuilder()).append("6.4").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u4E2D\u6977\u4F53", "dask5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dask5.png").toString(), (new StringBuilder()).append("7.2").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u8349\u6977\u4F53", "dast5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dast5.png").toString(), (new StringBuilder()).append("7.24").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u9B4F\u7891\u4F53", "dasw5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dasw5.png").toString(), (new StringBuilder()).append("5.43").append(unitMB).toString(), false));
            arraylist.add(new FontItem("\u4E2D\u5706\u4F53", "dasy5", (new StringBuilder()).append(THUMBNAIL_DIRS[2]).append("text_thumbnail_dasy5.png").toString(), (new StringBuilder()).append("6.79").append(unitMB).toString(), false));
        }
        return arraylist;
    }

    static 
    {
        // Assigned first, because every other path constant starts with it.
        ASSETS_PREFIX = (new StringBuilder()).append("assets:").append(java.io.File.separator).append(java.io.File.separator).toString();
        FONT_THUMBNAIL_DIR = (new StringBuilder()).append(ASSETS_PREFIX).append("textbubble").append(java.io.File.separator).append("font").append(java.io.File.separator).append("thumbnail").append(java.io.File.separator).toString();
        // Depends on FONT_THUMBNAIL_DIR, which is assigned just above.
        THUMBNAIL_DIRS = (new String[] {
            (new StringBuilder()).append(FONT_THUMBNAIL_DIR).append("Embedded").append(java.io.File.separator).toString(), (new StringBuilder()).append(FONT_THUMBNAIL_DIR).append("Downloaded").append(java.io.File.separator).toString(), (new StringBuilder()).append(FONT_THUMBNAIL_DIR).append("ChineseFonts").append(java.io.File.separator).toString()
        });
        // Runs last, because buildFontList reads THUMBNAIL_DIRS; an exception thrown inside it
        // surfaces as an ExceptionInInitializerError when the class is first used.
        FONT_LIST = buildFontList();
    }
}
