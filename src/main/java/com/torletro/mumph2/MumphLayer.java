/*
 * Describes one layer of a composited image and turns it into a bitmap. The map constructor reads
 * the layer's settings from string values, and the color constructor builds a single-color
 * gradient layer; the other fields are then read by two rendering paths. drawImageLayer loads the
 * named image, scales it to the requested size and can combine it with the user's back color.
 * doFilter turns an overlay bitmap into the layer's look, either by drawing the gradient shifted
 * on a Canvas or by building a GPU filter list of dilation, blur and bevel steps. doFilter also
 * writes the user's text color into the gradient's first color, and that change stays in
 * m_gradient after the call.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.effects.BaseResponse;
import com.torletro.clgpuimage.effects.ColorOffsetFilter;
import com.torletro.clgpuimage.effects.DilationGroupFilter;
import com.torletro.clgpuimage.effects.EnhancedMosaicGroupFilter;
import com.torletro.clgpuimage.effects.MosaicGroupFilter;
import com.torletro.clgpuimage.effects.TextureBlendFilter;
import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Map;

public class MumphLayer {
    protected Context m_Context;
    public String m_basePath;
    public String m_appPackageName;
    public String m_imageName;

    //filter info
	public float m_blurAmount;
	/**
	 * Dilation amount; 0 turns the dilation step off. When blur is also on it is cast to int for
	 * DilationGroupFilter, so 2.7 becomes 2.
	 */
	public float m_dilateAmount;
    public float m_alpha;
    // how much the image is blurred with in shrinking bitmap.
    public float m_blurEnhance;
    /**
     * Layer offset, with y negated by the map constructor. doFilter multiplies it by 0.04 for the
     * GPU filters and by 8000 divided by the overlay size on the Canvas path.
     */
    public PointF m_theOffset;

    /**
     * Set when the map merely contains the key, whatever its value. doFilter passes the shadow
     * flags to the blur filters as a mode: 1 for inner, 2 for outer, and outer wins when both are
     * set.
     */
    public boolean m_isInnerShadow = false;
    public boolean m_isOuterShadow = false;
    //bevel filter part
    public boolean m_isBevel;
    //base color : 0.3882353, 0.3882353, 0.3882353
    public float m_lightColor[]= {0.3882353f,0.3882353f,0.3882353f};
    /**
     * Bevel parameters, passed unchanged to BaseResponse. Each is set only when its key exists in
     * the bevel map and stays 0 otherwise.
     */
    public float m_blurSize;
    public float m_surfaceScale;
    public float m_azimuth;
    public float m_elevation;
    public float m_specularExponent;
    public float m_specularConstant;

    // Gradient
    public PointF m_gradStart;
    public PointF m_gradEnd;
    /**
     * Marks the layer as a mask rather than a 2D overlay; it also enables the mask offset override
     * in the blur step.
     */
    public boolean m_isMaskImage = false;
    public MumphGradient m_gradient;

    /**
     * Supplies the back color for drawImageLayer and the text color for doFilter. drawImageLayer
     * reads it without a null check when the gradient's tag is "back" or "backmult".
     */
    public MumphTemplateUserData m_userData;

    /**
     * Sets alpha to 1 and stores the context fields only, leaving the offset null and every effect
     * off.
     */
    public MumphLayer(Context c, String path, String packageName)
    {
        m_alpha = 1.f;
        m_Context = c;
        m_basePath = path;
        m_appPackageName = packageName;
    }

    /**
     * Reads "x y" split on single spaces; for example "3 2" gives (3, 2). Input with fewer than
     * two parts throws, and null input returns null.
     */
    private PointF parsePoint(String s)
    {
    	if (s != null)
    	{
    		String[] parts = s.split(" ", -1);
    		return new PointF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
    	}
        return null;
    }

    /**
     * True only for a layer that names a non-empty image and is not a mask.
     */
    public boolean is2DOverlayLayer()
    {
        if (m_imageName == null || m_imageName.length() == 0)
            return false;
        return !m_isMaskImage;
    }

    public Bitmap drawImageLayer(int w, int h)
    {
        Bitmap image = MumphUtility.getDrawableRes(m_Context, m_imageName, m_basePath, m_appPackageName);
        int extendMode = 0;

        Bitmap scaledImage = MumphGraphics.scaleBitmap(image, w, h, extendMode);
        // The loaded image is recycled once it has been scaled, so only scaledImage is used from
        // here on.
        image.recycle();

        // The tag comes from the gradient's m_userEditableColor. With no gradient or a null tag it
        // becomes "", so both equals checks run safely and neither branch is taken.
        String usageTag = "";
        if(m_gradient!=null)
            usageTag = m_gradient.m_userEditableColor;
        if(usageTag==null)
            usageTag = "";

        if(usageTag.equals("back"))
        {
            // Fills a bitmap of the scaled size with the user's back color and passes it with the
            // scaled image to cutoutBitmap. The scaled image is then alpha-blended with that
            // result at 255, and both intermediates are recycled.
            FrameRenderer bc = new FrameRenderer(m_Context, scaledImage.getWidth(), scaledImage.getHeight());
            bc.fillColor(m_userData.m_backColor);
            Bitmap backData = bc.getBitmap();
            Bitmap FrameData = FrameRenderer.cutoutBitmap(backData, scaledImage);

            Bitmap returnFrameData = MumphGraphics.alphaBlending(scaledImage, FrameData, 255);
            FrameData.recycle();
            backData.recycle();

            return returnFrameData;
        }
        else if(usageTag.equals("backmult"))
        {
            // Passes backData and scaledImage, in that order, with a TextureBlendFilter to
            // applyFilterWithTexture. Both inputs are recycled, so only the filtered result leaves
            // this branch.
            FrameRenderer bc = new FrameRenderer(m_Context, scaledImage.getWidth(),scaledImage.getHeight());
            bc.fillColor(m_userData.m_backColor);
            Bitmap backData = bc.getBitmap();
            TextureBlendFilter blendEffect = new TextureBlendFilter();
            Bitmap returnFrameData = FrameRenderer.applyFilterWithTexture(m_Context, backData, scaledImage, blendEffect);
            backData.recycle();
            scaledImage.recycle();
            return returnFrameData;
        }

        // With no matching tag the scaled image itself is returned.
        return scaledImage;
    }

    /**
     * Needs m_theOffset, which the map and color constructors set. A gradient layer with no shadow,
     * bevel, blur or dilation is drawn and shifted on a Canvas. Everything else goes through one
     * filter chain.
     */
    public Bitmap doFilter(Bitmap prematureOverlay)
    {
        // plain gradient layer: draw the gradient and shift it by the offset
        if (m_gradient != null && !m_isInnerShadow && !m_isOuterShadow && !m_isBevel && m_blurAmount==0.00f && m_dilateAmount==0.0f)
        {
            // Replacing color 0 with the user's text color changes m_gradient itself, so later
            // calls also see that color.
            if(m_userData != null && m_gradient.m_userEditableColor != null)
                m_gradient.m_colorList.set(0, m_userData.m_textColor);
            Bitmap gradientMap = m_gradient.drawInBitmap(prematureOverlay);
            int targetWidth = prematureOverlay.getWidth();
            int targetHeight = prematureOverlay.getHeight();

            // getConfig can return null for some bitmap formats, so the output falls back to
            // ARGB_8888.
            Bitmap.Config newBitmapConfig = gradientMap.getConfig();
            if (newBitmapConfig == null)
                newBitmapConfig = Bitmap.Config.ARGB_8888;
            Bitmap offsetOverLay = Bitmap.createBitmap(gradientMap.getWidth(), gradientMap.getHeight(), newBitmapConfig);
            Canvas c = new Canvas(offsetOverLay);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(false);

            Matrix m = new Matrix();
            // The shift is scaled against the overlay size: an x offset of 2 on a 400-pixel-wide
            // overlay moves the gradient 8000*2/400 = 40 pixels right. Pixels shifted past the
            // edge are cut off.
            m.setTranslate(8000*this.m_theOffset.x/(float)targetWidth, 8000*this.m_theOffset.y/(float)targetHeight);
            c.drawBitmap(gradientMap, m, paint);

            if (gradientMap != null) 
                gradientMap.recycle();

            return offsetOverLay;
        }

        // Effects are added in this order: dilation or color offset, then blur, then bevel. The
        // list stays empty when none of these is set.
        ArrayList<GlFilter> filterList = new ArrayList<GlFilter>();

        // dilute effect
        if (m_dilateAmount > 0.0f)
        {
            // With blur also on, a plain dilation is used, and the offset and color are left to
            // the blur filter.
            if (m_blurAmount > 0.0f) {
                DilationGroupFilter dilateEffect = new DilationGroupFilter((int)m_dilateAmount);
                filterList.add(dilateEffect);
            }
            else {
                // Without blur, ColorOffsetFilter gets the gradient's first color scaled to 0..1,
                // or black when there is no gradient, plus the offset times 0.04. An offset of (5,
                // -3) gives 0.2 and 0.12, because the y factor is negative.
                float dilateColorAmount[] =  {0.0f, 0.0f, 0.0f};
                //set color if shape case
                if (m_gradient != null)
                {
                    int dColorInt = m_gradient.m_colorList.get(0).intValue();
                    dilateColorAmount[0] = Color.red(dColorInt) / 255.0f;
                    dilateColorAmount[1] = Color.green(dColorInt) / 255.0f;
                    dilateColorAmount[2] = Color.blue(dColorInt) / 255.0f;
                }


                ColorOffsetFilter dilateEffect = new ColorOffsetFilter(this.m_dilateAmount, this.m_theOffset.x*0.04f, this.m_theOffset.y*-0.04f, dilateColorAmount);
                filterList.add(dilateEffect);
            }
        }

        // blur effect
        if (m_blurAmount > 0.0f)
        {
            // 0 means no shadow, 1 inner and 2 outer. The outer check runs second, so it wins when
            // both flags are set.
            float isInnerShadow = 0.0f;
            if (m_isInnerShadow) {
                isInnerShadow = 1.0f;
            }
            if (m_isOuterShadow) {
                isInnerShadow = 2.0f;
            }

            float blurColorAmount[] =  {0.0f, 0.0f, 0.0f};
            //set color if shape case
            if (m_gradient != null)
            {
                int bColorInt = m_gradient.m_colorList.get(0).intValue();
                blurColorAmount[0] = Color.red(bColorInt) / 255.0f;
                blurColorAmount[1] = Color.green(bColorInt) / 255.0f;
                blurColorAmount[2] = Color.blue(bColorInt) / 255.0f;
            }

            // Only the bald mask image gets a mask offset of -0.01; every other layer passes 0.
            float overrideMaskOffset = 0;
            //set Bald offset here
            if(m_isMaskImage && m_blurAmount>0)
            {
                if(m_imageName != null&&m_imageName.equals("shavedhead_bald.png")){
                    overrideMaskOffset = -0.01f;
                }
            }

            // The enhanced filter is chosen when blurEnhance is above 1 or the blur is above 2.
            // For example, blur 1.5 with enhance 1 uses MosaicGroupFilter, while blur 3 uses
            // EnhancedMosaicGroupFilter.
            if ((m_blurEnhance > 1.f) ||(m_blurAmount > 2.0f) )
            {
                EnhancedMosaicGroupFilter eEffect = new EnhancedMosaicGroupFilter(m_blurAmount, this.m_theOffset.x*0.04f, this.m_theOffset.y*-0.04f, overrideMaskOffset, m_blurEnhance, isInnerShadow, blurColorAmount);
                filterList.add(eEffect);
            }
            else
            {
                MosaicGroupFilter mEffect= new MosaicGroupFilter(m_blurAmount, this.m_theOffset.x*0.04f, this.m_theOffset.y*-0.04f, overrideMaskOffset, isInnerShadow, blurColorAmount);
                filterList.add(mEffect);
            }
        }

        BaseResponse bEffect = null;
        Bitmap gradientMap = null;

        if(m_isBevel)
        {
            // The bevel source is the gradient drawn over the overlay, after the same text-color
            // swap as above, or the overlay itself when there is no gradient.
            bEffect = new BaseResponse(m_blurSize, m_surfaceScale, m_azimuth, m_elevation, m_specularExponent, m_specularConstant, m_lightColor);
            if(m_gradient != null)
            {
                if(m_userData != null && m_gradient.m_userEditableColor != null)
                    m_gradient.m_colorList.set(0, m_userData.m_textColor);
                gradientMap = m_gradient.drawInBitmap(prematureOverlay);
            }else
                gradientMap = prematureOverlay;
            bEffect.setSourceBitmap(gradientMap);
            filterList.add(bEffect);
        }

        Bitmap data = FrameRenderer.applyFilters(m_Context, prematureOverlay, filterList);

        // When the bevel had no gradient, gradientMap is prematureOverlay, so the caller's overlay
        // is recycled here and must not be used after the call.
        if(gradientMap != null)
            gradientMap.recycle();       
        return data;

    }


    /**
     * Every value except gradient and bevel is read as a String and parsed. Missing blur, alpha
     * and dilation default to 0, 1 and 0, and blurEnhance to 1; a malformed number throws
     * NumberFormatException.
     */
    public MumphLayer(Map<String, Object> layer,Context c, String path, String packageName)
    {
        String imageName = (String)layer.get("imageName");

        if (imageName != null)
            m_imageName = imageName;

        String blurAmount = (String)layer.get("blurAmount");
        if(blurAmount != null)
            m_blurAmount = Float.parseFloat(blurAmount);
        else
            m_blurAmount = 0.0f;

        blurAmount = (String)layer.get("blurEnhance");
        if(blurAmount != null)
            m_blurEnhance = Float.parseFloat(blurAmount);
        else
            m_blurEnhance = 1.0f;

        String alpha = (String)layer.get("alpha");
        if (alpha != null)
        {
            m_alpha = Float.parseFloat(alpha);
        }
        else
        {
            m_alpha = 1.0f;
        }

        String dilate = (String)layer.get("dilateAmount");
        if (dilate != null)
        {
            m_dilateAmount = Float.parseFloat(dilate);
        }
        else
        {
        	m_dilateAmount = 0.0f;
        }

        String offset = (String)layer.get("offset");
        if (offset != null)
        {
            m_theOffset = parsePoint(offset);
        }
        else
        {
            m_theOffset = new PointF(0.0f,0.0f);
        }

        // this inverse the vector up and down to match the OpenGL
        m_theOffset.y *= -1.0f;

        if(layer.containsKey("innershadow"))
        {
            m_isInnerShadow = true;
        }
        if(layer.containsKey("maskimage"))
        {
            m_isMaskImage = true;
        }
        if(layer.containsKey("outershadow"))
        {
            m_isOuterShadow = true;
        }

        if(layer.containsKey("gradient"))
        {
            m_gradient = new MumphGradient((Map) layer.get("gradient"), c);
        }

        if(layer.containsKey("bevel"))
        {
            m_isBevel = true;

            Map<String, Object> bevel = ((Map<String, Object>) layer.get("bevel"));

            String blurSize;
            // Each bevel default below applies only when the key is present but maps to null; an
            // absent key leaves the field at 0.
            if (bevel.containsKey("blurSize"))
            {
                blurSize = (String)bevel.get("blurSize");
                if (blurSize != null)
                    this.m_blurSize = Float.parseFloat(blurSize);
                else
                    this.m_blurSize = 2.26f;
            }

            String surfaceScale;
            if (bevel.containsKey("surfaceScale"))
            {
                surfaceScale = (String)bevel.get("surfaceScale");
                if (surfaceScale != null)
                    this.m_surfaceScale = Float.parseFloat(surfaceScale);
                else
                    this.m_surfaceScale = 1.4f;
            }

            String azimuth;
            if (bevel.containsKey("azimuth"))
            {
                azimuth = (String)bevel.get("azimuth");
                if (azimuth != null)
                    this.m_azimuth = Float.parseFloat(azimuth);
                else
                    this.m_azimuth = 327.f;
            }

            String elevation;
            if (bevel.containsKey("elevation"))
            {
                elevation = (String)bevel.get("elevation");
                if (elevation != null)
                    this.m_elevation = Float.parseFloat(elevation);
                else
                    this.m_elevation = 28.f;
            }

            String specularExponent;
            if (bevel.containsKey("specularExponent"))
            {
                specularExponent = (String)bevel.get("specularExponent");
                if (specularExponent != null)
                    this.m_specularExponent = Float.parseFloat(specularExponent);
                else
                    this.m_specularExponent = 5.85f;
            }

            String specularConstant;
            if (bevel.containsKey("specularConstant"))
            {
                specularConstant = (String)bevel.get("specularConstant");
                if (specularConstant != null)
                    this.m_specularConstant = Float.parseFloat(specularConstant);
                else
                    this.m_specularConstant = 1.27f;
            }

            if (bevel.containsKey("lightColor"))
            {
                String mString = (String)bevel.get("lightColor");
                if (mString != null){
                    // Parsed as hex, so "FF8000" gives 1.0, about 0.502 and 0. A hex value above
                    // 7FFFFFFF, such as one with a high alpha byte, throws NumberFormatException.
                    int bColorInt = Integer.parseInt(mString, 16);
                    this.m_lightColor[0] = Color.red(bColorInt) / 255.0f;
                    this.m_lightColor[1] = Color.green(bColorInt) / 255.0f;
                    this.m_lightColor[2] = Color.blue(bColorInt) / 255.0f;                	
                }
            }
        }

        m_Context = c;
        m_basePath = path;
        m_appPackageName = packageName;
    }

    /**
     * A layer that is only a single-color gradient, and the color keeps phantomColor's alpha. The
     * offset is (0,0) here.
     */
    public MumphLayer(int phantomColor, Context c, String path, String packageName)
    {
        // The default color list is replaced with a single entry, so colorList.get(0) in doFilter
        // reads this color.
        m_gradient = new MumphGradient(c);
        m_gradient.m_colorList.clear();
        m_gradient.m_colorList.add(Integer.valueOf(Color.argb(Color.alpha(phantomColor), Color.red(phantomColor), Color.green(phantomColor), Color.blue(phantomColor))));
        m_theOffset = new PointF(0.0f,0.0f);
        m_Context = c;
        m_basePath = path;
        m_appPackageName = packageName;
    }
}
