package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import com.pf.common.utility.Log;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.preset.BestFacePresets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the parts of a best-face template file (the same XML that BestFacePresets writes: a
 * localized name element, and one effect element per beautifier effect with its effect_type,
 * intensity, colors / color_intensities, template and enable) and removes saved custom templates.
 */
public final class BestFaceDataHelper {
    private static final String TAG = "BestFaceDataHelper";

    private BestFaceDataHelper() {
    }

    /** The localized name of a template from its first name element; all texts null when there is none. */
    public static BestFaceDataCenter.LocalizedText getName(NodeList nodes) {
        BestFaceDataCenter.LocalizedText text = new BestFaceDataCenter.LocalizedText();
        if (nodes == null || nodes.item(0) == null) {
            return text;
        }
        Element name = (Element) nodes.item(0);
        text.englishText = childText(name, "enu");
        text.traditionalChineseText = childText(name, "cht");
        text.simplifiedChineseText = childText(name, "chs");
        text.japaneseText = childText(name, "jpn");
        text.koreanText = childText(name, "kor");
        text.germanText = childText(name, "deu");
        text.spanishText = childText(name, "esp");
        text.frenchText = childText(name, "fra");
        text.italianText = childText(name, "ita");
        text.polishText = childText(name, "plk");
        text.portugalText = childText(name, "ptg");
        text.brazilianText = childText(name, "ptb");
        text.russianText = childText(name, "rus");
        text.dutchText = childText(name, "nld");
        text.turkishText = childText(name, "trk");
        text.thaiText = childText(name, "tha");
        text.indonesianText = childText(name, "ind");
        text.malayText = childText(name, "msl");
        text.defaultText = childText(name, "def");
        return text;
    }

    /**
     * The effects of a template, in file order. An effect whose type is unknown is skipped. The
     * intensity is -1 when absent; colors are kept only when both colors and color_intensities are
     * given (as BestFacePresets reads them); "enable" YES turns the skin-tone settings on and
     * "template" names their thumbnail.
     */
    public static List<BestFaceDataCenter.BestFaceEffect> getEffects(NodeList nodes) {
        List<BestFaceDataCenter.BestFaceEffect> effects = new ArrayList<>();
        if (nodes == null) {
            return effects;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Element effect = (Element) nodes.item(i);
            StatusManager.Panel panel = toPanel(childText(effect, "effect_type"));
            if (panel == null) {
                Log.w(TAG, "unknown effect type: " + childText(effect, "effect_type"));
                continue;
            }
            int intensity = parseInt(childText(effect, "intensity"), -1);

            List<BestFaceDataCenter.BestFaceColor> colors = null;
            String color = childText(effect, "color");
            String colorIntensity = childText(effect, "color_intensity");
            if (color != null && colorIntensity != null) {
                colors = new ArrayList<>();
                BestFaceDataCenter.BestFaceColor item = new BestFaceDataCenter.BestFaceColor(BestFacePresets.parseColor(color));
                item.setIntensity(parseInt(colorIntensity, 0));
                colors.add(item);
            }

            BestFaceDataCenter.BestFaceEffect.SkinToneSettings skinTone = new BestFaceDataCenter.BestFaceEffect.SkinToneSettings();
            skinTone.enabled = "YES".equals(childText(effect, "enable"));
            String template = childText(effect, "template");
            if (template != null) {
                skinTone.thumbnail = template;
            }
            effects.add(new BestFaceDataCenter.BestFaceEffect(panel, colors, intensity, skinTone));
        }
        return effects;
    }

    /**
     * Removes a saved custom template. Its guid is its index in Globals.customTemplates (as the
     * panel lists them); its file and thumbnail lie side by side ("name.xml", "name.jpg").
     */
    public static void removeCustom(String guid) {
        List<BestFaceDataCenter.BestFaceTemplate> templates = Globals.getInstance().customTemplates;
        int index = parseInt(guid, -1);
        if (templates == null || index < 0 || index >= templates.size()) {
            return;
        }
        BestFaceDataCenter.BestFaceTemplate template = templates.remove(index);
        if (template.thumbnail != null && template.thumbnail.endsWith(".jpg")) {
            File thumbnail = new File(template.thumbnail);
            File xml = new File(template.thumbnail.substring(0, template.thumbnail.length() - ".jpg".length()) + ".xml");
            if (xml.exists() && !xml.delete()) {
                Log.w(TAG, "cannot delete " + xml);
            }
            if (thumbnail.exists() && !thumbnail.delete()) {
                Log.w(TAG, "cannot delete " + thumbnail);
            }
        }
    }

    /** The effect-type names that BestFacePresets writes, back to their panels. */
    private static StatusManager.Panel toPanel(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "skin_smooth":
                return StatusManager.Panel.PANEL_SKIN_SMOOTHER;
            case "anti_shine":
                return StatusManager.Panel.PANEL_OIL_REMOVAL;
            case "face_contour":
                return StatusManager.Panel.PANEL_CONTOUR_FACE;
            case "skin_whitening":
                return StatusManager.Panel.PANEL_SKIN_TONER;
            case "nose_enhancement":
                return StatusManager.Panel.PANEL_CONTOUR_NOSE;
            case "smile":
                return StatusManager.Panel.PANEL_SMILE;
            case "red_eye":
                return StatusManager.Panel.PANEL_RED_EYE;
            case "eye_enlarge":
                return StatusManager.Panel.PANEL_ENLARGE_EYE;
            case "eye_sparkle":
                return StatusManager.Panel.PANEL_SPARKLE_EYE;
            case "blush":
                return StatusManager.Panel.PANEL_COMPLEXION;
            case "eye_bag":
                return StatusManager.Panel.PANEL_EYE_BAG;
            case "face_reshaper":
                return StatusManager.Panel.PANEL_FACE_RESHAPE;
            case "double_eyelid":
                return StatusManager.Panel.PANEL_EYELID;
            default:
                return null;
        }
    }

    /** The trimmed text of the first descendant element with this tag, or null. */
    private static String childText(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        Node node = list.item(0);
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text == null ? null : text.trim();
    }

    /** Decimal text is rounded ("49.6" gives 50), as BestFacePresets reads intensities. */
    private static int parseInt(String text, int fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return (int) Math.round(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
