/*
 * Resolves font family names to Typeface objects through a static table that maps names and
 * aliases to font file names. getTypeface looks the file up first among the app's assets and then
 * under the external files directory. getTypefaceWithStyle adds FontCache lookups and downloads on
 * top before applying a style. Each loaded Typeface is kept in one static map keyed by its asset
 * path or absolute file path; a load that throws is logged and not cached, so it is retried on the
 * next call. The loaders fall back to Typeface.DEFAULT instead of returning null.
 */
package com.renvivel.ycf.textbubble.utility;

import android.graphics.Typeface;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FontDownloadTask;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains utility methods on loading typeface
 */
public final class TypefaceUtils {

    /**
     * Shared by the asset and file loaders; the keys are the exact paths passed to createFromAsset
     * or createFromFile.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Maps family names, aliases included, to a file name with its extension, or to "Android
     * Default", which stands for the system default typeface.
     */
    private static final Map<String, String> fontFileNames = new HashMap<>();
    /**
     * Relative to the asset root for createFromAsset; FONT_DIR has the same text but is appended
     * under the external files directory.
     */
    private static final String FONT_ASSET_DIR = "fonts" + File.separator;
    private static final String FONT_DIR = "fonts" + File.separator;

    static {
        fontFileNames.put("3Dumb", "3Dumb.ttf");
        fontFileNames.put("AlphaMac AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMack AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMackAOE", "AlphaMacAOE.ttf");
        fontFileNames.put("ArchitectsDaughter", "ArchitectsDaughter.ttf");
        fontFileNames.put("georgia", "georgia.ttf");
        fontFileNames.put("Heffer", "Heffer.ttf");
        fontFileNames.put("impact", "impact.ttf");
        fontFileNames.put("Mesquito", "Mesquito.ttf");
        fontFileNames.put("montmartre regular", "Montmartre.ttf");
        fontFileNames.put("PaperCute", "papercute.ttf");
        fontFileNames.put("ParisBlack", "ParisBlack.ttf");
        fontFileNames.put("Playbill", "Playbill.ttf");
        fontFileNames.put("roboto_regular", "roboto_regular.ttf");
        fontFileNames.put("Roboto-Black", "Roboto-Black.ttf");
        fontFileNames.put("Roboto-BlackItalic", "Roboto-BlackItalic.ttf");
        fontFileNames.put("Roboto-Light", "Roboto-Light.ttf");
        fontFileNames.put("robotoslab-bold", "robotoslab-bold.ttf");
        fontFileNames.put("robotoslablight", "robotoslablight.ttf");
        fontFileNames.put("robotoslab-regular", "robotoslab-regular.ttf");
        fontFileNames.put("Rufscript", "Rufscript.ttf");
        fontFileNames.put("verdana_regular", "verdana_regular.ttf");


        // Aliases copy the value of a key put earlier, so those keys must stay above this point;
        // moving them below would store null, and isKnownFont would then report the alias as
        // unknown.
        fontFileNames.put("Arial", "Android Default");
        fontFileNames.put("Roboto", "Android Default");
        fontFileNames.put("Impact", fontFileNames.get("impact"));
        fontFileNames.put("Montmartre", fontFileNames.get("montmartre regular"));
        fontFileNames.put("Georgia", fontFileNames.get("georgia"));
        fontFileNames.put("Paris", fontFileNames.get("ParisBlack"));
        fontFileNames.put("Verdana", "verdana_regular.ttf");
        fontFileNames.put("Verdana", "Android Default");
        fontFileNames.put("Georgia-BoldItalic", fontFileNames.get("Roboto-BlackItalic"));
        fontFileNames.put("MarkerFelt-Thin", fontFileNames.get("montmartre regular"));
        fontFileNames.put("AmericanTypewriter", fontFileNames.get("robotoslablight"));
        fontFileNames.put("AmericanTypewriter-Bold", fontFileNames.get("robotoslab-regular"));
        fontFileNames.put("Arial-BoldItalicMT", fontFileNames.get("Roboto-BlackItalic"));
        fontFileNames.put("Arial-BoldMT", fontFileNames.get("Roboto-Black"));

        fontFileNames.put("FrederickatheGreat-Regular", "FrederickatheGreat-Regular.ttf");
        fontFileNames.put("Frijole-Regular", "Frijole-Regular.ttf");
        fontFileNames.put("LoveYaLikeASister", "LoveYaLikeASister.ttf");
        fontFileNames.put("MarckScript-Regular", "MarckScript-Regular.ttf");
        fontFileNames.put("Sacramento-Regular", "Sacramento-Regular.ttf");
        fontFileNames.put("Slackey", "Slackey.ttf");
        fontFileNames.put("SpecialElite", "SpecialElite.ttf");
        fontFileNames.put("WalterTurncoat", "WalterTurncoat.ttf");
        fontFileNames.put("Android Default", "Android Default");
    }


    /**
     * Strips a four-character ".ttf" or ".otf" extension from the mapped file name: "impact" maps
     * to "impact.ttf" and gives "impact", while "Arial" gives "Android Default" unchanged;
     * unmapped names are logged and return null.
     */
    public static String getFontKey(String fontName) {
        String filename = fontFileNames.get(fontName);
        if (filename == null) {
            Log.v("TypefaceUtils", "Cannot find mapping: " + fontName);
            return null;
        }
        if (filename.endsWith(".ttf") || filename.endsWith(".otf")) {
            return filename.substring(0, filename.length() - 4);
        } else {
            return filename;
        }
    }

    public static Typeface getTypeface(String fontName) {
        String filename = fontFileNames.get(fontName);
        // Unmapped names, empty mappings and the default name skip all loading.
        if (filename == null || filename.equalsIgnoreCase("") || filename.equalsIgnoreCase("Android Default"))
            return Typeface.DEFAULT;
        Typeface typeface = null;
        try {
            // Asset lookup comes first; createFromAsset throws when the asset is missing, which
            // lands in the catch and leads to the file lookup below.
            String path = FONT_ASSET_DIR + filename;
            typeface = typefaceCache.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(Globals.getInstance().getResources().getAssets(), path);
                typefaceCache.put(path, typeface);
            }
        } catch (Exception e) {
            com.pf.common.utility.Log.i("TypefaceUtils", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"getFromassets: " + fontName, e})));
        }
        if (typeface == null) {
            // Without an external files directory there is nowhere else to look, so the default is
            // returned.
            if (Globals.getInstance().getExternalFilesDir(null) == null) // it could happen sometimes
                return Typeface.DEFAULT;
            File dir = Globals.getInstance().getExternalFilesDir(null);
            if (dir != null)
                typeface = loadTypefaceFromFile(dir.getAbsolutePath() + Globals.fileSeparator + FONT_DIR + filename);
        }
        if (typeface == null)
            return Typeface.DEFAULT;
        return typeface;
    }

    /**
     * Checks the shared cache by path before creating the typeface from the file; the result is
     * never null.
     */
    public static Typeface loadTypefaceFromFile(String path) {
        Typeface typeface = null;
        try {
            typeface = typefaceCache.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromFile(path);
                typefaceCache.put(path, typeface);
            }
        } catch (Exception e) {
            com.pf.common.utility.Log.i("TypefaceUtils", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"getFromFile: " + path, e})));
        }
        if (typeface == null)
            return Typeface.DEFAULT;
        return typeface;
    }

    public static Typeface getTypefaceInDir(String dir, String fileName) {
        // Known family names ignore dir and use the asset-first lookup; only unknown names are
        // read as a file named fileName inside dir.
        if (isKnownFont(fileName)) {
            return getTypeface(fileName);
        } else {
            if (dir == null || dir.equals(""))
                return Typeface.DEFAULT;
            String path = new File(dir, fileName).getAbsolutePath();
            return loadTypefaceFromFile(path);
        }
    }

    public static Typeface getTypefaceWithStyle(String fontName, int fontStyle, FontCache.FontDownloadListener fontDownloadListener) {
        FontCache fontCache = FontCache.getInstance();
        Typeface typeface = null;
        // An id of -1 from FontCache sends the name straight to the download folder, where it is
        // read as a file name; Typeface.create then applies the requested style.
        if (fontCache.getFontId(fontName) == -1) {
            typeface = Typeface.create(getTypefaceInDir(FontDownloadTask.getFontsFolderPath(null), fontName), fontStyle);
        } else {
            FontCache.FontFile fontFile = fontCache.getFontFile(fontName);
            if (fontFile == null) {
                // When FontCache knows the font but returns no file, it is asked to download it
                // with the listener. This call still returns whatever can be loaded from the
                // download folder now, which is Typeface.DEFAULT if loading fails.
                fontCache.downloadByName(fontName, fontDownloadListener);
                typeface = Typeface.create(getTypefaceInDir(FontDownloadTask.getFontsFolderPath(null), fontName), fontStyle);
            } else
                typeface = Typeface.create(getTypefaceInDir(fontFile.getPath(), fontFile.getFileName()), fontStyle);
        }
        return typeface;
    }

    /**
     * True only for names mapped to a non-null file name, including those mapped to "Android
     * Default".
     */
    public static boolean isKnownFont(String familyName) {
        return fontFileNames.get(familyName) != null;
    }
}
