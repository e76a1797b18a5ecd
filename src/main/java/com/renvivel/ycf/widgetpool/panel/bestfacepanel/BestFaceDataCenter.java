/*
 * Holds the data model for templates and a locale lookup for their names. A template carries a
 * guid, a localized name, an optional display order, a thumbnail and a list of effects. Each
 * effect names a StatusManager panel and holds colors, an intensity and skin tone settings. Colors
 * keep an ARGB int with its red, green and blue parts split out, plus intensity, name and a
 * min/max range, and they compare equal by the ARGB int alone. The effect copy constructor
 * deep-copies colors and skin tone settings, so a copy can be edited without touching the source.
 */
package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import android.graphics.Color;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.generalbeautifierpanel.GeneralBeautifierPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BestFaceDataCenter {

    public static enum SourceType {
        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU
    }

    public static class BestFaceTemplate {
        public String guid;
        public LocalizedText name;
        /**
         * -1 marks a template without a display order.
         */
        public int order = -1;
        public String thumbnail;
        public List<BestFaceEffect> effects;

        private float version;

        BestFaceTemplate() {
        }

        /**
         * An order of 3 gives "3", and -1 gives no text.
         */
        public String getOrderText() {
            return order == -1 ? ("") : (order + "");
        }

        /**
         * True for any order other than -1, since only -1 produces blank text.
         */
        public boolean hasOrder() {
            return !getOrderText().equals("");
        }

        /**
         * The original-template guid uses the app's common_original string. Any other template
         * reads name through LocalizedText, which reads its fields directly, so name must be set.
         */
        public String getLocalizedName() {
            boolean original = guid != null && guid.equals(BestFaceDefaults.ORIGINAL_GUID);
            String localName = original ? Globals.getInstance().getResources().getString(R.string.common_original) : (LocalizedText.getLocalizedText(name));
            return localName;
        }

        public String toString() {
            // Debug dump: a header line, then for each effect its panel, each color as FF plus two
            // hex digits per channel with its intensity, and the effect intensity when above 0.
            // For example, red 255, green 128 and blue 0 print as FFFF8000. effects must not be
            // null.
            String result = "GUID: " + guid + " thumbnail: " + thumbnail + " version: " + version + "\n";
            for (BestFaceEffect effect: effects) {
                result += "effetType: " + effect.getPanel().name() + "\n";

                for (BestFaceColor color : effect.colors) {
                    result += "color: "+String.format("FF%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue())+" intensity: "+color.getIntensity()+"\n";
                }

                if (effect.intensity > 0) {
                    result += "intensity: "+effect.intensity+"\n";
                }
                result += "\n";
            }

            return result;
        }
    }

    public static class BestFaceEffect {
        private StatusManager.Panel panel;
        private SkinToneSettings skinToneSettings;

        private List<BestFaceColor> colors;

        /**
         * -1 by default. toString prints it only when it is above 0.
         */
        private int intensity = -1;

        /**
         * Keeps the given colors list itself but copies skinToneSettings, which must be non-null
         * because the copy constructor reads its fields.
         */
        public BestFaceEffect(StatusManager.Panel panel, List<BestFaceColor> colors, int intensity, SkinToneSettings skinToneSettings) {
            this.panel = panel;
            this.colors = colors;
            this.intensity = intensity;
            this.skinToneSettings = new SkinToneSettings(skinToneSettings);
        }

        /**
         * Deep copy: each color is copied, and a null color list stays null, in which case
         * getColorCount would throw.
         */
        public BestFaceEffect(BestFaceEffect effect) {
            this.panel = effect.panel;

            if (effect.colors != null) {
                this.colors = new ArrayList<>();
                for (BestFaceColor color: effect.colors) {
                    this.colors.add(new BestFaceColor(color));
                }
            }

            this.intensity = effect.intensity;
            this.skinToneSettings = new SkinToneSettings(effect.skinToneSettings);
        }

        public StatusManager.Panel getPanel() {
            return this.panel;
        }

        /**
         * When skinToneSettings is null, these getters fall back to a null mode, false and
         * DEFAULT_THUMBNAIL.
         */
        public GeneralBeautifierPanel.SkinToneMode getSkinToneMode() {
            return skinToneSettings==null?null:skinToneSettings.skinToneMode;
        }

        public int getColorCount() {
            return colors.size();
        }

        public List<BestFaceColor> getColors() {
            return colors;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public boolean isSkinToneEnabled() {
            return skinToneSettings==null?false:skinToneSettings.enabled;
        }

        public String getThumbnail() {
            return skinToneSettings==null? SkinToneSettings.DEFAULT_THUMBNAIL :skinToneSettings.thumbnail;
        }

        public static class SkinToneSettings {
            public static String DEFAULT_THUMBNAIL = "";

            public GeneralBeautifierPanel.SkinToneMode skinToneMode;
            public boolean enabled;
            public String thumbnail =DEFAULT_THUMBNAIL;
            /**
             * Package-private strength, copied along with the other fields.
             */
            float defaultStrength = BestFaceDefaults.DEFAULT_SKIN_TONE_STRENGTH;

            public SkinToneSettings() {
            }

            public SkinToneSettings(SkinToneSettings s) {
                this.skinToneMode = s.skinToneMode;
                this.enabled = s.enabled;
                this.defaultStrength = s.defaultStrength;
                this.thumbnail = s.thumbnail;
            }

        }
    }

    public static class BestFaceColor {
        /**
         * Min and max bounds, 0 by default, carried over by the copy constructor.
         */
        static class ColorRange {
            int min;
            int max;
        }

        private ColorRange range = new ColorRange();
        /**
         * Channel values cached from color by extractRgb.
         */
        private Integer red, green, blue;
        private int intensity = 0;
        private String name;

        private int color;

        /**
         * Returns a copy made by the copy constructor rather than by Object.clone.
         */
        @Override
        public Object clone(){
            return this.copy();
        }

        /**
         * Splits color into channels. For example, 0xFF336699 gives red 51, green 102 and blue
         * 153. Intensity starts at 0 and name at null.
         */
        public BestFaceColor(int color) {
            this.color = color;
            extractRgb(color);
        }

        /**
         * A null source yields color 0, intensity 0, range 0..0 and no name. The channels are
         * derived again from the copied color instead of being copied.
         */
        public BestFaceColor(BestFaceColor color) {
            this.intensity = color==null?0:color.getIntensity();
            this.color = color==null?0:color.getColor();
            this.name = color==null?null:color.getName();
            this.range.min = color==null?0:color.getRangeMin();
            this.range.max = color==null?0:color.getRangeMax();
            extractRgb(this.color);
        }

        public Integer getRed() {
            return this.red;
        }

        public Integer getGreen() {
            return this.green;
        }

        public Integer getBlue() {
            return this.blue;
        }

        public int getIntensity() {
            return this.intensity;
        }

        public int getColor() {
            return this.color;
        }

        public int getRangeMin() {
            return this.range.min;
        }

        public int getRangeMax() {
            return this.range.max;
        }

        public String getName() {
            return this.name;
        }

        private void extractRgb(int color) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            // Channels outside 0..255 are stored as 0.
            this.red = red <= -1 || red >= 256 ? 0 : red;
            this.green = green <= -1 || green >= 256 ? 0 : green;
            this.blue = blue <= -1 || blue >= 256 ? 0 : blue;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public String toHexString() {
            // Eight uppercase hex digits with alpha first. For example, 0xFF336699 gives FF336699.
            return String.format("%08X", this.color & 0xFFFFFFFF);
        }

        /**
         * Equality uses only the ARGB value, so colors that differ in intensity, name or range
         * count as equal, which matches hashCode.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof BestFaceColor)) {
                return false;
            }

            BestFaceColor color = (BestFaceColor) obj;
            if (this.color != color.getColor()) {
                return false;
            }

            return true;
        }

        @Override public int hashCode() {
            return this.color;
        }

        public BestFaceColor copy() {
            return new BestFaceColor(this);
        }

    }

    /**
     * One optional translation per language plus defaultText. Null fields are skipped during the
     * lookup.
     */
    public static class LocalizedText {
        String englishText;
        String traditionalChineseText;
        String simplifiedChineseText;
        String japaneseText;
        String koreanText;
        String germanText;
        String spanishText;
        String frenchText;
        String italianText;
        String polishText;
        String portugalText;
        String brazilianText;
        String russianText;
        String dutchText;
        String turkishText;
        String thaiText;
        String indonesianText;
        String malayText;
        String defaultText;

        /**
         * Runs every language test in turn and keeps the last match, so a later branch overrides
         * an earlier one. lc is the part of the default language before any underscore.
         */
        public static String getLocalizedText(LocalizedText localizedText) {

            String locale = Locale.getDefault().getLanguage();
            String lc = locale.split("_")[0];

            String retText = "";
            if (lc.equals("en") && localizedText.englishText != null)
                retText = localizedText.englishText;

            if (locale.equals("zh_TW") && localizedText.traditionalChineseText != null)
                retText = localizedText.traditionalChineseText;

            if (locale.equals("zh_CN") && localizedText.simplifiedChineseText != null)
                retText = localizedText.simplifiedChineseText;

            // Country CN uses simplified text when it is present. Any other country, or CN without
            // simplified text, uses traditional text if that is set.
            if (lc.equals("zh")) {
                String cn = Locale.getDefault().getCountry();
                if (cn.equals("CN") && localizedText.simplifiedChineseText != null)
                    retText = localizedText.simplifiedChineseText;
                else if ( localizedText.traditionalChineseText != null)
                    retText = localizedText.traditionalChineseText;
            }

            if (lc.equals("ja") && localizedText.japaneseText != null)
                retText = localizedText.japaneseText;

            if (lc.equals("ko") && localizedText.koreanText != null)
                retText = localizedText.koreanText;

            if (lc.equals("de") && localizedText.germanText != null)
                retText = localizedText.germanText;

            if (lc.equals("es") && localizedText.spanishText != null)
                retText = localizedText.spanishText;

            if (lc.equals("fr") && localizedText.frenchText != null)
                retText = localizedText.frenchText;

            if (lc.equals("it") && localizedText.italianText != null)
                retText = localizedText.italianText;

            if (lc.equals("pl") && localizedText.polishText != null)
                retText = localizedText.polishText;

            if (locale.equals("pt_BR") && localizedText.brazilianText != null)
                retText = localizedText.brazilianText;

            if (lc.equals("pt") && "PT".equals(Locale.getDefault().getCountry()) && localizedText.portugalText != null)
                retText = localizedText.portugalText;

            // Portuguese with country BR uses the Brazilian text. Other Portuguese countries, except
            // PT with Portugal text, fall back to defaultText.
            if (lc.equals("pt")) {
                String country = Locale.getDefault().getCountry();
                if( country!=null &&country.equals("BR") && localizedText.brazilianText != null) {
                    retText = localizedText.brazilianText;
                }
            }

            if (lc.equals("ru") && localizedText.russianText != null)
                retText = localizedText.russianText;

            if (lc.equals("ru") && localizedText.russianText != null)
                retText = localizedText.russianText;

            if (lc.equals("nl") && localizedText.dutchText != null)
                retText = localizedText.dutchText;

            if (lc.equals("tr") && localizedText.turkishText != null)
                retText = localizedText.turkishText;

            if (lc.equals("th") && localizedText.thaiText != null)
                retText = localizedText.thaiText;

            if (lc.equals("in") && localizedText.indonesianText != null)
                retText = localizedText.indonesianText;

            if (lc.equals("ms") && localizedText.malayText != null)
                retText = localizedText.malayText;

            // Falls back to defaultText when no translation matched. For example, language ja with
            // japaneseText null returns defaultText, which may itself be null.
            if (retText.equals(""))
                retText = localizedText.defaultText;

            return retText;
        }
    }

}
