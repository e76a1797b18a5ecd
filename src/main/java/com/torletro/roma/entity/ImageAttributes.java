/*
 * Holds the rendering attributes of one template, filled one string at a time through setters and
 * read back through typed getters. Numeric setters parse their text and store null when it is
 * missing or malformed, so the getters for optional values can return null. Matrix and rectangle
 * setters go through the two array parsers. setFontName keeps the given name and resolves a
 * substitute font from a lazily built shared map. applyStyleColors fills preset web colors from
 * the style name, and getBgColor and getTextColor turn the stored hex strings into color ints,
 * falling back to 0.
 */
package com.torletro.roma.entity;

import android.graphics.Color;

import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.HashMap;

public class ImageAttributes {
    /**
     * Log tag used by both array parsers when they reject a string.
     */
    private static final String TAG = "a";

    private float[] textMatrix;
    private String font;
    private String fontName;
    private Float fontSize;
    private Integer oldTextStyle;
    private Integer capital;
    private Integer shadowType;
    private String fontColor;
    private int[] fontRect;
    /**
     * Four ints from parseIntArray, or null when absent or unparsable; getTextRect substitutes a
     * default only when fontRect was parsed.
     */
    private int[] textRect;
    /**
     * Six floats from parseFloatArray; Template.hasUserPhoto treats a non-null value as meaning
     * the template carries a user photo.
     */
    private float[] userPhotoMatrix;
    private Float photoYOffset;
    private String styleName;
    private Integer textLayer;
    private String overlayPhoto;
    private String overlayPhoto2;
    private String backgroundPhoto;
    private String userPhotoFilter;
    private String defaultText;
    private String filteroverlay;
    private String filteroverlay2;
    private String overlayPhotoMode;
    /**
     * Set directly or by applyStyleColors, and read by getBgColor as hex digits without a leading
     * '#'.
     */
    private String bgWebColor = null;
    /**
     * Written only by applyStyleColors, which copies it into fontColor when no font color was
     * given.
     */
    private String textWebColor = null;
    /**
     * Stays 0.0 until setScale runs; setScale turns a null argument into 1.0.
     */
    private double scale;

    /**
     * Builds the substitution table only when it does not exist yet; setFontName matches its keys
     * exactly, case included.
     */
    private void initFontNameMap() {
        if (fontNameMap == null) {
            fontNameMap = new HashMap<String, String>();
            fontNameMap.put("Georgia-BoldItalic", "Roboto-BlackItalic");
            fontNameMap.put("MarkerFelt-Thin", "Montmartre");
            fontNameMap.put("AmericanTypewriter", "robotoslablight");
            fontNameMap.put("AmericanTypewriter-Bold", "robotoslab-regular");
            fontNameMap.put("Arial-BoldItalicMT", "Roboto-BlackItalic");
            fontNameMap.put("Arial-BoldMT", "Roboto-Black");
        }
    }

    /**
     * Static, so the table is built on first use and shared by every instance.
     */
    private static HashMap<String, String> fontNameMap = null;

    public ImageAttributes() {
    }

    /**
     * 解析字串，轉換為float陣列
     */
    private float[] parseFloatArray(String str) {
        // Null input yields null without logging. Commas are dropped and the rest is split on
        // single spaces, so "1, 0, 0, 1, 12, 34" becomes six tokens and parses to {1, 0, 0, 1, 12,
        // 34}; tokens past the sixth are ignored.
        if (str == null) return null;
        str = str.replace(",", "");
        String[] array = str.split(" ");
        // Fewer than six tokens raise IndexOutOfBoundsException, and a non-numeric token,
        // including the empty token left by a double space, raises NumberFormatException; both are
        // logged and turned into null. Text written without spaces, such as "1,2,3,4,5,6",
        // collapses into the single token "123456" and so yields null.
        try {
            return new float[]{
                    Float.parseFloat(array[0]),
                    Float.parseFloat(array[1]),
                    Float.parseFloat(array[2]),
                    Float.parseFloat(array[3]),
                    Float.parseFloat(array[4]),
                    Float.parseFloat(array[5])
            };
        } catch (NumberFormatException e) {
            Log.e(TAG, "converStringToFloatArray | NumberFormatException for string ::" + str, e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "converStringToFloatArray | IndexOutOfBoundsException for string ::" + str, e);
            return null;
        }
    }

    /**
     * 解析字串，轉換為int陣列
     */
    private int[] parseIntArray(String str) {
        // Same parsing rules as parseFloatArray, but reads the first four tokens as ints: "10, 20,
        // 30, 40" gives {10, 20, 30, 40}, while a decimal token such as "2.5" fails and yields
        // null.
        if (str == null) return null;
        str = str.replace(",", "");
        String[] array = str.split(" ");
        try {
            return new int[]{
                    Integer.parseInt(array[0]),
                    Integer.parseInt(array[1]),
                    Integer.parseInt(array[2]),
                    Integer.parseInt(array[3])
            };
        } catch (NumberFormatException e) {
            Log.e(TAG, "converStringToIntegerArray | NumberFormatException for string ::" + str, e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "converStringToIntegerArray | IndexOutOfBoundsException for string ::" + str, e);
            return null;
        }
    }

    public double getScale() {
        return scale;
    }

    public void setTextRect(String textRect) {
        this.textRect = parseIntArray(textRect);
    }

    public void setBackgroundPhoto(String backgroundPhoto) {
        this.backgroundPhoto = backgroundPhoto;
    }

    public void setCapital(String capital) {
        // Null or non-numeric text leaves capital null instead of throwing; the other Integer and
        // Float setters follow the same pattern.
        try {
            this.capital = Integer.parseInt(capital);
        } catch (NumberFormatException | NullPointerException e) {
            this.capital = null;
        }
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setBgWebColor(String bgWebColor) {
        this.bgWebColor = bgWebColor;
    }

    public void setFilteroverlay(String filteroverlay) {
        this.filteroverlay = filteroverlay;
    }

    public void setFilteroverlay2(String filteroverlay2) {
        this.filteroverlay2 = filteroverlay2;
    }

    /**
     * Builds the shared map on the first call. fontName keeps the name as given, while font gets
     * the mapped substitute: "Arial-BoldMT" gives font "Roboto-Black". An unmapped name, null
     * included, is copied into font unchanged.
     */
    public void setFontName(String fontName) {
        if (fontNameMap == null)
            initFontNameMap();

        this.fontName = fontName;
        if (fontNameMap.containsKey(fontName))
            this.font = fontNameMap.get(fontName);
        else
            this.font = fontName;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontRect(String fontRect) {
        this.fontRect = parseIntArray(fontRect);
    }

    public void setFontSize(String fontSize) {
        try {
            this.fontSize = Float.parseFloat(fontSize);
        } catch (NumberFormatException | NullPointerException e) {
            this.fontSize = null;
        }
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setOldTextStyle(String oldTextStyle) {
        try {
            this.oldTextStyle = Integer.parseInt(oldTextStyle);
        } catch (NumberFormatException | NullPointerException e) {
            this.oldTextStyle = null;
        }
    }

    public void setOverlayPhoto(String overlayPhoto) {
        this.overlayPhoto = overlayPhoto;
    }

    public void setOverlayPhoto2(String overlayPhoto2) {
        this.overlayPhoto2 = overlayPhoto2;
    }

    public void setOverlayPhotoMode(String overlayPhotoMode) {
        this.overlayPhotoMode = overlayPhotoMode;
    }

    public void setPhotoYOffset(String photoYOffset) {
        try {
            this.photoYOffset = Float.parseFloat(photoYOffset);
        } catch (NumberFormatException | NullPointerException e) {
            this.photoYOffset = null;
        }
    }

    public void setShadowType(String shadowType) {
        try {
            this.shadowType = Integer.parseInt(shadowType);
        } catch (NumberFormatException e) {
            this.shadowType = null;
        }
    }

    public void setTextLayer(String textLayer) {
        try {
            this.textLayer = Integer.parseInt(textLayer);
        } catch (NumberFormatException | NullPointerException e) {
            this.textLayer = null;
        }
    }

    public void setTextMatrix(String textMatrix) {
        this.textMatrix = parseFloatArray(textMatrix);
    }

    public void setUserPhotoFilter(String userPhotoFilter) {
        this.userPhotoFilter = userPhotoFilter;
    }

    public void setSpare(String spare) {
        // 暫不使用
    }

    public void setUserPhotoMatrix(String userPhotoMatrix) {
        this.userPhotoMatrix = parseFloatArray(userPhotoMatrix);
    }

    /**
     * A null argument leaves the default 1.0; any other text must parse as a double, because a
     * NumberFormatException here is not caught.
     */
    public void setScale(String scale) {
        this.scale = 1.0;
        if (scale != null)
            this.scale = Double.parseDouble(scale);
    }

    /**
     * Requires styleName to be set, since it is dereferenced without a null check. Each known
     * style name, compared ignoring case, overwrites both web colors, and an unknown name leaves
     * them as they were. The tests are independent ifs run in order, so the last matching test
     * decides the colors.
     */
    public void applyStyleColors() {
        if (styleName.equalsIgnoreCase("Color Border")) {
            bgWebColor = "86B7D7";
            textWebColor = "FFFFFF";
        }
        if (styleName.equalsIgnoreCase("Sparkle Frame")) {
            bgWebColor = "F355B3";
            textWebColor  = "F355B3";
        }
        if (styleName.equalsIgnoreCase("Sticky Note")) {
            bgWebColor = "9fd9fe";
            textWebColor = "15226E";
        }
        if (styleName.equalsIgnoreCase("Poem Color")) {
            bgWebColor = "0D6298";
            textWebColor = "FFFFFF";
        }
        if (styleName.equalsIgnoreCase("CSoccer JerseyC")) {
            bgWebColor = "14941E";
            textWebColor = "FFFFFF";
        }
        if (styleName.equalsIgnoreCase("Baseball Jersey")) {
            bgWebColor = "FFFFFF";
            textWebColor = "FC0D1B";
        }
        if (styleName.equalsIgnoreCase("Floating Hearts Text")) {
            bgWebColor = "000000";
            textWebColor = "FFFFFF";
        }
        if (styleName.equalsIgnoreCase("Bikini Bottoms")) {
            bgWebColor = "15226E";
            textWebColor = "9fd9fe";
        }
        if (styleName.equalsIgnoreCase("Text Square")) {
            bgWebColor = "F9C0E3";
            textWebColor = "871F5C";
        }
        if (styleName.equalsIgnoreCase("Color Border")) {
            bgWebColor = "9fd9fe";
            textWebColor = "15226E";
        }
        // The style's text color only fills a missing fontColor, so an explicitly set font color
        // is kept.
        if ((fontColor == null) && (textWebColor != null))
            fontColor = textWebColor;
    }

    /**
     * Returns the parsed text rectangle when there is one. Without it, a fixed default rectangle
     * is returned only if a font rectangle was parsed; with neither, the result is null.
     */
    public int[] getTextRect() {
        int[] rect = textRect;
        if (rect == null) {
            if (fontRect!= null)
                rect = new int[]{20,300,360,80};
        }
        return rect;
    }

    public String getBackgroundPhoto() {
        return backgroundPhoto;
    }


    public Integer getCapital() {
        return capital;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getBgWebColor() {
        return bgWebColor;
    }

    public String getFilteroverlay() {
        return filteroverlay;
    }

    public String getFilteroverlay2() {
        return filteroverlay2;
    }

    public String getFont() {
        return font;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int[] getFontRect() {
        return fontRect;
    }

    public Float getFontSize() {
        return fontSize;
    }

    /**
     * Prefixes '#' so Color.parseColor accepts six- or eight-digit hex: "86B7D7" gives the opaque
     * 0xFF86B7D7. Missing or unparsable text gives 0, so callers cannot tell transparent black
     * from no color.
     */
    public int getBgColor() {
        if (getBgWebColor() != null) {
            try {
                return Color.parseColor("#" + getBgWebColor());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Applies the same conversion as getBgColor to fontColor, which after applyStyleColors may
     * hold the style's text color.
     */
    public int getTextColor() {
        if (getFontColor() != null) {
            try {
                return Color.parseColor("#" + getFontColor());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getOverlayPhoto() {
        return overlayPhoto;
    }

    public String getOverlayPhoto2() {
        return overlayPhoto2;
    }

    public String getOverlayPhotoMode() {
        return overlayPhotoMode;
    }

    public Integer getShadowType() {
        return shadowType;
    }


    public Integer getTextLayer() {
        return textLayer;
    }


    public float[] getTextMatrix() {
        return textMatrix;
    }

    public String getUserPhotoFilter() {
        return userPhotoFilter;
    }


    public float[] getUserPhotoMatrix() {
        return userPhotoMatrix;
    }

    @Override
    public String toString() {
        // Prints the array fields element by element through Arrays.toString.
        return "ImageAttrib [textMatrix=" + Arrays.toString(textMatrix)
                + ", font=" + font + ", fontSize=" + fontSize
                + ", oldTextStyle=" + oldTextStyle + ", capital=" + capital
                + ", shadowType=" + shadowType + ", fontColor=" + fontColor
                + ", fontRect=" + Arrays.toString(fontRect)
                + ", overlayPhoto=" + overlayPhoto + ", overlayPhoto2="
                + overlayPhoto2
                + ", backgroundPhoto=" + backgroundPhoto
                + ", userPhotoMatrix=" + Arrays.toString(userPhotoMatrix)
                + ", userPhotoFilter=" + userPhotoFilter + ", defaultText="
                + defaultText + ", filteroverlay=" + filteroverlay
                + ", filteroverlay2=" + filteroverlay2 + ", overlayPhotoMode="
                + overlayPhotoMode + ", photoYOffset=" + photoYOffset
                + ", textLayer=" + textLayer + "]";
    }
}
