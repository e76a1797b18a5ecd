/*
 * Extends a MumphLayer with an optional GPU filter name read from the layer dictionary, and with
 * recoloring of the layer image by a user-chosen color. createFilters turns a filter name into an
 * ordered list of GlFilter instances, and applyFilter runs that list over a bitmap through
 * FrameRenderer. drawImageLayer loads and scales the layer image, then picks a fill, multiply or
 * tint pass from the gradient's user-editable color tag. The tint passes reuse createFilters,
 * which gets its color from getBackgroundColor.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torletro.clgpuimage.ExposureFilter;
import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.PassThroughFilter;
import com.torletro.clgpuimage.SaturationFilter;
import com.torletro.clgpuimage.SepiaFilter;
import com.torletro.clgpuimage.ShadowTintFilter;
import com.torletro.clgpuimage.ToneCurveFilter;
import com.torletro.clgpuimage.VignetteFilter;
import com.torletro.clgpuimage.effects.ColorOverlayFilter;
import com.torletro.clgpuimage.effects.ColorTintFilter;
import com.torletro.clgpuimage.effects.MultiplyBlendFilter;
import com.torletro.mumph2.MumphGraphics;
import com.torletro.mumph2.MumphLayer;
import com.torletro.mumph2.MumphUtility;
import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Map;

public class FilterLayer extends MumphLayer {
    /**
     * Value of the "gpufilter" key, or null when the key is absent; applyFilter passes it to
     * createFilters to choose the filter chain.
     */
    public String gpuFilter;  // optional

    public FilterLayer(Map<String, Object> layerDict, Context context, String resourceDir, String basePath) {
        super(layerDict, context, resourceDir, basePath);
        this.gpuFilter = (String)layerDict.get("gpufilter");
    }

    /**
     * Returns 0 when the layer has no gradient. When the gradient has a user-editable color tag,
     * it returns the user's back color. Otherwise it takes the first gradient color and ORs in a
     * full alpha byte, so 0x336699 becomes 0xFF336699.
     */
    private int getBackgroundColor() {
        Integer backColor = 0;
        if (m_gradient != null) {
            if (m_gradient.m_userEditableColor != null) {
                backColor = m_userData.m_backColor; // override from user selection
            }
            else {
                backColor =  0xFF000000 | m_gradient.m_colorList.get(0);
            }
        }
        return backColor;
    }

    /**
     * Maps a filter name to an ordered filter list, which FrameRenderer.applyFilters runs in list
     * order. Names are compared exactly and case-sensitively. Null yields null, and an unknown
     * name yields a single PassThroughFilter, so every non-null name produces at least one filter.
     */
    private ArrayList<GlFilter> createFilters(String filterName){
        if (filterName == null)
            return null;

        ArrayList<GlFilter> filterList = new ArrayList<GlFilter>();

        // Just append more GPU filters
        if (filterName.contentEquals("gpusepia")) {
            filterList.add(new SepiaFilter(1));
            filterList.add(new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 1, 0.3f, 1.1f));
        }
        else if (filterName.contentEquals("gpucapp")){
            filterList.add(new ShadowTintFilter(1, new float[]{0.6f, 0.45f, 0.3f, 1.0f}));
            // Each channel's tone curve has two control points, from input 0 at the given level up
            // to (1, 1); red starts highest and blue lowest.
            ToneCurveFilter filterTepp = new ToneCurveFilter();
            filterTepp.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.624f), new PointF(1.0f, 1.0f)});
            filterTepp.setGreenControlPoints(new PointF[]{new PointF(0.0f, 0.4392f), new PointF(1.0f, 1.0f)});
            filterTepp.setBlueControlPoints(new PointF[]{new PointF(0.0f, 0.256f), new PointF(1.0f, 1.0f)});
            filterList.add(filterTepp);
        }
        else if (filterName.contentEquals("gpuwash")){
            filterList.add(new SaturationFilter(0.5f));
            filterList.add(new ColorOverlayFilter(0.2f, new float[]{1.0f, 1.0f, 0.0f, 1.0f}));
            filterList.add(new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 1, 0.3f, 1.1f));
            filterList.add(new ExposureFilter(0.3f));
        }
        else if (filterName.contentEquals("instant")) {
            filterList.add(new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 1, 0.3f, 1.1f));
        }
        else if (filterName.contentEquals("gpufilmborder")) {
            filterList.add(new ExposureFilter(0.3f));
            filterList.add(new ColorOverlayFilter(0.2f, new float[]{0.0f, 0.0f, 0.0f, 1.0f}));
            filterList.add(new SaturationFilter(1.3f));
        }
        else if (filterName.contentEquals("gpunight")) {
            filterList.add(new SaturationFilter(0.6f));
        }
        else if (filterName.contentEquals("gpugray")){
            filterList.add(new SaturationFilter(0.0f));
        }
        else if (filterName.contentEquals("gpucolor")) {
            // Splits the packed ARGB color into red, green and blue fractions and keeps alpha at
            // 1. For 0xFF3366CC the channels are 0x33, 0x66 and 0xCC, which give 0.2, 0.4 and 0.8.
            float backColor[] = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
            Integer color = getBackgroundColor();
            if (color != null) {
                backColor[0] = (color & 0x00FF0000)>>16;
                backColor[0] /= 255;
                backColor[1] = (color & 0x0000FF00)>>8;
                backColor[1] /= 255;
                backColor[2] = (color & 0x000000FF);
                backColor[2] /= 255;
            }
            filterList.add(new ColorOverlayFilter(1.0f, backColor));
        }
        else if (filterName.contentEquals("ctint")) {
            // Same channel split as the gpucolor branch, but the color goes to a tint filter
            // instead of an overlay.
            float backColor[] = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
            Integer color = getBackgroundColor();
            if (color != null) {
                backColor[0] = (color & 0x00FF0000)>>16;
                backColor[0] /= 255;
                backColor[1] = (color & 0x0000FF00)>>8;
                backColor[1] /= 255;
                backColor[2] = (color & 0x000000FF);
                backColor[2] /= 255;
            }
            filterList.add(new ColorTintFilter(1.0f, backColor));
        }
        else {
            filterList.add(new PassThroughFilter());
        }

        return filterList;
    }

    /**
     * With no filter name, the input bitmap comes back unchanged. Otherwise the result is what
     * FrameRenderer.applyFilters returns for the chain, even for the pass-through case.
     */
    public Bitmap applyFilter(Bitmap iBitmap) {
        ArrayList<GlFilter> filterList = createFilters(gpuFilter);
        if (filterList != null && !filterList.isEmpty()) {
            return FrameRenderer.applyFilters(m_Context, iBitmap, filterList);
        }

        return iBitmap;
    }

    @Override
    public Bitmap drawImageLayer(int reqWidth, int reqHeight) {
        // get a copy of the final scaled image
        Bitmap imgBitmap = MumphUtility.getDrawableRes(m_Context, m_imageName, m_basePath, m_appPackageName);
        // Only the scaled copy is used from here on, so the source is recycled right away and must
        // not be touched afterwards.
        final Bitmap resizedImgBitmap = MumphGraphics.scaleBitmap(imgBitmap, reqWidth, reqHeight, 0);
        imgBitmap.recycle();

        // The gradient's user-editable color tag picks the recolor mode and is compared
        // case-sensitively. With no gradient, no tag or an unmatched tag, the scaled image is
        // returned as is.
        if (m_gradient != null && m_gradient.m_userEditableColor != null) {
            if (m_gradient.m_userEditableColor.equals("back")) {
                // Fills a canvas the size of the scaled image with the user's back color. It
                // passes that fill and the scaled image to FrameRenderer.cutoutBitmap, then
                // alpha-blends the scaled image with the result at alpha 255. The fill and the
                // cutout are recycled, so only the blended bitmap is returned.
                FrameRenderer rendererMask = new FrameRenderer(m_Context, resizedImgBitmap.getWidth(), resizedImgBitmap.getHeight());
                rendererMask.fillColor(m_userData.m_backColor);
                Bitmap renderedBackColor = rendererMask.getBitmap();
                Bitmap filledPNG = FrameRenderer.cutoutBitmap(renderedBackColor, resizedImgBitmap);
                Bitmap alphaBlended = MumphGraphics.alphaBlending(resizedImgBitmap, filledPNG, 255);
                filledPNG.recycle();
                renderedBackColor.recycle();
                return alphaBlended;
            }

            if (m_gradient.m_userEditableColor.equals("backmult")) {
                // Multiplies a solid back-color canvas with the scaled image as texture; both
                // inputs are recycled, so the caller holds only the new bitmap.
                FrameRenderer rendererMask = new FrameRenderer(m_Context, resizedImgBitmap.getWidth(), resizedImgBitmap.getHeight());
                rendererMask.fillColor(m_userData.m_backColor);
                Bitmap renderedBackColor = rendererMask.getBitmap();
                MultiplyBlendFilter colorFilter = new MultiplyBlendFilter();
                Bitmap multBitmap = FrameRenderer.applyFilterWithTexture(m_Context, renderedBackColor, resizedImgBitmap, colorFilter);
                renderedBackColor.recycle();
                resizedImgBitmap.recycle();
                return multBitmap;
            }

            if (m_gradient.m_userEditableColor.equals("overlayfill")) {
                // Runs the ctint chain, which tints with getBackgroundColor; that is the user's
                // back color here, because the tag is set. The scaled input is recycled after
                // filtering.
                ArrayList<GlFilter> filterList = createFilters("ctint");
                Bitmap filterReturn = null;
                if (filterList != null && !filterList.isEmpty()) {
                    filterReturn = FrameRenderer.applyFilters(m_Context, resizedImgBitmap, filterList);
                }
                resizedImgBitmap.recycle();
                return filterReturn;
            }

            if (m_gradient.m_userEditableColor.equals("overlaycolor")) {
                // Same as overlayfill, but uses the gpucolor chain, which overlays the back color
                // at full strength instead of tinting.
                ArrayList<GlFilter> filterList = createFilters("gpucolor");
                Bitmap filterReturn = null;
                if (filterList != null && !filterList.isEmpty()) {
                    filterReturn = FrameRenderer.applyFilters(m_Context, resizedImgBitmap, filterList);
                }
                resizedImgBitmap.recycle();
                return filterReturn;
            }
        }

        return resizedImgBitmap;
    }
}
