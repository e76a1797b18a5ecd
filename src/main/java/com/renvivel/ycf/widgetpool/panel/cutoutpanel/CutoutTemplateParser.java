/*
 * Loads a cutout template XML from an app asset or a file path and turns it into an immutable
 * TemplateData holding the template's guid, thumbnail, version and layers. loadTemplate opens the
 * stream, parseStream builds a DOM document and hands it to parseDocument, and parseLayers turns
 * each "layer" child of the first "cutout" element into a Layer, sorted by ascending zIndex.
 * Missing or malformed attributes never abort parsing: numbers fall back to Integer.MIN_VALUE or
 * NaN, strings to "undefined", and points and rectangles to the shared sentinels. Any exception
 * while parsing yields null instead of a partial result.
 */
package com.renvivel.ycf.widgetpool.panel.cutoutpanel;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CutoutTemplateParser {

    /**
     * Sentinel returned by parseRect for every layer whose region is missing or does not split
     * into four parts; the same instance is shared by all such layers.
     */
    public static final Rect EMPTY_RECT = new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    /**
     * Sentinel returned by parsePoint for every layer whose center is missing or not exactly two
     * comma-separated parts.
     */
    public static final PointF UNSET_POINT = new PointF(Float.NaN, Float.NaN);
    private Context context;

    /**
     * The holder class is initialized on the first call, so the singleton and its context lookup
     * are created lazily, and the JVM's class initialization makes that creation happen once.
     */
    public static CutoutTemplateParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CutoutTemplateParser INSTANCE = new CutoutTemplateParser();
    }

    /**
     * Parses a cutout template from the given stream and closes it.
     *
     * @return not NULL if success.<br>
     * NULL if not success.
     */
    private static TemplateData parseStream(InputStream in, String templateFolderPath) {
        if (null == in) {
            return null;
        }

        TemplateData td = null;
        // Set only after parseDocument returns normally, so an exception anywhere in building,
        // parsing or reading yields null rather than a half-built td.
        boolean result = false;
        try {
            final DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document doc = dBuilder.parse(in);

            // Merges adjacent text nodes so the child node list read by parseLayers is in
            // normalized form.
            doc.getDocumentElement().normalize();
            td = parseDocument(doc, templateFolderPath);
            in.close();
            result = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result ? td : null;
    }

    private static TemplateData parseDocument(Document doc, String templateFolderPath) {

        // Only the first "cutout" element is read; if there is none, the cast value is null,
        // getChildNodes throws, and parseStream's catch turns that into a null result.
        final Element cutoutElement = (Element) doc.getElementsByTagName("cutout").item(0);
        final NodeList layers = cutoutElement.getChildNodes();

        Log.d("BC_LOG", "childNodes number " + layers.getLength());
        return new TemplateData(templateFolderPath, cutoutElement.getAttribute("guid"), cutoutElement.getAttribute("thumbImage"), parseVersion(cutoutElement.getAttribute("version")), parseLayers(layers));
    }

    private static List<Layer> parseLayers(NodeList nl) {
        List<Layer> layers = new ArrayList<Layer>();

        // Text and comment nodes between layers also appear in the child list and are skipped by
        // the node type check; element names other than "layer" are ignored, matched
        // case-insensitively.
        for (int i = 0; i < nl.getLength(); i++) {
            final Node n = nl.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) n;

                if (element.getNodeName().equalsIgnoreCase("layer")) {
                    final Layer.ImageType type = parseImageType(element.getAttribute("image"));
                    // Only a plain resource keeps its image attribute as the path; for example
                    // "bg.png" gives Static_Resource with path "bg.png", while
                    // "@cutout_foreground" gives that type with path "undefined".
                    final String imagePath = type == Layer.ImageType.Static_Resource ? orUndefined(element.getAttribute("image")) : Layer.ImageType.Undefined.getValue();
                    layers.add(new Layer(parseIntValue(element.getAttribute("zIndex")), orUndefined(element.getAttribute("preset")), type, imagePath, orUndefined(element.getAttribute("image2")), parsePoint(element.getAttribute("center")), parseRect(element.getAttribute("region")), parseFloatValue(element.getAttribute("radius"))));
                }
            }
        }

        // Sorting is stable, so layers with equal zIndex keep document order, and layers without a
        // zIndex (Integer.MIN_VALUE) come first.
        Collections.sort(layers, Layer.ZINDEX_ORDER);

        return layers;
    }

    private static Layer.ImageType parseImageType(String imageTypeStr) {
        // Checks the three reserved values case-insensitively; anything else, including an empty
        // attribute, is treated as Static_Resource.
        return imageTypeStr.equalsIgnoreCase(Layer.ImageType.Cutout_background.getValue()) ? Layer.ImageType.Cutout_background : imageTypeStr.equalsIgnoreCase(Layer.ImageType.Cutout_foreground.getValue()) ? Layer.ImageType.Cutout_foreground : imageTypeStr.equalsIgnoreCase(Layer.ImageType.Undefined.getValue()) ? Layer.ImageType.Undefined : Layer.ImageType.Static_Resource;
    }

    /**
     * Falls back to 1.0 for an empty or non-numeric version, for example "" or "v2".
     */
    private static double parseVersion(String versionStr) {
        try {
            return Double.parseDouble(versionStr);
        } catch (NumberFormatException e) {
            Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("convertVersionString | NumberFormatException for string ::" + versionStr, e)));
        }
        return 1D;
    }

    /**
     * Returns Integer.MIN_VALUE for an empty string without logging, and also for unparsable text
     * such as "12a" after logging it.
     */
    private static int parseIntValue(String iStr) {
        int toReturn = Integer.MIN_VALUE;

        if (iStr.length() > 0) {
            try {
                toReturn = Integer.parseInt(iStr);
            } catch (NumberFormatException e) {
                Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("convertIntString | NumberFormatException for string ::" + iStr, e)));
            }
        }

        return toReturn;
    }

    /**
     * Returns NaN for an empty or unparsable string, so an absent radius or coordinate stays NaN.
     */
    private static float parseFloatValue(String fStr) {
        float val = Float.NaN;
        if (fStr.length() > 0) {
            try {
                val = Float.parseFloat(fStr);
            } catch (NumberFormatException e) {
                Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("convertFloatString | NumberFormatException for string ::" + fStr, e)));
            }

        }
        return val;
    }

    private static String orUndefined(String undefinedStr) {
        return undefinedStr.length() > 0 ? undefinedStr : "undefined";
    }

    private static PointF parsePoint(String ptStr) {
        if (ptStr.length() <= 0)
            return UNSET_POINT;
        String[] pts = ptStr.split(",");
        if (pts.length != 2)
            return UNSET_POINT;
        // Each coordinate is parsed on its own, so "3,x" gives a point of (3, NaN) rather than
        // UNSET_POINT.
        return new PointF(parseFloatValue(pts[0]), parseFloatValue(pts[1]));
    }

    private static Rect parseRect(String rectStr) {
        if (rectStr.length() <= 0)
            return EMPTY_RECT;
        // Drops everything up to the first "(" and the last character, so "(10,20,30,40)" becomes
        // "10,20,30,40"; without a "(" the index is -1 and only the last character is removed.
        rectStr = rectStr.substring(rectStr.indexOf("(") + 1, rectStr.length() - 1);
        String[] rs = rectStr.split(",");
        if (rs.length != 4)
            return EMPTY_RECT;
        // Parts are passed to Rect in left, top, right, bottom order; an unparsable part becomes
        // Integer.MIN_VALUE.
        return new Rect(parseIntValue(rs[0]), parseIntValue(rs[1]), parseIntValue(rs[2]), parseIntValue(rs[3]));
    }

    /**
     * Reads the application context once; loadTemplate uses it to open assets.
     */
    private CutoutTemplateParser() {
        context = Globals.getInstance().getApplicationContext();
    }

    /**
     * Loads a cutout template.
     *
     * @param template_path a path starting with "assets://" for an asset, otherwise a file path
     * @return not NULL if success.<br>
     * NULL if not success.
     */
    public TemplateData loadTemplate(String template_path, String templateFolderPath) {
        InputStream in = null;

        if (template_path.indexOf("assets://") == 0) {
            try {
                in = context.getAssets().open(template_path.substring("assets://".length()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {
            try {
                in = new BufferedInputStream(new FileInputStream(template_path));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // parseStream owns the stream from here and closes it.
        return parseStream(in, templateFolderPath);
    }

    /**
     * Immutable result of a successful parse; layers are already in ascending zIndex order and
     * cannot be modified through this list.
     */
    public static class TemplateData {

        public final String guid;
        public final String thumbImagePath;
        public final double version;
        public final List<Layer> layers;
        public final String templateFolderPath;

        TemplateData(String templateFolderPath, String guid, String thumbImagePath, double version, List<Layer> layers) {
            this.guid = guid;
            this.thumbImagePath = thumbImagePath;
            this.version = version;
            this.layers = Collections.unmodifiableList(layers);
            this.templateFolderPath = templateFolderPath;
        }

        @Override
        public String toString() {

            try {
                StringBuilder sb = new StringBuilder();
                sb.append("<cutout>\n");
                sb.append("  guid: " + guid + "\n");
                sb.append("  version: " + version + "\n");
                sb.append("  thumbImagePath: " + thumbImagePath + "\n");
                sb.append("  templateFolderPath: " + templateFolderPath + "\n");

                // Writes one indented block per layer in list order, that is, by ascending zIndex.
                for (Layer la : layers) {
                    sb.append("  <Layer>\n");
                    sb.append("    zindex: " + la.zIndex + "\n");
                    sb.append("    presetPath: " + la.presetPath + "\n");
                    sb.append("    imageType: " + la.imageType.getValue() + "\n");
                    sb.append("    imagePath: " + la.imagePath + "\n");
                    sb.append("    image2: " + la.image2Path + "\n");
                    sb.append("    center: " + la.center + "\n");
                    sb.append("    rect: " + la.region + "\n");
                    sb.append("    radius: " + la.radius + "\n");
                    sb.append("  </Layer>\n");
                }
                sb.append("</cutout>\n");

                return sb.toString();

            } catch (Throwable e) {

            }

            return toString();
        }
    }

    /**
     * One parsed layer element; fields keep the fallback values chosen by the parser for missing
     * attributes.
     */
    public static class Layer {

        public static enum ImageType {

            /**
             * The string values are what the template's image attribute is matched against, and
             * getValue also supplies the "undefined" fallback path.
             */
            Undefined("undefined"), Static_Resource("static_resource"), Cutout_foreground("@cutout_foreground"), Cutout_background("@cutout_background");

            private final String name;

            private ImageType(String value) {
                name = value;
            }

            public String getValue() {
                return name;
            }
        }

        /**
         * Orders layers by ascending zIndex, with equal values comparing as 0; it is a raw
         * Comparator, so compare casts both arguments to Layer.
         */
        static final Comparator<Layer> ZINDEX_ORDER = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareZIndex((Layer) o1, (Layer) o2);
            }

            public int compareZIndex(Layer l1, Layer l2) {

                if (l1.zIndex < l2.zIndex) {
                    return -1;
                } else if (l1.zIndex > l2.zIndex) {
                    return 1;
                }
                return 0;
            }
        };

        public final int zIndex;
        public final String presetPath;
        public final ImageType imageType;
        public final String imagePath;
        public final String image2Path;
        public final PointF center;
        public final Rect region;
        public final float radius;

        Layer(int zIndex, String presetPath, ImageType imageType, String imagePath, String image2Path, PointF center, Rect region, float radius) {
            this.zIndex = zIndex;
            this.presetPath = presetPath;
            this.imageType = imageType;
            this.imagePath = imagePath;
            this.image2Path = image2Path;
            this.center = center;
            this.region = region;
            this.radius = radius;
        }
    }

}
