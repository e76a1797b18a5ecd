/*
 * Builds a layered frame template from a dictionary and renders it to a single bitmap.
 * loadFromDict fills layerGroups from one of two sources. A flat "layers" list is sorted by
 * buildLayerGroups into background, text and overlay groups, while each "vlayers" entry becomes
 * its own TemplateLayer. setupCustomColors then reads the layers' gradients to set the default
 * colors and the changeable flags. The query methods search layerGroups by layerType, and render
 * draws the groups in list order onto one FrameRenderer, sharing one user-data object with all of
 * them.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torletro.mumph2.ICTemplate;
import com.torletro.mumph2.MumphLayer;
import com.torletro.mumph2.MumphScenario;
import com.torletro.mumph2.MumphTemplateUserData;
import com.torletro.mumph2.MumphUtility;
import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class LayeredTemplate extends ICTemplate {
    public String resourceDir;
    public String basePath;
    public String appPackageName;
    /**
     * Groups in drawing order: render paints index 0 first and draws later groups over it.
     */
    private ArrayList<TemplateLayer> layerGroups;
    /**
     * These flags start false and are set only by setupCustomColors, when a layer's gradient
     * carries a matching user color tag.
     */
    private boolean bkgColorChangeable = false;
    private boolean txtColorChangeable = false;
    private boolean overlayColorChangeable = false;

    /**
     * Returns the corners of the first group typed userphotolayer, matched case-insensitively, or
     * null. Groups built from a flat "layers" list are typed only bklayer, textlayer or
     * overlaylayer, so a match can come only from "vlayers" entries.
     */
    public PointF[] getUserPhotoPoints(int reqWidth, int reqHeight) {
        for (int i = 0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            if (iGroup.layerType.equalsIgnoreCase("userphotolayer")) {
                return iGroup.getPhotoCorners(reqWidth, reqHeight);
            }
        }
        return null;
    }

    /**
     * Like getUserPhotoPoints, but for the first textlayer group, whose bounds also depend on
     * iText.
     */
    public PointF[] getTextPoints(int reqWidth, int reqHeight, String iText) {
        for (int i = 0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            if (iGroup.layerType.equalsIgnoreCase("textlayer")) {
                return iGroup.getTextBoundCorners(reqWidth, reqHeight, iText);
            }
        }
        return null;
    }

    /**
     * render takes one bitmap from userPhotoArray for each group counted here, in group order, so
     * callers must pass at least this many photos.
     */
    public int countUserPhotoLayers() {
        int count = 0;
        for (int i = 0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            if (iGroup.layerType.equalsIgnoreCase("userphotolayer")) {
                count++;
            }
        }
        return count;
    }

    public boolean isBkgColorChangeable() {
        return bkgColorChangeable;
    }

    public boolean isTxtColorChangeable() {
        return txtColorChangeable;
    }

    public boolean isOverlayColorChangeable() {
        return overlayColorChangeable;
    }


    /**
     * layerGroups is created before loadFromDict runs, because loading and setupCustomColors both
     * add to the list and walk it.
     */
    public LayeredTemplate(String iCategory, Map<String, Object> iDict, String resourceDir, String basePath, Context iContext, String appPackageName) {
        super(iCategory, iDict, resourceDir, iContext);
        Random rand = new Random();
        rand.nextInt();
        layerGroups = new ArrayList<TemplateLayer>();
        this.basePath = basePath;
        this.resourceDir = resourceDir;
        this.appPackageName = appPackageName;
        loadFromDict(iDict);
    }

    /**
     * Sorts the flat list by position. Index 0 always goes to the background group. The last entry
     * goes to the overlay group only if it is not also index 0 and is2DOverlayLayer() is true. All
     * other entries go to the text group. For four layers with a 2D overlay last, that gives [0]
     * background, [1] and [2] text, [3] overlay; if the last layer is not an overlay, it joins the
     * text group.
     */
    private void buildLayerGroups(Map<String, Object> iDict) {
        if (layerGroups == null)
            layerGroups = new ArrayList<TemplateLayer>();

        ArrayList<Map<String, Object>> iLayerList = (ArrayList<Map<String, Object>>)iDict.get("layers");

        TemplateLayer textLayerGroup = null;
        TemplateLayer bkLayerGroup = null;
        TemplateLayer overlayLayerGroup = null;


        if (iLayerList != null) {
            for (int i = 0; i < iLayerList.size(); i++) {
                Map<String, Object> iLayer = iLayerList.get(i);
                FilterLayer filterLayer = new FilterLayer(iLayer, m_Context, resourceDir, basePath);

                if (i == 0) {
                    if (bkLayerGroup == null) {
                        bkLayerGroup = new TemplateLayer(m_Context, resourceDir, basePath, appPackageName);
                        bkLayerGroup.layerType = "bklayer";
                        bkLayerGroup.layers = new ArrayList<FilterLayer>();
                    }
                    bkLayerGroup.layers.add(filterLayer);
                }
                else if ((i == iLayerList.size()-1) && filterLayer.is2DOverlayLayer()) {
                    if (overlayLayerGroup == null) {
                        overlayLayerGroup = new TemplateLayer(m_Context, resourceDir, basePath, appPackageName);
                        overlayLayerGroup.layerType = "overlaylayer";
                        overlayLayerGroup.layers = new ArrayList<FilterLayer>();
                    }
                    overlayLayerGroup.layers.add(filterLayer);
                }
                else {
                    if (textLayerGroup == null) {
                        textLayerGroup = new TemplateLayer(m_Context, resourceDir, basePath, appPackageName);
                        textLayerGroup.layerType = "textlayer";
                        textLayerGroup.layers = new ArrayList<FilterLayer>();
                    }
                    textLayerGroup.layers.add(filterLayer);
                }
            }
        }

        // Scenario, perspective mode and corner points apply only to the text group, so they are
        // ignored when no layer landed in it.
        if (textLayerGroup != null) {
            Map<String, Object> iScenario = (Map<String, Object>)iDict.get("scenario");
            if (iScenario != null)
                textLayerGroup.scenario = new MumphScenario(iScenario, m_Context, resourceDir, basePath, appPackageName);

            String pmode = (String)iDict.get("perspectivemode");
            // perspectivemode must be a decimal string; a non-numeric value throws
            // NumberFormatException.
            if (pmode != null)
                textLayerGroup.perspectiveMode = Integer.parseInt(pmode);

            String pointsA = (String)iDict.get("pointA");
            String pointsB = (String)iDict.get("pointB");
            String pointsC = (String)iDict.get("pointC");
            String pointsD = (String)iDict.get("pointD");
            // Only pointA decides whether corners are parsed; pointB to pointD are passed to
            // parsePoint as found, even if they are absent.
            if (pointsA != null) {
                textLayerGroup.pointA = MumphUtility.parsePoint(pointsA);
                textLayerGroup.pointB = MumphUtility.parsePoint(pointsB);
                textLayerGroup.pointC = MumphUtility.parsePoint(pointsC);
                textLayerGroup.pointD = MumphUtility.parsePoint(pointsD);
            }
        }

        // The groups are added in background, text, overlay order, which fixes the drawing order
        // in render.
        if (bkLayerGroup != null)
            layerGroups.add(bkLayerGroup);

        if (textLayerGroup != null)
            layerGroups.add(textLayerGroup);

        if (overlayLayerGroup != null)
            layerGroups.add(overlayLayerGroup);
    }

    /**
     * Each tagged gradient sets its first color, made opaque by ORing in 0xFF000000, as both the
     * default and the current color. Later layers overwrite earlier ones, so the last matching
     * layer in group order wins. Overlay tags also write the back color, but they set only the
     * overlay flag.
     */
    private void setupCustomColors() {
        for (int i = 0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            for (int j = 0; j < iGroup.layers.size(); j++) {
                FilterLayer iFilterLayer = iGroup.layers.get(j);
                if (iFilterLayer.m_gradient != null) {
                    int color = 0xFF000000 | iFilterLayer.m_gradient.m_colorList.get(0);

                    String userColorName = iFilterLayer.m_gradient.m_userEditableColor;
                    if (userColorName != null) {
                        if (userColorName.equalsIgnoreCase("text")) {
                            m_DefaultTextColor = color;
                            m_textColor = color;
                            txtColorChangeable = true;
                        }

                        if (userColorName.equalsIgnoreCase("back") || userColorName.equalsIgnoreCase("backmult")) {
                            m_DefaultBackColor = color;
                            m_backColor = color;
                            bkgColorChangeable = true;
                        }

                        if (userColorName.equalsIgnoreCase("overlayfill") || userColorName.equalsIgnoreCase("overlaycolor")) {
                            m_DefaultBackColor = color;
                            m_backColor = color;
                            overlayColorChangeable = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first text group's scenario default string, so that group must have a scenario.
     * Returns null when there is no text group.
     */
    public String getDefaultText() {
        for (int i = 0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            if (iGroup.layerType.equalsIgnoreCase("textlayer")) {
                return iGroup.scenario.m_defaultString;
            }
        }
        return null;
    }


    /**
     * A "version" key selects the versioned "vlayers" format; without it, the flat "layers" list
     * is used. setupCustomColors runs last in both cases because it reads the groups just built.
     */
    public void loadFromDict(Map<String, Object> iDict){
        String iTemplateId = (String)iDict.get("itemid");
        if (iTemplateId != null) {
            Integer.parseInt(iTemplateId);
        }
        String iFormat = (String)iDict.get("version");
        if (iFormat == null) {
            buildLayerGroups(iDict);
        }
        else {
            Integer.parseInt(iFormat);
            ArrayList<Map<String, Object>> ifLayers = (ArrayList<Map<String, Object>>)iDict.get("vlayers");
            if (ifLayers != null) {
                if (layerGroups == null)
                    layerGroups = new ArrayList<TemplateLayer>();
                for (int i = 0; i < ifLayers.size(); i++) {
                    Map<String, Object> iLayerGroup = ifLayers.get(i);
                    TemplateLayer iTempGroup = new TemplateLayer(iLayerGroup, m_Context, resourceDir, basePath, appPackageName);
                    layerGroups.add(iTempGroup);
                }
            }
        }

        setupCustomColors();
    }

    public Bitmap render(int reqWidth, int reqHeight, String text,
                         ArrayList<Bitmap> userPhotoArray) {
        // One user-data object, holding the current back and text colors, is given to every group
        // before any group renders.
        MumphTemplateUserData userData = new MumphTemplateUserData();
        userData.m_backColor = m_backColor;
        userData.m_textColor = m_textColor;

        for (int i=0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);
            iGroup.userData = userData;
        }

        int userPhotoIndex = 0;
        FrameRenderer mainRenderer = new FrameRenderer(m_Context, reqWidth, reqHeight);
        for (int i=0; i < layerGroups.size(); i++) {
            TemplateLayer iGroup = layerGroups.get(i);

            // Photos are consumed in order, one per userphotolayer group. userPhotoArray is read
            // only here, so it may be null or empty when there are no such groups.
            if (iGroup.layerType.equalsIgnoreCase("userphotolayer")) {
                iGroup.setUserPhoto(userPhotoArray.get(userPhotoIndex));
                userPhotoIndex++;
            }
            Bitmap iResultBitmap = iGroup.render(reqWidth, reqHeight, text);
            // A group that returns null draws nothing. Each result is recycled after drawing, so a
            // group must return a bitmap it does not keep. An overlayPhotoMode of "mult" in any
            // case draws with multiply blending; any other value, or null, draws normally.
            if (iResultBitmap != null) {
                if (iGroup.overlayPhotoMode != null) {
                    if (iGroup.overlayPhotoMode.equalsIgnoreCase("mult")) {
                        mainRenderer.drawBitmapWithBlend(iResultBitmap, FrameRenderer.BLEND_MODE.MULTIPLY);
                    }
                    else {
                        mainRenderer.drawBitmap(iResultBitmap);
                    }
                }
                else {
                    mainRenderer.drawBitmap(iResultBitmap);
                }
                iResultBitmap.recycle();
            }
        }

        return mainRenderer.getBitmap();
    }
}
