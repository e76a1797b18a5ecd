/*
 * Reads best-face preset definitions from an XML file and puts them into the shared Globals preset
 * map. It also carries the "try it" SKU request that an activity receives as an intent extra.
 * loadPresetFile makes sure the map exists, then the private helpers run in a chain: open the
 * path, parse it into a DOM, and turn each preset element into a BestFaceTemplate keyed by its
 * guid. Any error in opening or parsing is printed and swallowed, so callers get no signal that
 * loading failed.
 */
package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import android.app.Activity;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.sku.SkuItem;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter.BestFaceTemplate;
import com.renvivel.ycf.widgetpool.panel.preset.BestFacePresets;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SkuTemplateUtils {

    public static void loadPresetFile(String assetFolder, String presetFileName, SkuItem skuItem) {

        // The map is created lazily and never cleared here, so presets from several files build up
        // in it.
        if (Globals.getInstance().bestFacePresetMap == null) {
            Globals.getInstance().bestFacePresetMap = new HashMap<String, BestFaceDataCenter.BestFaceTemplate>();
        }

        _parsePresetXML(assetFolder + presetFileName);

    }

    private static void _parsePresetXML(final String presetXmlPath) {
        Log.d("BC_LOG", "[_parsePresetXML] enter, preset xml file path:" + presetXmlPath);
        InputStream inputStream = null;
        if (presetXmlPath.indexOf("assets://") == 0) {
            try {
                inputStream = Globals.getInstance().getResources().getAssets().open(presetXmlPath.substring("assets://".length()));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed open leaves the preset map unchanged.
                return;
            }
        } else {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(presetXmlPath));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        _parsePresetStream(inputStream);
    }

    private static void _parsePresetStream(InputStream inputStream) {

        if (inputStream != null) {
            try {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Disable external entities where the parser supports it
                    try {
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(inputStream);
                    // Normalizing merges adjacent text nodes, so text values read later come back
                    // in one piece.
                    doc.getDocumentElement().normalize();

                    _getEachPresetStream(doc);
                    inputStream.close();
                } catch (Exception e) {
                    // A parse error is only printed, and presets already put into the map before
                    // the failure stay there.
                    e.printStackTrace();
                }
            } finally {
                // The finally block closes the stream whenever it is non-null, including after a
                // parse error.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private static void _getEachPresetStream(Document doc) {
        // getElementsByTagName returns every preset element at any depth, in document order.
        NodeList nl1 = doc.getElementsByTagName("preset");
        if (nl1 != null && nl1.getLength() > 0) {
            for (int i = 0; i < nl1.getLength(); i++) {

                BestFaceTemplate _template = new BestFaceTemplate();

                Element el = (Element) nl1.item(i);

                String guid = BestFacePresets.getPresetGuid(nl1, i);

                _template.guid = guid;

                String thumbnail = BestFacePresets.getThumbnail(nl1, i);

                _template.thumbnail = thumbnail;

                Log.d("BC_LOG", "[getEachPreset] thumbnail:" + _template.thumbnail);

                BestFaceDataCenter.LocalizedText name = BestFaceDataHelper.getName(el.getElementsByTagName("name"));

                _template.name = name;

                java.util.List<BestFaceDataCenter.BestFaceEffect> effects = BestFaceDataHelper.getEffects(el.getElementsByTagName("effect"));
                _template.effects = effects;

                // A later preset with the same guid replaces the earlier one in the map.
                Globals.getInstance().bestFacePresetMap.put(_template.guid, _template);
            }
        }
    }

    /**
     * Returns null when there is no activity, no intent, or no extra under this key.
     */
    public static SkuTryItUrl getSkuTryItUrl(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            return (SkuTryItUrl) activity.getIntent().getSerializableExtra("EXTRA_KEY_SKU_TRY_IT_URL");
        } else {
            return null;
        }
    }

    public static class SkuTryItUrl implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A shared instance whose three fields are all null.
         */
        public static final SkuTryItUrl EMPTY = new SkuTryItUrl(null, null, null);

        public final String type;
        public final String skuGuid;
        public final String itemGuid;

        public SkuTryItUrl(String type, String skuGuid, String itemGuid) {
            this.type = type;
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
        }
    }

}
