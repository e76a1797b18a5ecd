package com.renvivel.ycf.kernelctrl.collageComposer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.renvivel.model.ModelX;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.utility.model.NormalText;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class CollageTemplateParser {
    public Context context;

    public CollageTemplateParser(Context context) {
        this.context = context;
    }

    /**
     * Only null or empty input gives 0. Any other non-numeric text throws NumberFormatException up
     * to the caller.
     */
    private static float parseFloat(String v) {
        if (v == null || v.isEmpty()) return 0;

        return Float.valueOf(v);
    }

    private static int parseInt(String v) {
        if (v == null || v.isEmpty()) return 0;

        return Integer.valueOf(v);
    }

    /**
     * Null or empty gives 0, which as a color int is fully transparent black. Unknown color
     * strings throw IllegalArgumentException from Color.parseColor.
     */
    private static int parseColor(String v) {
        if (v == null || v.isEmpty()) return 0;

        return Color.parseColor(v);
    }

    /**
     * Expects "x,y,width,height". For example, "10,20,300,400" gives Rect(10,20,300,400). Any
     * other part count returns null, including "10,20,300," because split drops trailing empty
     * parts. An inner empty part, as in "10,,300,400", gives y = 0.
     */
    private static CollageParams.Rect parseLayout(String v) {
        if (v == null) return null;

        String[] str = v.split(",");

        if (str.length != 4) return null;

        CollageParams.Rect r = new CollageParams.Rect();

        r.x = parseInt(str[0]);
        r.y = parseInt(str[1]);
        r.width = parseInt(str[2]);
        r.height = parseInt(str[3]);

        return r;
    }

    /**
     * dir and fn are joined with no separator added, so dir has to end with its own separator. Any
     * failure, whether a missing file, an I/O error or a parse error, returns null instead of
     * throwing, and the stream is closed in finally.
     */
    public Collage parseCollage(String dir, String fn) {
        InputStream ips = null;

        try {
            String jsonPath = dir.concat(fn);
            if (dir.indexOf("assets://") == 0) {
                String assPath = jsonPath.substring("assets://".length());
                ips = context.getAssets().open(assPath);
            }
            else {
                ips = new FileInputStream(jsonPath);
            }

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(ips, "UTF-8"));

            StringBuilder builder = new StringBuilder();

            // Lines are appended without their line breaks. This leaves the JSON meaning
            // unchanged, because JSON cannot hold raw line breaks inside strings.
            while (true) {
                String line = bufReader.readLine();

                if (line != null) {
                    builder.append(line);
                } else {
                    break;
                }
            }

            Collage col = ModelX.parse(Collage.class, builder.toString());

            if (col == null) return null;

            // These two values are what save() joins to rebuild the target path.
            col.templateInfo.directory = dir;
            col.templateInfo.fileName = fn;

            return col;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (ips != null) {
                try { ips.close(); } catch (Exception ex1) { }
            }
        }
    }

    /**
     * Root of a parsed template. templateInfo is not parsed from the JSON; parseCollage fills it
     * in after parsing.
     */
    public static class Collage extends ModelX {
        public Attribute guid;
        public Attribute version;
        public Attribute type;
        public Attribute width;
        public Attribute height;
        public Attribute globalMask;
        public Attribute coverMask;
        public Attribute coverImage;
        public Attribute bgColor;
        public Attribute bgImage;
        public Attribute thumbImage;
        public Attribute thumbImageTiny;

        public ArrayList<Image> images;

        public ArrayList<Text> texts;

        public TemplateInfo templateInfo = new TemplateInfo();

        /**
         * A null bgColor attribute or an unparsable value is caught and returns 0.
         */
        public int getBackgroundColor() {
            int rgb = 0;
            try {
                rgb = Color.parseColor(bgColor.value);
            }
            catch (Exception ex) {
                rgb = 0;
            }

            return rgb;
        }

        /**
         * A missing or non-numeric height returns 0 instead of throwing, so 0 can mean the height
         * is unknown.
         */
        public int getHeight() {
            int height = 0;

            try {
                height = Integer.parseInt(this.height.value);
            }
            catch (Exception ex) {
                height = 0;
            }

            return height;
        }

        public int getWidth() {
            int width = 0;

            try {
                width = Integer.parseInt(this.width.value);
            }
            catch (Exception ex) {
                width = 0;
            }

            return width;
        }

        /**
         * Overwrites directory+fileName with the model's toString() output. Errors are only
         * logged. fw is set to null after a successful close so that finally does not close it a
         * second time.
         */
        public void save() {
            FileWriter fw = null;

            try {
                String jsonPath = templateInfo.directory.concat(templateInfo.fileName);
                fw = new FileWriter(jsonPath);

                String jsonData = toString();

                fw.write(jsonData);
                fw.flush();
                fw.close();
                fw = null;
            }
            catch (Exception ex) {
                Log.i("BC_LOG", "" + ex);
            }
            finally {
                if (fw != null) {
                    try { fw.close(); } catch (Exception ex1) { }
                }
            }
        }

        /**
         * A non-static inner class, so every instance belongs to the Collage that created it.
         */
        public class TemplateInfo {
            public String directory;
            public String fileName;
        }

        /**
         * Fields shared by images and texts: stacking order, placement rectangle and item kind.
         */
        public static abstract class ItemBase extends ModelX {
            public Attribute zIndex;
            public Layout layout;
            public Type type;
        }

        public static class Image extends ItemBase {
            public Attribute imagePath;
            public ArrayList<ImageMask> imageMasks;

            /**
             * Reports "imageMask" to ModelX as its tag name.
             */
            public static class ImageMask extends ModelX {
                public Layout layout;
                public Attribute src;

                @Override
                protected String getTagName() {
                    return "imageMask";
                }
            }
        }

        public static class Text extends ItemBase {
            public Attribute align;
            public Attribute alignVertical;
            public Attribute fontFamily;
            public FontStyle fontStyle;
            public Attribute color;
            public Attribute size;
            public Attribute multiLineSpace;
            public Attribute multiLineNumber;
            public Attribute format;

            public Attribute shadowColor;
            public Attribute shadowOffset;
            public Attribute shadowRadius;

            public NormalText normalText;

            /**
             * A missing color attribute or an unparsable value leaves the result at 0.
             */
            public int getColor() {
                int color = 0;
                try {
                    color = Color.parseColor(this.color.value);
                }
                catch (Exception ex) { }

                return color;
            }

            /**
             * Reads shadowRadius, shadowOffset and shadowColor without null checks, so all three
             * attributes must be present. The offset has to be "x,y"; for example, "2,3" gives x=2
             * and y=3. Any other part count leaves the offset at 0,0.
             */
            public com.renvivel.ycf.kernelctrl.collageComposer.CollageParams.Shadow getShadow() {
                float radius = parseFloat(shadowRadius.value);
                float x = 0;
                float y = 0;
                String[] str = shadowOffset.value.split(",");
                if (str.length == 2) {
                    x= parseFloat(str[0]);
                    y = parseFloat(str[1]);
                }

                int color = parseColor(shadowColor.value);

                com.renvivel.ycf.kernelctrl.collageComposer.CollageParams.Shadow shadow = new com.renvivel.ycf.kernelctrl.collageComposer.CollageParams.Shadow(radius, x, y, color);

                return shadow;
            }

            /**
             * An empty or null size value gives 0.
             */
            public int getSize() {
                return parseInt(size.value);
            }

            /**
             * Resolution order is the localized field, then normalText.def, then null. If the
             * language field is missing, normalText is null, or the element is null, the catch
             * returns def. An empty localized string also falls back to def. If def is then null,
             * the NullPointerException lands in the catch, which returns null.
             */
            public String getText() {
                Field f;
                // The localized text is looked up by the language code as a field name of NormalText
                String languageCode = LocaleHelper.getLanguageCode();
                try {
                    f = this.normalText.getClass().getField(languageCode);
                    String str = ((ValueElement) f.get(this.normalText)).value;
                    if (str.isEmpty()) {
                        str = this.normalText.def.value;
                    }
                    return str;
                }
                catch (Exception ex) {
                    if (normalText != null && normalText.def != null) {
                        return this.normalText.def.value;
                    }
                    else {
                        return null;
                    }
                }
            }
        }

        public static class FontStyle extends Attribute {
            public FontStyle(String v) {
                super(v);
            }

            /**
             * Matching is case-insensitive and by substring. "Bold Italic" gives BOLD|ITALIC, and
             * "semibold" also counts as bold.
             */
            public int getStyleFlags() {
                int mode = 0;
                if (value.toLowerCase(Locale.US).contains("bold")) mode |= Typeface.BOLD;
                if (value.toLowerCase(Locale.US).contains("italic")) mode |= Typeface.ITALIC;
                return mode;
            }
        }

        public static class Layout extends Attribute {
            public Layout(String v) {
                super(v);
            }

            /**
             * With dpiScale exactly 1, the parseLayout result is returned as is, which may be null
             * for a malformed value.
             */
            public CollageParams.Rect getRect(double dpiScale) {
                CollageParams.Rect rect = parseLayout(value);
                if (dpiScale == 1) {
                    return rect;
                }

                // Scale the edges, then derive the size from the scaled edges
                int x2 = (int) ((rect.x + rect.width) * dpiScale);
                int y2 = (int) ((rect.y + rect.height) * dpiScale);

                // Worked example with x=3, width=3 and scale 1.5: x2 = (int)9.0 = 9, x = (int)4.5
                // = 4, so width = 5. Scaling the width directly would give (int)4.5 = 4, and the
                // right edge would end at 8 instead of 9. A neighbour placed at 9 would then leave
                // a one-pixel gap.
                rect.x = (int) (rect.x * dpiScale);
                rect.y = (int) (rect.y * dpiScale);
                rect.width = x2 - rect.x;
                rect.height = y2 - rect.y;

                return rect;
            }
        }

        /**
         * All checks are null-safe. isLocation matches by prefix, so "location_city",
         * "location_country" and any other "location_" value count as locations.
         */
        public static class Type extends Attribute {
            public static final String TYPE_IMAGE_DYNAMIC = "dynamic";
            public static final String TYPE_TEXT_NORMAL = "normal";
            public static final String TYPE_TEXT_DATETIME = "datetime";
            public static final String TYPE_TEXT_LOCATION = "location_";
            public static final String TYPE_TEXT_LOCATION_CITY = TYPE_TEXT_LOCATION + "city";
            public static final String TYPE_TEXT_LOCATION_COUNTRY = TYPE_TEXT_LOCATION + "country";

            public Type(String v) {
                super(v);
            }

            public boolean isDynamic() {
                return value != null && value.equals(TYPE_IMAGE_DYNAMIC);
            }

            public boolean isDatetime() {
                return value != null && value.equals(TYPE_TEXT_DATETIME);
            }

            public boolean isLocation() {
                return value != null && value.startsWith(TYPE_TEXT_LOCATION);
            }

            public boolean isNormal() {
                return value != null && value.equals(TYPE_TEXT_NORMAL);
            }
        }
    }
}
