/*
 * Parses makeup template XML through TemplateParser into a ParsedData of rows, then writes all of
 * those rows to the database in one transaction. The query half turns stored rows back into
 * UIDataType objects: looks, effects, patterns, masks, tint colors, palettes and lipstick shades.
 * Parsing runs for the built-in asset template and for the look folder of each downloaded fun
 * sticker, and clearParsedData deletes the same tables in one transaction. EFFECT_TYPES links each
 * BeautyMode to its template element name in both directions, and the static assets, version and
 * elementNames are package-visible shared state. Malformed numbers, colors, points and JSON fall
 * back to -1, black, INVALID_POINT or an empty object instead of throwing.
 */
package com.renvivel.ycf.funcamdatabase;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.color.ColorEntry;
import com.renvivel.ycf.funcamdatabase.effectinfo.EffectInfo;
import com.renvivel.ycf.funcamdatabase.feather.FeatherStyleEntry;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerInfo;
import com.renvivel.ycf.funcamdatabase.look.LookCategoryEntry;
import com.renvivel.ycf.funcamdatabase.look.LookEntry;
import com.renvivel.ycf.funcamdatabase.palette.PaletteEntry;
import com.renvivel.ycf.funcamdatabase.palette.PaletteStyleEntry;
import com.renvivel.ycf.funcamdatabase.pattern.PatternEntry;
import com.renvivel.ycf.funcamdatabase.pattern2.PatternRecord;
import com.renvivel.ycf.funcamdatabase.style.StyleEntry;
import com.renvivel.ycf.funcamdatabase.tattoo.TattooMaskEntry;
import com.renvivel.ycf.funcamdatabase.translation.TranslationEntry;
import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The makeup template store: parses makeup template XML (built-in from the assets, downloaded ones
 * from each fun sticker's look folder) into the template database and reads looks, effects,
 * patterns, masks and colors back from it.
 */
public final class FuncamDataStore {
    private static final String TAG = "FuncamDataStore";

    /** The built-in makeup template in the assets. */
    private static final String BUILTIN_FOLDER = "assets://makeup/";
    /**
     * The same file name serves the built-in template and each downloaded look folder (see
     * reparseDownloadedTemplates).
     */
    private static final String TEMPLATE_FILE = "makeup_template.xml";

    /**
     * A single instance is shared by every failed point lookup. Point's fields are public and
     * mutable, so changing this object would change what every later failure returns.
     */
    public static final Point INVALID_POINT = new Point(-1, -1);
    public static final UIDataType.EyebrowMode DEFAULT_EYEBROW_MODE = UIDataType.EyebrowMode.ORIGINAL;

    static final AssetManager assets = Globals.getInstance().getAssets();

    /** Version of the template being parsed (the makeup element's version attribute). */
    static float version;

    /** Effect types by beauty mode; the keys are also the template's element names. */
    private static final Map<BeautyMode, String> EFFECT_TYPES = createEffectTypes();

    /** The template elements whose patterns, colors, palettes and styles are parsed. */
    static final List<String> elementNames = Collections.unmodifiableList(new ArrayList<>(EFFECT_TYPES.values()));

    /**
     * Only static members, so no instances are made.
     */
    private FuncamDataStore() {
    }

    /**
     * EnumMap keeps its entries in BeautyMode declaration order, so elementNames and the scan in
     * toBeautyMode see them in that order. Modes not put here, such as UNDEFINED, have no element
     * name.
     */
    private static Map<BeautyMode, String> createEffectTypes() {
        Map<BeautyMode, String> map = new EnumMap<>(BeautyMode.class);
        map.put(BeautyMode.BLUSH, "blush");
        map.put(BeautyMode.SKIN_TONER, "skin_toner");
        map.put(BeautyMode.FACE_CONTOUR, "face_contour");
        map.put(BeautyMode.FACE_ART, "face_art");
        map.put(BeautyMode.MUSTACHE, "mustache");
        map.put(BeautyMode.EYE_LINES, "eye_liner");
        map.put(BeautyMode.EYE_LASHES, "eye_lashes");
        map.put(BeautyMode.EYE_SHADOW, "eye_shadow");
        map.put(BeautyMode.EYE_BROW, "eyebrows");
        map.put(BeautyMode.EYE_CONTACT, "eye_contact");
        map.put(BeautyMode.DOUBLE_EYELID, "double_eyelid");
        map.put(BeautyMode.LIP_STICK, "lipstick");
        map.put(BeautyMode.WIG, "wig");
        map.put(BeautyMode.HAIR_DYE, "hair_dye");
        map.put(BeautyMode.EYE_WEAR, "eye_wear");
        map.put(BeautyMode.HAIR_BAND, "hair_band");
        map.put(BeautyMode.NECKLACE, "necklace");
        map.put(BeautyMode.EARRINGS, "earrings");
        map.put(BeautyMode.HAT, "hat");
        return Collections.unmodifiableMap(map);
    }

    /**
     * Linear scan over the mapped modes that returns the mode whose element name equals
     * effectType. equals is case-sensitive, so null, unknown or differently cased text gives
     * UNDEFINED. Example: "eyebrows" gives EYE_BROW, while "Eyebrows" gives UNDEFINED.
     */
    public static BeautyMode toBeautyMode(String effectType) {
        for (Map.Entry<BeautyMode, String> entry : EFFECT_TYPES.entrySet()) {
            if (entry.getValue().equals(effectType)) {
                return entry.getKey();
            }
        }
        return BeautyMode.UNDEFINED;
    }

    // ---- parsing ----------------------------------------------------------------------------

    /** What to parse: the folder (with trailing separator), the XML file in it and its source. */
    public static final class ParseParams {
        final String folder;
        final String fileName;
        final UIDataType.SourceType sourceType;

        public ParseParams(String folder, String fileName, UIDataType.SourceType sourceType) {
            this.folder = folder;
            this.fileName = fileName;
            this.sourceType = sourceType;
        }
    }

    /** The rows parsed from one template, not yet stored. */
    static final class ParsedData {
        /**
         * Each list feeds one table, and store() inserts the lists in exactly this field order,
         * from palette colors first to translations last.
         */
        final List<ColorEntry> paletteColors = new ArrayList<>();
        final List<ColorEntry> colors = new ArrayList<>();
        final List<PaletteEntry> palettes = new ArrayList<>();
        final List<PatternRecord> patternRecords = new ArrayList<>();
        final List<PatternEntry> patternEntries = new ArrayList<>();
        final List<TattooMaskEntry> tattooMaskEntries = new ArrayList<>();
        final List<StyleEntry> styles = new ArrayList<>();
        final List<FeatherStyleEntry> featherStyles = new ArrayList<>();
        final List<PaletteStyleEntry> paletteStyles = new ArrayList<>();
        final List<EffectInfo> effects = new ArrayList<>();
        final List<LookEntry> looks = new ArrayList<>();
        final List<LookCategoryEntry> lookCategories = new ArrayList<>();
        final List<TranslationEntry> translations = new ArrayList<>();
    }

    /** The outcome of a parse: its data, and the exception that stopped it (null on success). */
    public static final class ParseResult {
        /**
         * Created empty along with the result, so data is never null. After a failed parse it may
         * hold a partial set of rows, which parse() then does not store.
         */
        final ParsedData data = new ParsedData();
        /**
         * Besides the parse itself, parse() also sets this when storing throws a RuntimeException.
         */
        Exception exception;

        public Exception getError() {
            return exception;
        }
    }

    /**
     * Parses one makeup template and, when it parsed without error, stores its rows in one
     * transaction.
     */
    public static ParseResult parse(String folder, String fileName, UIDataType.SourceType sourceType) {
        ParseResult result = new ParseResult();
        // Parsing fills result, and rows are written only when no exception was recorded, so a
        // template that failed to parse adds nothing to the database.
        new TemplateParser(new ParseParams(folder, fileName, sourceType), result).parse();
        if (result.exception == null) {
            try {
                store(result.data);
            } catch (RuntimeException e) {
                // A storage failure is reported through the same field. By this point store() has
                // already ended its transaction without marking it successful, so SQLite rolls
                // back every insert from this template.
                result.exception = e;
            }
        }
        if (result.exception != null) {
            Log.e(TAG, "parse " + folder + fileName, result.exception);
        }
        return result;
    }

    /**
     * Runs every insert inside one transaction on the writable database. If any insert throws, the
     * finally block ends the transaction unmarked and none of this template's rows are kept. Both
     * palette colors and plain colors go through getSetDao.
     */
    private static void store(ParsedData data) {
        SQLiteDatabase db = FunCamDatabase.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (ColorEntry e : data.paletteColors) FunCamDatabase.getSetDao().insert(e);
            for (ColorEntry e : data.colors) FunCamDatabase.getSetDao().insert(e);
            for (PaletteEntry e : data.palettes) FunCamDatabase.getStickerDao().insert(e);
            for (PatternRecord e : data.patternRecords) FunCamDatabase.getTryDao().insert(e);
            for (PatternEntry e : data.patternEntries) FunCamDatabase.getPatternMaskDao().insert(e);
            for (TattooMaskEntry e : data.tattooMaskEntries) FunCamDatabase.getTattooDao().insert(e);
            for (StyleEntry e : data.styles) FunCamDatabase.getPatternDao().insert(e);
            for (FeatherStyleEntry e : data.featherStyles) FunCamDatabase.getGuidExtraDao().insert(e);
            for (PaletteStyleEntry e : data.paletteStyles) FunCamDatabase.getPaletteStyleDao().insert(e);
            for (EffectInfo e : data.effects) FunCamDatabase.getEffectInfoDao().insert(e);
            for (LookEntry e : data.looks) FunCamDatabase.getRatingDao().insert(e);
            for (LookCategoryEntry e : data.lookCategories) FunCamDatabase.getTagDao().insert(e);
            for (TranslationEntry e : data.translations) FunCamDatabase.getTryStickerDao().insert(e);
            // Reached only after every list has been inserted without throwing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The content version of the built-in templates: they change with the app's version code. */
    public static float getTemplateVersion() {
        try {
            // versionCode is an int widened to float, so a new app build gives a new value. If the
            // package lookup fails, 0 is returned.
            return Globals.getInstance().getPackageManager().getPackageInfo(Globals.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0.0f;
        }
    }

    public static boolean isDatabaseEmpty() {
        // Counts only DEFAULT-source rows, in three tables: looks via getRatingDao, patterns via
        // getPatternDao and palettes via getStickerDao. Downloaded rows never make this false; it
        // is true only when all three counts are zero.
        return FunCamDatabase.getRatingDao().countBySource(UIDataType.SourceType.DEFAULT.name()) == 0
                && FunCamDatabase.getPatternDao().countBySource(UIDataType.SourceType.DEFAULT.name()) == 0
                && FunCamDatabase.getStickerDao().countBySource(UIDataType.SourceType.DEFAULT.name()) == 0;
    }

    /** True when the built-in rows are missing although other rows are stored. */
    public static boolean hasIncompleteData() {
        // Example: no built-in looks, patterns or palettes, plus one downloaded look, gives true.
        // On the download side only looks and patterns are counted, not palettes.
        return isDatabaseEmpty() && (FunCamDatabase.getRatingDao().countBySource(UIDataType.SourceType.DOWNLOAD.name()) > 0
                || FunCamDatabase.getPatternDao().countBySource(UIDataType.SourceType.DOWNLOAD.name()) > 0);
    }

    /** Deletes every parsed template row; the fun sticker tables stay. */
    public static void clearParsedData() {
        // Covers the same tables store() writes, within one transaction, so a failing delete rolls
        // back every delete. EffectInfo rows are removed by a raw delete on the table name instead
        // of through a DAO.
        SQLiteDatabase db = FunCamDatabase.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            FunCamDatabase.getSetDao().deleteAll();
            FunCamDatabase.getStickerDao().deleteAll();
            FunCamDatabase.getTryDao().deleteAll();
            FunCamDatabase.getPatternMaskDao().deleteAll();
            FunCamDatabase.getTattooDao().deleteAll();
            FunCamDatabase.getPatternDao().deleteAll();
            FunCamDatabase.getGuidExtraDao().deleteAll();
            FunCamDatabase.getPaletteStyleDao().deleteAll();
            FunCamDatabase.deleteAllRows(db, "EffectInfo");
            FunCamDatabase.getRatingDao().deleteAll();
            FunCamDatabase.getTagDao().deleteAll();
            FunCamDatabase.getTryStickerDao().deleteAll();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void parseBuiltinTemplates() {
        // Built-in rows are tagged DEFAULT, which is the source isDatabaseEmpty counts.
        parse(BUILTIN_FOLDER, TEMPLATE_FILE, UIDataType.SourceType.DEFAULT);
    }

    /** Parses again the look template of every downloaded fun sticker that has one. */
    public static void reparseDownloadedTemplates() {
        // Passing the largest int as the count keeps the limit from leaving any stored info out.
        for (FunStickerInfo info : FunStickerDao.getInstance().getLatestInfos(Integer.MAX_VALUE)) {
            // The look template sits in a "look" subfolder of each sticker folder. Stickers
            // without a regular file of that name there are skipped.
            File lookDir = new File(info.getFolder(), "look");
            if (new File(lookDir, TEMPLATE_FILE).isFile()) {
                // The path is given a trailing separator, because the folder and file name are
                // joined directly. Rows are tagged DOWNLOAD. Each sticker gets its own parse and
                // transaction, so a failed sticker keeps none of its rows while rows stored for
                // earlier stickers stay.
                parse(lookDir.getAbsolutePath() + File.separator, TEMPLATE_FILE, UIDataType.SourceType.DOWNLOAD);
            }
        }
    }

    // ---- parse helpers ----------------------------------------------------------------------

    static String newGuid() {
        // A random version-4 UUID as its 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }

    /** A number from template text; -1 when the text is empty or not a number. */
    public static int toInt(String text) {
        try {
            // Because the catch takes any RuntimeException, null text (NullPointerException from
            // trim) and values past the int range also give -1. Example: " 42 " gives 42, and
            // "4.5" gives -1.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Template color text ("#RRGGBB", "0xAARRGGBB", "rrggbb") as upper-case RRGGBB. */
    static String normalizeColor(String color) {
        // Null input throws NullPointerException. Example: "0xFF112233" loses "0x", then loses its
        // leading FF because only the last six characters are kept, giving "112233". "#abc" gives
        // "ABC", with its length unchanged.
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if (hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        }
        // A fixed locale keeps upper-casing independent of the device language.
        return hex.toUpperCase(Locale.ENGLISH);
    }

    /** Thumbnail paths are relative to the template folder; a leading "./" or "/" is dropped. */
    static String versionedThumbnail(String thumbnail, Float templateVersion) {
        // Null gives an empty path. The loop strips each leading segment in turn. Example:
        // "././/a.png" becomes ".//a.png", then "/a.png", then "a.png".
        String path = thumbnail != null ? thumbnail.trim() : "";
        while (path.startsWith("./") || path.startsWith("/")) {
            path = path.substring(path.indexOf('/') + 1);
        }
        return path;
    }

    static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("assets://")) {
            try (InputStream in = assets.open(path.substring("assets://".length()))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(path).exists();
    }

    static boolean isShimmer(NodeList nodes, int index) {
        // An index at or past the end of the list gives false. After trimming, only "true" (in any
        // case) or "1" count as shimmer.
        if (nodes == null || index >= nodes.getLength()) {
            return false;
        }
        String text = nodes.item(index).getTextContent().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    static int shimmerIntensity(NodeList nodes, int index) {
        // Uses the same bounds rule as isShimmer. A missing node or non-numeric text gives -1.
        return nodes == null || index >= nodes.getLength() ? -1 : toInt(nodes.item(index).getTextContent());
    }

    /**
     * The texts of a node by language: child elements named after a LocaleEnum give that
     * language; the default (def) is the def child, else the English one, else the node's text.
     */
    static Map<UIDataType.LocaleEnum, String> parseTranslations(Node node) {
        // LinkedHashMap keeps the languages in document order. Child names are matched to
        // LocaleEnum names ignoring case, and a later child of the same language overwrites an
        // earlier one.
        Map<UIDataType.LocaleEnum, String> map = new LinkedHashMap<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only element children count, so text and comment nodes between them are skipped.
            if (child instanceof Element) {
                for (UIDataType.LocaleEnum locale : UIDataType.LocaleEnum.values()) {
                    if (locale.name().equalsIgnoreCase(child.getNodeName())) {
                        map.put(locale, child.getTextContent().trim());
                    }
                }
            }
        }
        // If there is no def child, def takes the enu text when present. Otherwise it takes the
        // node's whole trimmed text content, which per DOM joins the text of every descendant.
        // Example: a node with a single enu child "Red" ends up with both enu and def set to
        // "Red".
        if (!map.containsKey(UIDataType.LocaleEnum.def)) {
            String def = map.containsKey(UIDataType.LocaleEnum.enu) ? map.get(UIDataType.LocaleEnum.enu) : node.getTextContent().trim();
            map.put(UIDataType.LocaleEnum.def, map.isEmpty() ? node.getTextContent().trim() : def);
        }
        return map;
    }

    /** The localized texts of the first node as LocalizedString JSON ({} when there is none). */
    static JSONObject parseNames(NodeList nodes) {
        // Null or empty input returns an empty object. Only the first node is read, with keys
        // being LocaleEnum names. On a JSONException the error is logged and the partly filled
        // object is returned.
        JSONObject json = new JSONObject();
        if (nodes == null || nodes.getLength() == 0) {
            return json;
        }
        try {
            for (Map.Entry<UIDataType.LocaleEnum, String> entry : parseTranslations(nodes.item(0)).entrySet()) {
                json.put(entry.getKey().name(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseNames", e);
        }
        return json;
    }

    // ---- queries ----------------------------------------------------------------------------

    public static boolean hasPattern(String patternId) {
        // A null guid returns false without querying.
        return patternId != null && FunCamDatabase.getPatternDao().exists(patternId);
    }

    /** True when a pattern of this guid is stored and it is a placed accessory (eyewear, earrings, ...). */
    public static boolean hasAccessoryPattern(String patternId) {
        // The stored pattern type is mapped back to a BeautyMode, so an unknown type becomes
        // UNDEFINED and that mode's makeup mode decides the result.
        final StyleEntry entry = getPatternEntry(patternId);
        return entry != null && toBeautyMode(entry.getPatternType()).getMakeupMode() == MakeupMode.ACCESSORY;
    }

    /** True when a palette of this guid is stored. */
    public static boolean hasPalette(String paletteGuid) {
        return paletteGuid != null && FunCamDatabase.getStickerDao().exists(paletteGuid);
    }

    public static List<String> getPatternGuids(BeautyMode mode, UIDataType.SourceType sourceType) {
        // A mode with no element name, such as UNDEFINED, gets a new empty list without any query.
        String type = EFFECT_TYPES.get(mode);
        return type == null ? new ArrayList<String>() : FunCamDatabase.getPatternDao().getGuids(type, sourceType.name());
    }

    private static JSONObject extraOf(StyleEntry entry) {
        // Empty or unparsable extra data gives an empty object, so the optString reads below give
        // empty strings.
        return json(entry.getExtraData());
    }

    static UIDataType.Pattern2 getPattern(String patternGuid) {
        StyleEntry entry = getPatternEntry(patternGuid);
        if (entry == null) {
            return null;
        }
        JSONObject extra = extraOf(entry);
        // lipstick_type and eyebrow_mode come from the extra JSON and are empty when absent.
        // SourceType.valueOf is not guarded here, so an unknown stored source throws. getLook and
        // getPalette fall back to DEFAULT instead.
        return new UIDataType.Pattern2(entry.getGuid(), entry.getVersion(), toBeautyMode(entry.getPatternType()),
                UIDataType.SourceType.valueOf(entry.getSource()), false, null, Collections.<String>emptyList(), entry.getSkuGuid(),
                new UIDataType.LipstickProfile(UIDataType.LipstickProfile.parseType(extra.optString("lipstick_type"))),
                new UIDataType.LocalizedName(entry.getName()), UIDataType.EyebrowMode.fromKey(extra.optString("eyebrow_mode")),
                UIDataType.TextureSupportedMode.fromName(entry.getTextureSupportedMode()));
    }

    /** The stored pattern row of this guid (its texture mode, support mode, ...), or null. */
    public static StyleEntry getPatternEntry(String patternId) {
        return patternId == null ? null : FunCamDatabase.getPatternDao().get(patternId);
    }

    public static List<Pair<String, String>> getPairs(BeautyMode mode) {
        String type = EFFECT_TYPES.get(mode);
        // getPalette and getLipstickShadeByPalette read each pair as a pattern guid first and a
        // palette guid second.
        return type == null ? new ArrayList<Pair<String, String>>() : FunCamDatabase.getTryDao().getPairs(type);
    }

    public static Point point(JSONObject json, String key) {
        // optString gives "" for a missing key, which splits into one part and so fails. Example:
        // "12.6, 40" gives (13, 40) after trimming and rounding, while "1,2,3" and "a,b" give
        // INVALID_POINT.
        String text = json.optString(key);
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return INVALID_POINT;
        }
        try {
            return new Point(Math.round(Float.parseFloat(parts[0].trim())), Math.round(Float.parseFloat(parts[1].trim())));
        } catch (NumberFormatException e) {
            return INVALID_POINT;
        }
    }

    public static JSONObject json(String text) {
        try {
            // Null or empty text parses as "{}", and malformed text also gives a new empty object,
            // so callers always receive a non-null JSONObject.
            return new JSONObject(TextUtils.isEmpty(text) ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static List<UIDataType.Mask> getMasks(String patternId) {
        // Each mask row keeps its path, order and two ext values in columns, and everything else
        // in an extra-data JSON. Missing keys become empty strings or INVALID_POINT, and a
        // non-numeric order becomes -1. A null guid returns an empty list.
        List<UIDataType.Mask> masks = new ArrayList<>();
        if (patternId == null) {
            return masks;
        }
        for (PatternEntry e : FunCamDatabase.getPatternMaskDao().get(patternId)) {
            JSONObject j = json(e.getExtraData());
            masks.add(new UIDataType.Mask(e.getPatternId(), e.getMaskPath(), j.optString("shapesrc"), j.optString("imagesrc"),
                    j.optString("secondsrc"), UIDataType.Mask.parsePosition(j.optString("position")), point(j, "eyeleft"),
                    point(j, "eyetop"), point(j, "eyeright"), point(j, "eyebottom"),
                    UIDataType.Mask.parseEyeShadowSide(j.optString("eyeshadowside")), point(j, "browhead"), point(j, "browtop"),
                    point(j, "browtail"), point(j, "basicbrowhead"), point(j, "basicbrowtop"), point(j, "basicbrowtail"),
                    point(j, "basiceyehead"), point(j, "basiceyetop"), point(j, "basiceyetail"), point(j, "modelanchorleft"),
                    point(j, "modelanchorright"), point(j, "modelanchorlefttop"), point(j, "modelanchorleftbottom"),
                    point(j, "modelanchorrighttop"), point(j, "modelanchorrightbottom"), j.optString("eyewearwidth"),
                    toInt(e.getMaskOrder()), e.getExt1(), e.getExt2(), point(j, "masklefttop"), point(j, "maskleftbottom"),
                    point(j, "maskrighttop"), point(j, "maskrightbottom"), j.optString("intensity"), j.optString("iconpath"),
                    j.optString("thumbnailpath")));
        }
        return masks;
    }

    static List<UIDataType.TattooMask> getTattooMasks(String patternId) {
        List<UIDataType.TattooMask> masks = new ArrayList<>();
        // A null guid, or a null result from the DAO, gives an empty list.
        List<TattooMaskEntry> entries = patternId == null ? null : FunCamDatabase.getTattooDao().get(patternId);
        if (entries == null) {
            return masks;
        }
        for (TattooMaskEntry e : entries) {
            JSONObject j = json(e.getExtraData());
            UIDataType.TattooMask.TattooEyeShadowSide side = UIDataType.TattooMask.parseEyeShadowSide(j.optString("side"));
            // The parsed side fills both side parameters of the constructor, and both source
            // strings are fixed empty. Order and intensity fall back to -1 when they are not
            // numbers.
            masks.add(new UIDataType.TattooMask(e.getPatternId(), e.getPath(), "", "", UIDataType.TattooMask.parsePosition(j.optString("position")),
                    point(j, "eyeleft"), point(j, "eyetop"), point(j, "eyeright"), point(j, "eyebottom"), side, point(j, "browhead"),
                    point(j, "browtop"), point(j, "browtail"), toInt(e.getOrder()), side,
                    UIDataType.TattooMask.parseBlendMode(j.optString("blend_mode")), toInt(j.optString("intensity"))));
        }
        return masks;
    }

    public static UIDataType.TintColor toTintColor(ColorEntry entry) {
        // A '#' is prefixed for Color.parseColor, and any text it rejects (wrong length, non-hex
        // digits, or null turned into "#null") gives opaque black. Example: "FF8800" parses as
        // #FF8800.
        JSONObject j = json(entry.getExtra());
        int color;
        try {
            color = Color.parseColor("#" + entry.getColor());
        } catch (IllegalArgumentException e) {
            color = Color.BLACK;
        }
        // engine_color is parsed only when present and is null otherwise. is_shimmer is true only
        // for "true" in any case. The numeric fields fall back to -1, and hair_dye_mode is null
        // when its key is absent.
        String engineColor = j.optString("engine_color");
        return new UIDataType.TintColor(color, toInt(entry.getIntensity()), entry.getPatternType(), toInt(j.optString("level_max")),
                toInt(j.optString("level_default")), Boolean.parseBoolean(j.optString("is_shimmer")),
                toInt(j.optString("shimmer_intensity")),
                engineColor.isEmpty() ? null : UIDataType.TintColor.EngineColorData.parseEngineColors(engineColor),
                toInt(j.optString("shine_intensity")), j.optString("hair_dye_mode", null));
    }

    static UIDataType.Effect getEffect(String effectGuid) {
        // Colors come from the effect's color set, in the order the DAO returns them, and there
        // are none when the set key is null. A null pattern guid becomes "" in the effect, and
        // getMasks returns an empty list for it. The brush label is the pattern's lipstick_type,
        // or empty when no pattern is stored.
        EffectInfo info = FunCamDatabase.getEffectInfoDao().getByGuid(effectGuid);
        if (info == null) {
            return null;
        }
        List<UIDataType.TintColor> colors = new ArrayList<>();
        if (info.getSetKey() != null) {
            for (ColorEntry entry : FunCamDatabase.getSetDao().getItems(info.getSetKey())) {
                colors.add(toTintColor(entry));
            }
        }
        String patternGuid = info.getPatternGuid();
        StyleEntry pattern = getPatternEntry(patternGuid);
        String label = pattern != null ? extraOf(pattern).optString("lipstick_type") : "";
        return new UIDataType.Effect(toBeautyMode(info.getEffectType()), patternGuid != null ? patternGuid : "", colors,
                getMasks(patternGuid), new EffectInfo.EffectColor(info.getIntensityInfo()), info.getGuid(),
                new EffectInfo.EffectBrush(info.getListOrder(), label));
    }

    /** The look of this guid with its effects loaded on demand; Look.EMPTY for its guid; else null. */
    public static UIDataType.Look getLook(String guid) {
        // EMPTY is matched first, so its guid never reaches the database. A null guid fails this
        // check and then returns null.
        if (UIDataType.Look.EMPTY.getGuid().equals(guid)) {
            return UIDataType.Look.EMPTY;
        }
        LookEntry entry = guid == null ? null : FunCamDatabase.getRatingDao().get(guid);
        if (entry == null) {
            return null;
        }
        UIDataType.SourceType source;
        try {
            // An unknown stored source falls back to DEFAULT. Only IllegalArgumentException is
            // caught here, so a null source still throws.
            source = UIDataType.SourceType.valueOf(entry.getSource());
        } catch (IllegalArgumentException e) {
            source = UIDataType.SourceType.DEFAULT;
        }
        return new UIDataType.Look(entry.getGuid(), entry.getThumbnail(), entry.getPreviewImage(), entry.getVersion(),
                new UIDataType.LocalizedName(entry.getName()), new UIDataType.LocalizedDescription(entry.getDescription()), source,
                entry.isDownloaded());
    }

    /** Guids of every stored look in stored order. */
    public static List<String> getLookGuids() {
        return FunCamDatabase.getRatingDao().getGuids(null);
    }

    public static List<String> getLooksIds(UIDataType.SourceType sourceType) {
        return FunCamDatabase.getRatingDao().getGuids(sourceType.name());
    }

    public static List<String> getSupportedLooksIds(UIDataType.SourceType sourceType, UIDataType.SupportMode[] modes) {
        // Modes are passed to the DAO by their enum names.
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].name();
        }
        return FunCamDatabase.getRatingDao().getGuids(sourceType.name(), names);
    }

    /**
     * A shade of the lipstick type named by label (its style), with the default intensities of
     * LipstickShade.EMPTY.
     */
    public static UIDataType.LipstickShade getLipstickStyle(String label) {
        // No lookup is made: label is used exactly as given.
        return new UIDataType.LipstickShade(label, UIDataType.LipstickShade.EMPTY.getDefaultColorIntensity(),
                UIDataType.LipstickShade.EMPTY.getDefaultTrimIntensity());
    }

    /** The shade of a lipstick pattern (style) guid; null when the pattern is unknown. */
    public static UIDataType.LipstickShade getLipstickShade(String patternGuid) {
        // Intensities are looked up by the pattern guid column. Absent or invalid values keep
        // EMPTY's defaults through shade().
        StyleEntry pattern = getPatternEntry(patternGuid);
        if (pattern == null) {
            return null;
        }
        return shade(extraOf(pattern).optString("lipstick_type"),
                FunCamDatabase.getTryDao().getColorIntensities(PatternSettingColumns.PATTERN_GUID, patternGuid));
    }

    /**
     * The stored palette of this guid, with the pattern guids it is paired with (of every beauty
     * mode); null when no palette of the guid is stored.
     */
    public static UIDataType.Palette getPalette(String paletteGuid) {
        // Scans the pairs of every BeautyMode, with one DAO query for each mode that has an
        // element name. Each pattern guid is added once, in the order it is first seen.
        final PaletteEntry entry = paletteGuid == null ? null : FunCamDatabase.getStickerDao().get(paletteGuid);
        if (entry == null) {
            return null;
        }
        final List<String> patternGuids = new ArrayList<>();
        for (BeautyMode mode : BeautyMode.values()) {
            for (Pair<String, String> pair : getPairs(mode)) {
                if (paletteGuid.equals(pair.second) && !patternGuids.contains(pair.first)) {
                    patternGuids.add(pair.first);
                }
            }
        }
        UIDataType.SourceType sourceType;
        try {
            sourceType = UIDataType.SourceType.valueOf(entry.getSource());
        } catch (RuntimeException e) {
            sourceType = UIDataType.SourceType.DEFAULT;
        }
        // Null text columns become empty strings. Two string arguments are fixed empty, one
        // boolean is false and the last argument is null.
        return new UIDataType.Palette(entry.getGuid(), nonNull(entry.getColorSetGuid()), entry.getColorCount(),
                patternGuids, new UIDataType.LocalizedName(nonNull(entry.getName())), "", "", sourceType,
                entry.getVersion(), false, nonNull(entry.getSkuGuid()), null);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    /** The shade of the lipstick pattern that goes with a palette; null when there is none. */
    public static UIDataType.LipstickShade getLipstickShadeByPalette(String paletteGuid) {
        if (paletteGuid == null) {
            return null;
        }
        // Uses the first LIP_STICK pair whose palette matches. Intensities are looked up by
        // palette guid rather than pattern guid, and a missing pattern row still yields a shade,
        // with an empty name.
        for (Pair<String, String> pair : getPairs(BeautyMode.LIP_STICK)) {
            if (paletteGuid.equals(pair.second)) {
                StyleEntry pattern = FunCamDatabase.getPatternDao().get(pair.first);
                return shade(pattern != null ? extraOf(pattern).optString("lipstick_type") : "",
                        FunCamDatabase.getTryDao().getColorIntensities(PatternSettingColumns.PALETTE_GUID, paletteGuid));
            }
        }
        return null;
    }

    /** A shade named by its type, its color and trim intensities from "color,trim" (defaults of EMPTY). */
    private static UIDataType.LipstickShade shade(String name, String intensities) {
        // Example: "60,30" gives color 60 and trim 30, while "60" keeps the default trim. "x,-5"
        // keeps both defaults, since "x" reads as -1 and -5 is negative. Zero is accepted.
        int color = UIDataType.LipstickShade.EMPTY.getDefaultColorIntensity();
        int trim = UIDataType.LipstickShade.EMPTY.getDefaultTrimIntensity();
        if (!TextUtils.isEmpty(intensities)) {
            String[] parts = intensities.split(",");
            if (parts.length > 0 && toInt(parts[0]) >= 0) {
                color = toInt(parts[0]);
            }
            if (parts.length > 1 && toInt(parts[1]) >= 0) {
                trim = toInt(parts[1]);
            }
        }
        return new UIDataType.LipstickShade(name, color, trim);
    }
}
