/*
 * Loads, saves and looks up one-tap beauty presets stored as XML files. Bundled presets come from
 * the app's instantBeautify assets, and user presets are saved under the download bestFace folder.
 * parseBestFacePreset starts one background PresetLoadTask per source, and each file goes through
 * parsePresetXml, parsePresetStream and parsePresetDocument, with parseLocalizedNames and
 * parseEffectList filling in the Preset. Results land in the shared Globals lists panelItems and
 * recentPanelItems on the main thread. Saving runs the other way: buildPresetXml serializes
 * ColorGroups, writePresetXml stores and re-reads the file, and generateBestFaceThumbnail writes
 * the matching JPEG; hasPreset and writePresetXml need the Globals lists that parseBestFacePreset
 * creates.
 */
package com.renvivel.ycf.widgetpool.panel.preset;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Xml;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.SessionManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.venus.VenusHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Manager for InstantBeautify Preset.
 */
public class BestFacePresets {

    public static float defaultScale = 1.0f;

    /**
     * @see org.xmlpull.v1.XmlSerializer
     */
    private static final String NS = "";
    /** The weight a new effect group starts with: the full effect. */
    static final float DEFAULT_WEIGHT = 1.0f;

    /**
     * Receives the outcome of a load. parseBestFacePreset calls it either from the task's
     * onPostExecute or at once when the list was already loaded, and passes null as the Void
     * result in both cases.
     */
    public interface LoadCallback<T> {
        void onComplete(T result);
    }

    /**
     * Reads every .xml preset under each given folder on a worker thread. Results stay in the
     * task's own lists until onPostExecute adds them to Globals on the main thread, so the shared
     * lists are only changed there.
     */
    private class PresetLoadTask extends AsyncTask<String, Integer, Void> {

        private LoadCallback<Void> callback = null;
        /**
         * Presets whose isUserPreset is true go here regardless of which folder they came from,
         * and end up in recentPanelItems.
         */
        private final List<Preset> userPresets = new ArrayList<>();
        private final List<Preset> builtinPresets = new ArrayList<>();

        PresetLoadTask(LoadCallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Each listed name is joined directly onto the folder path, so every path passed in
            // must end with a separator.
            for (String path : params) {
                String[] FilePathList = listXmlFiles(path);
                // A folder that cannot be listed ends the whole task, so later paths in params are
                // not read; presets already collected are still published in onPostExecute.
                if (FilePathList == null) {
                    return null;
                }

                for (String aFilePathList : FilePathList) {
                    Preset preset = BestFacePresets.parsePresetXml(path + aFilePathList);
                    // Files that fail to open or parse yield null and are skipped without stopping
                    // the rest.
                    if (preset == null) {
                        continue;
                    }
                    if (preset.isUserPreset()) {
                        userPresets.add(preset);
                    } else {
                        builtinPresets.add(preset);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground. parseBestFacePreset creates both
            // target lists before starting any task, so they are non-null here.
            Globals.getInstance().recentPanelItems.addAll(userPresets);
            Globals.getInstance().panelItems.addAll(builtinPresets);
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /**
     * Stores the counter under the same preferences file and key that getSavedCounter reads back.
     */
    public static void saveCounter(int counter) {
        SharedPreferences.Editor editor = new NamedPreferences("BESTFACE_USER_SAVED_PRESET_COUNTER_FILE").edit();
        editor.putInt("BESTFACE_USER_SAVED_PRESET_COUNTER", counter);
        editor.apply();
    }

    /**
     * Ends with a separator so callers can append a file name directly, as in name + ".jpg" or the
     * names returned by listXmlFiles.
     */
    private static final String getBestFaceFolder()
    {
        return DownloadFolderHelper.getBaseFolder() + Globals.fileSeparator + "download" + Globals.fileSeparator + "bestFace" + Globals.fileSeparator;
    }

    /**
     * Reads the thumbnail attribute of the element at nodeIndex. It returns null when the list is
     * null or the index is past its end, since DOM item returns null there.
     */
    public static String getThumbnail(NodeList nodes, int nodeIndex)
    {
        return (nodes != null && nodes.item(nodeIndex) != null ) ? (nodes.item(nodeIndex).getAttributes().getNamedItem("thumbnail").getNodeValue()) : null;
    }

    /**
     * Shorthand for index 0, the first preset element, which is the one parsePresetDocument reads.
     */
    public static String getThumbnail(NodeList nodes)
    {
        return (nodes != null && nodes.item(0) != null) ? (nodes.item(0).getAttributes().getNamedItem("thumbnail").getNodeValue()) : null;
    }

    /**
     * Same lookup as getThumbnail but for the guid attribute, which buildPresetXml writes as the
     * decimal text of the int id.
     */
    public static String getPresetGuid(NodeList nodes, int nodeIndex)
    {
        return (nodes != null && nodes.item(nodeIndex) != null) ? (nodes.item(nodeIndex).getAttributes().getNamedItem("guid").getNodeValue()) : null;
    }

    public static String getPresetGuid(NodeList nodes)
    {
        return (nodes != null && nodes.item(0) != null) ? (nodes.item(0).getAttributes().getNamedItem("guid").getNodeValue()) : null;
    }

    /**
     * Singleton Holder of BestfacePresets.
     */
    private static class SingletonHolder
    {
        /**
         * Created once by JVM class initialization on the first getInstance call.
         */
        private static final BestFacePresets INSTANCE = new BestFacePresets();
    }

    private static Preset parsePresetXml(final String path)
    {
        Log.d("BC_LOG", "[_parsePresetXML] enter, preset xml file path:" + path);
        InputStream stream;
        final boolean fromFile;
        if(path.indexOf("assets://")==0) 
        {
            try
            {
                stream = Globals.getInstance().getResources().getAssets().open(path.substring(9));
                fromFile = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An open failure is logged and reported as null, which callers treat as no
                // preset.
                return null;
            }
        }
        else
        {
            try
            {
                stream = new BufferedInputStream(new FileInputStream(path));
                fromFile = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return parsePresetStream(stream,fromFile);
    }

    /**
     * Serializes one user preset as beautifier/presets/preset, the layout parsePresetDocument
     * reads back. The thumbnail attribute points to the JPEG that generateBestFaceThumbnail saves
     * under the same name, and any serializer error is rethrown unchecked.
     */
    public static String buildPresetXml(String name, List<ColorGroup> colorItems, int presetGuid){
        //XML presets start
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer  = new StringWriter();
        try
        {
            String thumbnailPath = getBestFaceFolder() + name + ".jpg";
            serializer.setOutput(writer);
            serializer.startTag(NS,"beautifier");
            serializer.startTag(NS,"presets");
            serializer.startTag(NS,"preset");
                //set thumbnail path
                serializer.attribute(NS,"thumbnail",thumbnailPath);
                serializer.attribute(NS,"guid", "" + presetGuid);
                // presetGuid is written both as guid and as savedCounter, so parseSavedCounter
                // later returns the same number, e.g. 7 for both.
                serializer.attribute(NS,"savedCounter", "" + presetGuid);
                //effects
                for(int i=0; i<colorItems.size(); i++)
                {
                    ColorGroup group = colorItems.get(i);
                    // Null groups produce no effect element, so the written list can be shorter
                    // than colorItems.
                    if(group == null)
                        continue;
                    serializer.startTag(NS,"effect"); // effect

                    //set effect type
                    String effectType = getEffectTypeName(group.getPanel());
                    // Panels with no mapping get an empty name from getEffectTypeName, and then no
                    // effect_type element is written.
                    if(effectType != null && !effectType.equals(""))
                    {
                        serializer.startTag(NS,"effect_type"); // effect_type
                            serializer.text(effectType);
                        serializer.endTag(NS,"effect_type");   // effect_type
                    }
                    //set effect intensity
                    int intensity = group.getIndex();
                    // An index of -1 is left out. parseEffectList reads a missing intensity back
                    // as -1, so the value survives the round trip.
                    if(intensity !=-1)
                    {
                        serializer.startTag(NS,"intensity"); //intensity
                            serializer.text("" + intensity);
                        serializer.endTag(NS,"intensity");   //intensity
                    }
                    //set effect color
                    if(group.getColors() != null && group.getColorCount()>0)
                    {
                        List<ColorItem> temp = group.getColors();
                        String color = temp.get(0).getHexString();
                        int colorIntensity = temp.get(0).getFlags();
                        serializer.startTag(NS,"colors"); // colors
                            serializer.startTag(NS,"color"); // color
                                serializer.text(color);
                            serializer.endTag(NS,"color");   // color
                        serializer.endTag(NS,"colors");  // colors

                        serializer.startTag(NS,"color_intensities"); //color_intensities
                            serializer.startTag(NS,"color_intensity"); //color_intensity
                                serializer.text("" + colorIntensity);
                            serializer.endTag(NS,"color_intensity");   //color_intensity
                        serializer.endTag(NS,"color_intensities");  //color_intensities
                    }
                    //set template
                    if(group.getLabel() != ColorGroup.GroupSettings.EMPTY )
                    {
                        serializer.startTag(NS,"template"); //template
                            serializer.text("" + group.getLabel());
                        serializer.endTag(NS,"template");//template
                    }
                    // Only a visible group gets enable YES. An invisible one has no tag, so on
                    // reading it keeps the GroupSettings default rather than being set to false.
                    if(group.isVisible()){
                        serializer.startTag(NS,"enable"); //enable
                            serializer.text("YES");
                        serializer.endTag(NS,"enable"); //enable
                    }
                    serializer.endTag(NS,"effect");
                }
                //set localized names
                serializer.startTag(NS,"name"); //name
                    serializer.startTag(NS,"def"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"def");//name
                    serializer.startTag(NS,"chs"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"chs");//name
                    serializer.startTag(NS,"cht"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"cht");//name
                    serializer.startTag(NS,"deu"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"deu");//name
                    serializer.startTag(NS,"enu"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"enu");//name
                    serializer.startTag(NS,"esp"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"esp");//name
                    serializer.startTag(NS,"fra"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"fra");//name
                    serializer.startTag(NS,"jpn"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"jpn");//name
                    serializer.startTag(NS,"kor"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"kor");//name
                    serializer.startTag(NS,"nld"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"nld");//name
                    serializer.startTag(NS,"rus"); //name
                        serializer.text(name);
                    serializer.endTag(NS,"rus");//name
                serializer.endTag(NS,"name");//name
            serializer.endTag(NS,"preset");
            serializer.endTag(NS,"presets");
            serializer.endTag(NS,"beautifier");

            // endDocument closes and flushes the output into the StringWriter, which is why the
            // string is taken only after it.
            serializer.endDocument();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return writer.toString();

    }

    /**
     * Saves a user preset as <name>.xml in the bestFace folder, then adds it to recentPanelItems,
     * which must already exist.
     */
    public static void writePresetXml(String name, List<ColorGroup> colorItems, int presetGuid){
        Log.d("BC_LOG", "[bestFacePresetXMLWriter] enter");

        String xmlString = BestFacePresets.buildPresetXml(name, colorItems, presetGuid);

        String saveFolder = getBestFaceFolder();
        Log.d("BC_LOG", "[bestFacePresetXMLWriter] xmlString:" + xmlString);
        Log.d("BC_LOG", "[bestFacePresetXMLWriter] saveFolder:" + saveFolder);

        //write xml
        File folder = new File(saveFolder);
        // mkdirs creates any missing parent folders and does nothing when the folder is already
        // there.
        folder.mkdirs();
        FileUtils2.createNoMediaFile(folder);
        // name now carries the extension and is reused below to build the path that is read back.
        name += ".xml";

        File localFile = new File(folder, name);
        try
        {
            BufferedWriter xmlWriter = new BufferedWriter(new FileWriter(localFile));
            try
            {
                xmlWriter.write(xmlString);
            }
            finally
            {
                // Closing in finally releases the file even when write throws; that IOException is
                // then caught below.
                xmlWriter.close();
            }
            Log.d("BC_LOG", "[bestFacePresetXMLWriter] xml successfully save to :" + localFile.getAbsolutePath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("BC_LOG", "[bestFacePresetXMLWriter] unable save to :" + localFile.getAbsolutePath());
        }


        // Reading the saved file back builds the Preset the same way a startup load does, so the
        // in-memory copy matches the file. If no file could be written there, the parse returns
        // null and nothing is added.
        Preset preset = parsePresetXml(saveFolder + name);

        //add this preset to recent preset list immediately
        if (preset != null)
        {
            Globals.getInstance().recentPanelItems.add(preset);
        }
        
    }

    /**
     * Checks whether any loaded preset has a localized name equal to text: user presets first,
     * from the newest end, then built-ins. Both Globals lists must be non-null, so
     * parseBestFacePreset has to have run, and a null text throws because equals is called on it.
     */
    public static final boolean hasPreset(final String text)
    {
        for(int j = Globals.getInstance().recentPanelItems.size()-1; j >= 0; --j)
        {
            if(text.equals(LocalizedNames.getLocalizedName((Globals.getInstance().recentPanelItems.get(j).names))))
            {
                return true;
            }
        }
        for (int i = 0; i < Globals.getInstance().panelItems.size(); i++)
        {
            if(text.equals(LocalizedNames.getLocalizedName((Globals.getInstance().panelItems.get(i).names))))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Maps an editor panel to the effect_type text written into the XML, e.g. PANEL_OIL_REMOVAL
     * gives anti_shine. Panels not listed, including null, give an empty string, which
     * buildPresetXml treats as no type.
     */
    private static String getEffectTypeName(StatusManager.Panel panel){
        if(panel == StatusManager.Panel.PANEL_SKIN_SMOOTHER)
            return "skin_smooth";
        else if(panel == StatusManager.Panel.PANEL_OIL_REMOVAL)
            return "anti_shine";
        else if(panel == StatusManager.Panel.PANEL_CONTOUR_FACE)
            return "face_contour";
        else if(panel == StatusManager.Panel.PANEL_SKIN_TONER)
            return "skin_whitening";
        else if(panel == StatusManager.Panel.PANEL_CONTOUR_NOSE)
            return "nose_enhancement";
        else if(panel == StatusManager.Panel.PANEL_SMILE)
            return "smile";
        else if(panel == StatusManager.Panel.PANEL_RED_EYE)
            return "red_eye";
        else if(panel == StatusManager.Panel.PANEL_ENLARGE_EYE)
            return "eye_enlarge";
        else if(panel == StatusManager.Panel.PANEL_SPARKLE_EYE)
            return "eye_sparkle";
        else if(panel == StatusManager.Panel.PANEL_COMPLEXION)
            return "blush";
        else if(panel == StatusManager.Panel.PANEL_EYE_BAG)
            return "eye_bag";
        else if(panel == StatusManager.Panel.PANEL_FACE_RESHAPE)
            return "face_reshaper";
        else if(panel == StatusManager.Panel.PANEL_EYELID)
            return "double_eyelid";
        else
            return "";
    }

    /**
     * Turns stored hex without the leading # into an ARGB int, e.g. FF8800 becomes #FF8800 and so
     * 0xFFFF8800 with full alpha. Null or empty gives 0. Text that Color.parseColor rejects throws
     * IllegalArgumentException, which during a load makes the whole preset come back null.
     */
    public static int parseColor(String color){
        if(color!=null && !color.equals(""))
        {
            return Color.parseColor("#" + color);
        }
        else
            return 0;
    }

    /**
     * Renders the current image's full-size buffer and crops it to the face chosen by faceIndex.
     * It saves the crop as <templateName>.jpg in the bestFace folder, the path buildPresetXml
     * records as the thumbnail.
     */
    public static void generateBestFaceThumbnail(String templateName)
    {
        Log.d("BC_LOG", "[generateBestFaceThumbnail] enter, inputPresetName:" + templateName);
        long sessionId = StatusManager.getInstance().getCurrentImageId();
        SessionManager session = StatusManager.getInstance().getEditState(sessionId);
        ImageState imageState = session.getCurrentState();

        // Without a current image state there is no face list to crop, so nothing is written.
        if( imageState == null || session.getCurrState() == null )
            return;

        final VenusHelper.FaceRegion entry = imageState.getFaceList().get(imageState.faceIndex);

        ImageBufferWrapper imageBuffer = ViewEngine.getInstance().getImageBuffer(sessionId, 1.0, DevelopSetting.createDefault(), null );

        Bitmap bmpFullSize = BitmapUtils2.createBitmap((int) imageBuffer.getWidth(), (int) imageBuffer.getHeight(), Bitmap.Config.ARGB_8888);

        imageBuffer.copyToBitmap(bmpFullSize);
        // The buffer is released once its pixels are in the bitmap, which the crop and save then
        // use alone.
        imageBuffer.release();

        // The crop uses the task entry at the current selectedIndex together with the image
        // state's orientation.
        Bitmap bmpCropped = BitmapUtils2.renderCroppedBitmap(bmpFullSize, entry, imageState.orientation, false);
        // The full-size bitmap is recycled as soon as the crop exists, freeing its memory before
        // the JPEG is encoded.
        bmpFullSize.recycle();

        String path = getBestFaceFolder() + templateName + ".jpg";
        BitmapUtils2.saveBitmap(bmpCropped, Bitmap.CompressFormat.JPEG, path, false);
    }

    /**
     * Returns the ColorGroup list held by the current image's edit state. The raw cast is
     * unchecked, so nothing here verifies that the elements are ColorGroups.
     */
    public static List<ColorGroup> getCurrentBestFaceEffectList()
    {
        Log.d("BC_LOG", "[getCurrentBestFaceEffectList] enter");
        long sessionId = StatusManager.getInstance().getCurrentImageId();
        List<ColorGroup> bestFaceEffectList = (List) StatusManager.getInstance().getEditState(sessionId).getBestFaces();
        return bestFaceEffectList;
    }

    /**
     * Builds one ColorGroup per effect element, in document order. Absent parts fall back to
     * intensity -1 and null colors, while visibility and label stay at the GroupSettings defaults.
     */
    public static List<ColorGroup> parseEffectList(NodeList nodes){
        List<ColorGroup> effectList = new ArrayList<>();
        if(nodes != null && nodes.getLength()>0)
        {
            for (int s = 0; s < nodes.getLength(); s++) {
                ColorGroup.GroupSettings groupSettings = new ColorGroup.GroupSettings();
                int nodeIntensity;
                List<ColorItem> nodeColor;
                final Element fstElmntLstLevel0 = (Element) nodes.item(s);
                final NodeList nodeLstNodeIntensity =  fstElmntLstLevel0.getElementsByTagName("intensity");
                // Intensity text is parsed as a double and rounded, so 42.6 becomes 43;
                // non-numeric text throws, and the whole preset then fails to load.
                if (nodeLstNodeIntensity != null && nodeLstNodeIntensity.item(0) != null)
                {
                    nodeIntensity = parseIntValue(nodeLstNodeIntensity);
                }
                else
                {
                    nodeIntensity = -1;
                }

                final NodeList nodeLstNodeEnable =  fstElmntLstLevel0.getElementsByTagName("enable");
                if (nodeLstNodeEnable != null && nodeLstNodeEnable.item(0) != null)
                {
                    // Only an exact YES after trimming turns visibility on; any other text, e.g.
                    // yes, turns it off.
                    if (getNodeText(nodeLstNodeEnable).equals("YES"))
                        groupSettings.visible=true;
                    else
                        groupSettings.visible=false;
                }

                final NodeList nodeLstNodeColor =  fstElmntLstLevel0.getElementsByTagName("colors");
                final NodeList nodeLstNodeColorIntensity = fstElmntLstLevel0.getElementsByTagName("color_intensities");
                // Colors are read only when both colors and color_intensities exist; a color
                // without its intensity block is ignored entirely.
                if ((nodeLstNodeColor != null && nodeLstNodeColor.item(0) != null) && (nodeLstNodeColorIntensity != null && nodeLstNodeColorIntensity.item(0) != null))
                {
                    nodeColor = new ArrayList<>();
                    final Element fstElmntLstColor = (Element) nodeLstNodeColor.item(0);
                    final NodeList nodeLstColor = fstElmntLstColor.getElementsByTagName("color");
                    ColorItem colorItem = null;
                    if (nodeLstColor != null && nodeLstColor.item(0) != null)
                    {
                        colorItem = new ColorItem(parseColor(getNodeText(nodeLstColor)));
                        Log.d("BC_LOG", "[getEffectList] nodeColor:" + getNodeText(nodeLstColor));
                    }
                    final Element fstElmntLstColorIntensity = (Element) nodeLstNodeColorIntensity.item(0);
                    final NodeList nodeLstColorIntensity = fstElmntLstColorIntensity.getElementsByTagName("color_intensity");
                    // The item is added only when a color_intensity value exists; otherwise
                    // nodeColor stays an empty list rather than null.
                    if (nodeLstColorIntensity != null && nodeLstColorIntensity.item(0) != null)
                    {
                        int colorIntensity = parseIntValue(nodeLstColorIntensity);
                        if(colorItem!=null)
                            colorItem.setFlags(colorIntensity);
                        nodeColor.add(colorItem);
                        Log.d("BC_LOG", "[getEffectList] nodeColorIntensity:" + colorIntensity);
                    }
                }
                else
                {
                    nodeColor = null;
                }
                final NodeList nodeLstNodeTemplate =  fstElmntLstLevel0.getElementsByTagName("template");
                if(nodeLstNodeTemplate != null && nodeLstNodeTemplate.item(0) != null)
                {
                    groupSettings.label=getNodeText(nodeLstNodeTemplate);
                }
                ColorGroup colorGroup = new ColorGroup(null, nodeColor, nodeIntensity,groupSettings);
                effectList.add(colorGroup);
            }
        }
        return effectList;
    }

    /**
     * Rounds rather than truncates: 2.5 becomes 3 and -0.4 becomes 0. Empty text from getNodeText
     * throws NumberFormatException.
     */
    private static int parseIntValue(NodeList nodes)
    {
        double  parseIntensity = Double.parseDouble(getNodeText(nodes));
        return (int) Math.round(Double.valueOf(parseIntensity).doubleValue());
    }

    /**
     * Returns the trimmed value of the first child of the first node, e.g. <intensity> 40
     * </intensity> gives 40. An absent node or an element with no children gives an empty string.
     * Only the first child is read, so text split by a nested element stops there.
     */
    private static String getNodeText(NodeList nodes)
    {
        if(nodes!=null && nodes.item(0)!=null)
        {
            NodeList childNodes = nodes.item(0).getChildNodes();
            if(childNodes!=null && childNodes.item(0)!=null)
            {
                return childNodes.item(0).getNodeValue().trim();
            }
        }
        return "";
    }

    /**
     * Returns only the .xml names, without the folder. A first pass counts them so the second pass
     * can fill an array of exactly that size. The asset branch always lists the instantBeautify
     * asset folder whatever follows the prefix, and the file branch returns null when the folder
     * can't be listed, e.g. before it exists.
     */
    private String[] listXmlFiles(String path) {
        Log.d("BC_LOG", "[getListFiles] enter, folderPath:" + path);
        String[] validFileList = null;
        if(path.indexOf("assets://")==0)
        {
            String[] FilePathList = null;
            AssetManager assetManager = Globals.getInstance().getResources().getAssets();
            try
            {
                FilePathList = assetManager.list("instantBeautify");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            Log.d("BC_LOG", "[getListFiles] asset file Size :" + FilePathList.length);
            int validFileSize = 0;
            for (String aFilePathList : FilePathList) {
                Log.d("BC_LOG", "[getListFiles] asset FileName :" + aFilePathList);
                if (aFilePathList.endsWith(".xml"))
                    validFileSize++;
            }
            validFileList = new String[validFileSize];
            int i = 0;
            for(String aFilePathList: FilePathList) {
                String name = aFilePathList;
                if(aFilePathList.endsWith(".xml"))
                {
                    Log.d("BC_LOG", "[getListFiles] asset valid FileName :" + name);
                    validFileList[i] = name;
                    i++;
                }
            }
        }
        else
        {
            File folder = new File(path);
            File[] FileList = folder.listFiles();
            if(FileList == null)
                return null;
            Log.d("BC_LOG", "[getListFiles] file Size :" + FileList.length);
            int validFileSize = 0;
            for (File aFileList : FileList) {
                Log.d("BC_LOG", "[getListFiles] FileName :" + aFileList.getName());
                if (aFileList.getName().endsWith(".xml"))
                    validFileSize++;
            }
            validFileList = new String[validFileSize];
            int i =0;
            for (File aFileList : FileList) {
                String name = aFileList.getName();
                if(name.endsWith(".xml"))
                {
                    Log.d("BC_LOG", "[getListFiles] valid FileName :" + name);
                    validFileList[i] = name;
                    i++;
                }

            }
            Log.d("BC_LOG", "[getListFiles] validFileSize :" + validFileSize);
        }
        return validFileList;
    }


    public static BestFacePresets getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fills every language field from the matching descendant tag of the given element. Absent
     * tags leave an empty string, and a null node gives an all-empty LocalizedNames.
     */
    public static LocalizedNames parseLocalizedNames(Node nNode)
    {
        LocalizedNames ln = new LocalizedNames();
        if(nNode == null)
            return ln;
        Element eElement = (Element) nNode;
        ln.cht = getNodeText(eElement.getElementsByTagName("cht"));
        ln.chs = getNodeText(eElement.getElementsByTagName("chs"));
        ln.enu = getNodeText(eElement.getElementsByTagName("enu"));
        ln.jpn = getNodeText(eElement.getElementsByTagName("jpn"));
        ln.kor = getNodeText(eElement.getElementsByTagName("kor"));
        ln.deu = getNodeText(eElement.getElementsByTagName("deu"));
        ln.esp = getNodeText(eElement.getElementsByTagName("esp"));
        ln.fra = getNodeText(eElement.getElementsByTagName("fra"));
        ln.ita = getNodeText(eElement.getElementsByTagName("ita"));
        ln.plk = getNodeText(eElement.getElementsByTagName("plk"));
        ln.ptg = getNodeText(eElement.getElementsByTagName("ptg"));
        ln.ptb = getNodeText(eElement.getElementsByTagName("ptb"));
        ln.rus = getNodeText(eElement.getElementsByTagName("rus"));
        ln.nld = getNodeText(eElement.getElementsByTagName("nld"));
        ln.ind = getNodeText(eElement.getElementsByTagName("ind"));
        ln.msl = getNodeText(eElement.getElementsByTagName("msl"));
        ln.tha = getNodeText(eElement.getElementsByTagName("tha"));
        ln.trk = getNodeText(eElement.getElementsByTagName("trk"));
        ln.def = getNodeText(eElement.getElementsByTagName("def"));
        return ln;
    }

    /**
     * Same as the Node overload, applied to the first node of the list; parsePresetDocument passes
     * all name elements, so only the first one counts.
     */
    public static LocalizedNames parseLocalizedNames(NodeList nodes)
    {
        LocalizedNames ln = new LocalizedNames();
        if(nodes == null || nodes.item(0) == null)
            return ln;
        Element eElement = (Element) nodes.item(0);
        ln.cht = getNodeText(eElement.getElementsByTagName("cht"));
        ln.chs = getNodeText(eElement.getElementsByTagName("chs"));
        ln.enu = getNodeText(eElement.getElementsByTagName("enu"));
        ln.jpn = getNodeText(eElement.getElementsByTagName("jpn"));
        ln.kor = getNodeText(eElement.getElementsByTagName("kor"));
        ln.deu = getNodeText(eElement.getElementsByTagName("deu"));
        ln.esp = getNodeText(eElement.getElementsByTagName("esp"));
        ln.fra = getNodeText(eElement.getElementsByTagName("fra"));
        ln.ita = getNodeText(eElement.getElementsByTagName("ita"));
        ln.plk = getNodeText(eElement.getElementsByTagName("plk"));
        ln.ptg = getNodeText(eElement.getElementsByTagName("ptg"));
        ln.ptb = getNodeText(eElement.getElementsByTagName("ptb"));
        ln.rus = getNodeText(eElement.getElementsByTagName("rus"));
        ln.nld = getNodeText(eElement.getElementsByTagName("nld"));
        ln.ind = getNodeText(eElement.getElementsByTagName("ind"));
        ln.msl = getNodeText(eElement.getElementsByTagName("msl"));
        ln.tha = getNodeText(eElement.getElementsByTagName("tha"));
        ln.trk = getNodeText(eElement.getElementsByTagName("trk"));
        ln.def = getNodeText(eElement.getElementsByTagName("def"));
        return ln;
    }

    /**
     * Starts a background load for each source whose Globals list is still null, or calls that
     * source's callback at once when the list exists. The list is created empty before its task
     * starts, so a repeated call reports completion immediately even while the earlier task has
     * not yet filled it.
     */
    public void parseBestFacePreset(LoadCallback<Void> builtinCallback, LoadCallback<Void> userCallback) {
        Log.d("BC_LOG", "[parseBestFacePreset] enter");

        if (Globals.getInstance().panelItems == null)
        {
            Globals.getInstance().panelItems = new ArrayList<>();
            // Built-in presets come from the bundled asset folder; the trailing slash lets file
            // names be appended directly.
            new PresetLoadTask(builtinCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "assets://instantBeautify/");

        }
        else if (builtinCallback!= null)
        {
            builtinCallback.onComplete(null);
        }

        if (Globals.getInstance().recentPanelItems == null)
        {
            Globals.getInstance().recentPanelItems = new ArrayList<>();
            // User presets come from the same folder writePresetXml saves into.
            new PresetLoadTask(userCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBestFaceFolder());
          
        }
        else if (userCallback!= null)
        {
            userCallback.onComplete(null);
        }
    }

    /**
     * Parses the stream as a DOM and maps it into a Preset. Any exception from parsing or mapping,
     * including bad numbers, is logged and gives null. The stream is closed here in all cases, so
     * callers must not reuse it.
     */
    private static Preset parsePresetStream(InputStream stream, boolean fromFile)
    {
        if(stream==null)
            return null;

        boolean parseComplete = true;
        Preset preset = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            // normalize merges adjacent text nodes, so getNodeText, which reads only the first
            // child, sees an element's whole text.
            doc.getDocumentElement().normalize();
            preset = parsePresetDocument(doc,fromFile);
            stream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            parseComplete = false;
        }
        finally {
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if(!parseComplete)
            return null;

        return preset;
    }

    /**
     * Attributes come from the first preset element, while names and effects are searched across
     * the whole document, so effects of every preset element in the file are collected into this
     * one Preset.
     */
    private static Preset parsePresetDocument(Document doc, final boolean fromFile)
    {
        Preset preset = new Preset();
        NodeList presetNode = doc.getElementsByTagName("preset");
        preset.guid = getPresetGuid(presetNode);
        preset.savedCounter = parseSavedCounter(presetNode);
        preset.thumbnail = getThumbnail(presetNode);
        if(!fromFile)
            preset.thumbnail = "assets://instantBeautify/" + preset.thumbnail;
        Log.d("BC_LOG", "[getPresetSetting] thumbnail:"+preset.thumbnail);
        preset.names = parseLocalizedNames(doc.getElementsByTagName("name"));
        preset.effects = parseEffectList(doc.getElementsByTagName("effect"));
        return preset;
    }

    /**
     * Returns -1 when there is no preset element or no savedCounter attribute. Non-numeric text
     * throws NumberFormatException, which parsePresetStream turns into a null preset.
     */
    private static int parseSavedCounter(NodeList nodes) {
        String saveCounter = (nodes != null && nodes.item(0) != null) && nodes.item(0).getAttributes().getNamedItem("savedCounter") != null ? (nodes.item(0).getAttributes().getNamedItem("savedCounter").getNodeValue()) : null;
        if(saveCounter == null)
            return -1;
        else
            return Integer.valueOf(saveCounter);
    }

    /**
     * Reads the value saveCounter stored, defaulting to 1 when nothing has been saved yet.
     */
    public static int getSavedCounter() {
        NamedPreferences prefs = new NamedPreferences("BESTFACE_USER_SAVED_PRESET_COUNTER_FILE");
        return prefs.getInt("BESTFACE_USER_SAVED_PRESET_COUNTER", 1);
    }
}
