/*
 * Loads sticker templates from folders under the app's external files directory. Each folder holds
 * a sticker_template.json that is read into this class, upgraded from older versions, cleared of
 * null entries, and laid out into three face slots with one distortion per slot. Static guid lists
 * sort templates into default, preset and featured groups, and loadTemplates returns lazy lists
 * that parse a folder only when its index is first read. A parsed template does nothing until
 * attachSession gives it a render session, which builds one decoding player per face and scene
 * sticker; updateFilters then pushes sticker data to the native engine, and applyStickerData
 * starts, stops and rewinds the players. Any parse failure yields the shared EMPTY instance, which
 * never validates and so never attaches.
 */
package com.renvivel.ycf.funcam;

import android.graphics.PointF;
import android.text.TextUtils;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_Event_React;
import com.torletro.youcammakeup.jniproxy.VN_Event_Trigger;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerDao;
import com.renvivel.ycf.funcamdatabase.funsticker.FunStickerInfo;
import com.renvivel.ycf.venus.MutableInteger;
import com.renvivel.ycf.venus.VenusEngine;
import com.pf.common.io.IO;
import com.pf.common.utility.AssetCopier;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves both as the JSON model of sticker_template.json and as the runtime holder of players; the
 * transient fields are filled after parsing rather than taken from the file.
 */
@com.pf.common.json.JsonModel
public final class FunStickerTemplate {

    /**
     * Empty template, used instead of null.
     */
    public static final FunStickerTemplate EMPTY = new FunStickerTemplate();

    private static final String TAG = "FunStickerTemplate";
    /**
     * Resolved once when the class loads; every template path below is built from it.
     */
    private static final String baseDir = Globals.getExternalFilesDirPath();
    /**
     * Root folder holding one subfolder per guid; copyTemplateToExternalStorage deletes and
     * rebuilds it as a whole.
     */
    private static final String stickerRootDir = baseDir + "/funsticker";

    /**
     * Nine basic guids, all of which are also embedded in ALL_DEFAULT_GUIDS.
     */
    private static final List<String> BASIC_GUIDS = new ImmutableList.Builder<String>()
            .add("160906_fun_sticker_cat_01")
            .add("160921_fun_sticker_butterfly_01")
            .add("160921_fun_sticker_birthday_01")
            .add("160921_fun_sticker_cleansing_01")
            .add("160921_fun_sticker_mask_01")
            .add("160921_fun_sticker_speechless_01")
            .add("160921_fun_sticker_red_01")
            .add("160921_fun_sticker_hat_01")
            .add("160921_fun_sticker_cry_01")
            .build();

    /**
     * Eleven guids: one before the nine basic ones and one after. loadDefaultTemplates and
     * loadAllDefaultTemplates both load exactly this list.
     */
    private static final List<String> ALL_DEFAULT_GUIDS = new ImmutableList.Builder<String>()
            .add("171226_nutcracker_ycf")
            .addAll(BASIC_GUIDS) // 9
            .add("160921_fun_sticker_sick_01")
            .build();

    /**
     * Twenty-two preset guids; every featured guid is among them.
     */
    private static final List<String> PRESET_GUIDS = new ImmutableList.Builder<String>()
            .add("160906_fun_sticker_perfectmon_01")
            .add("160906_fun_sticker_swan_01")
            .add("160921_fun_sticker_Cinderella_01")
            .add("160906_fun_sticker_marie_01")
            .add("160921_fun_sticker_cupid_01")
            .add("160921_fun_sticker_glasses_01")
            .add("160921_fun_sticker_mermaid_01")
            .add("160921_fun_sticker_pig_01")
            .add("160921_fun_sticker_pirate_01")
            .add("160906_fun_sticker_propose_01")
            .add("160906_fun_sticker_sadness_01")
            .add("160921_fun_sticker_shy_01")
            .add("160906_fun_sticker_sloppy_01")
            .add("160906_fun_sticker_angry_01")
            .add("160906_fun_sticker_bondgirl_01")
            .add("160906_fun_sticker_braid_01")
            .add("160906_fun_sticker_crush_01")
            .add("160921_fun_sticker_deer_01")
            .add("160921_fun_sticker_drunk_01")
            .add("160921_fun_sticker_girl_01")
            .add("160906_fun_sticker_hippie_01")
            .add("160921_fun_sticker_summer_01")
            .build();

    /**
     * Six featured guids, each also in PRESET_GUIDS, which is why loadNonDefaultTemplates leaves
     * them out of its result.
     */
    private static final List<String> FEATURED_GUIDS = new ImmutableList.Builder<String>()
            .add("160921_fun_sticker_cupid_01")
            .add("160906_fun_sticker_marie_01")
            .add("160906_fun_sticker_angry_01")
            .add("160906_fun_sticker_propose_01")
            .add("160906_fun_sticker_crush_01")
            .add("160921_fun_sticker_girl_01")
            .build();

    /**
     * Guids whose folder holds several named look folders instead of a single "look" folder;
     * listTemplateFolders checks every look named here.
     */
    private static final Map<String, List<String>> MULTI_LOOK_MAP = new ImmutableMap.Builder<String, List<String>>()
            .put("171226_nutcracker_ycf", ImmutableList.of("thumb_171226_nutcracker_3d_1", "171226_nutcracker_look1"))
            .build();

    /** Support up to 3 face slots */
    private final transient List<MultiFaceSticker> faceSlots = new ArrayList<>();
    /**
     * Holds exactly three entries after parsing, one per face slot, padded with
     * FaceDistortion.EMPTY; buildTrackingResults turns each into one tracking result.
     */
    private final transient List<FaceDistortion> faceDistortionSlots = new ArrayList<>();
    /**
     * Filled by createPlayers in slot order and then sticker order; pushToEngine walks it with a
     * running index in the same order, so the two loops must stay in step.
     */
    private final transient List<StickerPlayer> faceStickerPlayers = new ArrayList<>();
    /**
     * One player per scene sticker, at the same index as its entry in scene_sticker.
     */
    private final transient List<StickerPlayer> sceneStickerPlayers = new ArrayList<>();


    private String thumbnail;
    private String guid;

    /**
     * Version 1 fields; migrateFromV1 moves them into multi_face_sticker.
     */
    @Deprecated private String look_guid;
    @Deprecated private List<FaceSticker> face_sticker;
    /**
     * After normalizeLists, none of these lists is null or holds a null item.
     */
    private List<MultiFaceSticker> multi_face_sticker;
    private List<SceneSticker> scene_sticker;
    private List<FaceDistortion> face_distortion;

    /**
     * Raw tag names from the file. The two caches each hold at most two parsed constants and are
     * filled on first read.
     */
    private List<String> action_hint;
    private List<String> action_hint_image;
    private transient List<ActionHint> actionHintCache;
    private transient List<ActionHintImage> actionHintImageCache;

    /**
     * After parsing, only non-null, enabled events remain, and only the first of them reaches the
     * engine.
     */
    private List<ExtraEvent> extra_event;
    /**
     * Versions 1 and 2 are upgraded during parsing; any value outside 1..4 fails validation.
     */
    private int version;
    private List<String> categories;

    /**
     * Cache for isValidTemplate; isValid means something only once isValidated is true.
     */
    private boolean isValidated;
    private boolean isValid;
    /**
     * Both hold the template folder with a trailing slash, so sticker and thumbnail file names are
     * appended to them directly.
     */
    private transient String stickerFolder;
    private transient String folderPath;

    /**
     * Set only between attachSession and detachSession; the player lists hold players only during
     * that window.
     */
    private transient boolean isAttached;
    private transient RenderSession renderSession;
    private transient FaceTracker tracker;

    /**
     * Three false flags shared by every template that has no tracker. The array is returned as is,
     * so writing to it would change what every caller sees.
     */
    private static final boolean[] NO_FACE_FLAGS = new boolean[3];

    /**
     * Deletes the sticker root and copies the bundled "funsticker" assets into the external files
     * directory, retrying on any failure. The loop runs at most retryCount + 1 times: with 2,
     * three attempts are made before false is returned, and a negative count makes no attempt and
     * returns false.
     */
    public static boolean copyTemplateToExternalStorage(int retryCount) {
        while (retryCount >= 0) {
            try {
                com.pf.common.utility.FileUtils2.deleteRecursive(new File(stickerRootDir));
                AssetCopier.copyAssets(Globals.getInstance(), "funsticker", new File(baseDir));
                return true;
            } catch (Throwable e) {
                Log.e(TAG, "copyTemplateToExternalStorage", e);
                retryCount--;
            }
        }
        return false;
    }

    /**
     * Parses action_hint once and then reuses the result; unknown names and NONE are dropped, and
     * at most two hints are kept.
     */
    final List<ActionHint> getActionHints() {
        actionHintCache = resolveHints(action_hint, actionHintCache, ActionHint.NONE);
        return actionHintCache;
    }

    /**
     * Only the first parsed image hint is used; the result is NONE when the tag is missing or
     * holds no known name.
     */
    final ActionHintImage getActionHintImage() {
        actionHintImageCache = resolveHints(action_hint_image, actionHintImageCache, ActionHintImage.NONE);
        return !actionHintImageCache.isEmpty() ? actionHintImageCache.get(0) : ActionHintImage.NONE;
    }

    /**
     * A cache that is already set is returned untouched, so later changes to enumNames are not
     * seen. Otherwise each name is uppercased and parsed, names that fail or equal the default are
     * dropped, and the first two survivors are kept: ["blink", "bogus", "mouth_open", "multiface"]
     * gives [BLINK, MOUTH_OPEN]. A null list gives an empty list, never null.
     */
    static <T extends Enum<T>> List<T> resolveHints(List<String> enumNames, List<T> cache, final T defaultValue) {
        if (cache == null) {
            if (enumNames == null) {
                cache = Collections.emptyList();
            } else {
                cache = FluentIterable.from(enumNames)
                        .transform(new Function<String, T>() {
                            @Override
                            public T apply(String input) {
                                return parseEnum(input, defaultValue);
                            }
                        })
                        .filter(new Predicate<T>() {
                            @Override
                            public boolean apply(T input) {
                                return input != defaultValue;
                            }
                        })
                        .limit(2)
                        .toList();
            }
        }
        return cache;
    }

    /**
     * True only for the eleven default guids; featured guids do not count.
     */
    public static boolean isDefaultGuid(String guid) {
        return ALL_DEFAULT_GUIDS.contains(guid);
    }

    public static boolean isPresetGuid(String guid) {
        return PRESET_GUIDS.contains(guid);
    }

    /**
     * True for a guid in either the preset or the default list; featured guids pass because every
     * one of them is a preset.
     */
    public static boolean isValidGuidSet(String guid) {
        return PRESET_GUIDS.contains(guid) || ALL_DEFAULT_GUIDS.contains(guid);
    }

    /**
     * Falls back to the given default if the name matches no constant.
     */
    private static <T extends Enum<T>> T parseEnum(String name, T defaultValue) {
        // A null name fails at toUpperCase and an unknown one at valueOf; both are caught and
        // logged, and the default is returned. Uppercasing with Locale.US makes "mouth_open" match
        // MOUTH_OPEN whatever the device locale.
        try {
            defaultValue = Enum.valueOf(defaultValue.getDeclaringClass(), name.toUpperCase(Locale.US));
        } catch (Throwable e) {
            Log.e(TAG, "The name doesn't exist in input enum!!! class="
                    + String.valueOf(defaultValue.getClass()) + ", name=" + name);
        }
        return defaultValue;
    }

    /**
     * Returns the guid folders under the sticker root whose looks parse, or null when the root
     * cannot be listed, as File.listFiles does. The filter parses each look's makeup template, so
     * one call reads the makeup data of every template present.
     */
    public static File[] listTemplateFolders() {
        File rootDir = new File(stickerRootDir);
        return rootDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean isValid = true;

                //valid template definition:  xxx/xxx/look
                if (!MULTI_LOOK_MAP.containsKey(name)) {
                    isValid = isValid && isValidLookFolder(getLookDirOf(new File(dir, name)), UIDataType.SourceType.DEFAULT);
                } else {
                    for (String lookName : MULTI_LOOK_MAP.get(name)) {
                        File lookDir = new File(dir.getAbsolutePath() + "/" + name + "/" + lookName);
                        // Every look is parsed, even after one has failed.
                        isValid = isValidLookFolder(lookDir, UIDataType.SourceType.DEFAULT) & isValid;
                    }
                }
                return isValid;
            }
        });
    }

    /**
     * Accepts 1 through 4 inclusive; 0, the int default when the file has no version, fails.
     */
    public static boolean isValidVersion(int version) {
        return version >= 1 && version <= 4;
    }

    /**
     * One trigger/react pair from the file; both names are parsed on first use and then cached.
     */
    @com.pf.common.json.JsonModel
    private static final class ExtraEvent {
        String trigger;
        String react;

        transient Trigger parsedTrigger;
        transient React parsedReact;

        /**
         * A null parsedTrigger means the name has not been parsed yet. An unknown or missing name
         * caches NONE, so parsing happens only once.
         */
        Trigger getTrigger() {
            Trigger ret;
            if (parsedTrigger != null) {
                ret = parsedTrigger;
            } else {
                ret = parseEnum(trigger, Trigger.NONE);
                parsedTrigger = ret;
            }
            return ret;
        }

        /**
         * Uses the same caching as getTrigger, with NONE for an unknown or missing name.
         */
        React getReact() {
            React ret;
            if (parsedReact != null) {
                ret = parsedReact;
            } else {
                ret = parseEnum(react, React.NONE);
                parsedReact = ret;
            }
            return ret;
        }

        /**
         * An event with either part unknown is removed by filterExtraEvents, so pushToEngine sees
         * only enabled events.
         */
        boolean isEnabled() {
            return (getTrigger() != Trigger.NONE) && (getReact() != React.NONE);
        }

        /**
         * Constant names are matched against the uppercased JSON text, and toNative maps by
         * ordinal. Renaming or reordering the constants therefore changes both parsing and the
         * native value sent.
         */
        @keep.annotation.KeepNames
        private enum Trigger {
            NONE,
            BY_MOUTH_OPEN,
            BY_EYE_BLINK;

            VN_Event_Trigger toNative() {
                return VN_Event_Trigger.swigToEnum(ordinal());
            }
        }

        /**
         * As with Trigger, the ordinal fixes the native value, so the order of these constants
         * matters.
         */
        @keep.annotation.KeepNames
        private enum React {
            NONE,
            RESET_LOOK,
            SHIFT_LOOK;

            VN_Event_React toNative() {
                return VN_Event_React.swigToEnum(ordinal());
            }
        }
    }

    /**
     * Parsed from action_hint by name, so constant names must match the uppercased tags. NONE is
     * the fallback and is never kept in a resolved list.
     */
    @keep.annotation.KeepNames
    enum ActionHint {
        NONE,
        MOUTH_OPEN,
        MULTIFACE,
        MULTIFACE3,
        BLINK,
    }

    /**
     * Parsed from action_hint_image; migrateFromV2 writes the tags "multiface" and "multiface3".
     */
    @keep.annotation.KeepNames
    enum ActionHintImage {
        NONE,
        MULTIFACE,
        MULTIFACE3,
    }

    /**
     * Both helpers resolve the fixed "look" subfolder of a template folder.
     */
    static File getLookDir(String dirOfGuid) {
        return new File(dirOfGuid, "look");
    }

    private static File getLookDirOf(File dirOfGuid) {
        return new File(dirOfGuid, "look");
    }

    /**
     * Short-circuits, so the makeup template is parsed only when the folder exists and is a
     * directory.
     */
    static boolean isValidLookFolder(File lookDir, UIDataType.SourceType fontType) {
        return lookDir.exists() && lookDir.isDirectory() && parseMakeupTemplate(lookDir, fontType);
    }

    /**
     * Parses makeup_template.xml in the look folder through FuncamDataStore. Any error carried by
     * the result is logged and returned as false instead of being thrown.
     */
    private static boolean parseMakeupTemplate(File lookDir, UIDataType.SourceType fontType) {
        String lookPath = IO.withTrailingSlash(lookDir.getAbsolutePath());
        String templateXML = "makeup_template.xml";
        final String TAG = "FunStickerTemplate";
        Log.d(TAG, "parseLook::addMakeupTemplate");
        FuncamDataStore.ParseResult result = FuncamDataStore.parse(lookPath, templateXML, fontType);
        if (result.getError() != null) {
            Log.e(TAG, "parseLook::folderPath=" + lookPath, result.getError());
            return false;
        } else {
            Log.d(TAG, "parseLook::folderPath=" + lookPath);
            return true;
        }
    }

    /**
     * Every guid that the app knows as its own: the defaults, the featured and the preset
     * templates, each once, in that order.
     */
    static List<String> getAllGuids() {
        // The LinkedHashSet keeps first-seen order and drops featured guids when they appear again
        // among the presets: 11 defaults, 6 featured and 16 remaining presets make 33 guids.
        final Set<String> guids = new LinkedHashSet<>(getDefaultOnlyGuids());
        guids.addAll(PRESET_GUIDS);
        return new ArrayList<>(guids);
    }

    /**
     * The folder of an unzipped template: the given folder when it holds sticker_template.json,
     * else its first subfolder that does; null when there is none.
     */
    static File getTemplateDir(File unzippedDir) {
        if (new File(unzippedDir, "sticker_template.json").isFile()) {
            return unzippedDir;
        }
        // listFiles gives null when the path cannot be listed. Only direct children are searched,
        // in the order the file system returns them.
        final File[] children = unzippedDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && new File(child, "sticker_template.json").isFile()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Parses the look of a template folder with the given source type, so the look is recorded as
     * coming from that source. False when the look does not parse.
     */
    static boolean setSourceType(File templateDir, UIDataType.SourceType sourceType) {
        return isValidLookFolder(getLookDirOf(templateDir), sourceType);
    }

    /**
     * Returns false without parsing for a template that has no folder, such as EMPTY.
     */
    static boolean setSourceType(FunStickerTemplate template, UIDataType.SourceType sourceType) {
        return template.folderPath != null && setSourceType(new File(template.folderPath), sourceType);
    }

    /**
     * Uses the same guid list as loadAllDefaultTemplates.
     */
    static List<FunStickerTemplate> loadDefaultTemplates() {
        return loadTemplates(ALL_DEFAULT_GUIDS);
    }

    /**
     * The returned list is immutable, so callers cannot change it.
     */
    static List<String> getPresetGuids() {
        return PRESET_GUIDS;
    }

    /**
     * Lists the defaults followed by the featured guids; the two lists share no guid.
     */
    static List<String> getDefaultOnlyGuids() {
        return com.pf.common.utility.ListUtils.concat(ALL_DEFAULT_GUIDS, FEATURED_GUIDS);
    }

    static List<String> getBasicGuids() {
        return BASIC_GUIDS;
    }

    static List<FunStickerTemplate> loadAllDefaultTemplates() {
        return loadTemplates(ALL_DEFAULT_GUIDS);
    }

    static List<FunStickerTemplate> loadFeaturedTemplates() {
        return loadTemplates(FEATURED_GUIDS);
    }

    /**
     * Adds defaults and presets, then drops everything that is a default or featured guid. This
     * leaves the 16 presets that are not featured, in preset order. The filtered collection is a
     * live view, so it is copied before loading.
     */
    static List<FunStickerTemplate> loadNonDefaultTemplates() {
        final List<String> combinedList = new ArrayList<>();
        combinedList.addAll(ALL_DEFAULT_GUIDS);
        combinedList.addAll(PRESET_GUIDS);
        final List<String> allDefaultOnly = getDefaultOnlyGuids();
        Collection<String> presetGuids = Collections2.filter(combinedList, new com.google.common.base.Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return !allDefaultOnly.contains(input);
            }
        });
        return loadTemplates(new ArrayList<>(presetGuids));
    }

    /**
     * A null or empty guid returns false without touching the disk. Otherwise the result depends
     * only on whether <root>/<guid> is a directory, not on whether it parses.
     */
    public static boolean isTemplateDownloaded(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return false;
        } else {
            String folder = getTemplatePath(guid);
            return new File(folder).isDirectory();
        }
    }

    /**
     * Load sticker template by guid; the template file is parsed on first access.
     *
     * @param guid the template unique id
     * @return instance of {@link FunStickerTemplate}, {@link FunStickerTemplate#EMPTY} if not been found
     */
    public static FunStickerTemplate getTemplate(String guid) {
        // A guid that is not downloaded gives an empty list and so EMPTY; a folder that fails to
        // parse also ends as EMPTY, through parseTemplate.
        List<FunStickerTemplate> results = loadTemplates(ImmutableList.of(guid));
        return !results.isEmpty() ? results.get(0) : FunStickerTemplate.EMPTY;
    }

    private static String getTemplatePath(String guid) {
        return stickerRootDir + "/" + guid;
    }

    /**
     * Folder paths are fixed when the list is built; templates downloaded later are not seen by
     * it.
     */
    private static List<FunStickerTemplate> loadTemplates(Iterable<String> guids) {
        final List<String> folders = new ArrayList<>();
        for (String guid : guids) {
            if (isTemplateDownloaded(guid)) {
                folders.add(getTemplatePath(guid));
            }
        }

        // A lazy read-only list whose size is known at once. Each element is parsed on its first
        // get and then served from a Guava LoadingCache, so repeated gets return the same
        // instance. Separate calls to loadTemplates parse separately and return distinct
        // instances.
        return new AbstractList<FunStickerTemplate>() {
            private final LoadingCache<Integer, FunStickerTemplate> cache = CacheBuilder.newBuilder().build(new CacheLoader<Integer, FunStickerTemplate>() {
                @Override
                public FunStickerTemplate load(Integer index) {
                    return FunStickerTemplate.parseTemplate(folders.get(index));
                }
            });

            @Override
            public FunStickerTemplate get(int index) {
                return cache.getUnchecked(index);
            }

            @Override
            public int size() {
                return folders.size();
            }
        };
    }

    /**
     * The steps run in a fixed order. Folders are set first, migrate turns old fields into current
     * ones, normalizeLists removes nulls so later loops need no checks, and distortion slots are
     * filled only after faceSlots exist. Any throw, including a missing file or a null result
     * rejected by the not-null check, is logged and gives EMPTY.
     */
    public static FunStickerTemplate parseTemplate(String folderPath) {
        FunStickerTemplate template;

        try {
            template = com.pf.common.objects.ObjectHelper.checkNotNullWithMessage(
                    com.pf.common.gson.JsonUtils.fromStream(new FileInputStream(new File(folderPath, "sticker_template.json")), FunStickerTemplate.class),
                    "parsed template is null!!! folder=" + folderPath);

            Log.d(TAG, "parseTemplate folder=" + folderPath);

            template.setStickerFolder(folderPath);
            template.setFolderPath(folderPath);
            template.migrate();
            template.normalizeLists();

            // Sets the distortion field on the matching stickers; fillDistortionSlots and each
            // player's tracking flag read it later.
            FaceDistortion leftOverDistortion = template.extractLeftoverDistortion();

            template.fillFaceSlots();

            // And then fill distortion slots. Because distortions may be
            // attached to any face slot.
            template.fillDistortionSlots(leftOverDistortion);

            template.filterExtraEvents();

        } catch (Throwable e) {
            Log.e(TAG, "parseTemplate folder=" + folderPath, e);
            template = FunStickerTemplate.EMPTY;
        }

        return template;
    }

    /**
     * EMPTY is built here, so its JSON fields stay null and its slot lists stay empty.
     */
    private FunStickerTemplate() {
    }

    @Override
    public String toString() {
        return com.pf.common.gson.JsonUtils.GSON.toJson(this);
    }

    /**
     * Migrate this template from earlier versions to current version.
     */
    private void migrate() {
        // The steps run in sequence, so a version 1 file passes through both and ends at version
        // 3. Versions 3 and 4 are left as they are.
        migrateFromV1();

        migrateFromV2();
    }

    /**
     * Moves the v1 "look_guid" and "face_sticker" into a single multi-face entry.
     */
    private void migrateFromV1() {
        // The new entry claims one face slot, so a v1 template puts its stickers on the first face
        // slot only.
        if (version == 1) {
            version = 2;
            multi_face_sticker = new ArrayList<>();
            MultiFaceSticker multiFaceSticker = new MultiFaceSticker();
            multiFaceSticker.face_count = 1;   // assume all face_count of v1 is one face look
            multiFaceSticker.look_guid = look_guid;
            multiFaceSticker.face_sticker = face_sticker;
            multi_face_sticker.add(multiFaceSticker);
        }
    }

    /**
     * Derives the action hint images from the v2 "action_hint" tag.
     */
    private void migrateFromV2() {
        // Replaces any existing action_hint_image. For example, action_hint ["multiface", "blink"]
        // gives ["multiface"], and a list with no multiface hint sets the field to null.
        // actionHintCache is not filled here, because a fresh null cache is passed.
        if (version == 2) {
            version = 3;
            List<ActionHint> hints = resolveHints(action_hint, null, ActionHint.NONE);
            if (hints != null) {
                List<String> imgs = new ArrayList<>();
                for (ActionHint hint : hints) {
                    switch (hint) {
                        case MULTIFACE:
                            imgs.add("multiface");
                            break;
                        case MULTIFACE3:
                            imgs.add("multiface3");
                            break;
                    }
                }
                action_hint_image = !imgs.isEmpty() ? imgs : null;
            }
        }
    }

    /**
     * This method makes sure all lists aren't null
     * and have no invalid objects inside.
     */
    private void normalizeLists() {
        // The order among these three does not matter, but all of them must run before any slot is
        // filled.
        normalizeSceneStickers();

        normalizeFaceDistortions();

        normalizeMultiFaceStickers();
    }

    private void normalizeSceneStickers() {
        if (scene_sticker == null) {
            scene_sticker = Collections.emptyList();
        } else {
            scene_sticker = new ArrayList<>(Collections2.filter(scene_sticker, Predicates.notNull()));
        }
    }

    /**
     * Null anchor lists become empty and null points are dropped, so pushToEngine can size its
     * arrays from the list directly.
     */
    private static void normalizeAnchorPoints(Iterable<FaceSticker> faceStickers) {
        for (FaceSticker sticker : faceStickers) {
            if (sticker.image_anchor_point == null) {
                sticker.image_anchor_point = Collections.emptyList();
            } else {
                sticker.image_anchor_point = new ArrayList<>(
                        Collections2.filter(sticker.image_anchor_point, Predicates.notNull()));
            }
        }
    }

    private void normalizeFaceDistortions() {
        if (face_distortion == null) {
            face_distortion = Collections.emptyList();
        } else {
            face_distortion = new ArrayList<>(Collections2.filter(face_distortion, Predicates.notNull()));
        }
    }

    /**
     * After the outer list is cleaned, each entry's face_sticker list and each sticker's anchor
     * points are cleaned the same way.
     */
    private void normalizeMultiFaceStickers() {
        if (multi_face_sticker == null) {
            multi_face_sticker = Collections.emptyList();
        } else {
            multi_face_sticker = new ArrayList<>(Collections2.filter(multi_face_sticker, Predicates.notNull()));
        }

        for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
            if (multiFaceSticker.face_sticker == null) {
                multiFaceSticker.face_sticker = Collections.emptyList();
            } else {
                multiFaceSticker.face_sticker = new ArrayList<>(
                        Collections2.filter(multiFaceSticker.face_sticker, Predicates.notNull()));
            }

            normalizeAnchorPoints(multiFaceSticker.face_sticker);
        }
    }

    /**
     * Attaches each distortion to the stickers that reference it, at most one distortion per
     * multi-face entry, and returns the first distortion left unattached as the default.
     */
    private FaceDistortion extractLeftoverDistortion() {
        // Holds the indexes of multi-face entries that already have a distortion. A later
        // distortion skips those entries even if it references one of their stickers.
        Collection<Integer> removed = new HashSet<>();

        // Iterates a copy, so removing attached distortions leaves face_distortion intact.
        List<FaceDistortion> clone = new ArrayList<>(face_distortion);
        for (Iterator<FaceDistortion> it = clone.iterator(); it.hasNext(); ) {
            boolean anyRemoved = false;
            FaceDistortion distortion = it.next();

            int i = 0;
            for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
                if (!removed.contains(i)) {
                    if (attachDistortion(distortion, multiFaceSticker.face_sticker)) {
                        anyRemoved = true;
                        removed.add(i);
                    }
                }

                i++;
            }

            if (anyRemoved) {
                it.remove();
            }
        }

        // Example: D1 references "a.png", which appears in entries 0 and 1, and D2 references a
        // name no sticker has. D1 attaches to both entries and leaves the copy, while D2 stays and
        // becomes the default. When no distortion is left over, EMPTY is returned.
        FaceDistortion leftOverDistortion = FaceDistortion.EMPTY;
        if (!clone.isEmpty()) {
            leftOverDistortion = clone.get(0);
            // The flag is set on the shared object, which is then given to every slot that falls
            // back to it.
            leftOverDistortion.isDefault = true;
        }

        return leftOverDistortion;
    }

    /**
     * Each slot takes the distortion of its first sticker that has one, or else the leftover
     * default. There are always three entries: with two slots, the third is EMPTY. An entry that
     * fills several slots gives the same distortion to each.
     */
    private void fillDistortionSlots(FaceDistortion leftOverDistortion) {
        int slotsNeeded = 3;
        for (MultiFaceSticker multiFaceSticker : faceSlots) {
            FaceDistortion distortion = leftOverDistortion;
            for (FaceSticker faceSticker : multiFaceSticker.face_sticker) {
                if (faceSticker.distortion != null) {
                    distortion = faceSticker.distortion;
                    break;
                }
            }

            faceDistortionSlots.add(distortion);
            --slotsNeeded;
        }

        // faceSlots might be less than 3.
        while (slotsNeeded > 0) {
            faceDistortionSlots.add(FaceDistortion.EMPTY);
            --slotsNeeded;
        }
    }

    /**
     * Binds the target to the first sticker whose file_name equals reference_sticker_name and
     * stops there; returns true when a sticker matched.
     */
    private static boolean attachDistortion(
            FaceDistortion target, Iterable<? extends BaseSticker> stickers) {
        boolean added = false;

        for (BaseSticker sticker : stickers) {
            if (com.pf.common.objects.ObjectHelper.equal(target.reference_sticker_name, sticker.file_name)) {
                sticker.distortion = target;
                added = true;
                break;
            }
        }

        return added;
    }

    /**
     * Hands out three face slots in file order. A positive face_count takes that many slots, a
     * face_count of 0 takes every slot still free and ends the walk, and a negative one takes
     * none. Counts 2 and 2 give [A, A, B], counts 1 and 0 give [A, B, B], and a single entry with
     * count 1 gives one slot only.
     */
    private void fillFaceSlots() {
        int slotsNeeded = 3;

        for (MultiFaceSticker multi : multi_face_sticker) {
            if (multi.face_count == 0) {
                while (slotsNeeded > 0) {
                    faceSlots.add(multi);
                    --slotsNeeded;
                }
                break;
            } else {
                int faceCount = multi.face_count;
                while (faceCount > 0 && slotsNeeded > 0) {
                    faceSlots.add(multi);
                    --faceCount;
                    --slotsNeeded;
                }
            }

            if (slotsNeeded <= 0) {
                break;
            }
        }

        // faceSlots might be less than 3.
    }

    /**
     * Keeps the events whose trigger and react both parse; each kept event has its parsed values
     * cached.
     */
    private void filterExtraEvents() {
        if (extra_event == null) {
            extra_event = Collections.emptyList();
        } else {
            extra_event = new ArrayList<>(Collections2.filter(extra_event,
                    Predicates.<ExtraEvent>and(Predicates.notNull(),
                        new com.google.common.base.Predicate<ExtraEvent>() {
                            @Override public boolean apply(ExtraEvent input) {
                                return input.isEnabled();
                            }
                    })));
        }
    }

    /**
     * Validate this template, only the first call will do the validation, later call will get the cached result.
     *
     * @return true if this is a valid template.
     */
    boolean isValidTemplate() {
        // EMPTY gives false without running any check. Once set, the result stays even if fields
        // change later.
        if (isValidated) {
            return isValid;
        } else {
            isValid = (this != FunStickerTemplate.EMPTY) && runValidation();
            isValidated = true;
            return isValid;
        }
    }

    private boolean runValidation() {
        // Checks stop at the first failure. Each check throws rather than returning false, and the
        // catch turns any throw into a logged false.
        try {
            checkGuid();
            checkVersion();
            checkFileNames(scene_sticker);
            checkFaceSlots();
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "Template validate failed.", e);
            return false;
        }
    }

    /**
     * An empty guid also raises NullPointerException, not only a null one.
     */
    private void checkGuid() {
        if (TextUtils.isEmpty(guid)) {
            throw new NullPointerException("GUID is empty or null string.");
        }
    }

    /**
     * Fails for versions outside 1..4; the message quotes 4 as the supported version.
     */
    private void checkVersion() {
        Preconditions.checkArgument(isVersionSupported(),
                "Unsupported version!!! version=%d, SUPPORTED_VERSION=%d", version, 4);
    }

    private static void checkFileNames(Iterable<? extends StickerItem> items) {
        for (StickerItem item : items) {
            if (TextUtils.isEmpty(item.file_name)) {
                throw new NullPointerException("file_name is empty or null string.");
            }
        }
    }

    /**
     * Every face sticker needs an offset, since pushToEngine passes model_offset to the engine as
     * is.
     */
    private static void checkModelOffsets(Iterable<FaceSticker> items) {
        for (FaceSticker item : items) {
            com.pf.common.objects.ObjectHelper.checkNotNullWithMessage(item.model_offset, "model_offset == null");
        }
    }

    /**
     * Checks the entries actually placed in slots, so an entry used by two slots is checked twice.
     */
    private void checkFaceSlots() {
        for (MultiFaceSticker multiFaceSticker : faceSlots) {
            if (multiFaceSticker.face_count < 0) {
                throw new IllegalArgumentException("face_count < 0");
            }

            checkFileNames(multiFaceSticker.face_sticker);
            checkModelOffsets(multiFaceSticker.face_sticker);
        }
    }

    /**
     * folderPath already ends with a slash, so thumbnail is a file name relative to the template
     * folder.
     */
    public String getThumbnailPath() {
        return folderPath + thumbnail;
    }

    /**
     * Always returns three guids, one per slot, with "" for a slot that has no entry or a null
     * look. One slot with look "x" gives ["x", "", ""].
     */
    List<String> getLookGuids() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        int count = 3;
        for (MultiFaceSticker multiFaceSticker : faceSlots) {
            String look = multiFaceSticker.look_guid;
            if (look == null) {
                look = "";
            }

            --count;
            builder.add(look);

            if (count <= 0) {
                break;
            }
        }

        // Add default values
        while (count > 0) {
            builder.add("");
            --count;
        }

        return builder.build();
    }

    /**
     * Ranges from 0 to 3.
     */
    int getFaceSlotCount() {
        return faceSlots.size();
    }

    String getGuid() {
        return guid;
    }

    int getVersion() {
        return version;
    }

    /**
     * "General" always comes first; empty names are dropped, and repeated names collapse in the
     * set.
     */
    private Set<String> getCategorySet() {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.add("General");
        if (categories != null) {
            builder.addAll(Collections2.filter(categories, new com.google.common.base.Predicate<String>() {
                @Override public boolean apply(String category) {
                    return !TextUtils.isEmpty(category);
                }
            }));
        }

        return builder.build();
    }

    /**
     * Takes its folder from stickerFolder, which is set only by parseTemplate.
     */
    private FunStickerInfo buildInfo(FunStickerInfo.Source source) {
        return FunStickerInfo.builder()
                .setGuid(guid)
                .setVersion(version)
                .setSource(source)
                .setFolder(stickerFolder)
                .setCategories(getCategorySet())
                .build();
    }

    /**
     * Invalid templates, EMPTY included, are skipped without any log.
     */
    void saveToDatabase(FunStickerInfo.Source source) {
        if (isValidTemplate()) {
            FunStickerDao
                    .getInstance()
                    .insert(buildInfo(source));
        }
    }

    /**
     * Deletes the row by guid and then passes the guid to
     * FunStickerPreferences.addEverDeletedGuid; no validity check is made.
     */
    void removeFromDatabase() {
        FunStickerDao.getInstance().deleteInfo(getGuid());
        FunStickerPreferences.addEverDeletedGuid(getGuid());
    }

    boolean isPreset() {
        return PRESET_GUIDS.contains(guid);
    }

    /**
     * EMPTY counts as supported even though it never validates.
     */
    boolean isVersionSupported() {
        return this == EMPTY || isValidVersion(version);
    }

    /** Whether a render session is attached (the players are made). */
    boolean isAttached() {
        return isAttached;
    }

    /**
     * Without an attached tracker, every face reads as absent.
     */
    boolean[] getFaceFlags() {
        return tracker != null ? tracker.getFaceFlags() : NO_FACE_FLAGS;
    }

    private void setStickerFolder(String stickerFolder) {
        this.stickerFolder = IO.withTrailingSlash(stickerFolder);
    }

    private void setFolderPath(String stickerFolder) {
        this.folderPath = IO.withTrailingSlash(stickerFolder);
    }

    /**
     * Reattaching first detaches, so old decoders are released before new ones take the same
     * cookies. renderSession and tracker must be set before createPlayers, which hands both to
     * every player. An invalid template switches the session's sticker and scene sticker features
     * off instead of attaching.
     */
    void attachSession(RenderSession session) {
        if (isValidTemplate()) {
            detachSession();

            renderSession = session;

            tracker = new FaceTracker(session);

            createPlayers();

            isAttached = true;
        } else {
            Log.e(TAG, "It's an invalid template. GUID=" + guid);
            resetFilters(session);
        }
    }

    private void createPlayers() {
        // The global index counts all face stickers and then all scene stickers, and it serves as
        // each decoder's cookie; indexInSlot restarts in each slot. Slots [A with 2 stickers, A, B
        // with 1] plus two scene stickers give face cookies 0-1, 2-3 and 4, and scene cookies 5
        // and 6 with indexInSlot 0 and 1 and slot -1. An entry used by two slots gets separate
        // players.
        int slotIndex = 0;
        AtomicInteger globalIndex = new AtomicInteger(0);
        for (MultiFaceSticker multi : faceSlots) {
            int firstIndex = globalIndex.get();
            for (BaseSticker sticker : multi.face_sticker) {
                int index = globalIndex.getAndIncrement();
                StickerPlayer.PlayerParams builder = new StickerPlayer.PlayerParams(
                        renderSession, tracker, sticker, stickerFolder,
                        index, index - firstIndex, slotIndex);
                faceStickerPlayers.add(builder.createFacePlayer());
            }

            ++slotIndex;
        }

        int firstIndex = globalIndex.get();
        for (BaseSticker sticker : scene_sticker) {
            int index = globalIndex.getAndIncrement();
            StickerPlayer.PlayerParams builder = new StickerPlayer.PlayerParams(
                    renderSession, tracker, sticker, stickerFolder,
                    index, index - firstIndex, -1);
            sceneStickerPlayers.add(builder.createScenePlayer());
        }
    }

    /**
     * Does nothing when not attached; the flag is cleared before the players are released.
     */
    void detachSession() {
        if (isAttached) {
            isAttached = false;

            releasePlayers();

            tracker = null;
            renderSession = null;
        }
    }

    /**
     * Stops each decoder by its cookie before the lists are emptied.
     */
    private void releasePlayers() {
        for (StickerPlayer player : faceStickerPlayers) {
            player.releaseDecoder();
        }
        faceStickerPlayers.clear();

        for (StickerPlayer player : sceneStickerPlayers) {
            player.releaseDecoder();
        }
        sceneStickerPlayers.clear();
    }

    /**
     * A null session is ignored.
     */
    private static void resetFilters(RenderSession session) {
        if (session != null) {
            session.liveFilter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, false);
            session.liveFilter.setSceneStickerEnabled(false);
        }
    }

    /**
     * Does nothing until attachSession has succeeded.
     */
    void updateFilters() {
        if (isAttached) {
            pushToEngine();

            updateTracker();
        }
    }

    /**
     * Rows are sized by the session's maxFaceCount. Rows past the filled slots stay null with a
     * count of 0, and each filled row holds one entry per sticker of that slot. faceCounts records
     * how many stickers each slot has.
     */
    private void pushToEngine() {
        int len = renderSession.maxFaceCount;
        int[] faceCounts = new int[len];

        int[][] widths = new int[len][];
        int[][] heights = new int[len][];

        PointF[][] offsets = new PointF[len][];
        float[][] ratios = new float[len][];
        float[][] depths = new float[len][];
        PointF[][][] anchorArrays = new PointF[len][][];
        int[][] anchorLengths = new int[len][];
        int[][] triggerIndices = new int[len][];

        int slotIndex = 0;
        // Running index into faceStickerPlayers. It advances in the same slot-then-sticker order
        // as createPlayers, so each sticker of a slot meets its own player.
        int globalIndex = 0;
        for (MultiFaceSticker multiFaceSticker : faceSlots) {
            List<FaceSticker> faceStickers = multiFaceSticker.face_sticker;
            len = faceStickers.size();
            widths[slotIndex] = new int[len];
            heights[slotIndex] = new int[len];

            offsets[slotIndex] = new PointF[len];
            ratios[slotIndex] = new float[len];
            depths[slotIndex] = new float[len];
            anchorArrays[slotIndex] = new PointF[len][];
            anchorLengths[slotIndex] = new int[len];
            triggerIndices[slotIndex] = new int[len];

            faceCounts[slotIndex] = len;

            for (int i = 0; i < len; ++i) {
                StickerPlayer player = faceStickerPlayers.get(globalIndex++);
                widths[slotIndex][i] = player.width;
                heights[slotIndex][i] = player.height;

                FaceSticker faceSticker = faceStickers.get(i);
                offsets[slotIndex][i] = faceSticker.model_offset;
                ratios[slotIndex][i] = faceSticker.model_scale_ratio;
                depths[slotIndex][i] = faceSticker.model_depth_ratio;

                int length = faceSticker.image_anchor_point.size();
                anchorArrays[slotIndex][i] = faceSticker.image_anchor_point.toArray(new PointF[length]);
                anchorLengths[slotIndex][i] = length;

                // Parses trigger_event once; an unknown or missing name gives ALWAYS_ON, index 0.
                triggerIndices[slotIndex][i] = faceSticker.applyToEngine();
            }

            ++slotIndex;
        }

        // From here, len is the scene sticker count; it also sizes the two zero arrays and is
        // passed as the last argument.
        len = scene_sticker.size();
        int[] sceneTriggerIndices = new int[len];
        int[] sceneWidths = new int[len];
        int[] sceneHeights = new int[len];
        int[] alignIndices = new int[len];
        for (int index = 0; index < len; ++index) {
            StickerPlayer player = sceneStickerPlayers.get(index);
            SceneSticker sticker = scene_sticker.get(index);
            sceneTriggerIndices[index] = sticker.applyToEngine();
            sceneWidths[index] = player.width;
            sceneHeights[index] = player.height;
            // An unknown or missing align_mode gives ALIGN_STRETCH, index 0.
            alignIndices[index] = sticker.getAlignModeIndex();
        }

        // Sticker images are cleared under the filter lock before new info is set under the engine
        // lock, and the features are enabled again only after that.
        synchronized (renderSession.filterLock) {
            renderSession.liveFilter.resetStickers();
        }

        synchronized (renderSession.venus) {
            // The engine takes seven per-sticker value arrays; the app fills the first five and
            // leaves the last two zero.
            renderSession.venus.setStickerInfo(widths, heights, offsets, ratios, depths,
                    anchorArrays, anchorLengths, triggerIndices, faceCounts,
                    sceneTriggerIndices, sceneWidths, sceneHeights, alignIndices, new int[len], new int[len], len);

            // Only the first enabled event is sent; any others are not used.
            if (!extra_event.isEmpty()) {
                ExtraEvent event = extra_event.get(0);
                renderSession.venus.setEventInfo(event.getTrigger().toNative(), event.getReact().toNative());
            }
        }

        synchronized (renderSession.filterLock) {
            // Each feature is enabled only when the template has at least one player of that kind.
            renderSession.liveFilter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, !faceStickerPlayers.isEmpty());
            renderSession.liveFilter.setSceneStickerEnabled(!sceneStickerPlayers.isEmpty());
        }
    }

    private void updateTracker() {
        List<FaceTracker.TrackingResult> results = buildTrackingResults();
        tracker.setTrackingResults(results);
    }

    /**
     * Makes one result per distortion slot, so a parsed template always gets three. A slot with
     * EMPTY or no file name gets a blank result. Otherwise the path is the template folder plus
     * the distortion's file name, and isDefault marks the leftover distortion.
     */
    private List<FaceTracker.TrackingResult> buildTrackingResults() {
        List<FaceTracker.TrackingResult> results = new ArrayList<>();
        for (FaceDistortion distortion : faceDistortionSlots) {
            if (distortion != FaceDistortion.EMPTY && !TextUtils.isEmpty(distortion.file_name)) {
                results.add(new FaceTracker.TrackingResult(distortion.appendFileName(stickerFolder), distortion.isDefault));
            } else {
                results.add(new FaceTracker.TrackingResult());
            }
        }

        return results;
    }

    /**
     * Element i of the list drives face slot i; the scene players take their state from the first
     * element only.
     */
    void applyStickerData(List<CLStickerLiveFilter.StickerData> stickerDataArray) {
        if (isAttached) {
            int index = 0;
            for (CLStickerLiveFilter.StickerData stickerData : stickerDataArray) {
                applyFaceStickerData(stickerData, index++);
            }
            applySceneStickerData(stickerDataArray.get(0));
        }
    }

    private void applyFaceStickerData(CLStickerLiveFilter.StickerData stickerData, int slotIndex) {
        applyDecodeState(faceStickerPlayers, stickerData.reset_decoder, stickerData.is_face_sticker_displayed, slotIndex);
    }

    private void applySceneStickerData(CLStickerLiveFilter.StickerData stickerData) {
        applyDecodeState(sceneStickerPlayers, stickerData.reset_scene_decoder, stickerData.is_scene_displayed, -1);
    }

    /**
     * rewind and display are indexed by a player's position among the players of its slot, which
     * matches indexInSlot: for a slot holding cookies 2 and 3, element 0 goes to cookie 2 and
     * element 1 to cookie 3. Rewind happens before setPlaying, so a rewound player restarts its
     * timing on the same call.
     */
    private static void applyDecodeState(Iterable<StickerPlayer> players, boolean[] rewind,
                                         boolean[] display, int slotIndex) {
        int playingIndex = 0;
        for (StickerPlayer player : players) {
            // Only players of the given slot; scene players use slot -1.
            if (player.slotIndex == slotIndex) {
                if (rewind[playingIndex]) {
                    player.rewindPlayback();
                }

                player.setPlaying(display[playingIndex]);
                ++playingIndex;
            }
        }
    }


    @com.pf.common.json.JsonModel
    private static class StickerItem {
        /**
         * Relative to the template folder; appendFileName joins it to a folder path that already
         * ends with a slash.
         */
        String file_name;

        final String appendFileName(String folder) {
            return folder + file_name;
        }
    }

    @com.pf.common.json.JsonModel
    private static class BaseSticker extends StickerItem {
        String trigger_event;
        /**
         * Set by attachDistortion. A non-null value makes the player enable and disable its
         * tracker slot.
         */
        transient FaceDistortion distortion;

        /**
         * -1 means not parsed yet. Enum ordinals are never negative, so the first result stays
         * cached.
         */
        private transient int cachedTriggerEventIndex = -1;

        /**
         * Returns the ordinal of trigger_event and makes no engine call; a missing or unknown name
         * gives ALWAYS_ON, 0. PlayerParams compares the result with MOUTH_OPENING_EVENT_ONCE.
         */
        final int applyToEngine() {
            if (cachedTriggerEventIndex < 0) {
                TriggerEvent triggerEvent = parseEnum(trigger_event, TriggerEvent.ALWAYS_ON);
                int ordinal = triggerEvent.ordinal();
                cachedTriggerEventIndex = ordinal;
                return ordinal;
            } else {
                return cachedTriggerEventIndex;
            }
        }
        /**
         * Ordinals are passed to the engine as trigger indices, so reordering these constants
         * changes what the engine receives.
         */
        @keep.annotation.KeepNames
        private enum TriggerEvent {
            ALWAYS_ON,
            MOUTH_OPENED_STATE_REPEAT,
            MOUTH_OPENING_EVENT_ONCE,
            MOUTH_CLOSED_STATE_REPEAT,
            MOUTH_CLOSING_EVENT_ONCE,
            EYE_BLINKING_EVENT_ONCE
        }
    }

    @com.pf.common.json.JsonModel
    private static final class MultiFaceSticker {
        String look_guid;
        /**
         * 0 means every slot still free; see fillFaceSlots.
         */
        int face_count;
        List<FaceSticker> face_sticker;
    }

    @com.pf.common.json.JsonModel
    private static final class FaceSticker extends BaseSticker {
        /**
         * model_offset must be non-null for the template to validate; image_anchor_point is never
         * null after parsing.
         */
        PointF model_offset;
        float model_scale_ratio;
        float model_depth_ratio;
        List<PointF> image_anchor_point;
    }

    @com.pf.common.json.JsonModel
    private static final class SceneSticker extends BaseSticker {
        String align_mode;

        /**
         * -1 means not parsed yet; the first parsed ordinal stays cached.
         */
        private transient int cachedAlignModeIndex = -1;

        /**
         * Ordinals are sent to the engine as align indices, so their order matters.
         */
        @keep.annotation.KeepNames
        private enum AlignMode {
            ALIGN_STRETCH,
            ALIGN_TOP,
            ALIGN_BOTTOM,
            ALIGN_CENTER
        }

        final int getAlignModeIndex() {
            if (cachedAlignModeIndex < 0) {
                AlignMode alignMode = parseEnum(align_mode, AlignMode.ALIGN_STRETCH);
                int ordinal = alignMode.ordinal();
                cachedAlignModeIndex = ordinal;
                return ordinal;
            } else {
                return cachedAlignModeIndex;
            }
        }
    }

    @com.pf.common.json.JsonModel
    private static final class FaceDistortion extends StickerItem {
        /**
         * File name of the face sticker this distortion belongs to; a distortion that matches no
         * sticker can become the default.
         */
        String reference_sticker_name;
        /**
         * True only on the leftover distortion chosen by extractLeftoverDistortion.
         */
        transient boolean isDefault;

        /**
         * Placeholder for empty distortion slots; buildTrackingResults compares against it by
         * identity.
         */
        private static final FaceDistortion EMPTY = new FaceDistortion();
    }

    /**
     * Decodes one sticker animation into a direct buffer and hands frames to the live filter,
     * paced by each frame's duration. Its decoder is keyed by globalIndex.
     */
    private abstract static class StickerPlayer {
        final RenderSession session;
        final FaceTracker tracker;
        final int globalIndex;
        final int indexInSlot;
        final int slotIndex;

        private final StickerEngine engine;
        /**
         * True when the sticker has a distortion; only such players enable and disable their
         * tracker slot.
         */
        private final boolean isTracked;

        /**
         * Wall-clock time in milliseconds when the next frame is due; 0 or less means timing
         * starts on the next play call.
         */
        private long nextFrameTime;

        final int width;
        final int height;
        final ByteBuffer frameBuffer;

        private StickerPlayer(PlayerParams builder) {
            session = builder.session;
            tracker = builder.tracker;

            globalIndex = builder.globalIndex;
            indexInSlot = builder.indexInSlot;
            slotIndex = builder.slotIndex;

            engine = StickerEngineBase.createEngine(builder);
            isTracked = builder.hasDistortion;

            MutableInteger width = new MutableInteger();
            MutableInteger height = new MutableInteger();

            // Stops any decoder already under this cookie before a new one starts.
            releaseDecoder();

            // On failure the size becomes 0 by 0, which leaves the frame buffer empty.
            if (engine.startDecode(globalIndex, builder.stickerPath, builder.isMouthOpeningOnce, width, height)) {
                this.width = width.value;
                this.height = height.value;
            } else {
                Log.e(TAG, "Call asyncDecode() failed!!! stickerPath=" + builder.stickerPath);
                this.width = 0;
                this.height = 0;
            }

            // Four bytes per pixel: a 100 by 50 sticker gets 20,000 bytes. The buffer is allocated
            // once and reused for every frame.
            int size = this.width * this.height * 4;
            frameBuffer = ByteBuffer.allocateDirect(size);
        }

        /**
         * Decodes at most one frame per call, and only once that frame is due; calls made before
         * then just return.
         */
        void setPlaying(boolean play) {
            if (!play) {
                disableSticker();
            } else {
                long now = System.currentTimeMillis();
                if (nextFrameTime <= 0) {
                    nextFrameTime = now;
                }

                if (now >= nextFrameTime) {
                    MutableInteger duration = new MutableInteger();
                    if (engine.nextFrame(globalIndex, frameBuffer, width, height, duration)) {
                        frameBuffer.rewind();

                        // The frame is handed to the filter and the tracker slot is enabled under
                        // filterLock, the same lock pushToEngine uses when it resets stickers.
                        synchronized (session.filterLock) {
                            applyToEngine();

                            enableSticker();
                        }

                        // Example: the frame was due at 1000, now is 2000 and the frame lasts 40,
                        // so the due time moves to 1040 and is then raised to 1500. The player
                        // skips ahead and replays at most 500 ms of frames while catching up.
                        nextFrameTime += duration.value;

                        // Make sure not loop too many times, skip any invalid
                        // frame if the time belongs to 500 millisecond ago.
                        nextFrameTime = Math.max(now - 500, nextFrameTime);
                    } else {
                        Log.e(TAG, "Call getNextImage() failed!!!");
                        disableSticker();
                    }
                }
            }
        }

        private void enableSticker() {
            if (isTracked) {
                tracker.enableSlot(slotIndex);
            }
        }

        private void disableSticker() {
            if (isTracked) {
                tracker.disableSlot(slotIndex);
            }
        }

        /**
         * Resets the decoder under this cookie and clears the due time, so the next play call
         * times frames from then.
         */
        void rewindPlayback() {
            engine.resetDecoder(globalIndex);
            nextFrameTime = 0L;
        }

        void releaseDecoder() {
            engine.releaseDecoder(globalIndex);
        }

        abstract void applyToEngine();

        /**
         * Collects what a player needs before it is built: session, tracker, indexes, the full
         * sticker path, the mouth-opening flag and whether the sticker has a distortion.
         */
        static final class PlayerParams {
            private final RenderSession session;
            private final FaceTracker tracker;
            private final int globalIndex;
            private final int indexInSlot;
            private final int slotIndex;

            private final String stickerPath;
            private final boolean isMouthOpeningOnce;
            private final boolean hasDistortion;

            PlayerParams(
                    RenderSession session,
                    FaceTracker tracker,
                    BaseSticker sticker,
                    String folderPath,
                    int globalIndex,
                    int indexInSlot,
                    int slotIndex) {
                this.session = session;
                this.tracker = tracker;
                this.globalIndex = globalIndex;
                this.indexInSlot = indexInSlot;
                this.slotIndex = slotIndex;

                stickerPath = sticker.appendFileName(folderPath);
                // Becomes the third argument of startDecode; true only for
                // MOUTH_OPENING_EVENT_ONCE.
                isMouthOpeningOnce = (sticker.applyToEngine() == BaseSticker.TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal());
                hasDistortion = sticker.distortion != null;
            }

            StickerPlayer createFacePlayer() {
                return new FaceStickerPlayer(this);
            }

            StickerPlayer createScenePlayer() {
                return new SceneStickerPlayer(this);
            }
        }

        static final class FaceStickerPlayer extends StickerPlayer {
            private FaceStickerPlayer(PlayerParams builder) {
                super(builder);
            }

            @Override
            void applyToEngine() {
                // Face frames are addressed by both indexInSlot and slotIndex; scene frames use
                // indexInSlot alone.
                session.liveFilter.setFaceStickerImage(frameBuffer, width, height, indexInSlot, slotIndex);
            }
        }

        static final class SceneStickerPlayer extends StickerPlayer {
            private SceneStickerPlayer(PlayerParams builder) {
                super(builder);
            }

            @Override
            void applyToEngine() {
                session.liveFilter.setSceneStickerImage(frameBuffer, width, height, indexInSlot);
            }
        }

        private static abstract class StickerEngineBase implements StickerEngine {
            final VenusEngine venusEngine;

            StickerEngineBase(VenusEngine venusEngine) {
                this.venusEngine = venusEngine;
            }

            /**
             * Always creates a Venus-backed engine on the session's VenusEngine.
             */
            static StickerEngine createEngine(PlayerParams builder) {
                return new VenusStickerEngine(builder.session.venus);
            }
        }

        /**
         * Each method forwards to the matching Apng call of VenusEngine, with globalIndex as the
         * cookie.
         */
        static final class VenusStickerEngine extends StickerEngineBase {
            VenusStickerEngine(VenusEngine venusEngine) {
                super(venusEngine);
            }

            @Override
            public boolean startDecode(
                    int cookie,
                    String stickerPath,
                    boolean hasVariantImages,
                    MutableInteger width,
                    MutableInteger height) {
                return venusEngine.asyncDecodeApng(cookie, stickerPath, hasVariantImages, width, height);
            }

            @Override
            public boolean nextFrame(
                    int cookie,
                    ByteBuffer buffer,
                    int width,
                    int height,
                    MutableInteger duration) {
                return venusEngine.getNextApngImage(cookie, buffer, width, height, duration);
            }

            @Override
            public boolean resetDecoder(int cookie) {
                return venusEngine.resetApngDecoder(cookie);
            }

            @Override
            public boolean releaseDecoder(int cookie) {
                return venusEngine.stopDecodeApng(cookie);
            }
        }

        /**
         * A cookie identifies one decoder. startDecode fills in width and height, and nextFrame
         * writes into output and reports the frame duration.
         */
        private interface StickerEngine {
            boolean startDecode(
                    int cookie,
                    String stickerPath,
                    boolean hasVariantImages,
                    MutableInteger width,
                    MutableInteger height);

            boolean nextFrame(
                    int cookie,
                    ByteBuffer output,
                    int reqWidth,
                    int reqHeight,
                    MutableInteger duration);

            boolean resetDecoder(int cookie);

            boolean releaseDecoder(int cookie);
        }
    }

}
