/*
 * Models one EffectInfo row and the JSON held in two of its text columns. PresetEffectBuilder
 * collects the column values, build() copies them into an immutable EffectInfo, and
 * toContentValues() returns them for an insert. Intensity and ExtraData stay as raw text and are
 * parsed on every call to getIntensityInfo() or getPaletteInfo() through the shared parse()
 * helper. That helper turns missing or malformed text into an empty object, so the nested types
 * fall back to their defaults. The IntensityInfo and PaletteInfo builders produce objects whose
 * toJson() gives the JSON form of those columns, and EffectColor and EffectBrush wrap values read
 * from an effect.
 */
package com.renvivel.ycf.funcamdatabase.effectinfo;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the EffectInfo table: one effect of a look (preset), naming its pattern, its color
 * set, its intensities (Intensity: IntensityInfo JSON), its palette (ExtraData: PaletteInfo JSON)
 * and its feather style (Ext_1).
 */
public class EffectInfo {
    /**
     * Every value is held as the text stored in the table. Fields the builder never set stay null
     * and are written as NULL by toContentValues().
     */
    private final String guid;
    private final String presetGuid;
    private final String patternGuid;
    private final String effectType;
    private final String colorSetGuid;
    private final String colorCount;
    private final String intensity;
    private final String listOrder;
    private final String extraData;
    private final String ext1;

    /**
     * Copies the builder's current values, so setter calls made on the same builder afterwards do
     * not change an EffectInfo already built.
     */
    private EffectInfo(PresetEffectBuilder b) {
        guid = b.guid;
        presetGuid = b.presetGuid;
        patternGuid = b.patternGuid;
        effectType = b.effectType;
        colorSetGuid = b.colorSetGuid;
        colorCount = b.colorCount;
        intensity = b.intensity;
        listOrder = b.listOrder;
        extraData = b.extraData;
        ext1 = b.ext1;
    }

    /**
     * Column names are literal and must match the EffectInfo table. Every column is put, so a null
     * field stores an explicit NULL rather than leaving the column to its default.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("PresetGUID", presetGuid);
        values.put("PatternGUID", patternGuid);
        values.put("EffectType", effectType);
        values.put("ColorCount", colorCount);
        values.put("ColorSetGUID", colorSetGuid);
        values.put("Intensity", intensity);
        values.put("ListOrder", listOrder);
        values.put("ExtraData", extraData);
        values.put("Ext_1", ext1);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public String getPresetGuid() {
        return presetGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getEffectType() {
        return effectType;
    }

    /** The guid of the effect's color set (ColorInfo.Set_GUID). */
    public String getSetKey() {
        return colorSetGuid;
    }

    public String getColorCount() {
        return colorCount;
    }

    /**
     * Parses the Intensity text anew on each call. For example, {"intensity":70,"radius":5} gives
     * intensity 70, hidden intensity -1 and radius 5.
     */
    public IntensityInfo getIntensityInfo() {
        return IntensityInfo.fromJson(intensity);
    }

    /**
     * Parses ExtraData on each call. Text without palette_guid gives a null palette guid, and text
     * without version gives 0.
     */
    public PaletteInfo getPaletteInfo() {
        return PaletteInfo.fromJson(extraData);
    }

    public String getStyleGuid() {
        return ext1;
    }

    /** ListOrder as a number; 0 when the row has none. */
    public int getListOrder() {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text.
        // So "7" gives 7, while null or "7.0" gives 0.
        try {
            return Integer.parseInt(listOrder);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null or empty text is read as "{}", and text that fails to parse yields a new empty
     * JSONObject. Callers never see an exception, and each opt lookup falls back to its default.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json != null && !json.isEmpty() ? json : "{}");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The four identity values are fixed in the constructor. Colors, intensity, list order, extra
     * data and Ext_1 are optional and stay null until their setter runs. Setters return the
     * builder for chaining, and calling one twice keeps the last value.
     */
    public static final class PresetEffectBuilder {
        private final String guid;
        private final String presetGuid;
        private final String patternGuid;
        private final String effectType;
        private String colorSetGuid;
        private String colorCount;
        private String intensity;
        private String listOrder;
        private String extraData;
        private String ext1;

        public PresetEffectBuilder(String guid, String presetGuid, String patternGuid, String effectType) {
            this.guid = guid;
            this.presetGuid = presetGuid;
            this.patternGuid = patternGuid;
            this.effectType = effectType;
        }

        public PresetEffectBuilder setColors(String colorSetGuid, String colorCount) {
            this.colorSetGuid = colorSetGuid;
            this.colorCount = colorCount;
            return this;
        }

        public PresetEffectBuilder setIntensity(String intensity) {
            this.intensity = intensity;
            return this;
        }

        public PresetEffectBuilder setListOrder(String listOrder) {
            this.listOrder = listOrder;
            return this;
        }

        public PresetEffectBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public PresetEffectBuilder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public EffectInfo build() {
            return new EffectInfo(this);
        }
    }

    /** The intensities of an effect: intensity, hidden intensity and radius; -1 where unset. */
    public static final class IntensityInfo {
        private final int intensity;
        private final int hiddenIntensity;
        private final int radius;

        private IntensityInfo(int intensity, int hiddenIntensity, int radius) {
            this.intensity = intensity;
            this.hiddenIntensity = hiddenIntensity;
            this.radius = radius;
        }

        static IntensityInfo fromJson(String json) {
            JSONObject o = parse(json);
            // Each missing key falls back to -1, the same default IntensityInfo.Builder uses. An
            // object built without any setter and one parsed from "{}" therefore hold equal
            // values.
            return new IntensityInfo(o.optInt("intensity", -1), o.optInt("hidden_intensity", -1), o.optInt("radius", -1));
        }

        public int getIntensity() {
            return intensity;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getRadius() {
            return radius;
        }

        /**
         * Writes all three keys even when they are -1, so fromJson reading this text back restores
         * the same three numbers.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("intensity", intensity);
                json.put("hidden_intensity", hiddenIntensity);
                json.put("radius", radius);
            } catch (JSONException ignore) {
            }
            return json;
        }

        public static final class Builder {
            private int intensity = -1;
            private int hiddenIntensity = -1;
            private int radius = -1;

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public Builder setHiddenIntensity(int hiddenIntensity) {
                this.hiddenIntensity = hiddenIntensity;
                return this;
            }

            public Builder setRadius(int radius) {
                this.radius = radius;
                return this;
            }

            public IntensityInfo build() {
                return new IntensityInfo(intensity, hiddenIntensity, radius);
            }
        }
    }

    /** The palette an effect uses and the template version it came with. */
    public static final class PaletteInfo {
        private final String paletteGuid;
        private final float version;

        private PaletteInfo(String paletteGuid, float version) {
            this.paletteGuid = paletteGuid;
            this.version = version;
        }

        static PaletteInfo fromJson(String json) {
            JSONObject o = parse(json);
            // optString with a null fallback returns null when palette_guid is absent. optDouble
            // reads version as a double, and the cast narrows it to float.
            return new PaletteInfo(o.optString("palette_guid", null), (float) o.optDouble("version", 0));
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public float getVersion() {
            return version;
        }

        /**
         * Android's JSONObject.put removes the key when the value is null, so a PaletteInfo
         * without a palette guid serializes to its version alone.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("palette_guid", paletteGuid);
                json.put("version", version);
            } catch (JSONException ignore) {
            }
            return json;
        }

        public static final class Builder {
            private String paletteGuid;
            /**
             * Defaults to 0, matching the fallback fromJson uses when the version key is absent.
             */
            private float version;

            public Builder setPaletteGuid(String paletteGuid) {
                this.paletteGuid = paletteGuid;
                return this;
            }

            public Builder setVersion(float version) {
                this.version = version;
                return this;
            }

            public PaletteInfo build() {
                return new PaletteInfo(paletteGuid, version);
            }
        }
    }

    /**
     * The levels an effect's colors are applied with, read from its intensities: the intensity is
     * the maximum level, the hidden intensity the shine level and the radius the shimmer level.
     */
    public static final class EffectColor {
        /**
         * Each getter reads through to this IntensityInfo on every call, so a level is -1 whenever
         * the matching intensity key was absent.
         */
        private final IntensityInfo info;

        public EffectColor(IntensityInfo info) {
            this.info = info;
        }

        public int getMaxLevel() {
            return info.getIntensity();
        }

        public int getShineLevel() {
            return info.getHiddenIntensity();
        }

        public int getShimmerLevel() {
            return info.getRadius();
        }
    }

    /** Where an effect sorts among the look's effects and the label (lipstick type) it applies with. */
    public static final class EffectBrush {
        private final int sortOrder;
        private final String label;

        public EffectBrush(int sortOrder, String label) {
            this.sortOrder = sortOrder;
            this.label = label;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getLabel() {
            return label;
        }
    }
}
