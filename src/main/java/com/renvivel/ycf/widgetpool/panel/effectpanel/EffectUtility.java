/*
 * Maps a mode, a category group index and an item index to asset paths for preset files and
 * thumbnail images. Each of five modes owns four arrays in one category order (basic, scenery,
 * food, artistic), so a group index names the same category in every mode. Callers size their
 * loops with getGroupCount and getItemCount, then pass those indices to getPresetPath, which
 * prefixes a mode-specific folder. getThumbnailPath reads separate thumbnail arrays that start
 * with an extra original entry, so each is one item longer than the matching preset array; nothing
 * here converts between the two indexings.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An enum with no constants, so it cannot be instantiated and serves only as a holder for static
 * tables and lookups.
 */
public enum EffectUtility {
    ;

    /**
     * Basic thumbnail names, 26 entries; index 0 is the original image, so this is one longer than
     * the 25 entries of editPresetFilesBasic. It is group 0 of thumbnailGroups, the only thumbnail
     * list that getThumbnailPath reads.
     */
    private static final String[] presetThumbnailsBasic = new String[]{
            "Original.jpg", "Candy.jpg", "Aesthetic.jpg", "Gentle.jpg", "Cool.jpg", "Retro.jpg", "Forest.jpg",
            "Fresh.jpg", "Elegant.jpg", "Softlight.jpg", "Vintage.jpg", "BlackWhite.jpg", "Red.jpg", "Sweet.jpg",
            "Purple.jpg", "Dreamy.jpg", "Isabelle.jpg", "Gray.jpg", "Blue Sky.jpg", "Sunset.jpg",
            "Violet.jpg", "Wash.jpg", "Vivian.jpg", "Tender.jpg", "Clear.jpg", "MONO.jpg"};

    /**
     * 15 basic thumbnails ending in Warm and Light instead of the longer Sweet to MONO tail, one
     * longer than the 14 live and capture basic presets; group 0 of altThumbnailGroups.
     */
    private static final String[] presetThumbnailsLight = new String[]{
            "Original.jpg", "Candy.jpg", "Aesthetic.jpg", "Gentle.jpg", "Cool.jpg", "Retro.jpg", "Forest.jpg",
            "Fresh.jpg", "Elegant.jpg", "Softlight.jpg", "Vintage.jpg", "BlackWhite.jpg", "Red.jpg", "Warm.jpg",
            "Light.jpg"};

    /**
     * The same names as presetThumbnailsLight with AutoTone inserted at index 1, giving 16
     * entries; group 0 of autoToneThumbnailGroups.
     */
    private static final String[] presetThumbnailsAutoTone = new String[]{
            "Original.jpg", "AutoTone.jpg", "Candy.jpg", "Aesthetic.jpg", "Gentle.jpg", "Cool.jpg", "Retro.jpg",
            "Forest.jpg", "Fresh.jpg", "Elegant.jpg", "Softlight.jpg", "Vintage.jpg", "BlackWhite.jpg", "Red.jpg",
            "Warm.jpg", "Light.jpg"};

    /**
     * Artistic thumbnails, 13 entries: the artistic original followed by the same 12 styles, in
     * the same order, as the artistic preset arrays. The B and C arrays below hold identical names
     * and back the alternate and auto-tone group lists.
     */
    private static final String[] artisticThumbnailsA = new String[]{
            "Original_Artistic.jpg", "artistic_orchid.jpg", "artistic_newage.jpg", "artistic_crescent.jpg",
            "artistic_gloom.jpg", "artistic_hippie.jpg", "artistic_coffee.jpg", "artistic_nostalgia.jpg",
            "artistic_modern.jpg", "artistic_matrix.jpg", "artistic_memory.jpg", "artistic_noir.jpg",
            "artistic_ochre.jpg"
    };

    private static final String[] artisticThumbnailsB = new String[]{
            "Original_Artistic.jpg", "artistic_orchid.jpg", "artistic_newage.jpg", "artistic_crescent.jpg",
            "artistic_gloom.jpg", "artistic_hippie.jpg", "artistic_coffee.jpg", "artistic_nostalgia.jpg",
            "artistic_modern.jpg", "artistic_matrix.jpg", "artistic_memory.jpg", "artistic_noir.jpg",
            "artistic_ochre.jpg",
    };

    private static final String[] artisticThumbnailsC = new String[]{
            "Original_Artistic.jpg", "artistic_orchid.jpg", "artistic_newage.jpg", "artistic_crescent.jpg",
            "artistic_gloom.jpg", "artistic_hippie.jpg", "artistic_coffee.jpg", "artistic_nostalgia.jpg",
            "artistic_modern.jpg", "artistic_matrix.jpg", "artistic_memory.jpg", "artistic_noir.jpg",
            "artistic_ochre.jpg",
    };

    /**
     * Food thumbnails, 13 entries: the food original plus the 12 food styles in preset order; B
     * and C are identical copies for the other two thumbnail lists.
     */
    private static final String[] foodThumbnailsA = new String[]{
            "Original_Food.jpg", "food_cake.jpg", "food_savory.jpg", "food_cuisine.jpg", "food_teatime.jpg",
            "food_redscale.jpg", "food_feast.jpg", "food_divine.jpg", "food_hazel.jpg", "food_smoked.jpg",
            "food_flavorful.jpg", "food_tempting.jpg", "food_past.jpg"
    };

    private static final String[] foodThumbnailsB = new String[]{
            "Original_Food.jpg", "food_cake.jpg", "food_savory.jpg", "food_cuisine.jpg", "food_teatime.jpg",
            "food_redscale.jpg", "food_feast.jpg", "food_divine.jpg", "food_hazel.jpg", "food_smoked.jpg",
            "food_flavorful.jpg", "food_tempting.jpg", "food_past.jpg",
    };

    private static final String[] foodThumbnailsC = new String[]{
            "Original_Food.jpg", "food_cake.jpg", "food_savory.jpg", "food_cuisine.jpg", "food_teatime.jpg",
            "food_redscale.jpg", "food_feast.jpg", "food_divine.jpg", "food_hazel.jpg", "food_smoked.jpg",
            "food_flavorful.jpg", "food_tempting.jpg", "food_past.jpg",
    };

    /**
     * Scenery thumbnails, 13 entries: the scenery original plus the 12 scenery styles in preset
     * order; B and C are identical copies for the other two thumbnail lists.
     */
    private static final String[] sceneryThumbnailsA = new String[]{
            "Original_Scenery.jpg", "scenery_film.jpg", "scenery_london.jpg", "scenery_spring.jpg", "scenery_autumn.jpg",
            "scenery_zephyr.jpg", "scenery_process.jpg", "scenery_tinted.jpg", "scenery_crystal.jpg",
            "scenery_verdant.jpg", "scenery_ancient.jpg", "scenery_dawn.jpg", "scenery_dusk.jpg"
    };

    private static final String[] sceneryThumbnailsB = new String[]{
            "Original_Scenery.jpg", "scenery_film.jpg", "scenery_london.jpg", "scenery_spring.jpg", "scenery_autumn.jpg",
            "scenery_zephyr.jpg", "scenery_process.jpg", "scenery_tinted.jpg", "scenery_crystal.jpg",
            "scenery_verdant.jpg", "scenery_ancient.jpg", "scenery_dawn.jpg", "scenery_dusk.jpg",
    };

    private static final String[] sceneryThumbnailsC = new String[]{
            "Original_Scenery.jpg", "scenery_film.jpg", "scenery_london.jpg", "scenery_spring.jpg", "scenery_autumn.jpg",
            "scenery_zephyr.jpg", "scenery_process.jpg", "scenery_tinted.jpg", "scenery_crystal.jpg",
            "scenery_verdant.jpg", "scenery_ancient.jpg", "scenery_dawn.jpg", "scenery_dusk.jpg",

    };

    /**
     * Basic presets for Edit mode, 25 entries, resolved under the preset/pdadj folder. Names are
     * appended exactly as written, so each must match an asset file name, including the space in
     * Blue Sky.pdadj.
     */
    private static final String[] editPresetFilesBasic = new String[]{
            "Edit_Candy.pdadj", "Edit_Aesthetic.pdadj", "Edit_Gentle.pdadj", "Edit_Cool.pdadj", "Edit_Retro.pdadj", "Edit_Forest.pdadj",
            "Edit_Fresh.pdadj", "Edit_Elegant.pdadj", "Edit_Softlight.pdadj", "Edit_Vintage.pdadj", "Edit_BlackWhite.pdadj",
            "Edit_Red.pdadj", "Sweet.pdadj", "Purple.pdadj", "Dreamy.pdadj", "Isabelle.pdadj",
            "Gray.pdadj", "Blue Sky.pdadj", "Sunset.pdadj", "Violet.pdadj", "Wash.pdadj", "Vivian.pdadj",
            "Tender.pdadj", "Clear.pdadj", "MONO.pdadj"
    };

    /**
     * Basic presets for Live mode, 14 entries, resolved under livePreview/pdadj.
     * capturePresetFilesBasic holds the same names but is resolved under capture/pdadj, so one
     * name can point to two different files.
     */
    private static final String[] livePresetFilesBasic = new String[]{
            "Candy.pdadj", "Aesthetic.pdadj", "Gentle.pdadj", "Cool.pdadj", "Retro.pdadj", "Forest.pdadj",
            "Fresh.pdadj", "Elegant.pdadj", "Softlight.pdadj", "Vintage.pdadj", "BlackWhite.pdadj",
            "Red.pdadj", "Warm.pdadj", "Light.pdadj"
    };

    private static final String[] capturePresetFilesBasic = new String[]{
            "Candy.pdadj", "Aesthetic.pdadj", "Gentle.pdadj", "Cool.pdadj", "Retro.pdadj", "Forest.pdadj",
            "Fresh.pdadj", "Elegant.pdadj", "Softlight.pdadj", "Vintage.pdadj", "BlackWhite.pdadj",
            "Red.pdadj", "Warm.pdadj", "Light.pdadj"
    };

    /**
     * LiveEdit basic presets: the 14 live names with an Edit_ prefix, resolved in the same
     * livePreview folder as Live, so the prefix is what keeps the two modes on separate files.
     * captureEditPresetFilesBasic does the same in the capture folder.
     */
    private static final String[] liveEditPresetFilesBasic = new String[]{
            "Edit_Candy.pdadj", "Edit_Aesthetic.pdadj", "Edit_Gentle.pdadj", "Edit_Cool.pdadj", "Edit_Retro.pdadj", "Edit_Forest.pdadj",
            "Edit_Fresh.pdadj", "Edit_Elegant.pdadj", "Edit_Softlight.pdadj", "Edit_Vintage.pdadj", "Edit_BlackWhite.pdadj",
            "Edit_Red.pdadj", "Edit_Warm.pdadj", "Edit_Light.pdadj"
    };

    private static final String[] captureEditPresetFilesBasic = new String[]{
            "Edit_Candy.pdadj", "Edit_Aesthetic.pdadj", "Edit_Gentle.pdadj", "Edit_Cool.pdadj", "Edit_Retro.pdadj", "Edit_Forest.pdadj",
            "Edit_Fresh.pdadj", "Edit_Elegant.pdadj", "Edit_Softlight.pdadj", "Edit_Vintage.pdadj", "Edit_BlackWhite.pdadj",
            "Edit_Red.pdadj", "Edit_Warm.pdadj", "Edit_Light.pdadj"
    };

    /**
     * Artistic presets, 12 entries, with the same names for Edit, Live and Capture. Each mode
     * reads its own array and folder, so changing one array leaves the others unchanged.
     */
    private static final String[] editArtisticPresetFilesA = new String[]{
            "artistic_orchid.pdadj", "artistic_newage.pdadj", "artistic_crescent.pdadj", "artistic_gloom.pdadj",
            "artistic_hippie.pdadj", "artistic_coffee.pdadj", "artistic_nostalgia.pdadj", "artistic_modern.pdadj",
            "artistic_matrix.pdadj", "artistic_memory.pdadj", "artistic_noir.pdadj", "artistic_ochre.pdadj"
    };

    private static final String[] livePresetFilesArtisticA = new String[]{
            "artistic_orchid.pdadj", "artistic_newage.pdadj", "artistic_crescent.pdadj", "artistic_gloom.pdadj",
            "artistic_hippie.pdadj", "artistic_coffee.pdadj", "artistic_nostalgia.pdadj", "artistic_modern.pdadj",
            "artistic_matrix.pdadj", "artistic_memory.pdadj", "artistic_noir.pdadj", "artistic_ochre.pdadj"
    };

    private static final String[] capturePresetFilesArtisticA = new String[]{
            "artistic_orchid.pdadj", "artistic_newage.pdadj", "artistic_crescent.pdadj", "artistic_gloom.pdadj",
            "artistic_hippie.pdadj", "artistic_coffee.pdadj", "artistic_nostalgia.pdadj", "artistic_modern.pdadj",
            "artistic_matrix.pdadj", "artistic_memory.pdadj", "artistic_noir.pdadj", "artistic_ochre.pdadj"
    };

    /**
     * Edit_-prefixed artistic names for LiveEdit; the identical array below serves CaptureEdit.
     */
    private static final String[] liveEditPresetFilesArtistic = new String[]{
            "Edit_artistic_orchid.pdadj", "Edit_artistic_newage.pdadj", "Edit_artistic_crescent.pdadj", "Edit_artistic_gloom.pdadj",
            "Edit_artistic_hippie.pdadj", "Edit_artistic_coffee.pdadj", "Edit_artistic_nostalgia.pdadj", "Edit_artistic_modern.pdadj",
            "Edit_artistic_matrix.pdadj", "Edit_artistic_memory.pdadj", "Edit_artistic_noir.pdadj", "Edit_artistic_ochre.pdadj"
    };

    private static final String[] captureEditPresetFilesArtistic = new String[]{
            "Edit_artistic_orchid.pdadj", "Edit_artistic_newage.pdadj", "Edit_artistic_crescent.pdadj", "Edit_artistic_gloom.pdadj",
            "Edit_artistic_hippie.pdadj", "Edit_artistic_coffee.pdadj", "Edit_artistic_nostalgia.pdadj", "Edit_artistic_modern.pdadj",
            "Edit_artistic_matrix.pdadj", "Edit_artistic_memory.pdadj", "Edit_artistic_noir.pdadj", "Edit_artistic_ochre.pdadj"
    };

    /**
     * Food presets, 12 entries, with the same name set for Edit, Live and Capture; the Edit_
     * versions that follow serve LiveEdit and CaptureEdit.
     */
    private static final String[] editPresetFilesFood = new String[]{
            "food_cake.pdadj", "food_savory.pdadj", "food_cuisine.pdadj",
            "food_teatime.pdadj", "food_redscale.pdadj", "food_feast.pdadj", "food_divine.pdadj",
            "food_hazel.pdadj", "food_smoked.pdadj", "food_flavorful.pdadj", "food_tempting.pdadj",
            "food_past.pdadj"
    };

    private static final String[] livePresetFilesFood = new String[]{
            "food_cake.pdadj", "food_savory.pdadj", "food_cuisine.pdadj",
            "food_teatime.pdadj", "food_redscale.pdadj", "food_feast.pdadj", "food_divine.pdadj",
            "food_hazel.pdadj", "food_smoked.pdadj", "food_flavorful.pdadj", "food_tempting.pdadj",
            "food_past.pdadj"
    };

    private static final String[] capturePresetFilesFood = new String[]{
            "food_cake.pdadj", "food_savory.pdadj", "food_cuisine.pdadj",
            "food_teatime.pdadj", "food_redscale.pdadj", "food_feast.pdadj", "food_divine.pdadj",
            "food_hazel.pdadj", "food_smoked.pdadj", "food_flavorful.pdadj", "food_tempting.pdadj",
            "food_past.pdadj"
    };

    private static final String[] liveEditPresetFilesFood = new String[]{
            "Edit_food_cake.pdadj", "Edit_food_savory.pdadj", "Edit_food_cuisine.pdadj",
            "Edit_food_teatime.pdadj", "Edit_food_redscale.pdadj", "Edit_food_feast.pdadj", "Edit_food_divine.pdadj",
            "Edit_food_hazel.pdadj", "Edit_food_smoked.pdadj", "Edit_food_flavorful.pdadj", "Edit_food_tempting.pdadj",
            "Edit_food_past.pdadj"
    };

    private static final String[] captureEditPresetFilesFood = new String[]{
            "Edit_food_cake.pdadj", "Edit_food_savory.pdadj", "Edit_food_cuisine.pdadj",
            "Edit_food_teatime.pdadj", "Edit_food_redscale.pdadj", "Edit_food_feast.pdadj", "Edit_food_divine.pdadj",
            "Edit_food_hazel.pdadj", "Edit_food_smoked.pdadj", "Edit_food_flavorful.pdadj", "Edit_food_tempting.pdadj",
            "Edit_food_past.pdadj"
    };

    /**
     * Scenery presets, 12 entries, with the same name set for Edit, Live and Capture; the Edit_
     * versions that follow serve LiveEdit and CaptureEdit.
     */
    private static final String[] editPresetFilesScenery = new String[]{
            "scenery_film.pdadj", "scenery_london.pdadj", "scenery_spring.pdadj", "scenery_autumn.pdadj",
            "scenery_zephyr.pdadj", "scenery_process.pdadj", "scenery_tinted.pdadj", "scenery_crystal.pdadj",
            "scenery_verdant.pdadj", "scenery_ancient.pdadj", "scenery_dawn.pdadj", "scenery_dusk.pdadj"
    };

    private static final String[] livePresetFilesScenery = new String[]{
            "scenery_film.pdadj", "scenery_london.pdadj", "scenery_spring.pdadj", "scenery_autumn.pdadj",
            "scenery_zephyr.pdadj", "scenery_process.pdadj", "scenery_tinted.pdadj", "scenery_crystal.pdadj",
            "scenery_verdant.pdadj", "scenery_ancient.pdadj", "scenery_dawn.pdadj", "scenery_dusk.pdadj"
    };

    private static final String[] capturePresetFilesScenery = new String[]{
            "scenery_film.pdadj", "scenery_london.pdadj", "scenery_spring.pdadj", "scenery_autumn.pdadj",
            "scenery_zephyr.pdadj", "scenery_process.pdadj", "scenery_tinted.pdadj", "scenery_crystal.pdadj",
            "scenery_verdant.pdadj", "scenery_ancient.pdadj", "scenery_dawn.pdadj", "scenery_dusk.pdadj"
    };

    private static final String[] liveEditPresetFilesScenery = new String[]{
            "Edit_scenery_film.pdadj", "Edit_scenery_london.pdadj", "Edit_scenery_spring.pdadj",
            "Edit_scenery_autumn.pdadj", "Edit_scenery_zephyr.pdadj", "Edit_scenery_process.pdadj",
            "Edit_scenery_tinted.pdadj", "Edit_scenery_crystal.pdadj", "Edit_scenery_verdant.pdadj",
            "Edit_scenery_ancient.pdadj", "Edit_scenery_dawn.pdadj", "Edit_scenery_dusk.pdadj"
    };

    private static final String[] captureEditPresetFilesScenery = new String[]{
            "Edit_scenery_film.pdadj", "Edit_scenery_london.pdadj", "Edit_scenery_spring.pdadj",
            "Edit_scenery_autumn.pdadj", "Edit_scenery_zephyr.pdadj", "Edit_scenery_process.pdadj",
            "Edit_scenery_tinted.pdadj", "Edit_scenery_crystal.pdadj", "Edit_scenery_verdant.pdadj",
            "Edit_scenery_ancient.pdadj", "Edit_scenery_dawn.pdadj", "Edit_scenery_dusk.pdadj"
    };

    /**
     * Thumbnail groups read by getThumbnailPath. Index 0 must stay the basic array, because that
     * method applies the East folder only to group 0.
     */
    private static final List<String[]> thumbnailGroups = new ArrayList<String[]>();

    static {
        // Static initializers run in textual order after the arrays above are set, so the list
        // receives filled arrays. The add order fixes the group index: 0 basic, 1 scenery, 2 food,
        // 3 artistic.
        thumbnailGroups.add(presetThumbnailsBasic);
        thumbnailGroups.add(sceneryThumbnailsA);
        thumbnailGroups.add(foodThumbnailsA);
        thumbnailGroups.add(artisticThumbnailsA);
    }

    /**
     * Alternate thumbnail groups in the same category order, with the light basic array at index
     * 0.
     */
    private static final List<String[]> altThumbnailGroups = new ArrayList<String[]>();

    static {
        altThumbnailGroups.add(presetThumbnailsLight);
        altThumbnailGroups.add(sceneryThumbnailsB);
        altThumbnailGroups.add(foodThumbnailsB);
        altThumbnailGroups.add(artisticThumbnailsB);
    }

    /**
     * Auto-tone thumbnail groups in the same category order, with the AutoTone basic array at
     * index 0.
     */
    private static final List<String[]> autoToneThumbnailGroups = new ArrayList<String[]>();

    static {
        autoToneThumbnailGroups.add(presetThumbnailsAutoTone);
        autoToneThumbnailGroups.add(sceneryThumbnailsC);
        autoToneThumbnailGroups.add(foodThumbnailsC);
        autoToneThumbnailGroups.add(artisticThumbnailsC);
    }

    /**
     * Selects which preset group list and asset folder the lookup methods use. Each switch below
     * covers all five constants, so its fallback return is reached only if a constant is added
     * without a matching case.
     */
    public enum EffectMode {
        Edit,
        Live,
        Capture,
        LiveEdit,
        CaptureEdit,
    }

    /**
     * Preset group lists per mode, each built in the order basic, scenery, food, artistic, so
     * group indices line up across modes and with the thumbnail lists.
     */
    private static final List<String[]> editPresetGroups = new ArrayList<String[]>();

    static {
        editPresetGroups.add(editPresetFilesBasic);
        editPresetGroups.add(editPresetFilesScenery);
        editPresetGroups.add(editPresetFilesFood);
        editPresetGroups.add(editArtisticPresetFilesA);
    }

    private static final List<String[]> livePresetGroups = new ArrayList<String[]>();

    static {
        livePresetGroups.add(livePresetFilesBasic);
        livePresetGroups.add(livePresetFilesScenery);
        livePresetGroups.add(livePresetFilesFood);
        livePresetGroups.add(livePresetFilesArtisticA);
    }

    private static final List<String[]> capturePresetGroups = new ArrayList<String[]>();

    static {
        capturePresetGroups.add(capturePresetFilesBasic);
        capturePresetGroups.add(capturePresetFilesScenery);
        capturePresetGroups.add(capturePresetFilesFood);
        capturePresetGroups.add(capturePresetFilesArtisticA);
    }

    private static final List<String[]> liveEditPresetGroups = new ArrayList<String[]>();

    static {
        liveEditPresetGroups.add(liveEditPresetFilesBasic);
        liveEditPresetGroups.add(liveEditPresetFilesScenery);
        liveEditPresetGroups.add(liveEditPresetFilesFood);
        liveEditPresetGroups.add(liveEditPresetFilesArtistic);
    }


    private static final List<String[]> captureEditPresetGroups = new ArrayList<String[]>();

    static {
        captureEditPresetGroups.add(captureEditPresetFilesBasic);
        captureEditPresetGroups.add(captureEditPresetFilesScenery);
        captureEditPresetGroups.add(captureEditPresetFilesFood);
        captureEditPresetGroups.add(captureEditPresetFilesArtistic);
    }

    /**
     * Evaluated once during class initialization from the default locale at that moment, so a
     * later change of default locale does not change thumbnail paths. It depends only on
     * isEastAsiaLocale, not on the lists above.
     */
    private static final boolean isEastAsia = isEastAsiaLocale();

    /**
     * Returns how many category groups a mode has, which is four for every mode. A null mode
     * throws NullPointerException from the switch rather than returning 0.
     */
    public static int getGroupCount(EffectMode mode) {
        switch (mode) {
            case Edit:
                return editPresetGroups.size();
            case Live:
                return livePresetGroups.size();
            case Capture:
                return capturePresetGroups.size();
            case LiveEdit:
                return liveEditPresetGroups.size();
            case CaptureEdit:
                return captureEditPresetGroups.size();
        }
        // Reached only for a constant that has no case above.
        return 0;
    }

    /**
     * Sums the item counts of the Edit groups only: 25 basic + 12 scenery + 12 food + 12 artistic
     * = 61 with the current tables.
     */
    public static int getTotalEditCount() {
        int totalEditCount = 0;
        for (int i = 0; i < getGroupCount(EffectMode.Edit); i++) {
            totalEditCount += getItemCount(EffectMode.Edit, i);
        }
        return totalEditCount;
    }

    /**
     * Returns the length of one group's array for a mode, which bounds the effectIndex accepted by
     * getPresetPath. groupIndex is not checked, so a value outside 0 to getGroupCount(mode) - 1
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    public static int getItemCount(final EffectMode mode, final int groupIndex) {
        switch (mode) {
            case Edit:
                return editPresetGroups.get(groupIndex).length;
            case Live:
                return livePresetGroups.get(groupIndex).length;
            case Capture:
                return capturePresetGroups.get(groupIndex).length;
            case LiveEdit:
                return liveEditPresetGroups.get(groupIndex).length;
            case CaptureEdit:
                return captureEditPresetGroups.get(groupIndex).length;
        }
        return 0;
    }

    public static String getPresetPath(final EffectMode mode, final int groupIndex, final int effectIndex) {
        switch (mode) {
            case Edit:
                return "assets://preset/pdadj/" + editPresetGroups.get(groupIndex)[effectIndex];
            case Live:
                return "assets://livePreview/pdadj/" + livePresetGroups.get(groupIndex)[effectIndex];
            case Capture:
                return "assets://capture/pdadj/" + capturePresetGroups.get(groupIndex)[effectIndex];
            case LiveEdit:
                // LiveEdit shares the Live folder and CaptureEdit shares the Capture folder; only
                // the Edit_ file names tell them apart.
                return "assets://livePreview/pdadj/" + liveEditPresetGroups.get(groupIndex)[effectIndex];
            case CaptureEdit:
                return "assets://capture/pdadj/" + captureEditPresetGroups.get(groupIndex)[effectIndex];
        }
        // The unreachable fallback returns an empty string, not null.
        return "";
    }

    /**
     * Compares the default locale's country code, ignoring case, against six codes: CN, HK, TW,
     * SG, JP and KR. A locale with no country gives an empty code, which matches none of them, so
     * the result is false.
     */
    public static boolean isEastAsiaLocale() {
        final String countryCode = Locale.getDefault().getCountry();
        return countryCode != null &&
                ("CN".equalsIgnoreCase(countryCode) ||
                        "HK".equalsIgnoreCase(countryCode) ||
                        "TW".equalsIgnoreCase(countryCode) ||
                        "SG".equalsIgnoreCase(countryCode) ||
                        "JP".equalsIgnoreCase(countryCode) ||
                        "KR".equalsIgnoreCase(countryCode));
    }

    public static String getThumbnailPath(final int groupIndex, final int itemIndex) {

        if (itemIndex < 0 || itemIndex >= thumbnailGroups.get(groupIndex).length) {
            return null; // out of range
        } else if (groupIndex == 0 && isEastAsia) { //first group is basic group
            return "assets://preset/thumbnail/East/" + thumbnailGroups.get(groupIndex)[itemIndex];
        } else {
            return "assets://preset/thumbnail/" + thumbnailGroups.get(groupIndex)[itemIndex];
        }
    }
}
