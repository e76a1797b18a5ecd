/*
 * Holds a template's name, info map, base path, layers and render state, together with its current
 * and default background and text colours. The constructor stores the arguments, resets the render
 * flags and sizes, and sets preset colours for only two template names.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Map;

public class ICTemplate {

    protected String m_tname;
    protected Map<String, Object> m_tInfo;
    protected String m_basePath;
    protected boolean    m_isPhoto;
    protected String     m_back_photo;
    protected String     m_front_photo;
    protected float      m_photoYCenter;
    protected ArrayList<ICLayer> m_layers;

    protected boolean    m_isAnimated;

    protected boolean    m_renderCancelled;

    protected boolean    m_videoRenderInProgress;
    protected boolean    m_videoRenderCancelled;
    protected int        m_videoStyle;
    protected int        m_imgWidth;
    protected int        m_imgHeight;
    protected boolean    m_allowsText;
    protected String     m_defaultText;

    protected Context    m_Context;
    public int    m_backColor;
    public int    m_textColor;    
    public int    m_DefaultBackColor;
    public int    m_DefaultTextColor;


   public ICTemplate(String name, Map<String, Object> tInfo, String basePath, Context context)
    {
        // Every template starts with the cut-in animation style; fields not set here keep the Java
        // defaults of false, 0 or null.
        m_videoStyle  = ICStickerAnimationObject.kICStickerAnimStyleCutIn;
       
        m_videoRenderInProgress = false;
        m_imgWidth = 0;
        m_renderCancelled = false;
        m_imgHeight = 0;

        m_tname       = name;
        m_tInfo       = tInfo;
        m_basePath    = basePath;
        m_isAnimated  = false;
        m_Context     = context;
        
        // Names are compared exactly, including case, and a null name throws NullPointerException
        // here. Other names leave both colour pairs at 0, and "Color Border" sets only the
        // background pair, so its text colours stay 0.
        if (name.equals("Color Border"))
        {                  
            m_backColor = m_DefaultBackColor = Color.argb(1, 134, 183, 215);
        }
        if (name.equals("Sparkle Frame"))
        {
            m_backColor = m_DefaultBackColor = Color.argb(1, 243, 85, 179);
            m_textColor = m_DefaultTextColor = Color.WHITE;
        }
    }
}
