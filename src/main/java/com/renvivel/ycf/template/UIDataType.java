/*
 * Holds a process-wide singleton that forwards template queries to TemplateRepository, together
 * with the value types those queries return: looks, look effects, patterns, masks, palettes, hair
 * dye colors and tattoo masks. Mask lookups first turn a few placeholder keys into the first
 * default pattern id for the matching beauty mode. A Look fetches its effects from the effect
 * table the first time getEffects is called and keeps that list afterwards. Hair dye engine data
 * converts between comma-separated eight-slot strings, int arrays and flat JSON objects. The
 * static parse helpers match strings to enum constants ignoring case and fall back to a default
 * constant when nothing matches.
 */
package com.renvivel.ycf.template;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Pair;

import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are reached only through getInstance; the nested types are static and can be used
 * without it.
 */
public class UIDataType {

    /**
     * Private so that the holder class creates the only instance.
     */
    private UIDataType() {
    }

    /**
     * The holder class is initialized by the JVM on the first call, so the instance is built
     * lazily and exactly once without explicit locking.
     */
    public static UIDataType getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the masks for a recipe id, except that seven placeholder keys are first replaced by
     * a real pattern id from the default source. Any other key, including one that only resembles
     * a placeholder, goes to the repository unchanged.
     */
    public List<Mask> getMasksForKey(String originString) {
        String originRecipeId = originString;
        BeautyMode mode = BeautyMode.UNDEFINED;
        // Each placeholder names one beauty mode; an unmatched key leaves mode UNDEFINED, which
        // skips the substitution below. A null key would throw NullPointerException here because a
        // string switch calls hashCode.
        switch (originString) {
            case "default_original_eye_contact" :
                mode = BeautyMode.EYE_CONTACT;
                break;
            case "default_original_wig" :
                mode = BeautyMode.WIG;
                break;
            case "default_original_eye_wear" :
                mode = BeautyMode.EYE_WEAR;
                break;
            case "default_original_hair_band" :
                mode = BeautyMode.HAIR_BAND;
                break;
            case "default_original_necklace" :
                mode = BeautyMode.NECKLACE;
                break;

            case "default_original_earrings" :
                mode = BeautyMode.EARRINGS;
                break;

            case "default_original_double_eyelid" :
                mode = BeautyMode.DOUBLE_EYELID;
                break;
            default:
                break;
        }

        // Example: "default_original_wig" becomes the first DEFAULT pattern guid for WIG, and that
        // id is passed to getMasks instead of the key.
        if (mode != BeautyMode.UNDEFINED) {
            List<String> recipeIds = TemplateRepository.getPatternGuids(mode, SourceType.DEFAULT);
            // With no default patterns, or a null list, the placeholder key itself is passed on as
            // the recipe id.
            if (recipeIds != null && recipeIds.size() > 0) {
                originRecipeId = recipeIds.get(0);
            }
        }

        return TemplateRepository.getMasks(originRecipeId);
    }

    public List<TattooMask> getTattooMasks(String recipeId) {
        return TemplateRepository.getTattooMasks(recipeId);
    }

    public List<String> getPatternGuids(BeautyMode effectType, SourceType sourceType) {
        return TemplateRepository.getPatternGuids(effectType, sourceType);
    }

    /**
     * Builds a lookup between the two members of each pair the repository holds for an effect
     * type, in the direction the caller asks for. The map is new on each call, so callers may
     * change it freely.
     */
    public Map<String, String> getPairMap(BeautyMode effectType, boolean isLeftSide) {
        Map<String, String> pairMap = new HashMap<>();
        List<Pair<String, String>> pairs = TemplateRepository.getPairs(effectType);
        // Left side maps first to second; otherwise the pairs are read in reverse. Duplicate keys
        // are resolved by the last pair: for pairs (a,b) and (c,b), the right-side map gives b to
        // c.
        if (isLeftSide) {
            for (Pair<String, String> pair : pairs) {
                pairMap.put(pair.first, pair.second);
            }
        } else {
            for (Pair<String, String> pair : pairs) {
                pairMap.put(pair.second, pair.first);
            }
        }
        return pairMap;
    }

    public Pattern getPattern(String patternGUID) {
        return TemplateRepository.getPattern(patternGUID);
    }

    // Only values up to 17 qualify; the pattern must then use the original eyebrow mode.
    public static boolean isOriginalEyebrow(float value, String patternGUID) {
        // The negated comparison also lets NaN through, because NaN > 17 is false. A pattern that
        // is not found gives false.
        if (!(value > 17.0f)) {
            Pattern pattern = getInstance().getPattern(patternGUID);
            return pattern != null && pattern.getEyebrowMode().getUiMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
        }
        return false;
    }

    /**
     * A makeup look: identity, thumbnail, version, localized extra text, source, and the list of
     * effects that make it up.
     */
    public static final class Look {
        /**
         * Shared placeholder with empty strings and a default source, used where no real look
         * exists.
         */
        public static final Look EMPTY = new Look("", "", "", 1.0f, new PatternExtra(), new LookExtra(), SourceType.DEFAULT, false);

        private final String guid;
        private final String thumbnail;
        private final String skuGuid;
        private final float version;
        private PatternExtra extra;
        private final LookExtra lookExtra;
        private final SourceType sourceType;
        private Boolean enabled;
        private final Boolean isCustom;

        /**
         * Filled either by the constructor that takes a list or by the first getEffects call;
         * effectsLoaded tells the two apart.
         */
        private List<LookEffect> effects = new ArrayList<>();
        private boolean effectsLoaded;

        /**
         * Effects start empty and are loaded from the effect table on the first getEffects call.
         */
        Look(String guid, String thumbnail, String skuGuid,
             float version, PatternExtra extra, LookExtra lookExtra, SourceType sourceType, Boolean enabled) {
            this.guid = guid;
            this.thumbnail = thumbnail;
            this.skuGuid = skuGuid;
            this.version = version;
            this.extra = extra;
            this.lookExtra = lookExtra;
            this.sourceType = sourceType;
            this.enabled = enabled;
            this.effectsLoaded = false;
            this.isCustom = false;
        }

        /**
         * Used when the effects are already known: the list is kept by reference and the flag is
         * set, so getEffects never queries the effect table for this look.
         */
        Look(String guid, String thumbnail, String skuGuid,
             float version, PatternExtra extra, LookExtra lookExtra, SourceType sourceType, Boolean enabled,
             List<LookEffect> effects) {
            this.guid = guid;
            this.thumbnail = thumbnail;
            this.skuGuid = skuGuid;
            this.version = version;
            this.extra = extra;
            this.lookExtra = lookExtra;
            this.sourceType = sourceType;
            this.enabled = enabled;
            this.effects = effects;
            this.effectsLoaded = true;
            this.isCustom = false;
        }

        public String getGuid() {
            return guid;
        }

        /**
         * The reserved original-looks guid always shows an empty name; every other look takes its
         * name from the localized extra value.
         */
        public String getDisplayName() {
            if ("default_original_looks".equals(this.guid)) return "";
            return extra.getValue();
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public float getVersion() {
            return version;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        /**
         * Loads once and then returns the same mutable list, so changes a caller makes to it are
         * seen by later callers.
         */
        public List<LookEffect> getEffects() {
            if (!effectsLoaded) {
                // The effect ids are the guids the DAO lists for this look's guid as a preset; the
                // double cast treats that list as strings without checking its elements. Each id
                // is resolved into a LookEffect in the order returned.
                for (String effectId : (List<String>) (List) com.renvivel.ycf.funcamdatabase.FunCamDatabase.getEffectInfoDao().getGuidsByPreset(this.guid)) {
                    effects.add(TemplateRepository.getLookEffect(effectId));
                }
                // Set after the loop so the table is not queried again on later calls.
                effectsLoaded = true;
            }
            return effects;
        }

        @Override
        public String toString() {
            // Reads the effects field directly instead of calling getEffects, so printing never
            // triggers loading; before the first load only the header line appears.
            StringBuilder info = new StringBuilder("GUID: " + guid + " thumbnail: " + thumbnail + " version: " + version + "\n");
            for (LookEffect effect : effects) {
                info.append("effetType: " + effect.getBeautyMode().name() + " externalPatternGUID: " + effect.externalPatternGuid + "\n");
                for (Mask mask : effect.masks) {
                    info.append("mask:-> src: "+mask.getSrc()+" patternId: "+mask.getPatternId()+" order: "+mask.getOrder()+" eyeleft: "+mask.getEyeLeft()+" eyetop: "+mask.getEyeTop()+" eyeright: "+mask.getEyeRight()+" eyebottom: "+mask.getEyeBottom()+"\n");
                }
                for (HairDyeColor color : effect.colors) {
                    // Each channel is printed as two hex digits after a fixed "FF"; red 51, green
                    // 102, blue 153 gives "FF336699".
                    info.append("color: " + String.format("FF%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue())+" intensity: "+color.getIntensity()+"\n");
                }
                // The intensity range is optional here, so it is printed only when present.
                if (effect.colorRange != null) {
                    info.append("intensities: " + effect.colorRange + "\n");
                }
                info.append("\n");
            }
            return info.toString();

        }
    }

    /**
     * One effect inside a look: its beauty mode, an external pattern id, the hair dye colors, the
     * masks, an optional intensity range and SKU details.
     */
    public static class LookEffect {
        private final BeautyMode beautyMode;
        private final String externalPatternGuid;
        private final List<HairDyeColor> colors;
        private final List<Mask> masks;
        /**
         * May be null, which is why the Look printout checks it; the color range getters below
         * need it to be set.
         */
        private final TemplateContent.EffectData.IntensityRange colorRange;
        private final String skuName;
        private final TemplateContent.EffectData.SkuInfo sku;

        LookEffect(BeautyMode beautyMode, String externalPatternGuid,
                          List<HairDyeColor> colors, List<Mask> masks, TemplateContent.EffectData.IntensityRange colorRange,
                          String skuName, TemplateContent.EffectData.SkuInfo sku) {
            this.beautyMode = beautyMode;
            this.externalPatternGuid = externalPatternGuid;
            this.colors = colors;
            this.masks = masks;
            this.colorRange = colorRange;
            this.skuName = skuName;
            this.sku = sku;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getExternalPatternGuid() {
            return externalPatternGuid;
        }

        /**
         * Needs a non-null sku; both SKU getters dereference it directly.
         */
        public String getSkuGuid() {
            return sku.getGuid();
        }

        public int getSkuOrder() {
            return sku.getOrder();
        }

        public int getColorCount() {
            return colors.size();
        }

        public List<HairDyeColor> getColors() {
            return colors;
        }

        /**
         * Start, end and step come straight from the intensity range, so all three require
         * colorRange to be non-null.
         */
        public int getColorRangeStart() {
            return colorRange.getStart();
        }

        public int getColorRangeEnd() {
            return colorRange.getEnd();
        }

        public int getColorRangeStep() {
            return colorRange.getStep();
        }

        public String getSkuName() {
            return skuName;
        }
    }

    /**
     * A single makeup pattern: id, intensity, beauty mode, source, display name, related guids,
     * SKU, lipstick profile, localized extra and eyebrow mode.
     */
    public static class Pattern {
        /**
         * Empty placeholder with a NONE lipstick profile and NONE eyebrow mode.
         */
        public static final Pattern EMPTY = new Pattern("", 1.0f, BeautyMode.UNDEFINED, SourceType.DEFAULT, false, "",
                Collections.<String>emptyList(), "", LipstickProfile.createDefault(), new PatternExtra(), EyebrowMode.NONE);
        /**
         * The "Original" pattern has null display name, SKU guid and lipstick profile, and uses
         * the ORIGINAL eyebrow mode.
         */
        public static final Pattern ORIGINAL = new Pattern("Original", 1.0f, BeautyMode.UNDEFINED, SourceType.DEFAULT, false, null,
                Collections.<String>emptyList(), null, null, new PatternExtra(), EyebrowMode.ORIGINAL);

        private final String patternId;
        private final Float intensity;
        private final BeautyMode beautyMode;
        private final SourceType sourceType;
        private Boolean enabled;
        private final String displayName;
        private final List<String> guids;
        private final String skuGuid;
        private final LipstickProfile lipstickProfile;
        private final PatternExtra extra;
        private final EyebrowMode eyebrowMode;

        public Pattern(String patternId, Float intensity, BeautyMode beautyMode, SourceType sourceType, Boolean enabled, String displayName,
                       List<String> guids, String skuGuid, LipstickProfile profile, PatternExtra extra, EyebrowMode eyebrowMode) {
            this.patternId = patternId;
            this.intensity = intensity;
            this.beautyMode = beautyMode;
            this.sourceType = sourceType;
            this.enabled = enabled;
            this.displayName = displayName;
            this.guids = guids;
            this.skuGuid = skuGuid;
            this.lipstickProfile = profile;
            this.extra = extra;
            this.eyebrowMode = eyebrowMode;
        }

        public String getPatternId() {
            return patternId;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        /**
         * Can be null, as for ORIGINAL; EMPTY returns a profile of type NONE instead.
         */
        public LipstickProfile getLipstickProfile() {
            return lipstickProfile;
        }

        public EyebrowMode getEyebrowMode() {
            return eyebrowMode;
        }

        @Override
        public String toString() {
            return "Pattern [patternID='" + patternId + "', sourceType=" + sourceType + ", skuGuid='" + skuGuid + "']";
        }
    }

    /**
     * Look categories, each paired with the string key returned by getKey.
     */
    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        USERMADE("UserMade"),
        ANIMAL("Animal"),
        NONE("None");

        private final String key;

        LookType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Thin wrapper that gives looks their own type for the shared localized-text holder.
     */
    @Deprecated
    public static class LookExtra extends JsonExtraBase {
        public LookExtra() {
            super();
        }

        public LookExtra(String value) {
            super(value);
        }
    }

    @Deprecated
    public static class PatternExtra extends JsonExtraBase {
        public PatternExtra() {
            super();
        }

        public PatternExtra(String value) {
            super(value);
        }
    }

    /**
     * Wraps a LocalizedString and exposes only its value and JSON form; the subclasses add no
     * behavior.
     */
    @Deprecated
    private static class JsonExtraBase {
        private final LocalizedString data;

        public JsonExtraBase() {
            this.data = new LocalizedString();
        }

        public JsonExtraBase(String value) {
            this.data = new LocalizedString(value);
        }

        /**
         * The accessors are final so the look and pattern variants cannot change how the text is
         * read or written.
         */
        public final String getValue() {
            return data.getValue();
        }

        public final void setValue(String value) {
            data.setValue(value);
        }

        public final JSONObject getJson() {
            return data.getJson();
        }
    }

    /**
     * Initialization-on-demand holder: its static field is created when getInstance first touches
     * this class.
     */
    private static class SingletonHolder {
        private static final UIDataType instance = new UIDataType();
    }

    /**
     * Eyebrow styles, each with a key, the engine UI mode and default color and trim intensities.
     */
    public enum EyebrowMode {
        ORIGINAL("ORIGINAL", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 60, 80),
        ART_DESIGN("ART_DESIGN", UIEyebrowMode.EYEBROW_ART_DESIGN_MODE, 50, 100),
        /**
         * NONE uses the same UI mode and defaults as ORIGINAL, so isOriginalEyebrow accepts NONE
         * patterns as well.
         */
        NONE("NONE", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 60, 80);

        private final String key;
        private final UIEyebrowMode uiMode;
        private final int defaultColorIntensity, defaultTrimIntensity;

        EyebrowMode(String key, UIEyebrowMode uiMode, int defaultColorIntensity, int defaultTrimIntensity) {
            this.key = key;
            this.uiMode = uiMode;
            this.defaultColorIntensity = defaultColorIntensity;
            this.defaultTrimIntensity = defaultTrimIntensity;
        }

        public String getKey() {
            return key;
        }

        public UIEyebrowMode getUiMode() {
            return uiMode;
        }

        /**
         * Matches the key exactly, with case; "original" does not match ORIGINAL. A null or
         * unknown key gives NONE.
         */
        public static EyebrowMode fromKey(String key) {
            for (EyebrowMode mode : EyebrowMode.values()) {
                if (mode.getKey().equals(key)) {
                    return mode;
                }
            }

            return NONE;
        }

        public int getDefaultColorIntensity() {
            return defaultColorIntensity;
        }

        public int getDefaultTrimIntensity() {
            return defaultTrimIntensity;
        }
    }

    /**
     * Holds the lipstick finish type for a pattern.
     */
    public static class LipstickProfile {
        public enum LipstickType {
            BRIGHT("bright"),
            THICK("thick"),
            GLOSS("gloss"),
            CHERRY("cherry"),
            NONE("none");

            /**
             * Each type carries a lowercase texture name; fromName matches the constant names, not
             * these strings.
             */
            private final String eventTextureName;

            LipstickType(String eventTextureName) {
                this.eventTextureName = eventTextureName;
            }
        }

        private final LipstickType type;

        public LipstickProfile(LipstickType type) {
            this.type = type;
        }

        /**
         * The default profile has type NONE and is what Pattern.EMPTY uses.
         */
        public static LipstickProfile createDefault() {
            return new LipstickProfile(LipstickType.NONE);
        }

        /**
         * Compares the input with each constant name ignoring case, so "Gloss" gives GLOSS; null,
         * "none" and any unknown text give NONE.
         */
        public static LipstickType fromName(String name) {
            if (LipstickType.BRIGHT.name().equalsIgnoreCase(name)) {
                return LipstickType.BRIGHT;
            } else if (LipstickType.THICK.name().equalsIgnoreCase(name)) {
                return LipstickType.THICK;
            } else if (LipstickType.GLOSS.name().equalsIgnoreCase(name)) {
                return LipstickType.GLOSS;
            } else if (LipstickType.CHERRY.name().equalsIgnoreCase(name)) {
                return LipstickType.CHERRY;
            } else {
                return LipstickType.NONE;
            }
        }

        public LipstickType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "type: " + type.name();
        }
    }

    /**
     * A hair dye color: packed color value with its derived channels, intensity, name and engine
     * tuning data.
     */
    public static final class HairDyeColor {
        private int red, green, blue;
        /**
         * Created with every instance and filled by the constructors; the UNSET defaults apply to
         * any field a constructor does not set.
         */
        private final HairDyeEngineData engineData = new HairDyeEngineData();

        /**
         * -1 until an intensity is given by a constructor or by setIntensity.
         */
        private int intensity = -1;
        private int colorValue;
        private String name;

        /**
         * Only the color is set; the name stays null and the engine fields stay UNSET.
         */
        public HairDyeColor(int colorValue) {
            this.colorValue = colorValue;
            setRgb(colorValue);
        }

        public HairDyeColor(int colorValue, int intensity, String name, int engineLevelMax, int engineLevelDefault, boolean isShimmer,
                int shineIntensity, int[] engineColor, int shimmerIntensity, String engineColorString) {
            this(colorValue);
            this.intensity = intensity;
            this.name = name;

            this.engineData.engineLevelMax = engineLevelMax;
            this.engineData.engineLevelDefault = engineLevelDefault;
            this.engineData.shimmer = isShimmer;
            this.engineData.shineIntensity = shineIntensity;
            // The array is kept by reference, so later changes by the caller show through
            // getEngineColors.
            this.engineData.engineColors = engineColor;
            this.engineData.shimmerIntensity = shimmerIntensity;
            this.engineData.engineColorString = engineColorString;
        }

        public HairDyeColor(HairDyeColor srcColor) {
            // Starts from color value 0, so a null source yields a black color with no name and
            // UNSET engine fields.
            this(0);

            if (srcColor != null) {
                this.intensity = srcColor.getIntensity();
                this.colorValue = srcColor.getColorValue();
                this.name = srcColor.getName();

                this.engineData.engineLevelMax = srcColor.getEngineLevelMax();
                this.engineData.engineLevelDefault = srcColor.getEngineLevelDefault();
                this.engineData.shimmer = srcColor.isShimmer();
                this.engineData.shineIntensity = srcColor.getShineIntensity();
                // The engine color array is shared with the source, so changing an element through
                // either color changes both.
                this.engineData.engineColors = srcColor.getEngineColors();
                this.engineData.shimmerIntensity = srcColor.getShimmerIntensity();
                this.engineData.engineColorString = srcColor.engineData.engineColorString;

                // Run again because the value copied from the source replaced the 0 used to set
                // the channels.
                setRgb(this.colorValue);
            }
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getColorValue() {
            return colorValue;
        }

        public int getEngineLevelMax() {
            return engineData.engineLevelMax;
        }

        public int getEngineLevelDefault() {
            return engineData.engineLevelDefault;
        }

        public String getName() {
            return name;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShineIntensity() {
            return engineData.shineIntensity;
        }

        public void setShineIntensity(int intensity) {
            this.engineData.shineIntensity = intensity;
        }

        public boolean isShimmer() {
            return this.engineData.shimmer;
        }

        public int getShimmerIntensity() {
            return this.engineData.shimmerIntensity;
        }

        /**
         * Android's Color helpers take 8-bit channels from a packed ARGB int; 0xFF336699 gives red
         * 0x33, green 0x66 and blue 0x99, and alpha is dropped.
         */
        private void setRgb(int rgb) {
            int red = Color.red(rgb);
            int green = Color.green(rgb);
            int blue = Color.blue(rgb);

            // A channel outside 0 to 255 is stored as 0.
            this.red = (red > -1 && red < 256) ? red : 0;
            this.green = (green > -1 && green < 256) ? green : 0;
            this.blue = (blue > -1 && blue < 256) ? blue : 0;
        }

        /**
         * Two colors are equal when their packed values match, whatever their intensity, name or
         * engine data differ.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof HairDyeColor)) {
                return false;
            } else {
                HairDyeColor color = (HairDyeColor) o;
                return this.colorValue == color.getColorValue();
            }
        }

        /**
         * Uses the packed value so that hashing agrees with equals.
         */
        @Override
        public int hashCode() {
            return this.colorValue;
        }

        /**
         * Every color reports the generic hair dye mode, whatever its data.
         */
        public UIHairDyeMode getHairDyeMode() {
            return UIHairDyeMode.HAIR_DYE_GENERIC_MODE;
        }

        public int[] getEngineColors() {
            return engineData.engineColors;
        }

        /**
         * Engine tuning values for a hair dye color, plus helpers that move them between
         * comma-separated strings, int arrays and JSON.
         */
        static class HairDyeEngineData {
            /**
             * UNSET marks a value that was never given; COLOR_COUNT is the fixed number of slots
             * in an engine color string.
             */
            static int UNSET = -1;
            static int COLOR_COUNT = 8;

            int engineLevelMax = UNSET;
            int engineLevelDefault = UNSET;
            boolean shimmer;
            int shineIntensity = UNSET;
            int[] engineColors;
            int shimmerIntensity = UNSET;
            String engineColorString;

            /**
             * Stores every value as a string under fixed keys; the int overload below converts to
             * this form first.
             */
            static JSONObject buildJson(String levelMax,
                                        String levelDefault,
                                        String shimmer,
                                        String shimmerIntensity,
                                        String engineColor,
                                        String shineIntensity,
                                        String mode) {

                JSONObject jRoot = new JSONObject();

                // JSONObject.put throws only for invalid keys or numbers, and these keys and
                // values are strings, so the catch just returns what was set so far.
                try {
                    jRoot.put("level_max", levelMax);
                    jRoot.put("level_default", levelDefault);
                    jRoot.put("is_shimmer", shimmer);
                    jRoot.put("shimmer_intensity", shimmerIntensity);
                    jRoot.put("engine_color", engineColor);
                    jRoot.put("shine_intensity", shineIntensity);
                    jRoot.put("hair_dye_mode", mode);
                } catch (JSONException ignore) {
                }

                return jRoot;
            }

            /**
             * Turns typed engine values into the string form and delegates to the other overload.
             */
            static JSONObject buildJson(int levelMax,
                                        int levelDefault,
                                        boolean isShimmer,
                                        int shimmerIntensity,
                                        String engineColorString,
                                        int shineIntensity,
                                        String mode) {



                // Values of 0 or less become empty strings for level max and level default: 100
                // gives "100", -1 gives "".
                String sLevelMax = levelMax > 0 ? String.valueOf(levelMax) : "";
                String sLevelDefault = levelDefault > 0 ? String.valueOf(levelDefault) : "";
                String sIsShimmer = String.valueOf(isShimmer);
                // Shimmer and shine intensities are not blanked, so UNSET is written as "-1".
                String sShimmerIntensity = String.valueOf(shimmerIntensity);

                // The color string is normalized to the eight-slot form before it goes into the
                // JSON.
                String formattedColorString = formatEngineColorString(engineColorString);

                String sShineIntensity = String.valueOf(shineIntensity);

                return buildJson(sLevelMax, sLevelDefault, sIsShimmer, sShimmerIntensity, formattedColorString, sShineIntensity, mode);
            }

            /**
             * Same keys as buildJson with every value empty, except that no hair_dye_mode key is
             * written.
             */
            static JSONObject emptyJson() {
                JSONObject root = new JSONObject();
                try {
                    root.put("level_max", "");
                    root.put("level_default", "");
                    root.put("is_shimmer", "");
                    root.put("shimmer_intensity", "");
                    root.put("engine_color", "");
                    root.put("shine_intensity", "");
                } catch (JSONException ignore) {
                }

                return root;
            }

            /**
             * Normalizes a comma-separated list to exactly eight slots. Example: "10,,30" gives
             * slots [10, UNSET, 30, then five UNSET], printed as "10,,30,,,,,".
             */
            static String formatEngineColorString(String engineColorString) {
                if (engineColorString == null) {
                    Log.d("UIDataType", "formatEngineColorString(), Info. engineColorString is null");
                    return "";
                }

                // Empty input returns empty at once, the same result as a string with no numbers.
                if (engineColorString.isEmpty())
                    return "";

                // String.split drops trailing empty pieces, so "5,6,," yields only two entries;
                // the loop below fills the rest with UNSET. Entries past the eighth are ignored.
                String[] counts = engineColorString.split(",");
                int[] colors = new int[COLOR_COUNT];
                // Each present entry must be a plain integer, or Integer.parseInt throws
                // NumberFormatException and the call fails.
                for (int i = 0; i < COLOR_COUNT; i++) {
                    if (i < counts.length) {
                        if (counts[i] != null && !counts[i].isEmpty()) {
                            colors[i] = Integer.parseInt(counts[i]);
                        } else {
                            colors[i] = UNSET;
                        }
                    } else {
                        colors[i] = UNSET;
                    }
                }

                // Delegates to the array overload so both entry points give the same text.
                return formatEngineColorString(colors);
            }

            /**
             * Prints up to eight slots, leaving UNSET slots blank.
             */
            static String formatEngineColorString(int[] colors) {
                if (colors == null) {
                    Log.e("UIDataType", "formatEngineColorString(), Info. engineColor is null");
                    return "";
                }

                StringBuilder engineColorString = new StringBuilder();
                // For an eight-element array, as the string overload passes, a comma follows every
                // slot except the last, giving seven commas in all.
                for (int i = 0; i < COLOR_COUNT; i++) {
                    if (i < colors.length) {
                        if (colors[i] != UNSET) {
                            engineColorString.append(colors[i]);
                        }
                    }

                    // The comma depends on the array length, not on whether the slot held a value,
                    // so blank slots keep their place.
                    if (i != colors.length - 1) {
                        engineColorString.append(",");
                    }
                }

                // Seven commas alone means every slot was UNSET, and that is reduced to an empty
                // string.
                if (engineColorString.toString().equals(",,,,,,,")) {
                    return "";
                }

                return engineColorString.toString();
            }

            /**
             * Returns an eight-slot int array read from a comma-separated string, with UNSET in
             * slots that are blank or past the end; "5,6" gives [5, 6, then six UNSET].
             */
            static int[] parseEngineColors(String engineColorString) {
                // The engineColorString must be formatted
                String strengthString = formatEngineColorString(engineColorString);
                if (strengthString == null) {
                    Log.e("UIDataType", "getEngineColors(), Info. formatedEngineColorString is null");
                    return null;
                }

                // The slots are read from the string as passed in, using the same rules as
                // formatEngineColorString.
                String[] counts = engineColorString.split(",");
                int[] colors = new int[COLOR_COUNT];
                for (int i = 0; i < COLOR_COUNT; i++) {
                    if (i < counts.length) {
                        if (counts[i] != null && !counts[i].isEmpty()) {
                            colors[i] = Integer.parseInt(counts[i]);
                        } else {
                            colors[i] = UNSET;
                        }
                    } else {
                        colors[i] = UNSET;
                    }
                }

                return colors;
            }
        }
    }

    /**
     * Where a template item comes from; every placeholder constant in this class uses DEFAULT.
     */
    public enum SourceType {
        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU
    }

    /**
     * Geometry and image sources for one mask of a pattern: the source files, a position, eye,
     * brow and basic feature points, anchors, extra points A to D, width, draw order and SKU
     * order.
     */
    public static final class Mask {
        public enum Position {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            HIGHLIGHT,
            CONTOUR,
            NONE
        }

        /**
         * Case-insensitive match on the constant names, with NONE for anything unknown; v must be
         * non-null, or the first comparison throws NullPointerException.
         */
        public static Position parsePosition(String v) {
            return v.equalsIgnoreCase(Position.LEFT.name()) ? Position.LEFT :
                    v.equalsIgnoreCase(Position.RIGHT.name()) ? Position.RIGHT :
                            v.equalsIgnoreCase(Position.UPPER.name()) ? Position.UPPER :
                                    v.equalsIgnoreCase(Position.LOWER.name()) ? Position.LOWER :
                                            v.equalsIgnoreCase(Position.HIGHLIGHT.name()) ? Position.HIGHLIGHT :
                                                    v.equalsIgnoreCase(Position.CONTOUR.name()) ? Position.CONTOUR :
                                                            Position.NONE;
        }

        public enum FaceContourLayerType {
            HIGHLIGHT, CONTOUR
        }

        public enum EyeShadowSide {
            BOTH,
            LEFT,
            RIGHT
        }

        /**
         * Unknown values fall back to BOTH, so a mask applies to both eyes unless the text names a
         * single side. v must be non-null.
         */
        public static EyeShadowSide parseEyeShadowSide(String v) {
            return v.equalsIgnoreCase(EyeShadowSide.BOTH.name()) ? EyeShadowSide.BOTH :
                    v.equalsIgnoreCase(EyeShadowSide.LEFT.name()) ? EyeShadowSide.LEFT :
                            v.equalsIgnoreCase(EyeShadowSide.RIGHT.name()) ? EyeShadowSide.RIGHT :
                                    EyeShadowSide.BOTH;
        }

        private final String patternId, src, shapeSrc, imageSrc, secondSrc;
        private final Position position;
        private final Point eyeLeft, eyeTop, eyeRight, eyeBottom;
        private final EyeShadowSide eyeShadowSide;
        private final Point browHead, browTop, browTail;
        private final Point basicBrowHead, basicBrowTop, basicBrowTail;
        private final Point basicEyeHead, basicEyeTop, basicEyeTail;
        private final Point pointA, pointB, pointC, pointD;
        private final Point anchorLeft, anchorRight, anchorLeftTop, anchorLeftBottom, anchorRightTop, anchorRightBottom;
        private final String maskWidth;
        private final int order;
        private final String thumbnail;
        private final String colorSetGuid;
        /**
         * Kept as text; getSkuOrder parses it each time it is called.
         */
        private final String skuOrder;

        public Mask(String patternId, String src, String shapeSrc, String imageSrc, String secondSrc, Position position,
                    Point eyeLeft, Point eyeTop, Point eyeRight, Point eyeBottom, EyeShadowSide eyeShadowSide,
                    Point browHead, Point browTop, Point browTail,
                    Point basicBrowHead, Point basicBrowTop, Point basicBrowTail,
                    Point basicEyeHead, Point basicEyeTop, Point basicEyeTail,
                    Point anchorLeft, Point anchorRight, Point anchorLeftTop, Point anchorLeftBottom,
                    Point anchorRightTop, Point anchorRightBottom, String maskWidth, int order, String thumbnail, String colorSetGuid,
                    Point pointA, Point pointB, Point pointC, Point pointD, String skuOrder) {
            this.patternId = patternId;
            this.src = src;
            this.shapeSrc = shapeSrc;
            this.imageSrc = imageSrc;
            this.secondSrc = secondSrc;
            this.position = position;
            this.eyeLeft = eyeLeft;
            this.eyeTop = eyeTop;
            this.eyeRight = eyeRight;
            this.eyeBottom = eyeBottom;
            this.eyeShadowSide = eyeShadowSide;
            this.browHead = browHead;
            this.browTop = browTop;
            this.browTail = browTail;
            this.basicBrowHead = basicBrowHead;
            this.basicBrowTop = basicBrowTop;
            this.basicBrowTail = basicBrowTail;
            this.basicEyeHead = basicEyeHead;
            this.basicEyeTop = basicEyeTop;
            this.basicEyeTail = basicEyeTail;
            this.anchorLeft = anchorLeft;
            this.anchorRight = anchorRight;
            this.anchorLeftTop = anchorLeftTop;
            this.anchorLeftBottom = anchorLeftBottom;
            this.anchorRightTop = anchorRightTop;
            this.anchorRightBottom = anchorRightBottom;
            this.maskWidth = maskWidth;
            this.order = order;
            this.thumbnail = thumbnail;
            this.colorSetGuid = colorSetGuid;
            this.pointA = pointA;
            this.pointB = pointB;
            this.pointC = pointC;
            this.pointD = pointD;
            this.skuOrder = skuOrder;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getSrc() {
            return src;
        }

        public String getShapeSrc() { return shapeSrc; }

        public String getImageSrc() {
            return imageSrc;
        }

        public Position getPosition() {
            return position;
        }

        public Point getEyeLeft() {
            return eyeLeft;
        }

        public Point getEyeTop() {
            return eyeTop;
        }

        public Point getEyeRight() {
            return eyeRight;
        }

        public Point getEyeBottom() {
            return eyeBottom;
        }

        public EyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public Point getBrowHead() {
            return browHead;
        }

        public Point getBrowTop() {
            return browTop;
        }

        public Point getBrowTail() {
            return browTail;
        }

        public Point getBasicBrowHead() {
            return basicBrowHead;
        }

        public Point getBasicBrowTop() {
            return basicBrowTop;
        }

        public Point getBasicBrowTail() {
            return basicBrowTail;
        }

        public Point getBasicEyeHead() {
            return basicEyeHead;
        }

        public Point getBasicEyeTop() {
            return basicEyeTop;
        }

        public Point getBasicEyeTail() {
            return basicEyeTail;
        }

        public Point getPointA() {
            return pointA;
        }

        public Point getPointB() {
            return pointB;
        }

        public Point getPointC() {
            return pointC;
        }

        public Point getPointD() {
            return pointD;
        }

        public Point getAnchorLeftTop() {
            return anchorLeftTop;
        }

        public int getOrder() {
            return order;
        }

        /**
         * Returns -1 when the stored text is null or not an integer, since Integer.parseInt throws
         * NumberFormatException for both; "3" gives 3.
         */
        public int getSkuOrder() {
            int order = -1;
            try {
                order = Integer.parseInt(this.skuOrder);
            } catch (NumberFormatException ignore) {
            }

            return order;
        }

        /**
         * Prints every field except points A to D and the SKU order.
         */
        @Override
        public String toString() {
            return "UIDataType.Mask [anchorLeft=" + anchorLeft +
                    ", patternId=" + "'" + patternId + "'" +
                    ", src=" + "'" + src + "'" +
                    ", shapeSrc=" + "'" + shapeSrc + "'" +
                    ", imageSrc=" + "'" + imageSrc + "'" +
                    ", secondSrc=" + "'" + secondSrc + "'" +
                    ", position=" + position +
                    ", eyeleft=" + eyeLeft +
                    ", eyetop=" + eyeTop +
                    ", eyeright=" + eyeRight +
                    ", eyebottom=" + eyeBottom +
                    ", eyeShadowSide=" + eyeShadowSide +
                    ", browHead=" + browHead +
                    ", browTop=" + browTop +
                    ", browTail=" + browTail +
                    ", basicBrowHead=" + basicBrowHead +
                    ", basicBrowTop=" + basicBrowTop +
                    ", basicBrowTail=" + basicBrowTail +
                    ", basicEyeHead=" + basicEyeHead +
                    ", basicEyeTop=" + basicEyeTop +
                    ", basicEyeTail=" + basicEyeTail +
                    ", anchorRight=" + anchorRight +
                    ", anchorLeftTop=" + anchorLeftTop +
                    ", anchorLeftBottom=" + anchorLeftBottom +
                    ", anchorRightTop=" + anchorRightTop +
                    ", anchorRightBottom=" + anchorRightBottom +
                    ", maskWidth=" + "'" + maskWidth + "'" +
                    ", order=" + order +
                    ", thumbnail=" + "'" + thumbnail + "'" +
                    ", colorSetGuid=" + "'" + colorSetGuid + "'" +
                    "]";
        }
    }

    /**
     * A color palette: its guid, color set guid, color count, the pattern guids it covers, source,
     * SKU, localized extra, thumbnail, name, description and intensity.
     */
    public static class Palette {
        /**
         * EMPTY and ORIGINAL differ only in the palette guid; both have no patterns and a null
         * description.
         */
        public static final Palette EMPTY = new Palette("","",0, Collections.<String>emptyList(), new PatternExtra(),"","",SourceType.DEFAULT,1.0f,false,"",null);
        public static final Palette ORIGINAL = new Palette("Original", "", 0, Collections.<String>emptyList(), new PatternExtra(),"","",SourceType.DEFAULT,1.0f,false,"",null);

        private final String paletteGuid;
        private final String colorSetGuid;
        private final int colorCount;

        private final List<String> patternGuids;
        private final SourceType sourceType;
        private final String skuGuid;
        private final PatternExtra extra;
        private final String thumbnail;
        private final String name;
        private final String description;
        private final float intensity;
        private Boolean enabled;

        public Palette(String paletteGuid, String colorSetGuid, int count,
                       List<String> patternGuids, PatternExtra extra, String thumbnail, String name,
                       SourceType sourceType, float intensity, Boolean enabled, String skuGuid, String description) {
            this.paletteGuid = paletteGuid;
            this.colorSetGuid = colorSetGuid;
            this.colorCount = count;
            this.patternGuids = patternGuids;
            this.extra = extra;
            this.thumbnail = thumbnail;
            this.name = name;
            this.sourceType = sourceType;
            this.intensity = intensity;
            this.enabled = enabled;
            this.skuGuid = skuGuid;
            this.description = description;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        @Override
        public String toString() {
            return "Palette [paletteGUID='" + paletteGuid +
                    "', colorSetGUID='" + colorSetGuid + "'" +
                    ", colorCount=" + colorCount +
                    ", patternGUIDs=" + patternGuids +
                    ", sourceType=" + sourceType +
                    ", skuGUID='" + skuGuid + "']";
        }
    }

    /**
     * A named intensity range: start and end intensities plus a maximum value taken by the
     * constructor.
     */
    public static class ColorRange {
        private final String guid;
        private final int maxValue, startIntensity, endIntensity;

        public ColorRange(String guid, int start, int end, int max) {
            this.guid = guid;
            this.startIntensity = start;
            this.endIntensity = end;
            this.maxValue = max;
        }

        public String getGuid() {
            return guid;
        }

        public int getStartIntensity() {
            return startIntensity;
        }

        public int getEndIntensity() {
            return endIntensity;
        }
    }

    /**
     * Where a template can be used, each mode paired with the string stored in its xml field.
     */
    public enum SupportMode {
        EDIT("Edit"), LIVE("Live"), ALL("All");
        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }
    }

    /**
     * Three-letter locale codes, with def having no entry in the map below.
     */
    public enum LocaleEnum {
        enu, cht, chs, jpn, kor, deu, esp, fra, ita, plk, ptb, ptg, prt, rus, nld, idn, mys, tha, tur, def;

        /**
         * Enum constants are created before other static fields, so buildLocaleMap can refer to
         * them safely during initialization.
         */
        public static final Map<String, LocaleEnum> LOCALE_MAP = buildLocaleMap();

        /**
         * Keys are language codes or language_REGION forms; Portuguese has separate entries for
         * pt_BR, pt_PT and bare pt. The returned map is read-only, so a put on LOCALE_MAP throws
         * UnsupportedOperationException.
         */
        private static Map<String, LocaleEnum> buildLocaleMap() {
            Map<String, LocaleEnum> map = new HashMap<>();
            map.put("en", enu);
            map.put("zh_TW", cht);
            map.put("zh_CN", chs);
            map.put("ja", jpn);
            map.put("ko", kor);
            map.put("de", deu);
            map.put("es", esp);
            map.put("fr", fra);
            map.put("it", ita);
            map.put("pl", plk);
            map.put("pt_BR", ptb);
            map.put("pt_PT", ptg);
            map.put("pt", prt);
            map.put("ru", rus);
            map.put("nl", nld);
            map.put("in", idn);
            map.put("ms", mys);
            map.put("th", tha);
            map.put("tr", tur);
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * Geometry and rendering settings for a tattoo mask: sources, position, eye points, anchors,
     * index, eye side, blend mode and order.
     */
    public static class TattooMask {
        public enum TattooPosition {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            NONE
        }

        public enum TattooEyeShadowSide {
            BOTH,
            LEFT,
            RIGHT
        }

        public enum TattooBlendMode {
            NORMAL_ON_SKIN,
            NORMAL,
            MULTIPLY_ON_SKIN,
            MULTIPLY,
            NATURE_ON_SKIN,
            NATURE
        }

        /**
         * Case-insensitive match with NONE for unknown text; v must be non-null.
         */
        public static TattooPosition parsePosition(String v) {
            return v.equalsIgnoreCase(TattooPosition.LEFT.name()) ? TattooPosition.LEFT :
                    v.equalsIgnoreCase(TattooPosition.RIGHT.name()) ? TattooPosition.RIGHT :
                            v.equalsIgnoreCase(TattooPosition.UPPER.name()) ? TattooPosition.UPPER :
                                    v.equalsIgnoreCase(TattooPosition.LOWER.name()) ? TattooPosition.LOWER :
                                            TattooPosition.NONE;
        }

        /**
         * Unknown text falls back to BOTH; v must be non-null.
         */
        public static TattooEyeShadowSide parseEyeShadowSide(String v) {
            return v.equalsIgnoreCase(TattooEyeShadowSide.BOTH.name()) ? TattooEyeShadowSide.BOTH :
                    v.equalsIgnoreCase(TattooEyeShadowSide.LEFT.name()) ? TattooEyeShadowSide.LEFT :
                            v.equalsIgnoreCase(TattooEyeShadowSide.RIGHT.name()) ? TattooEyeShadowSide.RIGHT :
                                    TattooEyeShadowSide.BOTH;
        }

        /**
         * Unknown text falls back to NORMAL_ON_SKIN, the same mode that index 0 stands for below.
         */
        public static TattooBlendMode parseBlendMode(String v) {
            return v.equalsIgnoreCase(TattooBlendMode.NORMAL_ON_SKIN.name()) ? TattooBlendMode.NORMAL_ON_SKIN :
                    v.equalsIgnoreCase(TattooBlendMode.NORMAL.name()) ? TattooBlendMode.NORMAL :
                            v.equalsIgnoreCase(TattooBlendMode.MULTIPLY_ON_SKIN.name()) ? TattooBlendMode.MULTIPLY_ON_SKIN :
                                    v.equalsIgnoreCase(TattooBlendMode.MULTIPLY.name()) ? TattooBlendMode.MULTIPLY :
                                            v.equalsIgnoreCase(TattooBlendMode.NATURE_ON_SKIN.name()) ? TattooBlendMode.NATURE_ON_SKIN :
                                                    v.equalsIgnoreCase(TattooBlendMode.NATURE.name()) ? TattooBlendMode.NATURE :
                                                            TattooBlendMode.NORMAL_ON_SKIN;
        }

        /**
         * The indices follow the declaration order of TattooBlendMode, so for any non-null mode
         * this equals its ordinal; MULTIPLY gives 3. A null mode gives 0.
         */
        public static int blendModeIndex(TattooBlendMode mode) {

            int index = 0;
            if (mode == TattooBlendMode.NORMAL_ON_SKIN) {
                index = 0;
            } else if (mode == TattooBlendMode.NORMAL) {
                index = 1;
            } else if (mode == TattooBlendMode.MULTIPLY_ON_SKIN) {
                index = 2;
            } else if (mode == TattooBlendMode.MULTIPLY) {
                index = 3;
            } else if (mode == TattooBlendMode.NATURE_ON_SKIN){
                index = 4;
            } else if (mode == TattooBlendMode.NATURE) {
                index = 5;
            }

            return index;
        }

        private final String patternId;
        private final String src, shapeSrc, imageSrc;
        private final TattooPosition position;
        private final Point eyeLeft, eyeTop, eyeRight, eyeBottom;
        private final TattooEyeShadowSide shadowSide;
        private final Point anchorLeft, anchorRight, anchorCenter;
        private final int index;

        /**
         * The constructor takes both shadowSide and eyeShadowSide; getEyeShadowSide returns this
         * second one.
         */
        private final TattooEyeShadowSide eyeShadowSide;
        private final TattooBlendMode blendMode;
        private final int order;

        /**
         * Every value is stored as given, with no defaults or checks.
         */
        public TattooMask(String patternId, String src, String shapeSrc, String imageSrc, TattooPosition position,
                          Point eyeLeft, Point eyeTop, Point eyeRight, Point eyeBottom, TattooEyeShadowSide shadowSide,
                          Point anchorLeft, Point anchorRight, Point anchorCenter, int index,
                          TattooEyeShadowSide eyeShadowSide, TattooBlendMode blendMode, int order) {
            this.patternId = patternId;
            this.src = src;
            this.shapeSrc = shapeSrc;
            this.imageSrc = imageSrc;
            this.position = position;
            this.eyeLeft = eyeLeft;
            this.eyeTop = eyeTop;
            this.eyeRight = eyeRight;
            this.eyeBottom = eyeBottom;
            this.shadowSide = shadowSide;
            this.anchorLeft = anchorLeft;
            this.anchorRight = anchorRight;
            this.anchorCenter = anchorCenter;
            this.index = index;
            this.eyeShadowSide = eyeShadowSide;
            this.blendMode = blendMode;
            this.order = order;
        }

        public String getSrc() {
            return src;
        }

        public TattooPosition getPosition() {
            return position;
        }

        public Point getEyeLeft() {
            return eyeLeft;
        }

        public Point getEyeTop() {
            return eyeTop;
        }

        public Point getEyeRight() {
            return eyeRight;
        }

        public Point getEyeBottom() {
            return eyeBottom;
        }

        public Point getAnchorLeft() {
            return anchorLeft;
        }

        public Point getAnchorRight() {
            return anchorRight;
        }

        public Point getAnchorCenter() {
            return anchorCenter;
        }

        /**
         * Returns the eyeShadowSide argument, not the shadowSide argument given earlier in the
         * constructor.
         */
        public TattooEyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public TattooBlendMode getBlendMode() {
            return blendMode;
        }

        public int getOrder() {
            return order;
        }
    }
}
