/*
 * Defines the data model for beauty patterns, palettes, looks, effects, masks and tint colors,
 * plus a singleton facade that forwards pattern, guid, pair and mask lookups to FuncamDataStore. A
 * Look loads its effects lazily: it asks the effect-info DAO from FunCamDatabase for the effect
 * guids of its preset, then resolves each one through FuncamDataStore.getEffect. Most nested types
 * are value holders whose fields are set once in a constructor. Static parse helpers map strings
 * to enum constants, matching case-insensitively and falling back to a default for unknown input.
 * TintColor keeps engine-side color data and turns comma-separated engine color strings into a
 * fixed eight-slot form, both as strings and as int arrays.
 */
package com.renvivel.ycf.funcamdatabase;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.renvivel.ycf.funcamdatabase.effectinfo.EffectInfo;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods on the singleton only delegate to static FuncamDataStore lookups, so the
 * singleton holds no state of its own.
 */
public class UIDataType {

    /**
     * Singleton
     */
    private UIDataType() {
    }

    /**
     * The instance is created on the first call, when SingletonHolder is initialized; the JVM runs
     * that class initialization only once.
     */
    public static UIDataType getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: loading UIDataType does not create the instance, only touching this nested
     * class does.
     */
    private static class SingletonHolder {
        private static final UIDataType INSTANCE = new UIDataType();
    }

    /**
     * Returns true only when the version is at most 17 and the pattern uses the original eyebrow mode.
     */
    public static boolean isOriginalEyebrow(float version, String patternGuid) {
        // The version check runs before any lookup, so a version such as 17.5 returns false
        // without querying the store, while 17.0 goes on to the pattern check.
        if (version > 17.0F) {
            return false;
        }
        // A null or unknown guid yields a null pattern, and the next line then returns false.
        Pattern2 pattern = getInstance().getPattern(patternGuid);
        // getEyebrowMode() is dereferenced directly, so any pattern found here must carry a
        // non-null eyebrow mode. Both ORIGINAL and NONE map to EYEBROW_ORIGINAL_MODE, so a pattern
        // whose mode is NONE also counts as original.
        return pattern != null && pattern.getEyebrowMode().getUiMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
    }

    /**
     * Returns whatever list the store gives for the mode and source; getDefaultMasks below checks
     * that result for null and for empty.
     */
    public List<String> getGuids(@NonNull BeautyMode beautyMode, SourceType sourceType) {
        return FuncamDataStore.getPatternGuids(beautyMode, sourceType);
    }

    /**
     * Null when no pattern is found for the guid; callers such as isOriginalEyebrow test for that.
     */
    @Nullable
    public Pattern2 getPattern(@Nullable String patternGuid) {
        return FuncamDataStore.getPattern(patternGuid);
    }

    /**
     * With keyByFirst true, each pair maps first to second; otherwise it maps second to first. On
     * duplicate keys the last pair read wins, so in the reversed direction several firsts sharing
     * one second collapse into a single entry.
     */
    @NonNull
    public Map<String, String> buildPairMap(@NonNull BeautyMode mode, boolean keyByFirst) {
        // A fresh HashMap is built on every call, so callers may change it without affecting later
        // calls.
        final Map<String, String> map = new HashMap<>();
        // Unchecked cast through List<?>: the elements are assumed to be Pair<String, String>, and
        // any other element type throws ClassCastException only when the loops below read it.
        final List<Pair<String, String>> pairs = (List<Pair<String, String>>) ((List<?>) FuncamDataStore.getPairs(mode));

        // Example: pairs (a, x) and (b, x). With keyByFirst true the result is {a=x, b=x}; with
        // false it is {x=b}, because the later pair overwrites the earlier one.
        if (keyByFirst) {
            for (Pair<String, String> pair : pairs) {
                map.put(pair.first, pair.second);
            }
        } else {
            for (Pair<String, String> pair : pairs) {
                map.put(pair.second, pair.first);
            }
        }
        return map;
    }

    /**
     * Resolves mask lists for a default id. The seven known default ids are redirected through
     * their beauty mode, and any other id is looked up as a pattern id itself.
     */
    @Nullable
    public List<Mask> getDefaultMasks(@NonNull String defaultId) {

        // Default ids of these modes are resolved to the first default pattern of the mode.
        BeautyMode mode = BeautyMode.UNDEFINED;
        // Switching on a String calls hashCode on it, so a null defaultId throws
        // NullPointerException here despite the fallback below.
        switch (defaultId) {
            case "default_original_eye_contact":
                mode = BeautyMode.EYE_CONTACT;
                break;
            case "default_original_wig":
                mode = BeautyMode.WIG;
                break;
            case "default_original_eye_wear":
                mode = BeautyMode.EYE_WEAR;
                break;
            case "default_original_hair_band":
                mode = BeautyMode.HAIR_BAND;
                break;
            case "default_original_necklace":
                mode = BeautyMode.NECKLACE;
                break;
            case "default_original_earrings":
                mode = BeautyMode.EARRINGS;
                break;
            case "default_original_double_eyelid":
                //Double-Eyelid
                mode = BeautyMode.DOUBLE_EYELID;
                break;
            default:
                break;
        }
        // Example: "default_original_wig" sets mode to WIG. The masks then come from the first
        // DEFAULT pattern guid of WIG, not from the literal id.
        if (mode != BeautyMode.UNDEFINED) {
            // Only DEFAULT-sourced patterns are considered; downloaded, custom or SKU patterns of
            // the same mode are never chosen here.
            List<String> guids = getGuids(mode, SourceType.DEFAULT);
            // A null or empty guid list falls through to the direct lookup below, so a mode with
            // no default pattern still gets a result keyed by defaultId.
            if (guids != null && !guids.isEmpty()) {
                return FuncamDataStore.getMasks(guids.get(0));
            }
        }
        // Reached for unrecognized ids and for recognized modes that have no default guids; the
        // store may return null.
        return FuncamDataStore.getMasks(defaultId);
    }

    /**
     * Direct pass-through; the result may be null when the store has no tattoo masks for the id.
     */
    @Nullable
    public List<TattooMask> getTattooMasks(@NonNull String patternId) {
        return FuncamDataStore.getTattooMasks(patternId);
    }

    /**
     * Base for the name and description wrappers. Every accessor forwards to the single
     * LocalizedString held below.
     */
    @Deprecated
    static class LocalizedText {

        /**
         * Final reference: setText changes the contents of this LocalizedString but never replaces
         * it.
         */
        private final LocalizedString text;

        @SuppressWarnings("unused")
        public LocalizedText() {
            this.text = new LocalizedString();
        }

        public LocalizedText(String defaultValue) {
            this.text = new LocalizedString(defaultValue);
        }

        /**
         * Only the default value of the wrapped string is set; other localized values it may hold
         * are left as they are.
         */
        public final void setText(String text) {
            this.text.setDefault(text);
        }

        /**
         * Returns the value LocalizedString resolves, which need not be the text last passed to
         * setText.
         */
        public final String getText() {
            return text.getLocalized();
        }

        public final JSONObject toJson() {
            return text.toJson();
        }
    }

    @Deprecated
    public static class LocalizedDescription extends LocalizedText {
        @SuppressWarnings("unused")
        public LocalizedDescription() {
        }

        public LocalizedDescription(String defaultValue) {
            super(defaultValue);
        }
    }

    @Deprecated
    public static class LocalizedName extends LocalizedText {

        @SuppressWarnings("unused")
        public LocalizedName() {
        }

        public LocalizedName(String defaultValue) {
            super(defaultValue);
        }
    }

    /**
     * Each constant pairs a string key with the native UI eyebrow mode and default color and trim
     * intensities. ORIGINAL and NONE share both the native mode and the defaults 60 and 80, while
     * ART_DESIGN uses 50 and 100.
     */
    public enum EyebrowMode {
        ORIGINAL("ORIGINAL", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 60, 80),
        ART_DESIGN("ART_DESIGN", UIEyebrowMode.EYEBROW_ART_DESIGN_MODE, 50, 100),
        NONE("NONE", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 60, 80);

        /**
         * Matches key exactly and case-sensitively: "ART_DESIGN" gives ART_DESIGN, but
         * "art_design" falls back to NONE.
         */
        public static EyebrowMode fromKey(@NonNull String key) {
            for (EyebrowMode em : values()) {
                if (em.getKey().equals(key)) {
                    return em;
                }
            }
            // Unknown keys give NONE instead of throwing. A null key also lands here, because
            // String.equals(null) is false.
            return NONE;
        }

        private final String key;
        private final UIEyebrowMode uiMode;
        private final int defaultColorIntensity;
        private final int defaultTrimIntensity;

        /**
         * The key strings equal the constant names, but fromKey compares against key, so changing
         * a key changes which input strings resolve.
         */
        private EyebrowMode(@NonNull String key, @NonNull UIEyebrowMode mode, int defaultColorIntensity, int defaultTrimIntensity) {
            this.key = key;
            this.uiMode = mode;
            this.defaultColorIntensity = defaultColorIntensity;
            this.defaultTrimIntensity = defaultTrimIntensity;
        }

        public String getKey() {
            return key;
        }

        public UIEyebrowMode getUiMode() {
            return uiMode;
        }

        public int getDefaultColorIntensity() {
            return defaultColorIntensity;
        }

        public int getDefaultTrimIntensity() {
            return defaultTrimIntensity;
        }

    }

    /**
     * Wraps a single LipstickType. createNone and parseType's fallback are the ways a NONE profile
     * is made.
     */
    public static class LipstickProfile {

        private final LipstickType type;

        public enum LipstickType {
            BRIGHT("bright"), THICK("thick"), GLOSS("gloss"), CHERRY("cherry"), NONE("none");

            @SuppressWarnings("unused")
            private final String eventTextureName;

            private LipstickType(String eventTextureName) {
                this.eventTextureName = eventTextureName;
            }
        }

        public LipstickProfile(@NonNull LipstickType type) {
            this.type = type;
        }

        /**
         * Compares against the enum constant names, not the lowercase texture names, ignoring
         * case: "Gloss" and "GLOSS" both give GLOSS. A null argument gives NONE, because
         * equalsIgnoreCase(null) is false.
         */
        @NonNull
        public static LipstickType parseType(String type) {
            if (LipstickType.BRIGHT.name().equalsIgnoreCase(type)) {
                return LipstickType.BRIGHT;
            }

            if (LipstickType.THICK.name().equalsIgnoreCase(type)) {
                return LipstickType.THICK;
            }

            if (LipstickType.GLOSS.name().equalsIgnoreCase(type)) {
                return LipstickType.GLOSS;
            }

            if (LipstickType.CHERRY.name().equalsIgnoreCase(type)) {
                return LipstickType.CHERRY;
            }

            // Any text other than the four names, including "none", ends here.
            return LipstickType.NONE;
        }

        /**
         * Returns a new instance on each call, not a shared constant.
         */
        @NonNull
        public static LipstickProfile createNone() {
            return new LipstickProfile(LipstickType.NONE);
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
     * Holds a shade name with default color and trim intensities; the lipstick style is derived
     * from the name once, at construction.
     */
    public static class LipstickShade {
        /**
         * Shared placeholder named "NULL" with both default intensities at 50; its style is
         * whatever Style.parse gives for that name.
         */
        public static final LipstickShade EMPTY = new LipstickShade("NULL", 50, 50);

        private final String name;
        private final int defaultColorIntensity;
        private final int defaultTrimIntensity;
        private final YMKPrimitiveData.LipstickStyle.Style style;


        /**
         * The name must be non-null because it feeds the style parse on the last line.
         */
        public LipstickShade(@NonNull String name, int defaultColorIntensity, int defaultTrimIntensity) {
            this.name = name;
            this.defaultColorIntensity = defaultColorIntensity;
            this.defaultTrimIntensity = defaultTrimIntensity;
            // Parsed once here, so getStyle never parses again; a shade's style cannot change
            // after construction.
            this.style = YMKPrimitiveData.LipstickStyle.Style.parse(name);

        }

        public int getDefaultTrimIntensity() {
            return defaultTrimIntensity;
        }

        public String getName() {
            return name;
        }

        public int getDefaultColorIntensity() {
            return defaultColorIntensity;
        }

        public YMKPrimitiveData.LipstickStyle.Style getStyle() {
            return style;
        }
    }

    /**
     * Immutable pattern descriptor. Only six of the twelve constructor arguments are kept, so
     * version, mode, syncable, url, keywords and name cannot be read back from an instance.
     */
    public static class Pattern2 {
        /**
         * Placeholder with an empty id, a NONE lipstick profile and NONE eyebrow mode, so its
         * getters return non-null values.
         */
        public static final Pattern2 EMPTY = new Pattern2(
                "",
                1.0f,
                BeautyMode.UNDEFINED,
                SourceType.DEFAULT, false,
                "",
                Collections.<String>emptyList(),
                "",
                LipstickProfile.createNone(),
                new LocalizedName(),
                EyebrowMode.NONE,
                TextureSupportedMode.TWO_D
        );

        /**
         * Unlike EMPTY, this keeps a null sku guid and a null lipstick profile, so
         * getLipstickProfile() on ORIGINAL returns null. Its eyebrow mode is ORIGINAL, which
         * isOriginalEyebrow treats as original.
         */
        public static final Pattern2 ORIGINAL = new Pattern2(
                "Original",
                1.0f,
                BeautyMode.UNDEFINED,
                SourceType.DEFAULT, false,
                null,
                Collections.<String>emptyList(),
                null,
                null,
                new LocalizedName(),
                EyebrowMode.ORIGINAL,
                TextureSupportedMode.TWO_D
        );

        private final String patternId;
        private final SourceType sourceType;
        private final String skuGuid;
        private final LipstickProfile lipstickProfile;
        private final EyebrowMode eyebrowMode;
        private final TextureSupportedMode textureSupportedMode;

        /**
         * lipstickProfile, eyebrowMode and textureSupportedMode may be null, and their getters
         * hand null back unchanged.
         */
        public Pattern2(@NonNull String patternID, Float version, @NonNull BeautyMode mode,
                        @NonNull SourceType sourceType, Boolean syncable, @Nullable String url,
                        @NonNull List<String> keywords, @Nullable String skuGUID,
                        @Nullable LipstickProfile lipstickProfile, @NonNull LocalizedName name,
                        @Nullable EyebrowMode eyebrowMode, @Nullable TextureSupportedMode textureSupportedMode) {

            this.patternId = patternID;
            this.sourceType = sourceType;
            this.skuGuid = skuGUID;
            this.lipstickProfile = lipstickProfile;
            this.eyebrowMode = eyebrowMode;
            this.textureSupportedMode = textureSupportedMode;
        }

        public EyebrowMode getEyebrowMode() {
            return eyebrowMode;
        }

        /**
         * Null for ORIGINAL and for any pattern built with a null profile; EMPTY returns a NONE
         * profile instead.
         */
        public LipstickProfile getLipstickProfile() {
            return this.lipstickProfile;
        }

        public String getPatternId() {
            return patternId;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public TextureSupportedMode getTextureSupportedMode() {
            return textureSupportedMode;
        }

        @Override
        public String toString() {
            return "Pattern [patternID='" + patternId + "', sourceType=" + sourceType
                    + ", skuGuid='" + skuGuid + "']";
        }
    }

    /**
     * Immutable palette descriptor. Of the twelve constructor arguments it keeps guid, color set
     * guid, color count, pattern guids, source type and sku guid.
     */
    public static class Palette {
        /**
         * EMPTY and ORIGINAL differ only in the palette guid, "" versus "Original"; both have zero
         * colors and no pattern guids.
         */
        public static final Palette EMPTY = new Palette("", "", 0, Collections.<String>emptyList(),
                new LocalizedName(), "", "",
                SourceType.DEFAULT, 1.0f, false, "", null);

        public static final Palette ORIGINAL = new Palette("Original", "", 0, Collections.<String>emptyList(),
                new LocalizedName(), "", "", SourceType.DEFAULT, 1.0f, false, "", null);

        private final String paletteGuid;
        private final String colorSetGuid;
        private final int colorCount;
        private final List<String> patternGuids;
        private final SourceType sourceType;
        private final String skuGuid;

        public Palette(@NonNull String paletteGUID, @NonNull String colorSetGUID, int colorCount,
                       @NonNull List<String> patternGUIDs, @NonNull LocalizedName name,
                       @NonNull String symbol, @NonNull String masterSrcEDirect,
                       @NonNull SourceType sourceType, float version, Boolean sync,
                       @NonNull String skuGUID, @Nullable String downloadUrlName) {

            // The caller's patternGUIDs list is stored by reference, so later changes to that list
            // show through in toString.
            this.paletteGuid = paletteGUID;
            this.colorSetGuid = colorSetGUID;
            this.colorCount = colorCount;
            this.patternGuids = patternGUIDs;
            this.sourceType = sourceType;
            this.skuGuid = skuGUID;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        @Override
        public String toString() {
            return "Palette [paletteGUID='" + paletteGuid + "', colorSetGUID='" + colorSetGuid
                    + "', colorCount=" + colorCount + ", patternGUIDs=" + patternGuids
                    + ", sourceType=" + sourceType + ", skuGUID='" + skuGuid + "']";
        }
    }


    /**
     * Maps a texture support name to 2D and 3D capability flags. Every constant supports 2D, and
     * only ALL reports 3D support.
     */
    public enum TextureSupportedMode {
        TWO_D("2D", true, false),
        ALL("All", true, true),
        /**
         * The empty display name means fromName("") resolves to NONE, not to the TWO_D fallback.
         */
        NONE("", true, false),;

        private final String name;
        private final boolean is2dSupported;
        private final boolean is3dSupported;

        TextureSupportedMode(String name, boolean is2dSupported, boolean is3dSupported) {
            this.name = name;
            this.is2dSupported = is2dSupported;
            this.is3dSupported = is3dSupported;
        }

        public boolean is3dSupported() {
            return is3dSupported;
        }

        /**
         * Case-insensitive match on the display name, not the constant name: "all" gives ALL,
         * while "TWO_D" or "3D" match nothing and fall back. A null name matches no constant and
         * also falls back.
         */
        public static TextureSupportedMode fromName(String name) {
            for (TextureSupportedMode mode : values()) {
                if (mode.name.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            // Unknown input becomes TWO_D, which has the same capability flags as NONE.
            return TWO_D;
        }
    }

    /**
     * Origin of a pattern, palette or look. getDefaultMasks only asks the store for DEFAULT guids.
     */
    public enum SourceType {

        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU,

    }


    /**
     * A preset made of effects. Its effects come either from the constructor or from a database
     * query on first access, as recorded by effectsLoaded.
     */
    @SuppressWarnings("unused")
    public static final class Look {
        /**
         * Placeholder with an empty guid and default names. Calling getEffects on it still queries
         * the DAO once, with the empty guid.
         */
        public static final Look EMPTY = new Look("", "", "", 1.0f, new LocalizedName(),
                new LocalizedDescription(), SourceType.DEFAULT, false);

        private final String guid;

        private final String thumbnail;

        /**
         * Starts as an empty list that getEffects fills in place; the second constructor replaces
         * it with the caller's list.
         */
        private List<Effect> effects = new ArrayList<Effect>();

        private final float version;
        /**
         * Guards the one-time database load in getEffects; it is false only between the first
         * constructor and the first getEffects call.
         */
        private boolean effectsLoaded;

        public String getThumbnail() {
            return thumbnail;
        }

        public float getVersion() {
            return version;
        }

        /**
         * The first call fills effects from storage and later calls return the same list object,
         * so changes a caller makes to it stay visible to later callers.
         */
        public List<Effect> getEffects() {
            if (!effectsLoaded) {
                // Unchecked cast through List<?>: the DAO result is assumed to hold strings, and a
                // non-string element throws ClassCastException inside the loop.
                final List<String> effectGuids = (List<String>) ((List<?>) FunCamDatabase.getEffectInfoDao()
                        .getGuidsByPreset(guid));
                for (String effectGuid : effectGuids) {
                    final Effect efc = FuncamDataStore.getEffect(effectGuid);
                    // Guids with no matching effect in the store are skipped, so the list can be
                    // shorter than the guid list.
                    if (efc != null) {
                        effects.add(efc);
                    }
                }
                // Set only after the loop, so an exception during loading leaves the flag false,
                // and the next call queries again and appends to any effects already added.
                effectsLoaded = true;
            }
            return effects;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            // The default look's guid always yields an empty name, whatever its localized name
            // holds.
            return "default_original_looks".equals(guid) ? "" : localizedName.getText();
        }

        /**
         * Leaves effects as the empty list from the field initializer and defers loading to
         * getEffects. lowThumbnail, localizedDescription, sourceType and syncable are accepted but
         * not stored.
         */
        Look(@NonNull String guid, @NonNull String thumbnail, @NonNull String lowThumbnail,
             float version, @NonNull LocalizedName localizedName,
             @NonNull LocalizedDescription localizedDescription,
             @NonNull SourceType sourceType, Boolean syncable) {

            this.guid = guid;
            this.thumbnail = thumbnail;
            this.version = version;

            this.localizedName = localizedName;

            // default = false
            this.effectsLoaded = false;
        }

        /**
         * Sets effects manually. <br>
         * {@link #effectsLoaded} is set to true,
         * or {@link #getEffects()} would query from DB again and again.
         */
        Look(@NonNull String guid, @NonNull String thumbnail, @NonNull String lowThumbnail,
             float version, @NonNull LocalizedName localizedName,
             @NonNull LocalizedDescription localizedDescription,
             @NonNull SourceType sourceType, Boolean syncable, @NonNull List<Effect> effects) {
            this.guid = guid;

            this.thumbnail = thumbnail;

            this.version = version;
            this.localizedName = localizedName;

            // The caller's list is kept by reference, so later changes to it are visible through
            // getEffects.
            this.effects = effects;
            this.effectsLoaded = true;
        }

        @Override
        public String toString() {
            // Reading effects directly instead of through getEffects means a look built with the
            // first constructor prints no effects until getEffects has run.
            String string = "GUID: " + guid + " thumbnail: " + thumbnail + " version: " + version
                    + "\n";
            for (Effect eff : effects) {
                string += "effetType: " + eff.getBeautyMode().name() + " externalPatternGUID: "
                        + eff.externalPatternGuid + "\n";
                for (Mask mask : eff.masks) {
                    string += "mask:-> src: " + mask.getSrc() + " patternId: " + mask.getPatternId()
                            + " order: " + mask.getOrder() + " eyeleft: " + mask.getEyeLeft()
                            + " eyetop: " + mask.getEyeTop() + " eyeright: " + mask.getEyeRight()
                            + " eyebottom: " + mask.getEyeBottom() + "\n";
                }
                for (TintColor color : eff.colors) {
                    // Prints the channels as opaque hex: red 51, green 102, blue 153 give
                    // "FF336699". The tint's own alpha is not used.
                    string += "color: "
                            + String.format("FF%02X%02X%02X", color.getRed(), color.getGreen(),
                            color.getBlue()) + " intensity: " + color.getIntensity() + "\n";
                }
                // Only the intensities field is null-checked; colors and masks are iterated
                // directly and must be non-null.
                if (eff.intensities != null) {
                    string += "intensities: " + eff.intensities + "\n";
                }
                string += "\n";
            }
            return string;
        }

        private LocalizedName localizedName;
    }


    /**
     * One effect inside a look: beauty mode, external pattern guid, colors, masks, optional
     * intensity data and brush data.
     */
    public static class Effect {

        private final BeautyMode beautyMode;
        private final String externalPatternGuid;
        private final List<TintColor> colors;
        private final List<Mask> masks;
        private final EffectInfo.EffectColor intensities;
        private final String guid;
        private final EffectInfo.EffectBrush brush;

        /**
         * intensities and effectGUID may be null. The intensity getters below dereference
         * intensities and the brush getters dereference brush, so those getters need the matching
         * value to be set.
         */
        Effect(BeautyMode beautyMode, @NonNull String externalPatternGUID,
               @NonNull List<TintColor> colors, @NonNull List<Mask> masks, @Nullable EffectInfo.EffectColor intensities, @Nullable String effectGUID, EffectInfo.EffectBrush brush) {
            this.beautyMode = beautyMode;
            this.externalPatternGuid = externalPatternGUID;
            this.colors = colors;
            this.masks = masks;
            this.intensities = intensities;
            this.guid = effectGUID;
            this.brush = brush;
        }

        public int getColorCount() {
            return colors.size();
        }

        public List<TintColor> getColors() {
            return colors;
        }

        /**
         * Marked nullable because the constructor accepts any BeautyMode, including null.
         */
        @Nullable
        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        /**
         * Both sort order and label come from brush; with a null brush these throw
         * NullPointerException.
         */
        public int getSortOrder() {
            return brush.getSortOrder();
        }

        /**
         * Shine, shimmer and max level all read from intensities, which the constructor allows to
         * be null.
         */
        public int getShineLevel(){
            return intensities.getShineLevel();
        }

        public int getShimmerLevel(){
            return intensities.getShimmerLevel();
        }

        public String getLabel() {
            return brush.getLabel();
        }

        public String getExternalPatternGuid(){
            return externalPatternGuid;
        }

        public int getMaxLevel(){
            return intensities.getMaxLevel();
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * Tattoo mask with a source path, a placement, eye and brow landmark points, and blend
     * settings.
     */
    public static class TattooMask {
        private final String src;
        private final TattooPosition position;
        private final Point eyeLeft;
        private final Point eyeTop;
        private final Point eyeRight;
        private final Point eyeBottom;
        private final Point browHead;
        private final Point browTop;
        private final Point browTail;
        private final TattooEyeShadowSide eyeShadowSide;
        private final TattooBlendMode blendMode;
        private final int intensity;
        private final int order;

        /**
         * Declaration order matches the indices returned by getBlendModeIndex; those indices are
         * written out explicitly, so reordering the constants does not change them.
         */
        public enum TattooBlendMode {
            NORMAL_ON_SKIN,
            NORMAL,
            MULTIPLY_ON_SKIN,
            MULTIPLY,
            NATURE_ON_SKIN,
            NATURE
        }

        public enum TattooEyeShadowSide {
            BOTH,
            LEFT,
            RIGHT
        }

        public enum TattooPosition {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            NONE
        }

        /**
         * patternId, shapeSrc, imageSrc and the first side argument are accepted but not
         * stored. The stored shadow side comes from the later eyeShadowSide parameter.
         */
        public TattooMask(String patternId, String src, String shapeSrc, String imageSrc, TattooPosition position,
                          Point eyeLeft, Point eyeTop, Point eyeRight, Point eyeBottom, TattooEyeShadowSide side,
                          Point browHead, Point browTop, Point browTail, int order,
                          TattooEyeShadowSide eyeShadowSide, TattooBlendMode blendMode, int intensity) {
            this.src = src;
            this.position = position;
            this.eyeLeft = eyeLeft;
            this.eyeTop = eyeTop;
            this.eyeRight = eyeRight;
            this.eyeBottom = eyeBottom;
            this.browHead = browHead;
            this.browTop = browTop;
            this.browTail = browTail;
            this.eyeShadowSide = eyeShadowSide;
            this.blendMode = blendMode;
            this.intensity = intensity;
            this.order = order;
        }

        /**
         * Case-insensitive: "left" gives LEFT. The argument is dereferenced first, so null throws
         * NullPointerException instead of using the default.
         */
        public static TattooEyeShadowSide parseEyeShadowSide(String eyeShadowSide) {
            if (eyeShadowSide.equalsIgnoreCase(TattooEyeShadowSide.BOTH.name())) {
                return TattooEyeShadowSide.BOTH;
            }
            if (eyeShadowSide.equalsIgnoreCase(TattooEyeShadowSide.LEFT.name())) {
                return TattooEyeShadowSide.LEFT;
            }
            if (eyeShadowSide.equalsIgnoreCase(TattooEyeShadowSide.RIGHT.name())) {
                return TattooEyeShadowSide.RIGHT;
            }
            // Unknown text defaults to BOTH, so an unrecognized side applies to both eyes.
            return TattooEyeShadowSide.BOTH;
        }

        /**
         * Same rules as parseEyeShadowSide: null throws and matching ignores case. Unknown text
         * returns NONE.
         */
        public static TattooPosition parsePosition(String position) {
            if (position.equalsIgnoreCase(TattooPosition.LEFT.name())) {
                return TattooPosition.LEFT;
            }
            if (position.equalsIgnoreCase(TattooPosition.RIGHT.name())) {
                return TattooPosition.RIGHT;
            }
            if (position.equalsIgnoreCase(TattooPosition.UPPER.name())) {
                return TattooPosition.UPPER;
            }
            if (position.equalsIgnoreCase(TattooPosition.LOWER.name())) {
                return TattooPosition.LOWER;
            }
            return TattooPosition.NONE;
        }

        /**
         * Each branch compares the whole string, so "NORMAL" is not caught by the NORMAL_ON_SKIN
         * test before it. A null argument throws NullPointerException.
         */
        public static TattooBlendMode parseBlendMode(String blendMode) {
            if (blendMode.equalsIgnoreCase(TattooBlendMode.NORMAL_ON_SKIN.name())) {
                return TattooBlendMode.NORMAL_ON_SKIN;
            }
            if (blendMode.equalsIgnoreCase(TattooBlendMode.NORMAL.name())) {
                return TattooBlendMode.NORMAL;
            }
            if (blendMode.equalsIgnoreCase(TattooBlendMode.MULTIPLY_ON_SKIN.name())) {
                return TattooBlendMode.MULTIPLY_ON_SKIN;
            }
            if (blendMode.equalsIgnoreCase(TattooBlendMode.MULTIPLY.name())) {
                return TattooBlendMode.MULTIPLY;
            }
            if (blendMode.equalsIgnoreCase(TattooBlendMode.NATURE_ON_SKIN.name())) {
                return TattooBlendMode.NATURE_ON_SKIN;
            }
            if (blendMode.equalsIgnoreCase(TattooBlendMode.NATURE.name())) {
                return TattooBlendMode.NATURE;
            }
            // Unknown names become NORMAL_ON_SKIN, which getBlendModeIndex maps to 0.
            return TattooBlendMode.NORMAL_ON_SKIN;
        }

        /**
         * Returns the explicit index 0 to 5 for each mode; for example MULTIPLY gives 3.
         */
        public static int getBlendModeIndex(TattooBlendMode blendMode) {
            if (blendMode == TattooBlendMode.NORMAL_ON_SKIN) {
                return 0;
            }
            if (blendMode == TattooBlendMode.NORMAL) {
                return 1;
            }
            if (blendMode == TattooBlendMode.MULTIPLY_ON_SKIN) {
                return 2;
            }
            if (blendMode == TattooBlendMode.MULTIPLY) {
                return 3;
            }
            if (blendMode == TattooBlendMode.NATURE_ON_SKIN) {
                return 4;
            }
            if (blendMode == TattooBlendMode.NATURE) {
                return 5;
            }
            // Reached only for null, so a null mode maps to the same index as NORMAL_ON_SKIN.
            return 0;
        }

        public Point getBrowHead() {
            return browHead;
        }

        public Point getBrowTail() {
            return browTail;
        }

        public Point getBrowTop() {
            return browTop;
        }

        public Point getEyeBottom() {
            return eyeBottom;
        }

        public Point getEyeLeft() {
            return eyeLeft;
        }

        public Point getEyeRight() {
            return eyeRight;
        }

        public Point getEyeTop() {
            return eyeTop;
        }

        public TattooPosition getPosition() {
            return position;
        }

        public String getSrc() {
            return src;
        }

        public TattooBlendMode getBlendMode() {
            return blendMode;
        }

        public int getIntensity() {
            return intensity;
        }

        public TattooEyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Immutable mask record holding source paths, a position, eye and brow landmarks, anchor and
     * corner points, and string-valued width and intensity. Every field is set once in the
     * constructor.
     */
    public static final class Mask {
        private final String patternId;
        private final String src;
        private final String shapeSrc;
        private final String imageSrc;
        private final String secondSrc;
        private final Position position;
        private final Point eyeLeft;
        private final Point eyeTop;
        private final Point eyeRight;
        private final Point eyeBottom;
        private final EyeShadowSide eyeShadowSide;
        private final Point browHead;
        private final Point browTop;
        private final Point browTail;
        private final Point basicBrowHead;
        private final Point basicBrowTop;
        private final Point basicBrowTail;
        private final Point basicEyeHead;
        private final Point basicEyeTop;
        private final Point basicEyeTail;
        private final Point anchorLeft;
        private final Point anchorRight;
        private final Point anchorLeftTop;
        private final Point anchorLeftBottom;
        private final Point anchorRightTop;
        private final Point anchorRightBottom;
        private final String maskWidth;
        private final int order;
        private final String thumbnail;
        private final String colorSetGuid;
        private final Point maskLeftTop;
        private final Point maskLeftBottom;
        private final Point maskRightTop;
        private final Point maskRightBottom;
        /**
         * Kept as text and parsed on every getIntensity call.
         */
        private final String intensity;
        private final String iconPath;
        private final String thumbnailPath;

        public enum Position {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            HIGHLIGHT,
            CONTOUR,
            NONE;
        }

        public enum EyeShadowSide {
            BOTH,
            LEFT,
            RIGHT;
        }

        public enum FaceContourLayerType {
            HIGHLIGHT,
            CONTOUR;
        }

        /**
         * maskPath is stored as src and shapePath as shapeSrc; every other argument is stored
         * under its own name.
         */
        public Mask(String patternId, String maskPath, String shapePath, String imageSrc,
                    String secondSrc, Position position, Point eyeLeft, Point eyeTop, Point eyeRight,
                    Point eyeBottom, EyeShadowSide eyeShadowSide, Point browHead, Point browTop,
                    Point browTail, Point basicBrowHead, Point basicBrowTop, Point basicBrowTail,
                    Point basicEyeHead, Point basicEyeTop, Point basicEyeTail, Point anchorLeft,
                    Point anchorRight, Point anchorLeftTop, Point anchorLeftBottom, Point anchorRightTop,
                    Point anchorRightBottom, String maskWidth, int order, String thumbnail,
                    String colorSetGuid, Point maskLeftTop, Point maskLeftBottom, Point maskRightTop,
                    Point maskRightBottom, String intensity, String iconPath, String thumbnailPath) {
            this.patternId = patternId;
            this.src = maskPath;
            this.shapeSrc = shapePath;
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
            this.maskLeftTop = maskLeftTop;
            this.maskLeftBottom = maskLeftBottom;
            this.maskRightTop = maskRightTop;
            this.maskRightBottom = maskRightBottom;
            this.intensity = intensity;
            this.iconPath = iconPath;
            this.thumbnailPath = thumbnailPath;
        }

        public Position getPosition() {
            return position;
        }

        public String getShapeSrc() {
            return shapeSrc;
        }

        public String getSrc() {
            return src;
        }

        /**
         * Example: "75" gives 75. Empty text, non-numeric text or null all make parseInt throw
         * NumberFormatException, so the result is -1.
         */
        public int getIntensity() {
            try {
                return Integer.parseInt(intensity);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /**
         * The corner getters use different names from the fields: TopLeft reads maskLeftTop,
         * BottomLeft reads maskLeftBottom, and so on.
         */
        public Point getTopLeftPoint() {
            return maskLeftTop;
        }

        public Point getBottomLeftPoint() {
            return maskLeftBottom;
        }

        public Point getAnchorLeftTop() {
            return anchorLeftTop;
        }

        public Point getTopRightPoint() {
            return maskRightTop;
        }

        public Point getBottomRightPoint() {
            return maskRightBottom;
        }

        public Point getBasicBrowHead() {
            return basicBrowHead;
        }

        public Point getBasicBrowTail() {
            return basicBrowTail;
        }

        public Point getBasicBrowTop() {
            return basicBrowTop;
        }

        public Point getBasicEyeHead() {
            return basicEyeHead;
        }

        public Point getBasicEyeTail() {
            return basicEyeTail;
        }

        public Point getBasicEyeTop() {
            return basicEyeTop;
        }

        public Point getBrowHead() {
            return browHead;
        }

        public Point getBrowTail() {
            return browTail;
        }

        public Point getBrowTop() {
            return browTop;
        }

        public EyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public Point getEyeBottom() {
            return eyeBottom;
        }

        public Point getEyeLeft() {
            return eyeLeft;
        }

        public Point getEyeRight() {
            return eyeRight;
        }

        public Point getEyeTop() {
            return eyeTop;
        }

        public String getImageSrc() {
            return imageSrc;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public int getOrder() {
            return this.order;
        }

        public String getPatternId() {
            return this.patternId;
        }

        /**
         * Case-insensitive match against seven positions, including HIGHLIGHT and CONTOUR. Unknown
         * text gives NONE and null throws NullPointerException.
         */
        public static Position parsePosition(String position) {
            if (position.equalsIgnoreCase(Position.LEFT.name())) {
                return Position.LEFT;
            }
            if (position.equalsIgnoreCase(Position.RIGHT.name())) {
                return Position.RIGHT;
            }
            if (position.equalsIgnoreCase(Position.UPPER.name())) {
                return Position.UPPER;
            }
            if (position.equalsIgnoreCase(Position.LOWER.name())) {
                return Position.LOWER;
            }
            if (position.equalsIgnoreCase(Position.HIGHLIGHT.name())) {
                return Position.HIGHLIGHT;
            }
            if (position.equalsIgnoreCase(Position.CONTOUR.name())) {
                return Position.CONTOUR;
            }

            return Position.NONE;
        }

        /**
         * Unknown text gives BOTH, as in the tattoo version. Null throws NullPointerException.
         */
        public static EyeShadowSide parseEyeShadowSide(String eyeShadowSide) {
            if (eyeShadowSide.equalsIgnoreCase(EyeShadowSide.BOTH.name())) {
                return EyeShadowSide.BOTH;
            }
            if (eyeShadowSide.equalsIgnoreCase(EyeShadowSide.LEFT.name())) {
                return EyeShadowSide.LEFT;
            }
            if (eyeShadowSide.equalsIgnoreCase(EyeShadowSide.RIGHT.name())) {
                return EyeShadowSide.RIGHT;
            }

            return EyeShadowSide.BOTH;
        }

        /**
         * Prints fields only up to colorSetGuid, with anchorLeft first. The mask corner points,
         * intensity, icon path and thumbnail path are not included.
         */
        @Override
        public String toString() {
            return "UIDataType.Mask ["
                    + "anchorLeft=" + anchorLeft
                    + ", patternId='" + patternId
                    + "', src='" + src
                    + "', shapeSrc='" + shapeSrc
                    + "', imageSrc='" + imageSrc
                    + "', secondSrc='" + secondSrc
                    + "', " + "position=" + position
                    + ", eyeleft=" + eyeLeft
                    + ", eyetop=" + eyeTop
                    + ", eyeright=" + eyeRight
                    + ", eyebottom=" + eyeBottom
                    + ", eyeShadowSide=" + eyeShadowSide
                    + ", browHead=" + browHead
                    + ", browTop=" + browTop
                    + ", browTail=" + browTail
                    + ", basicBrowHead=" + basicBrowHead
                    + ", basicBrowTop=" + basicBrowTop
                    + ", basicBrowTail=" + basicBrowTail
                    + ", basicEyeHead=" + basicEyeHead
                    + ", basicEyeTop=" + basicEyeTop
                    + ", basicEyeTail=" + basicEyeTail
                    + ", anchorRight=" + anchorRight
                    + ", anchorLeftTop=" + anchorLeftTop
                    + ", anchorLeftBottom=" + anchorLeftBottom
                    + ", anchorRightTop=" + anchorRightTop
                    + ", anchorRightBottom=" + anchorRightBottom
                    + ", maskWidth='" + maskWidth
                    + "', order=" + order
                    + ", thumbnail='" + thumbnail
                    + "', colorSetGuid='" + colorSetGuid
                    + "']";
        }
    }

    /**
     * A color with its RGB channels split out, a display intensity, a name and engine-side data.
     * Equality and hashing use only the packed color int.
     */
    public static final class TintColor {

        /**
         * Each tint owns its own EngineColorData, created with the sentinel values from the
         * EngineColorData constructor.
         */
        private final EngineColorData engineData = new EngineColorData();

        /**
         * Engine parameters for one tint, plus static helpers that convert engine color strings to
         * and from a fixed layout of ENGINE_COLOR_COUNT comma-separated slots.
         */
        static class EngineColorData {
            /**
             * Marks an empty slot. A literal -1 in an engine color string is therefore written
             * back as an empty slot.
             */
            static int UNSET_VALUE = -1;
            static int ENGINE_COLOR_COUNT = 8;

            int levelMax;
            int levelDefault;

            boolean shimmer;
            int shimmerIntensity;
            int[] engineColors;
            int shineIntensity;

            String hairDyeMode;

            /**
             * Numeric fields start at -1 to mean not set. shimmer starts false, and engineColors
             * and hairDyeMode start null.
             */
            EngineColorData() {
                this.levelMax = -1;
                this.levelDefault = -1;

                this.shimmerIntensity = -1;
                this.shineIntensity = -1;
            }

            /**
             * Builds an object with level_max, level_default, is_shimmer, shimmer_intensity,
             * engine_color and shine_intensity, each set to "". hair_dye_mode is not among them.
             */
            static JSONObject createEmptyJson() {
                final JSONObject json = new JSONObject();
                try {
                    json.put("level_max", "");
                    json.put("level_default", "");

                    json.put("is_shimmer", "");
                    json.put("shimmer_intensity", "");

                    json.put("engine_color", "");

                    json.put("shine_intensity", "");
                } catch (JSONException e) {
                    /* Implement nothing */
                }
                return json;
            }

            /**
             * Numeric values are written as strings. Example: levelMax 0 and levelDefault 5 give
             * level_max "" and level_default "5", while shimmerIntensity -1 is written as "-1".
             */
            static JSONObject buildColorJson(int levelMax, int levelDefault,
                                            boolean shimmer,
                                            int shimmerIntensity, String engineColors,
                                            int shineIntensity, String hairDyeMode) {
                // The engine color string is normalized to the eight-slot layout first, so a
                // malformed number makes this method throw NumberFormatException.
                engineColors = formatEngineColorString(engineColors);

                return createColorJson(levelMax > 0 ? String.valueOf(levelMax) : "",
                        levelDefault > 0 ? String.valueOf(levelDefault) : "",
                        String.valueOf(shimmer),
                        String.valueOf(shimmerIntensity),
                        engineColors, String.valueOf(shineIntensity), hairDyeMode);
            }

            /**
             * Android's JSONObject.put removes the key for a null value, so a null hairDyeMode
             * leaves hair_dye_mode out of the result.
             */
            static JSONObject createColorJson(String levelMax, String levelDefault,
                                             String shimmer,
                                             String shimmerIntensity, String engineColors,
                                             String shineIntensity, String hairDyeMode) {
                final JSONObject json = new JSONObject();
                try {
                    json.put("level_max", levelMax);
                    json.put("level_default", levelDefault);
                    json.put("is_shimmer", shimmer);
                    json.put("shimmer_intensity", shimmerIntensity);
                    json.put("engine_color", engineColors);
                    json.put("shine_intensity", shineIntensity);
                    json.put("hair_dye_mode", hairDyeMode);
                } catch (JSONException e) {
                }
                return json;
            }

            /**
             * Normalizes a comma-separated color list to eight slots. Example: "10,,30" becomes
             * "10,,30,,,,,", tokens past the eighth are dropped, and null or "" gives "".
             */
            static String formatEngineColorString(String engineColorString) {
                if (engineColorString == null) {
                    Log.i("UIDataType",
                            "formatEngineColorString(), Info. engineColorString is null");
                    return "";
                }

                if (engineColorString.isEmpty()) {
                    return "";
                }

                // String.split drops trailing empty tokens, so ",,," gives an empty array; every
                // slot then stays unset and the result collapses to "".
                String[] split = engineColorString.split(",");
                int[] engineColor = new int[EngineColorData.ENGINE_COLOR_COUNT];
                for (int i = 0; i < EngineColorData.ENGINE_COLOR_COUNT; i++) {
                    if (i < split.length) {
                        if (split[i] == null || split[i].isEmpty()) {
                            engineColor[i] = EngineColorData.UNSET_VALUE;
                        } else {
                            // A non-numeric token throws NumberFormatException out of this method;
                            // nothing here catches it.
                            engineColor[i] = Integer.parseInt(split[i]);
                        }
                    } else {
                        engineColor[i] = EngineColorData.UNSET_VALUE;
                    }
                }

                return formatEngineColorString(engineColor);
            }

            /**
             * Writes each slot that is not unset, and a comma after every slot except index
             * engineColor.length - 1. With an eight-element array that gives seven commas.
             */
            static String formatEngineColorString(int[] engineColor) {
                if (engineColor == null) {
                    Log.i("UIDataType",
                            "formatEngineColorString(), Info. engineColor is null");
                    return "";
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < EngineColorData.ENGINE_COLOR_COUNT; i++) {
                    if (i < engineColor.length) {
                        if (engineColor[i] != EngineColorData.UNSET_VALUE) {
                            sb.append(engineColor[i]);
                        }
                    }

                    if (i != engineColor.length - 1) {
                        sb.append(",");
                    }
                }

                // Eight unset slots produce only the seven separators, and this check turns that
                // into "".
                if (sb.toString().equals(",,,,,,,")) {
                    return "";
                }

                return sb.toString();
            }

            /**
             * Returns the eight slots as ints, with -1 for blanks and missing trailing slots.
             * Example: "10,,30" gives [10, -1, 30, -1, -1, -1, -1, -1]. Null input gives null, and
             * a non-numeric token throws NumberFormatException.
             */
            static int[] parseEngineColors(String engineColorString) {
                String formatedEngineColorString = formatEngineColorString(engineColorString);
                if (engineColorString == null) {
                    Log.i("UIDataType", "getEngineColors(), Info. engineColorString is null");
                    return null;
                }

                String[] split = engineColorString.split(",");
                int[] engineColor = new int[EngineColorData.ENGINE_COLOR_COUNT];
                for (int i = 0; i < EngineColorData.ENGINE_COLOR_COUNT; i++) {

                    if (i < split.length) {
                        if (split[i] == null || split[i].isEmpty()) {
                            engineColor[i] = EngineColorData.UNSET_VALUE;
                        } else {
                            engineColor[i] = Integer.parseInt(split[i]);
                        }
                    } else {
                        engineColor[i] = EngineColorData.UNSET_VALUE;
                    }
                }

                return engineColor;
            }
        }
        /**
         * Channels are derived from color in the constructors; there is no setter for color or for
         * the channels.
         */
        private int red;
        private int green;
        private int blue;
        private int intensity;

        private String name;
        private int color;

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public void setShimmerIntensity(int shimmerIntensity) {
            engineData.shimmerIntensity = shimmerIntensity;
        }

        public String getName() {
            return name;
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

        public int getColor() {
            return color;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getLevelMax() {
            return engineData.levelMax;
        }

        public int getLevelDefault() {
            return engineData.levelDefault;
        }

        public boolean isShimmer() {
            return engineData.shimmer;
        }

        public int getShimmerIntensity() {
            return engineData.shimmerIntensity;
        }

        public int[] getEngineColors() {
            return engineData.engineColors;
        }

        public int getShineIntensity() {
            return engineData.shineIntensity;
        }

        /**
         * Uses only the packed color, which keeps hashCode consistent with equals.
         */
        @Override
        public int hashCode() {
            return color;
        }

        /**
         * Two tints with the same ARGB value are equal even when their intensity, name or engine
         * data differ.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof TintColor)) {
                return false;
            }
            TintColor otherTintColor = (TintColor) other;
            return color == otherTintColor.getColor();
        }

        /**
         * Starts from TintColor(0), so a null source leaves color 0, all channels 0 and intensity
         * -1.
         */
        public TintColor(@Nullable TintColor src) {
            this(0);
            if (src != null) {
                intensity = src.getIntensity();
                color = src.getColor();
                name = src.getName();

                engineData.levelMax = src.getLevelMax();
                engineData.levelDefault = src.getLevelDefault();

                engineData.shimmer = src.isShimmer();
                engineData.shimmerIntensity = src.getShimmerIntensity();

                // Only the array reference is copied, so both tints share one engine color array
                // and element changes show in both.
                engineData.engineColors = src.getEngineColors();

                engineData.shineIntensity = src.getShineIntensity();

                engineData.hairDyeMode = src.engineData.hairDyeMode;

                // The channels are recomputed here because this(0) set them from color 0 before
                // color was copied.
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                if (red <= -1 || red >= 0x100) {
                    red = 0;
                }
                if (green <= -1 || green >= 0x100) {
                    green = 0;
                }
                if (blue <= -1 || blue >= 0x100) {
                    blue = 0;
                }
            }
        }

        /**
         * Delegates to TintColor(int) for the channels, then overwrites the -1 intensity set there
         * with the given value. engineColors is stored by reference.
         */
        public TintColor(int color, int intensity, String name, int levelMax, int levelDefault,
                         boolean shimmer, int shimmerIntensity, int[] engineColors,
                         int shineIntensity, String hairDyeMode) {
            this(color);
            this.intensity = intensity;
            this.name = name;

            this.engineData.levelMax = levelMax;
            this.engineData.levelDefault = levelDefault;

            this.engineData.shimmer = shimmer;
            this.engineData.shimmerIntensity = shimmerIntensity;

            this.engineData.engineColors = engineColors;

            this.engineData.shineIntensity = shineIntensity;

            this.engineData.hairDyeMode = hairDyeMode;
        }

        /**
         * Splits an ARGB int into channels and drops alpha. Example: 0xFF336699 gives red 51,
         * green 102 and blue 153.
         */
        public TintColor(int color) {
            this.color = color;
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
            if (red <= -1 || red >= 0x100) {
                red = 0;
            }
            if (green <= -1 || green >= 0x100) {
                green = 0;
            }
            if (blue <= -1 || blue >= 0x100) {
                blue = 0;
            }

            // -1 marks an intensity that has not been set; the other constructors overwrite it.
            this.intensity = -1;
        }

        /**
         * Returns the generic hair dye mode for every tint.
         */
        public UIHairDyeMode getHairDyeMode() {
            return UIHairDyeMode.HAIR_DYE_GENERIC_MODE;
        }
    }

    /**
     * Three-letter locale tags. LOCALE_MAP maps platform language codes, or language_COUNTRY
     * codes, to them; def has no entry.
     */
    public enum LocaleEnum {
        enu,
        cht,
        chs,
        jpn,
        kor,
        deu,
        esp,
        fra,
        ita,
        plk,
        ptb,
        ptg,
        prt,
        rus,
        nld,
        idn,
        mys,
        tha,
        tur,
        def;

        /**
         * Unmodifiable, so calling put on it throws UnsupportedOperationException.
         */
        public static final Map<String, LocaleEnum> LOCALE_MAP = createLocaleMap();

        /**
         * Keys are exact strings, so a lookup for "pt_BR" finds ptb while a bare "pt" finds prt.
         * The map does no fallback from a full tag to its language.
         */
        private static Map<String, LocaleEnum> createLocaleMap() {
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
     * Each look category carries a mixed-case key string returned by getKey.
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
     * Where a feature applies: editing, live, or both.
     */
    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        @SuppressWarnings("unused")
        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }
    }

}
