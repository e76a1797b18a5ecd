package com.renvivel.ycf.kernelctrl.glviewengine;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomFilter;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GlFilter;

import java.util.Collections;

/**
 * Builds and keeps the filters GLViewEngine draws with: the effect filter of a develop setting
 * (EffectFilterBuilder's chain), the foreground (secondary) and background (primary) filters of a
 * split effect, and the pan-zoom filter that draws an effect filter into the viewer with its
 * transform. One processor serves the view and another the exports, so their filters are never
 * shared. A filter is rebuilt only when its setting changed, so GLViewEngine can tell by identity
 * whether the view needs a new filter or only a redraw. Runs on the engine's worker thread.
 */
public class FilterProcessor {
    private final EffectFilterBuilder builder = new EffectFilterBuilder();

    private final Slot baseSlot = new Slot();
    private final Slot primarySlot = new Slot();
    private final Slot secondarySlot = new Slot();

    private GPUImagePanZoomFilter panZoomFilter;
    private GlFilter panZoomContent;
    private Bitmap panZoomBackground;

    /** The pan-zoom filter last built by applyTransform; null before. */
    public GPUImagePanZoomFilter getPanZoomFilter() {
        return panZoomFilter;
    }

    /** The effect filter of the setting (an empty chain draws the image as it is). */
    public GlFilter createBaseFilter(GLViewEngine.EffectParam param) {
        return baseSlot.get(param, false);
    }

    /** As createBaseFilter; needReset makes a new filter even for an unchanged setting. */
    public GlFilter createExportFilter(GLViewEngine.EffectParam param, boolean needReset) {
        return baseSlot.get(param, needReset);
    }

    /**
     * The filter of an auto-tone capture: the auto-tone setting is worked out anew for each
     * capture, so its filter is always built fresh.
     */
    public GlFilter createAutoToneFilter(GLViewEngine.EffectParam param) {
        final GlFilter filter = builder.buildFilter(param);
        return filter != null ? filter : new GPUImageFilter();
    }

    /**
     * The background filter of a split effect: the beautify (background) setting, or the warp
     * setting when there is no beautify one. An initial call starts a new filter.
     */
    public GlFilter createPrimaryFilter(GLViewEngine.EffectParam warpFilterParam, GLViewEngine.EffectParam beautifyParam, boolean export,
                                        boolean initial, Integer width, Integer height) {
        final GLViewEngine.EffectParam param = beautifyParam != null ? beautifyParam : warpFilterParam;
        sizeHint(param, width, height);
        return primarySlot.get(param, initial && !export);
    }

    /**
     * The foreground filter of a split effect: the warp (foreground) setting, or the beautify one
     * when there is no warp setting.
     */
    public GlFilter createSecondaryFilter(GLViewEngine.EffectParam warpFilterParam, GLViewEngine.EffectParam beautifyParam, boolean export,
                                          boolean initial, Integer width, Integer height) {
        final GLViewEngine.EffectParam param = warpFilterParam != null ? warpFilterParam : beautifyParam;
        sizeHint(param, width, height);
        return secondarySlot.get(param, initial && !export);
    }

    /**
     * Puts the effect filter into the pan-zoom filter of an image of width x height with the
     * given background, and sets the view transform and the effect strength on it. The pan-zoom
     * filter is kept while the image size, background and effect filter stay the same.
     */
    public GlFilter applyTransform(GlFilter filter, GLViewEngine.EffectParam param, int width, int height, Matrix transform, Bitmap background) {
        if (panZoomFilter == null || panZoomContent != filter || panZoomBackground != background
                || panZoomFilter.getImageWidth() != width || panZoomFilter.getImageHeight() != height) {
            final GPUImagePanZoomFilter newFilter = new GPUImagePanZoomFilter(width, height, background, false);
            if (filter instanceof GPUImageFilter) {
                newFilter.setFilters(Collections.singletonList((GPUImageFilter) filter), false, GPUImagePanZoomFilter.MaskMode.NONE);
            }
            panZoomFilter = newFilter;
            panZoomContent = filter;
            panZoomBackground = background;
        }
        if (transform != null) {
            panZoomFilter.setTransform(transform);
        }
        if (param != null) {
            panZoomFilter.setStrength((float) param.strength);
        }
        return panZoomFilter;
    }

    private static void sizeHint(GLViewEngine.EffectParam param, Integer width, Integer height) {
        if (param != null && param.developSetting != null && width != null && height != null) {
            param.developSetting.mImageWidthHint = width;
            param.developSetting.mImageHeightHint = height;
        }
    }

    /**
     * One cached filter with the setting it was built for. Panels hand over a new setting object
     * for each change, so a different setting object means a new filter.
     */
    private final class Slot {
        private DevelopSetting setting;
        private GlFilter filter;

        GlFilter get(GLViewEngine.EffectParam param, boolean forceNew) {
            final DevelopSetting newSetting = param != null ? param.developSetting : null;
            if (forceNew || filter == null || newSetting != setting) {
                filter = createAutoToneFilter(param);
                setting = newSetting;
            }
            return filter;
        }
    }
}
