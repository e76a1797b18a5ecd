/*
 * Reads one makeup template XML, from app assets or a plain file, and appends the rows it
 * describes to the lists of the ParseResult's data: styles, pattern and tattoo-mask entries,
 * colors, palettes, pattern records, feather styles, looks with their effects, and translations.
 * parse() visits the first tag of each configured section name and dispatches its direct children
 * by tag name, then reads every preset and Translation tag under makeup. Patterns and palettes
 * already held by the DAOs are skipped (palettes only for non-SKU sources), and palettes parsed
 * earlier in the same run are found again through result.data, so the order in which tags are read
 * matters. Checked XML and I/O failures are stored in result.exception instead of being thrown.
 */
package com.renvivel.ycf.funcamdatabase;

import android.text.TextUtils;

import com.renvivel.ycf.funcamdatabase.color.ColorEntry;
import com.renvivel.ycf.funcamdatabase.feather.FeatherStyleEntry;
import com.renvivel.ycf.funcamdatabase.effectinfo.EffectInfo;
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
import com.pf.common.utility.SneakyThrow;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An instance is bound to one file through its constructor; calling parse() a second time reads
 * the file again and appends duplicate rows to the same result.
 */
final class TemplateParser {

    public TemplateParser(FuncamDataStore.ParseParams params, FuncamDataStore.ParseResult result) {
        this.params = params;
        this.result = result;
        pathPrefix = params.folder;
        resourcePath = pathPrefix + params.fileName;
        sourceType = params.sourceType;
    }

    /**
     * Returns the engine_color value stored in the extra JSON of the colorOrder-th color of a
     * palette, or "" for any pattern type other than wig. The first argument is matched against
     * the guids of palettes parsed earlier in this run, whose colors come from
     * result.data.paletteColors; only when none matches are the sticker and set DAOs asked.
     * Example: a wig palette with three colors and colorOrder 1 reads the second color's extra.
     */
    private String getEngineColor(String patternGuid, String patternType, int colorOrder) {
        // equals is called on the literal, so a null patternType returns "" as well.
        if (!"wig".equals(patternType)) {
            return "";
        }

        // Starts empty so that when no palette is found anywhere, the size check below selects no
        // color.
        List<ColorEntry> colors = Collections.emptyList();
        PaletteEntry parsedPalette = findParsedPalette(patternGuid);
        if (parsedPalette != null) {
            // A parsed palette's colors are those whose getPaletteId() equals the palette's
            // getColorSetGuid().
            String paletteGuid = parsedPalette.getColorSetGuid();
            colors = findParsedPaletteColors(paletteGuid);
        } else {
            // Stored data is consulted only when this run has not parsed a palette with the same
            // guid, so a palette in the current file takes precedence over the stored one.
            PaletteEntry storedPalette = FunCamDatabase.getStickerDao().get(patternGuid);
            if (storedPalette != null) {
                String strPaletteGuid = storedPalette.getColorSetGuid();
                colors = FunCamDatabase.getSetDao().getItems(strPaletteGuid);
            }
        }

        // Guards the index: a colorOrder at or beyond the size, e.g. 2 for a two-color palette,
        // gives null instead of an IndexOutOfBoundsException.
        ColorEntry entry = colors.size() > colorOrder ? colors.get(colorOrder) : null;
        try {
            // A null entry is turned into an empty string, which org.json rejects with a
            // JSONException, so a missing color ends in the catch below and returns "".
            JSONObject obj = new JSONObject(entry != null ? entry.getExtra() : "");
            // optString gives "" when the extra JSON lacks an engine_color key, so a missing key
            // ends the same way as a missing color.
            return obj.optString("engine_color");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Collects, in parse order, every color already appended to result.data.paletteColors whose
     * getPaletteId() equals guid; the returned list is new and empty when nothing matches. The
     * whole list is scanned on each call, so the cost grows with the number of palette colors
     * parsed so far.
     */
    private List<ColorEntry> findParsedPaletteColors(String guid) {
        List<ColorEntry> result = new ArrayList<>();
        // this.result is needed here because the local list shadows the field of the same name.
        for (ColorEntry entry : this.result.data.paletteColors) {
            if (entry.getPaletteId().equals(guid)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Turns an optional relative path from an attribute into a full one: a null or empty value
     * stays "" instead of becoming the bare folder, while e.g. "m/o.bin" with prefix "/data/t/"
     * becomes "/data/t/m/o.bin". Only the obb_path and occluder_path attributes go through this
     * rule; mask src paths are prefixed directly.
     */
    private String prefixPath(String resPath) {
        if (!TextUtils.isEmpty(resPath)) {
            resPath = pathPrefix + resPath;
        } else {
            resPath = "";
        }
        return resPath;
    }

    /**
     * Linear search over the palettes appended to result.data during this run; returns the first
     * with an equal guid, or null. Palettes stored by earlier runs are not seen here, so callers
     * that must also cover them query the sticker DAO or FuncamDataStore.hasPalette as well.
     */
    private PaletteEntry findParsedPalette(String guid) {
        for (final PaletteEntry palette : this.result.data.palettes) {
            if (palette.getGuid().equals(guid)) {
                return palette;
            }
        }
        return null;
    }

    /**
     * True when this run already produced a palette with this guid; combined with
     * FuncamDataStore.hasPalette to decide whether an effect creates a new palette.
     */
    private boolean hasParsedPalette(String guid) {
        return findParsedPalette(guid) != null;
    }

    /**
     * Unlike getElementsByTagName, which searches all descendants, this checks only the direct
     * children of parent and returns the first Element whose node name equals tagName, or null.
     * Text and comment nodes between tags are passed over by the instanceof test.
     */
    private Element findChildElement(Element parent, String tagName) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && tagName.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Reads the whole file in one pass and appends to result.data; it returns nothing and stores
     * checked parser and I/O exceptions in result.exception. Rows appended before a failure stay
     * in result.data. Unchecked failures, such as a NumberFormatException from a malformed number
     * or a NullPointerException when there is no makeup tag, are not caught and leave the method
     * after the finally block closes the stream.
     */
    protected void parse() {
        InputStream in = null;
        try {
            FuncamDataStore.ParsedData data = result.data;
            if (resourcePath.indexOf("assets://") == 0) {
                in = FuncamDataStore.assets.open(resourcePath.substring("assets://".length()));
            } else {
                in = new FileInputStream(resourcePath);
            }
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            // normalize() merges adjacent text nodes and drops empty ones across the whole tree
            // before any tag is read.
            doc.getDocumentElement().normalize();
            // Only the first makeup tag is read; if there is none, item(0) is null and the
            // getAttribute call below throws NullPointerException.
            Element makeup = (Element) doc.getElementsByTagName("makeup").item(0);
            // The version attribute must hold a float, e.g. "2.0"; an empty or missing attribute
            // makes parseFloat throw NumberFormatException, which is not among the caught types.
            Float version = Float.parseFloat(makeup.getAttribute("version"));
            // Written to a static field before any section is read, so the value is shared by the
            // whole FuncamDataStore class and holds the version of the last file parsed.
            FuncamDataStore.version = version;
            // Built once and passed to every createColorEntry call of this parse.
            final String emptyEngineColorJson = UIDataType.TintColor.EngineColorData.createEmptyJson().toString();
            // Each name in FuncamDataStore.elementNames selects one section; names with no
            // matching tag are skipped.
            for (String name : FuncamDataStore.elementNames) {
                NodeList nodeList = makeup.getElementsByTagName(name);
                if (nodeList.getLength() == 0) {
                    continue;
                }
                // getElementsByTagName searches all descendants of makeup, so the first tag with
                // this name at any depth is used and further tags with the same name are ignored.
                Element patternRoot = (Element) nodeList.item(0);
                NodeList patternRootChild = patternRoot.getChildNodes();
                // Counts palettes within one section across its colors, level_color and palettes
                // children in document order, and is reset for each section name. Example: in a
                // section other than eye_shadow or lipstick, two color tags followed by a palettes
                // tag with one new palette give orders 1, 2 and 3.
                int paletteOrder = 0;
                for (int j = 0; j < patternRootChild.getLength(); j++) {
                    Node patternSubNode = patternRootChild.item(j);
                    // Only direct children named patterns, colors, palettes or styles are handled;
                    // other children, including text nodes, fall through without effect.
                    if (patternSubNode.getNodeName().equals("patterns")) {

                        // parse makeup
                        Element patternList = (Element) patternSubNode;
                        // getElementsByTagName also finds pattern tags nested deeper inside this
                        // patterns tag.
                        NodeList patternNodeList = patternList.getElementsByTagName("pattern");
                        for (int k = 0; k < patternNodeList.getLength(); k++) {

                            Element patternTag = (Element) patternNodeList.item(k);
                            String styleGuid = patternTag.getAttribute("guid");
                            // Every style from a patterns block is stored with the EDIT support
                            // mode.
                            final String styleSource = UIDataType.SupportMode.EDIT.name();

                            // patterns that are already stored are skipped
                            if (FunCamDatabase.getTattooDao().get(styleGuid) != null) {
                                // A pattern whose guid the tattoo DAO already returns is skipped
                                // whole: no style, entries, colors or pattern records are produced
                                // for it.
                                continue;
                            }
                            // The thumbnail attribute is combined with the file version by
                            // FuncamDataStore.versionedThumbnail; the folder prefix is added
                            // later, when the style entry is built.
                            String thumbnail = FuncamDataStore.versionedThumbnail(patternTag.getAttribute("thumbnail"), version);
                            String textureSpport = patternTag.getAttribute("texture_supported_mode");

                            List<PatternEntry> patternEntries = new ArrayList<>();
                            List<TattooMaskEntry> maskStyleEntries = new ArrayList<>();
                            UIDataType.LipstickProfile profile = UIDataType.LipstickProfile.createNone();
                            UIDataType.EyebrowMode eyebrowMode = UIDataType.EyebrowMode.NONE;
                            // Assigned only inside the block below, which scopes the per-pattern
                            // node lists and JSON.
                            String colorEntryJson;
                            {
                                JSONObject json = new JSONObject();

                                // Localized names from all name tags under the pattern, turned
                                // into one string.
                                String patternNames = FuncamDataStore.parseNames(patternTag.getElementsByTagName("name")).toString();

                                NodeList maskNodeList = patternTag.getElementsByTagName("pattern_mask");
                                NodeList tattooMaskNodeList = patternTag.getElementsByTagName("tattoo_mask");

                                NodeList lipstickProfiles = patternTag.getElementsByTagName("lipstick_profile");
                                NodeList coloredMasks = patternTag.getElementsByTagName("colored_mask");

                                NodeList colorList = patternTag.getElementsByTagName("color");
                                NodeList paletts = patternTag.getElementsByTagName("palettes");
                                NodeList eyebrowModes = patternTag.getElementsByTagName("eyebrow_mode");

                                // Cleared by a missing mask file; once false, the remaining mask
                                // loops do not start and the buffered pattern entries, tattoo
                                // masks and style are dropped at the end. Colors and pattern
                                // records are appended to data as soon as they are read, so they
                                // are kept even when this pattern ends invalid.
                                boolean valid = true;
                                // parse pattern mask
                                String pattern_color = "";
                                // The loop test re-reads valid, so a break from the inner loop
                                // also stops the remaining pattern_mask tags.
                                for (int k1 = 0; k1 < maskNodeList.getLength() && valid; k1++) {
                                    // mask tag
                                    Element maskTag = (Element) maskNodeList.item(k1);
                                    // Mask order restarts at 1 for each pattern_mask tag, so two
                                    // such tags with two masks each give orders 1, 2, 1, 2.
                                    NodeList ml = maskTag.getElementsByTagName("mask");
                                    for (int i1 = 0; i1 < ml.getLength(); i1++) {
                                        Element m = (Element) ml.item(i1);
                                        String srcOrig = m.getAttribute("src");
                                        String src = pathPrefix + srcOrig;
                                        String imagePathOrig = m.getAttribute("imagesrc");
                                        String imagePath = pathPrefix + imagePathOrig;
                                        String obbPath = prefixPath(m.getAttribute("obb_path"));
                                        String occluderPath = prefixPath(m.getAttribute("occluder_path"));

                                        // An empty src or imagesrc attribute is allowed; only a
                                        // non-empty one must name an existing file. && binds
                                        // tighter than ||, so the test reads as (src given and
                                        // missing) or (image given and missing).
                                        if (!TextUtils.isEmpty(srcOrig) && !FuncamDataStore.isFileExist(src) || !TextUtils.isEmpty(imagePathOrig) && !FuncamDataStore.isFileExist(imagePath)) {
                                            valid = false;
                                            break;
                                        }
                                        // Overwritten by every mask, so the style's default color
                                        // comes from the last mask read, or stays empty when there
                                        // are no masks.
                                        pattern_color = m.getAttribute("defaultcolor");

                                        // Mask attributes are copied as strings into one JSON
                                        // object that becomes the entry's color field; a missing
                                        // attribute is stored as "" because getAttribute returns
                                        // an empty string for it.
                                        JSONObject pattern_object = new JSONObject();
                                        try {
                                            pattern_object.put("position", m.getAttribute("position"));
                                            pattern_object.put("eyeleft", m.getAttribute("eyeleft"));
                                            pattern_object.put("eyetop", m.getAttribute("eyetop"));
                                            pattern_object.put("eyeright", m.getAttribute("eyeright"));
                                            pattern_object.put("eyebottom", m.getAttribute("eyebottom"));
                                            pattern_object.put("eyeshadowside", m.getAttribute("eyeshadowside"));
                                        } catch (JSONException ignore) {
                                        }
                                        String shapesrc = m.getAttribute("shapesrc");

                                        try {
                                            pattern_object.put("shapesrc", pathPrefix + shapesrc);
                                            pattern_object.put("browhead", m.getAttribute("browhead"));
                                            pattern_object.put("browtop", m.getAttribute("browtop"));
                                            pattern_object.put("browtail", m.getAttribute("browtail"));
                                            pattern_object.put("basicbrowhead", m.getAttribute("basicbrowhead"));
                                            pattern_object.put("basicbrowtop", m.getAttribute("basicbrowtop"));
                                            pattern_object.put("basicbrowtail", m.getAttribute("basicbrowtail"));
                                            pattern_object.put("basiceyehead", m.getAttribute("basiceyehead"));
                                            pattern_object.put("basiceyetop", m.getAttribute("basiceyetop"));
                                            pattern_object.put("basiceyetail", m.getAttribute("basiceyetail"));
                                        } catch (JSONException ignore) {
                                        }

                                        try {
                                            // imagesrc is stored with the folder prefix applied,
                                            // the same path whose existence was checked above.
                                            pattern_object.put("imagesrc", imagePath);
                                        } catch (JSONException ignore) {
                                        }
                                        try {
                                            pattern_object.put("modelanchorleft", m.getAttribute("modelanchorleft"));
                                            pattern_object.put("modelanchorright", m.getAttribute("modelanchorright"));
                                            pattern_object.put("modelanchorlefttop", m.getAttribute("modelanchorlefttop"));
                                            pattern_object.put("modelanchorleftbottom", m.getAttribute("modelanchorleftbottom"));
                                            pattern_object.put("modelanchorrighttop", m.getAttribute("modelanchorrighttop"));
                                            pattern_object.put("modelanchorrightbottom", m.getAttribute("modelanchorrightbottom"));
                                            pattern_object.put("eyewearwidth", m.getAttribute("eyewearwidth"));
                                            pattern_object.put("secondsrc", pathPrefix + m.getAttribute("secondsrc"));
                                        } catch (JSONException ignore) {
                                        }
                                        try {
                                            pattern_object.put("modelanchorlefteye", m.getAttribute("modelanchorlefteye"));
                                            pattern_object.put("modelanchorrighteye", m.getAttribute("modelanchorrighteye"));
                                            pattern_object.put("modelanchorleftface", m.getAttribute("modelanchorleftface"));
                                            pattern_object.put("modelanchorrightface", m.getAttribute("modelanchorrightface"));
                                            pattern_object.put("wigshadowstrength", m.getAttribute("wigshadowstrength"));
                                        } catch (JSONException ignore) {
                                        }
                                        String color = pattern_object.toString();
                                        // Pattern masks carry no thumbnail or color-set id; their
                                        // obb and occluder paths are "" when those attributes are
                                        // empty.
                                        patternEntries.add(new PatternEntry(styleGuid, String.valueOf(i1 + 1), src, color, "", "", obbPath, occluderPath));
                                    }
                                }

                                // parse tattoo mask
                                for (int k1 = 0; k1 < tattooMaskNodeList.getLength() && valid; k1++) {
                                    // mask tag
                                    Element maskTag = (Element) tattooMaskNodeList.item(k1);
                                    NodeList ml = maskTag.getElementsByTagName("mask");
                                    for (int i1 = 0; i1 < ml.getLength(); i1++) {
                                        Element m = (Element) ml.item(i1);
                                        // Unlike pattern masks, a tattoo mask's src is always
                                        // checked for existence, with no exception for an empty
                                        // attribute.
                                        String src = m.getAttribute("src");
                                        src = pathPrefix + src;
                                        JSONObject color_object = new JSONObject();
                                        try {
                                            color_object.put("eyeleft", m.getAttribute("eyeleft"));
                                            color_object.put("eyetop", m.getAttribute("eyetop"));
                                            color_object.put("eyeright", m.getAttribute("eyeright"));
                                            color_object.put("eyebottom", m.getAttribute("eyebottom"));
                                            color_object.put("browhead", m.getAttribute("browhead"));
                                            color_object.put("browtop", m.getAttribute("browtop"));
                                            color_object.put("browtail", m.getAttribute("browtail"));
                                            color_object.put("side", m.getAttribute("side"));
                                            color_object.put("position", m.getAttribute("position"));
                                            color_object.put("blend_mode", m.getAttribute("blend_mode"));
                                            color_object.put("intensity", m.getAttribute("intensity"));
                                        } catch (JSONException ignore) {
                                        }
                                        String color = color_object.toString();
                                        if (FuncamDataStore.isFileExist(src)) {
                                            // Tattoo entries wait in maskStyleEntries and reach
                                            // data only if the whole pattern stays valid.
                                            maskStyleEntries.add(new TattooMaskEntry(styleGuid, String.valueOf(i1 + 1), src, color, "", ""));
                                        } else {
                                            valid = false;
                                            break;
                                        }
                                    }
                                }

                                // parse colored mask
                                for (int k1 = 0; k1 < coloredMasks.getLength() && valid; k1++) {
                                    final Element mask = (Element) coloredMasks.item(k1);
                                    NodeList ml = mask.getElementsByTagName("mask");
                                    for (int i1 = 0; i1 < ml.getLength(); i1++) {
                                        final Element m = (Element) ml.item(i1);
                                        // A colored_mask entry needs src to exist; secondsrc is
                                        // checked only when given, and the thumbnail gets the
                                        // folder prefix only when non-empty.
                                        final String src = pathPrefix + m.getAttribute("src");
                                        final String secondSrc_orig = m.getAttribute("secondsrc");
                                        final String thumbnail_orig = m.getAttribute("thumbnail");
                                        final String maskThumbnail = thumbnail_orig.isEmpty() ? "" : pathPrefix + thumbnail_orig;
                                        final String secondSrc = pathPrefix + secondSrc_orig;

                                        if (!FuncamDataStore.isFileExist(src) || (!TextUtils.isEmpty(secondSrc_orig) && !FuncamDataStore.isFileExist(secondSrc))) {
                                            valid = false;
                                            break;
                                        }

                                        JSONObject color_object = new JSONObject();
                                        try {
                                            color_object.put("modelanchorleft", m.getAttribute("modelanchorleft"));
                                            color_object.put("modelanchorright", m.getAttribute("modelanchorright"));
                                            color_object.put("modelanchorlefttop", m.getAttribute("modelanchorlefttop"));
                                            color_object.put("modelanchorleftbottom", m.getAttribute("modelanchorleftbottom"));
                                            color_object.put("modelanchorrighttop", m.getAttribute("modelanchorrighttop"));
                                            color_object.put("modelanchorrightbottom", m.getAttribute("modelanchorrightbottom"));
                                            color_object.put("eyewearwidth", m.getAttribute("eyewearwidth"));
                                            // secondsrc is written as "" rather than the bare
                                            // folder when the attribute is empty.
                                            color_object.put("secondsrc", !TextUtils.isEmpty(secondSrc_orig) ? secondSrc : "");
                                        } catch (JSONException ignore) {
                                        }
                                        final String maskColorJson = color_object.toString();

                                        // A fresh guid ties this mask to its colors: every color
                                        // tag inside the mask gets it as intrinsic id, and the
                                        // pattern entry below stores the same value.
                                        final String colorIntrinsic = FuncamDataStore.newGuid();
                                        NodeList colorNodeList = m.getElementsByTagName("color");
                                        for (int colorNodeIndex = 0; colorNodeIndex < colorNodeList.getLength(); colorNodeIndex++) {
                                            final Node colorNode = colorNodeList.item(colorNodeIndex);
                                            // The source type name fills createColorEntry's
                                            // color_order argument; intensity is passed as -1,
                                            // shimmer off, and no engine color or hair dye mode.
                                            final String color_order = sourceType.name();

                                            ColorEntry entry = createColorEntry(colorIntrinsic, colorNode, -1, false, -1, -1, name, null, null, emptyEngineColorJson, color_order);
                                            // Appended at once, before it is known whether the
                                            // rest of this pattern is valid.
                                            data.colors.add(entry);
                                        }

                                        patternEntries.add(new PatternEntry(styleGuid, String.valueOf(i1 + 1), src, maskColorJson,
                                                maskThumbnail, colorIntrinsic, "", ""));
                                    }
                                }

                                // parse lipstick type
                                for (int k4 = 0; k4 < lipstickProfiles.getLength(); k4++) {
                                    final Element ele = (Element) lipstickProfiles.item(k4);
                                    final UIDataType.LipstickProfile.LipstickType lipstickType = UIDataType.LipstickProfile.parseType(ele.getAttribute("type"));
                                    profile = new UIDataType.LipstickProfile(lipstickType);
                                }

                                // As with the lipstick profile, the last eyebrow_mode tag wins and
                                // NONE stays when there is none.
                                for (int k4 = 0; k4 < eyebrowModes.getLength(); k4++) {
                                    final Element ele = (Element) eyebrowModes.item(k4);
                                    eyebrowMode = UIDataType.EyebrowMode.fromKey(ele.getAttribute("type"));
                                }

                                // parse color
                                for (int k4 = 0; k4 < colorList.getLength(); k4++) {
                                    Element color_tag = (Element) colorList.item(k4);
                                    String guid = color_tag.getAttribute("guid");
                                    // Each color tag's guid is linked to this style with a count
                                    // of 1 and no intensity string.
                                    data.patternRecords.add(new PatternRecord(styleGuid, guid, sourceType.name(), 1, null, "", ""));
                                }

                                // parse palette
                                if (paletts.getLength() > 0) {
                                    final Element palette_tag = (Element) paletts.item(0);
                                    NodeList paletteNodeList = palette_tag.getElementsByTagName("palette_guid");
                                    for (int i = 0; i < paletteNodeList.getLength(); ++i) {
                                        final Element palette = (Element) paletteNodeList.item(i);
                                        String paletteGuid = palette.getTextContent().trim();
                                        final String intensitiesStr = palette.getAttribute("color_intensities");
                                        // Example: color_intensities "20,40,60" gives three
                                        // intensities and a count of 3, while an empty attribute
                                        // gives 0; the raw string is stored unchanged in the
                                        // record.
                                        final String[] intensities = intensitiesStr.isEmpty() ? new String[0] : intensitiesStr.split(",");
                                        final int numOfIntensities = intensities != null ? intensities.length : 0;
                                        final String radius = palette.getAttribute("radius");

                                        PatternRecord patternRecord = new PatternRecord(styleGuid, paletteGuid, sourceType.name(), numOfIntensities, intensitiesStr, radius, "");
                                        data.patternRecords.add(patternRecord);
                                    }
                                }

                                // lipstick_type and eyebrow_mode are the only keys of the style's
                                // JSON; unlike the ignored JSONExceptions of the mask attributes,
                                // a failure here is rethrown.
                                try {
                                    json.put("lipstick_type", profile.getType().name());
                                    json.put("eyebrow_mode", eyebrowMode.getKey());
                                } catch (Throwable e) {
                                    // rethrow() does not return
                                    SneakyThrow.sneakyThrow(e);
                                    throw null;
                                }

                                // parse style
                                String thumbnailPath = pathPrefix + thumbnail;
                                String source = sourceType.name();
                                float version_f = version;
                                boolean isDownload = sourceType == UIDataType.SourceType.DOWNLOAD;
                                colorEntryJson = json.toString();
                                // The default color is the last mask's defaultcolor attribute
                                // passed through normalizeColor; it stays "" when no mask gave
                                // one.
                                String defaultColor = !TextUtils.isEmpty(pattern_color) ? FuncamDataStore.normalizeColor(pattern_color) : "";
                                String textureModeStr = !TextUtils.isEmpty(textureSpport) ? textureSpport : "";
                                final StyleEntry styleEntry = new StyleEntry(styleGuid, name, patternNames, thumbnailPath, source, styleSource, version_f, isDownload, "", colorEntryJson, defaultColor, textureModeStr);
                                // Only now are the buffered pattern entries, tattoo masks and the
                                // style published to data, so an invalid pattern leaves none of
                                // them.
                                if (valid) {
                                    for (PatternEntry entry : patternEntries) {
                                        data.patternEntries.add(entry);
                                    }
                                    for (TattooMaskEntry maskStyleEntry : maskStyleEntries) {
                                        data.tattooMaskEntries.add(maskStyleEntry);
                                    }
                                    data.styles.add(styleEntry);
                                }
                            }
                        }
                    } else if (patternSubNode.getNodeName().equals("colors")) {
                        // engine_colors is looked up as a direct child of the section tag, beside
                        // this colors tag rather than inside it. Its values pair with color tags
                        // by position, e.g. the third engine_color goes with the third color;
                        // without the tag every color gets a null engine color.
                        Element engineColorsTag = findChildElement(patternRoot, "engine_colors");
                        List<String> engineColors;
                        if (engineColorsTag != null) {
                            engineColors = new ArrayList<>();
                            NodeList engineColorNodes = engineColorsTag.getElementsByTagName("engine_color");
                            for (int c1 = 0; c1 < engineColorNodes.getLength(); c1++) {
                                engineColors.add(engineColorNodes.item(c1).getTextContent().trim());
                            }
                        } else {
                            engineColors = null;
                        }
                        Element colorsTag = (Element) patternSubNode;
                        NodeList colorNodes = colorsTag.getElementsByTagName("color");
                        // level_color tags are handled in a separate loop after all color tags.
                        NodeList levelColorNodes = colorsTag.getElementsByTagName("level_color");
                        for (int c1 = 0; c1 < colorNodes.getLength(); c1++) {
                            Node colorNode = colorNodes.item(c1);
                            Element colorTag = (Element) colorNode;
                            String intensity = colorTag.getAttribute("intensity");
                            // Every color in this block gets its own new color-set id, unlike
                            // palette colors, which share one per palette.
                            String colorSetId = FuncamDataStore.newGuid();
                            int intensityValue = FuncamDataStore.toInt(intensity);
                            String engineColor;
                            if (engineColors != null && engineColors.size() > c1) {
                                engineColor = engineColors.get(c1);
                            } else {
                                engineColor = null;
                            }
                            ColorEntry entry = createColorEntry(colorSetId, colorNode, intensityValue, false, -1, -1, name, engineColor, null,
                                    emptyEngineColorJson, sourceType.name());
                            // The color is kept even when the palette built from it is skipped
                            // below.
                            data.colors.add(entry);
                            // eye shadow and lipstick colors get no palette of their own
                            if (!name.equals("eye_shadow") && !name.equals("lipstick")) {
                                // The palette guid is the color's getGuid() when non-empty,
                                // otherwise its getPaletteId(); the resulting palette is built
                                // with the color's getPaletteId() as its second argument and a
                                // count of 1.
                                String paletteGuid = !TextUtils.isEmpty(entry.getGuid()) ? entry.getGuid() : entry.getPaletteId();
                                // Incremented before the existence check, so a skipped palette
                                // still uses up an order value.
                                paletteOrder++;
                                PaletteEntry palette = new PaletteEntry(paletteGuid, entry.getPaletteId(), 1, "", "", sourceType.name(), version,
                                        paletteOrder, sourceType == UIDataType.SourceType.DOWNLOAD, "", name, "", "");
                                // A palette already in the sticker DAO is skipped, except for SKU
                                // sources, which always add it again.
                                if (!FunCamDatabase.getStickerDao().exists(palette.getGuid()) || sourceType == UIDataType.SourceType.SKU) {
                                    data.palettes.add(palette);
                                    // When the color names a pattern_guid, that pattern is linked
                                    // to the new palette with the raw intensity attribute string.
                                    String patternGuid = colorTag.getAttribute("pattern_guid");
                                    if (!TextUtils.isEmpty(patternGuid)) {
                                        result.data.patternRecords.add(new PatternRecord(patternGuid, palette.getGuid(), params.sourceType.name(), 1,
                                                intensity, "", ""));
                                    }
                                }
                            }
                        }
                        for (int c1 = 0; c1 < levelColorNodes.getLength(); c1++) {
                            Node colorNode = levelColorNodes.item(c1);
                            Element colorTag = (Element) colorNode;
                            int intensityValue = FuncamDataStore.toInt(((Element) colorNode).getAttribute("intensity"));
                            // Each level color gets a new guid as its intrinsic id, and
                            // createHexColorEntry decodes its 12-character hex text.
                            ColorEntry entry = createHexColorEntry(FuncamDataStore.newGuid(), intensityValue, colorNode, name);
                            String patternGuid = colorTag.getAttribute("pattern_guid");
                            String paletteGuid = !TextUtils.isEmpty(entry.getGuid()) ? entry.getGuid() : entry.getPaletteId();
                            paletteOrder++;
                            PaletteEntry palette = new PaletteEntry(paletteGuid, entry.getPaletteId(), 1, "", "", sourceType.name(), version,
                                    paletteOrder, sourceType == UIDataType.SourceType.DOWNLOAD, "", name, "", "");
                            // Unlike color tags, a level_color's color entry, palette and pattern
                            // record are all left out when the palette already exists for a
                            // non-SKU source.
                            if (!FunCamDatabase.getStickerDao().exists(palette.getGuid()) || sourceType == UIDataType.SourceType.SKU) {
                                data.colors.add(entry);
                                data.palettes.add(palette);
                                if (!TextUtils.isEmpty(patternGuid)) {
                                    result.data.patternRecords.add(new PatternRecord(patternGuid, palette.getGuid(), params.sourceType.name(), 1,
                                            Integer.valueOf(intensityValue).toString(), "", ""));
                                }
                            }
                        }
                    } else if (patternSubNode.getNodeName().equals("palettes")) {
                        NodeList paletteNodes = ((Element) patternSubNode).getElementsByTagName("palette");
                        for (int p = 0; p < paletteNodes.getLength(); p++) {
                            Element paletteTag = (Element) paletteNodes.item(p);
                            NodeList nameNodes = paletteTag.getElementsByTagName("name");
                            NodeList colorsNodes = paletteTag.getElementsByTagName("colors");
                            NodeList isShimmersNodes = paletteTag.getElementsByTagName("color_is_shimmers");
                            NodeList shimmerIntensityNodes = paletteTag.getElementsByTagName("shimmer_intensity");
                            NodeList patternsNodes = paletteTag.getElementsByTagName("patterns");
                            NodeList stylesNodes = paletteTag.getElementsByTagName("styles");
                            String paletteGuid = paletteTag.getAttribute("guid");
                            // Palettes already stored are skipped before any of their colors,
                            // styles or records are read, except for SKU sources.
                            if (FunCamDatabase.getStickerDao().exists(paletteGuid) && sourceType != UIDataType.SourceType.SKU) {
                                continue;
                            }
                            // One color-set id is shared by every color of this palette and stored
                            // on the palette entry, which links the two.
                            String colorSetId = FuncamDataStore.newGuid();
                            // Only the first engine_colors tag found anywhere inside the palette
                            // is used; its values pair with color tags by position.
                            NodeList engineColorsNodes = paletteTag.getElementsByTagName("engine_colors");
                            List<String> engineColors;
                            if (engineColorsNodes.getLength() > 0) {
                                engineColors = new ArrayList<>();
                                NodeList engineColorNodes = ((Element) engineColorsNodes.item(0)).getElementsByTagName("engine_color");
                                for (int c1 = 0; c1 < engineColorNodes.getLength(); c1++) {
                                    Node engineColorNode = engineColorNodes.item(c1);
                                    engineColors.add(engineColorNode.getTextContent().trim());
                                    Log.i("TemplateParser", "engine color string=" + engineColorNode.getTextContent().trim());
                                }
                            } else {
                                engineColors = null;
                            }
                            int colorCount;
                            if (colorsNodes.getLength() <= 0) {
                                colorCount = 0;
                            } else {
                                Element colorsTag = (Element) colorsNodes.item(0);
                                NodeList colorNodes = colorsTag.getElementsByTagName("color");
                                NodeList levelColorNodes = colorsTag.getElementsByTagName("level_color");
                                // colorCount is the larger of the two lists, e.g. 3 color and 5
                                // level_color tags give 5; it becomes the palette's color count
                                // and the count in its pattern records.
                                colorCount = Math.max(colorNodes.getLength(), levelColorNodes.getLength());
                                String intensitiesStr = paletteTag.getAttribute("color_intensities");
                                String[] intensities;
                                // An empty attribute must give an empty array: splitting "" would
                                // yield one empty string, which parseInt would reject.
                                if (intensitiesStr.isEmpty()) {
                                    intensities = new String[0];
                                } else {
                                    intensities = intensitiesStr.split(",");
                                }
                                String shineIntensitiesStr = paletteTag.getAttribute("shine_intensities");
                                String[] shineIntensities = shineIntensitiesStr.isEmpty() ? new String[0] : shineIntensitiesStr.split(",");
                                String hairDyeMode = paletteTag.getAttribute("hair_dye_mode");
                                NodeList isShimmerNodes;
                                if (isShimmersNodes.getLength() > 0) {
                                    isShimmerNodes = ((Element) isShimmersNodes.item(0)).getElementsByTagName("color_is_shimmer");
                                    if (isShimmerNodes != null) {
                                        int isShimmerCount = isShimmerNodes.getLength();
                                        // A non-empty color_is_shimmer list whose size differs
                                        // from colorCount is only logged; parsing goes on and
                                        // FuncamDataStore.isShimmer is asked per index.
                                        if (isShimmerCount != 0 && colorCount != isShimmerCount) {
                                            Log.v("TemplateParser", "parse() warning. colorCount(" + colorCount + ") != isShimmerCount(" + isShimmerCount
                                                    + ") (paletteGuid=" + paletteGuid + ")");
                                        }
                                    }
                                } else {
                                    isShimmerNodes = null;
                                }
                                for (int c1 = 0; c1 < colorNodes.getLength(); c1++) {
                                    boolean isShimmer = FuncamDataStore.isShimmer(isShimmerNodes, c1);
                                    int shimmerIntensity = FuncamDataStore.shimmerIntensity(shimmerIntensityNodes, c1);
                                    Node colorNode = colorNodes.item(c1);
                                    // Intensities pair with colors by position and a color beyond
                                    // the list gets -1, e.g. "30,50" with three colors gives 30,
                                    // 50 and -1; a non-numeric item throws NumberFormatException
                                    // out of parse.
                                    int intensity = c1 < intensities.length ? Integer.parseInt(intensities[c1]) : -1;
                                    int shineIntensity = c1 < shineIntensities.length ? Integer.parseInt(shineIntensities[c1]) : -1;
                                    String engineColor;
                                    if (engineColors != null && engineColors.size() > c1) {
                                        engineColor = engineColors.get(c1);
                                    } else {
                                        engineColor = null;
                                    }
                                    // Palette colors go to data.paletteColors, where
                                    // findParsedPaletteColors and getEngineColor look for them
                                    // later in this run.
                                    ColorEntry entry = createColorEntry(colorSetId, colorNode, intensity, isShimmer, shimmerIntensity, shineIntensity, name,
                                            engineColor, hairDyeMode, emptyEngineColorJson, sourceType.name());
                                    data.paletteColors.add(entry);
                                }
                                for (int c1 = 0; c1 < levelColorNodes.getLength(); c1++) {
                                    Node colorNode = levelColorNodes.item(c1);
                                    int intensity = FuncamDataStore.toInt(((Element) colorNode).getAttribute("intensity"));
                                    // Level colors share the palette's color-set id and take their
                                    // intensity from their own attribute instead of
                                    // color_intensities.
                                    ColorEntry entry = createHexColorEntry(colorSetId, intensity, colorNode, name);
                                    data.paletteColors.add(entry);
                                }
                            }
                            if (stylesNodes.getLength() > 0) {
                                NodeList styleGuidNodes = ((Element) stylesNodes.item(0)).getElementsByTagName("style_guid");
                                for (int s1 = 0; s1 < styleGuidNodes.getLength(); s1++) {
                                    NamedNodeMap attributes = styleGuidNodes.item(s1).getAttributes();
                                    // Both inner_ratio and feather_strength attributes are
                                    // required: getNamedItem returns null for a missing one, and
                                    // both values must parse as integers.
                                    String innerRatioStr = attributes.getNamedItem("inner_ratio").getNodeValue();
                                    String featherStrengthStr = attributes.getNamedItem("feather_strength").getNodeValue();
                                    int innerRatio = Integer.parseInt(innerRatioStr);
                                    int featherStrength = Integer.parseInt(featherStrengthStr);
                                    // Full strength is fixed at 100 for every palette style.
                                    int fullStrength = Integer.parseInt("100");
                                    String styleGuid = ((Element) styleGuidNodes.item(s1)).getTextContent().trim();
                                    PaletteStyleEntry paletteStyle = new PaletteStyleEntry(paletteGuid, styleGuid, innerRatio, featherStrength,
                                            fullStrength);
                                    data.paletteStyles.add(paletteStyle);
                                }
                            }
                            if (patternsNodes.getLength() > 0) {
                                NodeList patternGuidNodes = ((Element) patternsNodes.item(0)).getElementsByTagName("pattern_guid");
                                for (int s1 = 0; s1 < patternGuidNodes.getLength(); s1++) {
                                    Element patternGuidTag = (Element) patternGuidNodes.item(s1);
                                    String patternGuid = patternGuidTag.getTextContent().trim();
                                    String intensitiesStr = patternGuidTag.getAttribute("color_intensities");
                                    String hiddenIntensity = patternGuidTag.getAttribute("hidden_intensity");
                                    // Each pattern_guid links a pattern to this palette with the
                                    // palette's colorCount, its own color_intensities string and
                                    // hidden_intensity, each "" when absent.
                                    data.patternRecords.add(new PatternRecord(patternGuid, paletteGuid, sourceType.name(), colorCount, intensitiesStr, "",
                                            hiddenIntensity));
                                }
                            }
                            String paletteName = FuncamDataStore.parseNames(nameNodes).toString();
                            String paletteThumbnail = pathPrefix + paletteTag.getAttribute("thumbnail");
                            paletteOrder++;
                            PaletteEntry palette = new PaletteEntry(paletteGuid, colorSetId, colorCount, paletteName, paletteThumbnail,
                                    sourceType.name(), version, paletteOrder, sourceType == UIDataType.SourceType.DOWNLOAD, "", name, "", "");
                            // The palette entry is appended after its colors, styles and pattern
                            // records.
                            data.palettes.add(palette);
                        }
                    } else if (patternSubNode.getNodeName().equals("styles")) {
                        NodeList styleNodes = ((Element) patternSubNode).getElementsByTagName("style");
                        for (int s1 = 0; s1 < styleNodes.getLength(); s1++) {
                            Element styleTag = (Element) styleNodes.item(s1);
                            String styleGuid = styleTag.getAttribute("guid");
                            String innerRatio = styleTag.getAttribute("inner_ratio");
                            String featherStrength = styleTag.getAttribute("feather_strength");
                            // Section-level styles keep inner_ratio and feather_strength as raw
                            // attribute strings, whereas palette styles parse them to int.
                            data.featherStyles.add(new FeatherStyleEntry(styleGuid, "", innerRatio, featherStrength, "", "", ""));
                        }
                    }
                }
            }

            // parse looks
            NodeList presetNodes = makeup.getElementsByTagName("preset");
            // Every preset tag anywhere under makeup becomes one look; presets are read after all
            // sections, so palettes and palette colors parsed above are visible to
            // findParsedPalette and getEngineColor.
            for (int p = 0; p < presetNodes.getLength(); p++) {
                Element presetTag = (Element) presetNodes.item(p);
                NodeList effectNodes = presetTag.getElementsByTagName("effect");
                NodeList lookNameNodes = presetTag.getElementsByTagName("name");
                NodeList lookCategoryNodes = presetTag.getElementsByTagName("look_category");
                NodeList descriptionNodes = presetTag.getElementsByTagName("description");
                String lookGuid = presetTag.getAttribute("guid");
                // Like pattern thumbnails, the look thumbnail is versioned here and prefixed with
                // the folder when the look is built.
                String lookThumbnail = FuncamDataStore.versionedThumbnail(presetTag.getAttribute("thumbnail"), version);
                String previewImage = presetTag.getAttribute("preview_image");
                String supportedMode = presetTag.getAttribute("supported_mode");
                String lookType = presetTag.getAttribute("look_type");
                String lookName = FuncamDataStore.parseNames(lookNameNodes).toString();
                String lookDescription = FuncamDataStore.parseNames(descriptionNodes).toString();
                // Each look_category produces one category entry for this look, keyed by its
                // default-locale text, plus one translation row per locale it contains.
                for (int c1 = 0; c1 < lookCategoryNodes.getLength(); c1++) {
                    Map<UIDataType.LocaleEnum, String> translation = FuncamDataStore.parseTranslations(lookCategoryNodes.item(c1));
                    Iterator<UIDataType.LocaleEnum> iterator = translation.keySet().iterator();
                    while (iterator.hasNext()) {
                        UIDataType.LocaleEnum locale = iterator.next();
                        // Each row pairs the locale name with the default text and that locale's
                        // text, so a row for the default locale maps the default text to itself.
                        data.translations.add(new TranslationEntry(locale.name(), translation.get(UIDataType.LocaleEnum.def),
                                translation.get(locale)));
                    }
                    data.lookCategories.add(new LookCategoryEntry(lookGuid, lookType, translation.get(UIDataType.LocaleEnum.def), null, null,
                            null, null));
                }

                // Effects are numbered in document order from 1; each gets a new effect guid and a
                // new color-set id shared by all its colors.
                for (int effectIndex = 0; effectIndex < effectNodes.getLength(); effectIndex++) {
                    Element effectTag = (Element) effectNodes.item(effectIndex);
                    NodeList effectNameNodes = effectTag.getElementsByTagName("name");
                    List<PatternEntry> patternEntries = new ArrayList<>();
                    List<TattooMaskEntry> maskStyleEntries = new ArrayList<>();
                    String effectGuid = FuncamDataStore.newGuid();
                    String colorSetId = FuncamDataStore.newGuid();
                    String effectOrder = String.valueOf(effectIndex + 1);
                    UIDataType.LipstickProfile profile = UIDataType.LipstickProfile.createNone();
                    JSONObject json = new JSONObject();
                    NodeList patternGuidNodes = effectTag.getElementsByTagName("pattern_guid");
                    NodeList presetNameNodes = presetTag.getElementsByTagName("name");
                    NodeList paletteGuidNodes = effectTag.getElementsByTagName("palette_guid");
                    NodeList patternThumbnailNodes = effectTag.getElementsByTagName("pattern_thumbnail");
                    NodeList effectTypeNodes = effectTag.getElementsByTagName("effect_type");
                    NodeList maskNodeList = effectTag.getElementsByTagName("pattern_mask");
                    NodeList tattooMaskNodeList = effectTag.getElementsByTagName("tattoo_mask");
                    NodeList colorNodes = effectTag.getElementsByTagName("color");
                    NodeList colorIntensityNodes = effectTag.getElementsByTagName("color_intensity");
                    NodeList isShimmerNodes = effectTag.getElementsByTagName("color_is_shimmer");
                    NodeList shimmerIntensityNodes = effectTag.getElementsByTagName("shimmer_intensity");
                    NodeList intensityNodes = effectTag.getElementsByTagName("intensity");
                    NodeList hiddenIntensityNodes = effectTag.getElementsByTagName("hidden_intensity");
                    NodeList radiusNodes = effectTag.getElementsByTagName("radius");
                    NodeList lipstickProfileNodes = effectTag.getElementsByTagName("lipstick_profile");
                    NodeList levelColorNodes = effectTag.getElementsByTagName("level_color");
                    NodeList featherStrengthNodes = effectTag.getElementsByTagName("feather_strength");
                    NodeList innerRatioNodes = effectTag.getElementsByTagName("inner_ratio");
                    String patternThumbnail;
                    // Each single-valued child takes the first matching tag's trimmed text, or
                    // null when absent; intensity, hidden_intensity and radius fall back to ""
                    // instead.
                    if (patternThumbnailNodes.getLength() > 0) {
                        patternThumbnail = patternThumbnailNodes.item(0).getTextContent().trim();
                    } else {
                        patternThumbnail = null;
                    }
                    String presetName = presetNameNodes.getLength() > 0 ? FuncamDataStore.parseNames(presetNameNodes).toString() : null;
                    String patternGuid;
                    if (patternGuidNodes.getLength() > 0) {
                        patternGuid = patternGuidNodes.item(0).getTextContent().trim();
                    } else {
                        patternGuid = null;
                    }
                    String paletteGuid;
                    if (paletteGuidNodes.getLength() > 0) {
                        paletteGuid = paletteGuidNodes.item(0).getTextContent().trim();
                    } else {
                        paletteGuid = null;
                    }
                    String effectType;
                    if (effectTypeNodes.getLength() > 0) {
                        effectType = effectTypeNodes.item(0).getTextContent().trim();
                    } else {
                        effectType = null;
                    }
                    String intensity = intensityNodes.getLength() > 0 ? intensityNodes.item(0).getTextContent().trim() : "";
                    String hiddenIntensity = hiddenIntensityNodes.getLength() > 0 ? hiddenIntensityNodes.item(0).getTextContent().trim() : "";
                    String radius = radiusNodes.getLength() > 0 ? radiusNodes.item(0).getTextContent().trim() : "";
                    boolean valid = true;

                    // parse pattern mask
                    for (int k1 = 0; k1 < maskNodeList.getLength() && valid; k1++) {
                        NodeList ml = ((Element) maskNodeList.item(k1)).getElementsByTagName("mask");
                        for (int i1 = 0; i1 < ml.getLength(); i1++) {
                            Element m = (Element) ml.item(i1);
                            String src = pathPrefix + m.getAttribute("src");
                            String obbPath = prefixPath(m.getAttribute("obb_path"));
                            String occluderPath = prefixPath(m.getAttribute("occluder_path"));
                            JSONObject pattern_object = new JSONObject();
                            try {
                                pattern_object.put("position", m.getAttribute("position"));
                                pattern_object.put("eyeleft", m.getAttribute("eyeleft"));
                                pattern_object.put("eyetop", m.getAttribute("eyetop"));
                                pattern_object.put("eyeright", m.getAttribute("eyeright"));
                                pattern_object.put("eyebottom", m.getAttribute("eyebottom"));
                            } catch (JSONException ignore) {
                            }
                            String color = pattern_object.toString();
                            if (FuncamDataStore.isFileExist(src)) {
                                // Entries are keyed by the effect's pattern_guid, which is null
                                // when the effect has none.
                                patternEntries.add(new PatternEntry(patternGuid, String.valueOf(i1 + 1), src, color, "", "", obbPath, occluderPath));
                            } else {
                                valid = false;
                                break;
                            }
                        }
                    }

                    // parse tattoo mask
                    for (int k1 = 0; k1 < tattooMaskNodeList.getLength() && valid; k1++) {
                        NodeList ml = ((Element) tattooMaskNodeList.item(k1)).getElementsByTagName("mask");
                        for (int i1 = 0; i1 < ml.getLength(); i1++) {
                            Element m = (Element) ml.item(i1);
                            String src = pathPrefix + m.getAttribute("src");
                            JSONObject color_object = new JSONObject();
                            try {
                                color_object.put("position", m.getAttribute("position"));
                                color_object.put("eyeleft", m.getAttribute("eyeleft"));
                                color_object.put("eyetop", m.getAttribute("eyetop"));
                                color_object.put("eyeright", m.getAttribute("eyeright"));
                                color_object.put("eyebottom", m.getAttribute("eyebottom"));
                            } catch (JSONException ignore) {
                            }
                            String color = color_object.toString();
                            if (FuncamDataStore.isFileExist(src)) {
                                maskStyleEntries.add(new TattooMaskEntry(patternGuid, String.valueOf(i1 + 1), src, color, "", ""));
                            } else {
                                valid = false;
                                break;
                            }
                        }
                    }

                    // a missing mask file ends the effects of this look
                    if (!valid) {
                        // Effects read before this one keep everything they added, and the look
                        // entry after the loop is still created.
                        break;
                    }

                    // Extra color_is_shimmer tags are only logged; colors beyond the list are
                    // looked up by index in FuncamDataStore.isShimmer.
                    if (isShimmerNodes.getLength() != 0) {
                        if (isShimmerNodes.getLength() > colorNodes.getLength()) {
                            Log.v("TemplateParser", "parse() warning. colorCount(0) != isShimmerCount(" + isShimmerNodes.getLength()
                                    + ") (presetGUID=" + lookGuid + ")");
                        }
                    }

                    boolean newPalette;
                    int colorCount;
                    String colorCountStr;
                    // Without color tags, colorCountStr stays null and no palette is created from
                    // colors.
                    if (colorNodes.getLength() <= 0) {
                        colorCountStr = null;
                        newPalette = false;
                        colorCount = 0;
                    } else {
                        colorCount = colorNodes.getLength();
                        colorCountStr = String.valueOf(colorCount);
                        NodeList engineColorNodes = effectTag.getElementsByTagName("engine_color");
                        String colors = null;
                        for (int c1 = 0; c1 < colorNodes.getLength(); c1++) {
                            int colorIntensity;
                            // color_intensity tags pair with colors by position; a missing one
                            // gives -1 and a non-numeric one throws NumberFormatException.
                            if (colorIntensityNodes.getLength() > c1) {
                                colorIntensity = Integer.parseInt(colorIntensityNodes.item(c1).getTextContent().trim());
                            } else {
                                colorIntensity = -1;
                            }
                            boolean isShimmer = FuncamDataStore.isShimmer(isShimmerNodes, c1);
                            int shimmerIntensity = FuncamDataStore.shimmerIntensity(shimmerIntensityNodes, c1);
                            String engineColor;
                            // engine_color text is taken as-is, not trimmed; only an empty or
                            // missing one falls back to getEngineColor, which returns a value only
                            // for wig effects.
                            if (engineColorNodes.getLength() > c1) {
                                engineColor = engineColorNodes.item(c1).getTextContent();
                            } else {
                                engineColor = "";
                            }
                            if (engineColor.isEmpty()) {
                                // paletteGuid may already have been replaced by an earlier color's
                                // guid in this loop, so later colors look up their engine color
                                // under that guid.
                                engineColor = getEngineColor(paletteGuid, effectType, c1);
                            }
                            ColorEntry entry = createColorEntry(colorSetId, colorNodes.item(c1), colorIntensity, isShimmer, shimmerIntensity, -1,
                                    effectType, engineColor, null, emptyEngineColorJson, sourceType.name());
                            if (colors == null) {
                                colors = entry.getColor();
                            } else {
                                colors = colors + "," + entry.getColor();
                            }
                            // A color with its own guid renames the effect's palette, and with
                            // several the last non-empty guid wins. Example: palette_guid P and
                            // colors with guids "", C1 and C2 end with paletteGuid C2.
                            if (!entry.getGuid().isEmpty()) {
                                paletteGuid = entry.getGuid();
                            }
                            data.paletteColors.add(entry);
                        }
                        // A palette is created only when neither this run nor the store knows the
                        // resulting guid.
                        newPalette = !hasParsedPalette(paletteGuid) && !FuncamDataStore.hasPalette(paletteGuid);
                    }

                    // level_color tags override the count and the newPalette decision made from
                    // color tags while reusing the same color-set id; the lipstick profile is read
                    // only in this case.
                    if (levelColorNodes.getLength() > 0) {
                        colorCount = levelColorNodes.getLength();
                        colorCountStr = String.valueOf(colorCount);
                        if (lipstickProfileNodes.getLength() > 0) {
                            UIDataType.LipstickProfile.LipstickType lipstickType = UIDataType.LipstickProfile.parseType(
                                    ((Element) lipstickProfileNodes.item(0)).getAttribute("type"));
                            profile = new UIDataType.LipstickProfile(lipstickType);
                        }
                        for (int c1 = 0; c1 < levelColorNodes.getLength(); c1++) {
                            int colorIntensity;
                            if (colorIntensityNodes.getLength() > c1) {
                                colorIntensity = Integer.parseInt(colorIntensityNodes.item(c1).getTextContent().trim());
                            } else {
                                colorIntensity = -1;
                            }
                            // These entries go to data.colors, not data.paletteColors.
                            ColorEntry entry = createHexColorEntry(colorSetId, colorIntensity, levelColorNodes.item(c1), effectType);
                            if (!entry.getGuid().isEmpty()) {
                                paletteGuid = entry.getGuid();
                            }
                            data.colors.add(entry);
                        }
                        newPalette = !hasParsedPalette(paletteGuid) && !FuncamDataStore.hasPalette(paletteGuid);
                    }

                    String featherStyleGuid;
                    // A feather style needs both feather_strength and inner_ratio; the pair also
                    // becomes a palette style for this effect's palette.
                    if (featherStrengthNodes.getLength() > 0 && innerRatioNodes.getLength() > 0) {
                        featherStyleGuid = FuncamDataStore.newGuid();
                        String featherStrength = featherStrengthNodes.item(0).getTextContent().trim();
                        String innerRatio = innerRatioNodes.item(0).getTextContent().trim();
                        data.featherStyles.add(new FeatherStyleEntry(featherStyleGuid, "", innerRatio, featherStrength, "", "", ""));
                        // Falls back to colorSetId when paletteGuid is null, the same guid the
                        // palette created below takes in that case.
                        String stylePaletteGuid = paletteGuid != null ? paletteGuid : colorSetId;
                        data.paletteStyles.add(new PaletteStyleEntry(stylePaletteGuid, featherStyleGuid, FuncamDataStore.toInt(innerRatio),
                                FuncamDataStore.toInt(featherStrength), FuncamDataStore.toInt("100")));
                    } else {
                        featherStyleGuid = null;
                    }

                    try {
                        // The style JSON holds only lipstick_type, which is none unless a
                        // level_color block set a profile.
                        json.put("lipstick_type", profile.getType().name());
                    } catch (JSONException ignore) {
                    }

                    // A style is produced only for effects with a pattern_guid; valid is still
                    // true at this point, so only a missing pattern thumbnail file can drop it
                    // now.
                    if (patternGuid != null) {
                        String patternThumbnailPath;
                        if (patternThumbnail != null) {
                            patternThumbnailPath = pathPrefix + patternThumbnail;
                        } else {
                            patternThumbnailPath = null;
                        }
                        // The effect type serves as the style's type and the preset's names as its
                        // names; the support mode is always EDIT.
                        final StyleEntry styleEntry = new StyleEntry(patternGuid, effectType, presetName, patternThumbnailPath,
                                sourceType.name(), UIDataType.SupportMode.EDIT.name(), version, sourceType == UIDataType.SourceType.DOWNLOAD, "",
                                json.toString(), "", "");
                        if (patternThumbnail != null) {
                            valid = FuncamDataStore.isFileExist(patternThumbnailPath);
                        }
                        if (valid) {
                            for (PatternEntry entry : patternEntries) {
                                data.patternEntries.add(entry);
                            }
                            for (TattooMaskEntry maskStyleEntry : maskStyleEntries) {
                                data.tattooMaskEntries.add(maskStyleEntry);
                            }
                            data.styles.add(styleEntry);
                        }
                    }

                    // Palettes created from effects have order 0 and no thumbnail; without a guid
                    // they use the color-set id, which then becomes paletteGuid for the palette
                    // info below.
                    if (newPalette) {
                        String paletteName = FuncamDataStore.parseNames(effectNameNodes).toString();
                        if (paletteGuid != null) {
                            data.palettes.add(new PaletteEntry(paletteGuid, colorSetId, colorCount, paletteName, "", sourceType.name(), version, 0,
                                    sourceType == UIDataType.SourceType.DOWNLOAD, "", effectType, "", ""));
                        } else {
                            data.palettes.add(new PaletteEntry(colorSetId, colorSetId, colorCount, paletteName, "", sourceType.name(), version, 0,
                                    sourceType == UIDataType.SourceType.DOWNLOAD, "", effectType, "", ""));
                            paletteGuid = colorSetId;
                        }
                    }

                    EffectInfo.IntensityInfo.Builder intensityBuilder = new EffectInfo.IntensityInfo.Builder();
                    // Intensity, hidden_intensity and radius strings become ints through
                    // FuncamDataStore.toInt, including the "" used for absent tags.
                    intensityBuilder.setIntensity(FuncamDataStore.toInt(intensity));
                    intensityBuilder.setHiddenIntensity(FuncamDataStore.toInt(hiddenIntensity));
                    intensityBuilder.setRadius(FuncamDataStore.toInt(radius));
                    EffectInfo.IntensityInfo intensityInfo = intensityBuilder.build();
                    EffectInfo.PaletteInfo.Builder paletteBuilder = new EffectInfo.PaletteInfo.Builder();
                    // Carries the final palette guid: a color's own guid, the colorSetId of a new
                    // palette, the palette_guid text, or null.
                    paletteBuilder.setPaletteGuid(paletteGuid);
                    paletteBuilder.setVersion(version);
                    EffectInfo.PaletteInfo paletteInfo = paletteBuilder.build();
                    EffectInfo.PresetEffectBuilder effectBuilder = new EffectInfo.PresetEffectBuilder(effectGuid, lookGuid, patternGuid, effectType);
                    // colorCountStr is null when the effect has neither color nor level_color
                    // tags.
                    effectBuilder.setColors(colorSetId, colorCountStr);
                    effectBuilder.setIntensity(intensityInfo.toJson().toString());
                    effectBuilder.setListOrder(effectOrder);
                    effectBuilder.setExtraData(paletteInfo.toJson().toString());
                    // The feather style guid goes into ext1, null when the effect has no feather
                    // settings.
                    effectBuilder.setExt1(featherStyleGuid);
                    data.effects.add(effectBuilder.build());
                }

                // An empty supported_mode defaults to EDIT; any other value is upper-cased with
                // the English locale, e.g. "live" becomes "LIVE".
                String lookSupportMode = supportedMode.isEmpty() ? UIDataType.SupportMode.EDIT.name() : supportedMode.toUpperCase(Locale.ENGLISH);
                boolean isDownload = sourceType == UIDataType.SourceType.DOWNLOAD;
                LookEntry.Builder lookBuilder = new LookEntry.Builder(lookGuid);
                lookBuilder.setVersion(version);
                lookBuilder.setName(lookName);
                lookBuilder.setDescription(lookDescription);
                // Thumbnail and preview image both receive the folder prefix.
                lookBuilder.setThumbnail(pathPrefix + lookThumbnail);
                lookBuilder.setPreviewImage(pathPrefix + previewImage);
                lookBuilder.setSource(sourceType.name());
                lookBuilder.setSupportMode(lookSupportMode);
                lookBuilder.setDownloaded(isDownload);
                lookBuilder.setExtra("");
                // The look is appended after its effects and category entries.
                data.looks.add(lookBuilder.build());
            }

            // Translation tags anywhere under makeup add one row per locale in the same way as
            // look categories, but create no category entry.
            NodeList translationNodes = makeup.getElementsByTagName("Translation");
            for (int t = 0; t < translationNodes.getLength(); t++) {
                Map<UIDataType.LocaleEnum, String> translation = FuncamDataStore.parseTranslations(translationNodes.item(t));
                Iterator<UIDataType.LocaleEnum> iterator = translation.keySet().iterator();
                while (iterator.hasNext()) {
                    UIDataType.LocaleEnum locale = iterator.next();
                    data.translations.add(new TranslationEntry(locale.name(), translation.get(UIDataType.LocaleEnum.def), translation.get(locale)));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Only these checked failures are caught; the exception is kept for the caller and the
            // rows appended so far remain.
            result.exception = e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A failed close overwrites any exception stored by the catch above.
                    result.exception = e;
                }
            }
        }
    }

    /**
     * Builds a color row from a color tag: its trimmed text, passed through
     * FuncamDataStore.normalizeColor, is the color, and its guid attribute is stored as
     * paletteGuid. color is written as a decimal string, e.g. intensity 40 as "40" and -1 when
     * unknown. mixing, qualityPri, qualityRatio, the formatted layer and nodeName go into the
     * extra JSON; callers pass the shimmer flag, shimmer intensity, shine intensity, engine color
     * and hair dye mode in those places.
     */
    protected ColorEntry createColorEntry(String intrinsic, Node colorNode, int color, boolean mixing, int qualityPri, int qualityRatio, String styleType, String layer, String nodeName, String styleGuid, String color_order) {
        Element colorTag = (Element) colorNode;
        String paletteGuid = colorTag.getAttribute("guid");
        // layer is formatted by EngineColorData before storing; callers pass null when they have
        // no engine color.
        String engineColor = UIDataType.TintColor.EngineColorData.formatEngineColorString(layer);
        JSONObject jsonObject = UIDataType.TintColor.EngineColorData.createColorJson("", "", String.valueOf(mixing), String.valueOf(qualityPri), engineColor, String.valueOf(qualityRatio), nodeName);

        String extra = jsonObject.toString();

        return new ColorEntry(intrinsic, styleType, FuncamDataStore.normalizeColor(colorTag.getTextContent().trim()), String.valueOf(color), color_order, extra, paletteGuid, "");
    }

    /**
     * Decodes a level_color tag whose text must be exactly 12 characters. Example: "0A14FFAA33CC"
     * gives r 10 and g 20 for the JSON and "AA33CC" as the stored color. Any other length yields a
     * "000000" row with empty engine JSON and an empty guid. Non-hex digits in the first four
     * characters throw NumberFormatException.
     */
    protected ColorEntry createHexColorEntry(String intrinsic, int color, Node node, String styleGuid) {
        Element colorTag = (Element) node;
        String colorStr = colorTag.getTextContent().trim();
        if (colorStr.length() != 12) {
            return new ColorEntry(intrinsic, styleGuid, "000000", String.valueOf(color), params.sourceType.name(), UIDataType.TintColor.EngineColorData.createEmptyJson().toString(), "", "");
        }

        String paletteGuid = colorTag.getAttribute("guid");
        String engineColor = colorStr.substring(6);
        // Upper-cased with the device's default locale.
        engineColor = engineColor.toUpperCase(Locale.getDefault());
        String r = colorStr.substring(0, 2);
        String g = colorStr.substring(2, 4);

        JSONObject colorEntryJsonObject = UIDataType.TintColor.EngineColorData.buildColorJson(Integer.parseInt(r, 16), Integer.parseInt(g, 16), false, 0, "", 0, "");

        // The source type name takes the slot that createColorEntry fills from color_order.
        return new ColorEntry(intrinsic, styleGuid, engineColor, String.valueOf(color), params.sourceType.name(), colorEntryJsonObject.toString(), paletteGuid, "");
    }

    /**
     * Folder path prepended verbatim to every relative path in the file.
     */
    private final String pathPrefix;
    private final String resourcePath;
    /**
     * Decides the source name written on rows, the downloaded flags, and whether palettes already
     * stored are added again (SKU).
     */
    private final UIDataType.SourceType sourceType;

    /**
     * Besides the constructor, parse and createHexColorEntry read params.sourceType directly when
     * building pattern records and color rows.
     */
    FuncamDataStore.ParseParams params;

    /**
     * Output holder: parse appends rows to result.data and sets result.exception on checked
     * failures.
     */
    FuncamDataStore.ParseResult result;

}
