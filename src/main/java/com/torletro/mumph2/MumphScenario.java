/*
 * Holds the text settings of one scenario and uses them to lay out and draw text. The map
 * constructor parses line, height and padding values, a caps style, a font name and an optional
 * GPU effect; the context-only constructors leave all of these at Java defaults. Each layout call
 * applies the caps style, loads the typeface through MumphUtility and lays the text out on a fixed
 * 240 by 240 base. rasterize renders that layout at the requested size and runs the stored effect
 * on the result.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.effects.MosaicFilter;
import com.telmelor.android.FrameRenderer;

import java.util.Map;

public class MumphScenario {
    protected Context m_Context;
    protected String m_basePath;
    protected String m_appPackageName;
    protected String m_externalFontPath;

    //text information
    public float m_linePercentage;
    public int m_maxNumberOfLines;
    public float m_minLineHeight;
    public float m_maxLineHeight;
    public float m_spaceBetweenLines;
    public float m_paddingAmount;
    public float m_oneLineOffset;

    /**
     * Built once by parseEffect and reused by every rasterize call; null means the text is drawn
     * without a filter.
     */
    public GlFilter m_TextEffect;

    /**
     * Every layout below is computed on this base size, whatever the output size.
     */
    public static final int m_textLayoutBaseWidth = 240;
    public static final int m_textLayoutBaseHeight = 240;

    public int m_capsStyle; 
    public String m_fontName;

    public String m_defaultString;

    /**
     * Values of m_capsStyle; any other value leaves the text as given.
     */
    static int kCapsStyleNormal         = 0;
    static int kCapsStyleAllCaps        = 1;
    static int kCapsStyleAllLower         = 2;

    /**
     * Only "GPUDot", in any letter case, yields a filter; any other type, or null, gives null.
     * Each setting is applied only when its key is present, and its string must parse as a number
     * or NumberFormatException is thrown.
     */
    private GlFilter parseEffect(String type, Map<String, Object> effect)
    {
        if (type == null)
            return null;
        
        if (type.equalsIgnoreCase("GPUDot"))
        {
            MosaicFilter mosaic = new MosaicFilter();
            if (effect != null)
            {
                if (effect.containsKey("size"))
                {
                    mosaic.setBlockSize(Float.parseFloat((String) effect.get("size")));
                }
                if (effect.containsKey("intensity"))
                {
                    mosaic.setIntensity(Float.parseFloat((String) effect.get("intensity")));
                }
                if (effect.containsKey("color"))
                {
                    // For six hex digits, each byte becomes a channel in 0..1: "FF8000" gives 1.0,
                    // about 0.502 and 0.
                    int colorTemp = Integer.parseInt((String) effect.get("color"), 16);
                    float[] filterColor = {(colorTemp >> 16) / 255.0f, ((colorTemp & 0x0000FF00) >> 8) / 255.0f, (colorTemp & 0x000000FF) / 255.0f};
                    mosaic.setFilterColor(filterColor);
                }
            }
            return mosaic;
        }
        else
            return null;
    }

    public MumphScenario(Context c, String path, String packageName) {
        this(c, path, packageName, null);
    }

    public MumphScenario(Context c, String path, String packageName, String externalFontPath)
    {
        m_Context = c;
        m_basePath = path;
        m_appPackageName = packageName;
        m_externalFontPath = externalFontPath;
    }

    public MumphScenario(Map<String, Object> scenario,Context c, String path, String packageName) {
        this(scenario, c, path, packageName, null);
    }
    /**
     * linePercentage, maxNumberOfLines, minLineHeight, maxLineHeight, spaceBetweenLines and
     * capsStyle are required, since parsing a missing value throws. edgepadding and onelineoffset
     * default to 0, and defaultString defaults to "".
     */
    public MumphScenario(Map<String, Object> scenario,Context c, String path, String packageName, String externalFontPath)
    {
        this.m_linePercentage = Float.parseFloat((String)scenario.get("linePercentage"));
        this.m_maxNumberOfLines = Integer.parseInt((String)scenario.get("maxNumberOfLines"));
        this.m_minLineHeight = Float.parseFloat((String)scenario.get("minLineHeight"));
        this.m_maxLineHeight = Float.parseFloat((String)scenario.get("maxLineHeight"));
        this.m_spaceBetweenLines = Float.parseFloat((String)scenario.get("spaceBetweenLines"));
        if(scenario.containsKey("edgepadding"))
            this.m_paddingAmount =  Float.parseFloat((String)scenario.get("edgepadding"));
        if(scenario.containsKey("onelineoffset"))
            this.m_oneLineOffset =  Float.parseFloat((String)scenario.get("onelineoffset"));

        {
            // With no gpufilter key, parseEffect receives null and m_TextEffect stays null.
            String effect = (String)scenario.get("gpufilter");
            Map<String, Object> effectsetting = (Map<String, Object>)scenario.get("gpufiltersetting");
            m_TextEffect = parseEffect(effect, effectsetting);
        }


        this.m_capsStyle = Integer.parseInt((String)scenario.get("capsStyle"));
        this.m_fontName = (String)scenario.get("fontName");
        if( scenario.containsKey("defaultString") )
            this.m_defaultString = (String)scenario.get("defaultString");
        else
            this.m_defaultString = "";
        m_Context = c;
        m_basePath = path;
        m_appPackageName = packageName;
        m_externalFontPath = externalFontPath;
    }

    // Get the bound coordinates of the scenario
    public float[] getTextBoundCoordinates(String st)
    {
        String outputString;
        if(m_capsStyle == kCapsStyleAllCaps)
            outputString = st.toUpperCase();
        else
            outputString = st;
        // This second check works on st, not outputString, so style 2 gives the lower-cased input
        // and the two styles never combine.
        if(m_capsStyle == kCapsStyleAllLower)
            outputString = st.toLowerCase();

        return FrameRenderer.layoutTextWrapped(m_textLayoutBaseWidth, m_textLayoutBaseHeight,
                outputString, MumphUtility.getTypeface(m_Context, m_fontName, m_basePath, m_externalFontPath), Color.WHITE,
                false,
                m_linePercentage,
                this.m_paddingAmount,
                m_maxNumberOfLines, m_maxLineHeight, m_minLineHeight, m_spaceBetweenLines, m_oneLineOffset).getGlyphBoundsCorners();
    }

    public float[] getTextRegionCoordinates()
    {
        // Lays out the fixed placeholder "DEFAULT", so the area corners depend only on the
        // scenario settings and font, not on any user text.
        return FrameRenderer.layoutTextWrapped(m_textLayoutBaseWidth, m_textLayoutBaseHeight,
                "DEFAULT", MumphUtility.getTypeface(m_Context, m_fontName, m_basePath, m_externalFontPath), Color.WHITE,
                false,
                m_linePercentage,
                this.m_paddingAmount,
                m_maxNumberOfLines, m_maxLineHeight, m_minLineHeight, m_spaceBetweenLines, m_oneLineOffset).getAreaCorners();
    }

    public Bitmap rasterize(int width, int height, String st, boolean includeOffset)
    {
        String outputString;
        if(m_capsStyle == kCapsStyleAllCaps)
            outputString = st.toUpperCase();
        else
            outputString = st;
        if(m_capsStyle == kCapsStyleAllLower)
            outputString = st.toLowerCase();

        FrameRenderer c = new FrameRenderer(m_Context, width, height);
        c.fillColor(Color.BLACK);

        // The layout is made at the 240 by 240 base and handed to renderLayer with the requested
        // width and height; the text is drawn in white.
        Bitmap textBitmap = FrameRenderer.renderLayer(width, height,
                FrameRenderer.layoutTextWrapped(m_textLayoutBaseWidth, m_textLayoutBaseHeight,
                outputString, MumphUtility.getTypeface(m_Context, m_fontName, m_basePath, m_externalFontPath), Color.WHITE,
                false,
                m_linePercentage,
                this.m_paddingAmount,
                m_maxNumberOfLines, m_maxLineHeight, m_minLineHeight, m_spaceBetweenLines, m_oneLineOffset));

        if (m_TextEffect != null)
        {
            // The unfiltered bitmap is recycled once the effect has produced its result, so only
            // the filtered bitmap leaves this method.
            Bitmap filteredBitmap = FrameRenderer.applyFilter(m_Context, textBitmap, m_TextEffect);
            textBitmap.recycle();
            return filteredBitmap;
        }

        return textBitmap;
    }

}
