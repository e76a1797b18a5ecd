package com.renvivel.ycf.kernelctrl.dataeditcenter;

import com.pf.common.AppContext;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The develop setting of an image: the command groups ("global", "local") of the develop
 * engine, and the parameters of the GPU filters to apply, by filter type. A copy is deep for
 * every parameter that is {@link CopyableParam}.
 */
public class DevelopSetting {

    /** Which part of the image the setting applies to. */
    public enum EffectMode {
        ALL,
        FOREGROUND,
        BACKGROUND
    }

    /** The GPU filters, in the order they are applied. */
    public enum GPUImageFilterParamType {
        CameraExposure,
        Exposure,
        WhiteBalance,
        CLTone,
        CLContrast,
        CLHighlightShadow,
        Hdr,
        ColorMatrix,
        CLSmooth,
        LiveBlur,
        Blur,
        Bokeh,
        AdvanceFilter,
        AdvanceFilterEditParam,
        Overlays,
        LensFlare,
        CutoutMask
    }

    /** Filters that must work on the full-size source, not on the preview. */
    private static final EnumSet<GPUImageFilterParamType> FULL_SOURCE_FILTERS = EnumSet.of(
            GPUImageFilterParamType.Hdr, GPUImageFilterParamType.Blur, GPUImageFilterParamType.Bokeh,
            GPUImageFilterParamType.LensFlare, GPUImageFilterParamType.Overlays);

    private static final String DEVELOP_FOLDER = "develop";
    private static DevelopSetting sInstance;

    /** The parameters of the GPU filters. */
    public final Map<GPUImageFilterParamType, Object> mGPUImageFilterParams = new EnumMap<>(GPUImageFilterParamType.class);
    public EffectMode mEffectMode = EffectMode.ALL;
    /** The setting is an advanced (effect) filter. */
    public boolean isAdvanceFilter;
    /** The size of the image the setting is for, when known (0: unknown). */
    public int mImageWidthHint;
    public int mImageHeightHint;

    private final Map<String, CmdSetting> cmdSettings = new LinkedHashMap<>();
    private float version;
    private float scale = 1.0f;
    private boolean live;
    private boolean applied;

    public DevelopSetting() {
    }

    /** An empty setting (the image as it is). */
    public static DevelopSetting createDefault() {
        return new DevelopSetting();
    }

    /** The shared setting that knows where develop data is kept. */
    public static synchronized DevelopSetting getInstance() {
        if (sInstance == null) {
            sInstance = new DevelopSetting();
        }
        return sInstance;
    }

    /** The folder of the develop data (made when missing), ending with a separator. */
    public String getDevelopPath() {
        File dir = new File(AppContext.get().getFilesDir(), DEVELOP_FOLDER);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Puts a command group ("global", "local"). */
    /** The parameters of one GPU filter (a CopyableParam or filter of that type), or null when unset. */
    public Object getFilterParam(GPUImageFilterParamType type) {
        return mGPUImageFilterParams.get(type);
    }

    public void put(String group, CmdSetting setting) {
        cmdSettings.put(group, setting);
        applied = false;
    }

    /** The version of the develop engine the setting is written for. */
    public void setVersion(float version) {
        this.version = version;
    }

    /** The scale of the image that the setting is applied to. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The setting is for the live camera preview. */
    public void setLive(boolean live) {
        this.live = live;
    }

    /** Whether the setting changes the image at all. */
    public boolean isEnabled() {
        if (!mGPUImageFilterParams.isEmpty()) {
            return true;
        }
        for (CmdSetting cmd : cmdSettings.values()) {
            if (cmd != null && !cmd.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a filter of the setting must work on the full-size source. */
    public boolean isHigherSourceNeeded() {
        for (GPUImageFilterParamType type : mGPUImageFilterParams.keySet()) {
            if (FULL_SOURCE_FILTERS.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the setting as shown by the viewer. */
    public void onApplied() {
        applied = true;
    }

    /** Back to the empty setting. */
    public void reset() {
        mGPUImageFilterParams.clear();
        cmdSettings.clear();
        mEffectMode = EffectMode.ALL;
        isAdvanceFilter = false;
        version = 0f;
        scale = 1.0f;
        applied = false;
    }

    public DevelopSetting copy() {
        DevelopSetting copy = new DevelopSetting();
        for (Map.Entry<GPUImageFilterParamType, Object> e : mGPUImageFilterParams.entrySet()) {
            Object value = e.getValue();
            copy.mGPUImageFilterParams.put(e.getKey(), value instanceof CopyableParam ? ((CopyableParam) value).copy() : value);
        }
        for (Map.Entry<String, CmdSetting> e : cmdSettings.entrySet()) {
            copy.cmdSettings.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
        }
        copy.mEffectMode = mEffectMode;
        copy.isAdvanceFilter = isAdvanceFilter;
        copy.mImageWidthHint = mImageWidthHint;
        copy.mImageHeightHint = mImageHeightHint;
        copy.version = version;
        copy.scale = scale;
        copy.live = live;
        return copy;
    }

    /** The setting in one line, for logs. */
    public String toDebugString() {
        return "DevelopSetting{mode=" + mEffectMode + ", version=" + version + ", scale=" + scale
                + ", live=" + live + ", applied=" + applied + ", advance=" + isAdvanceFilter + ", filters=" + mGPUImageFilterParams.keySet()
                + ", cmds=" + cmdSettings.keySet() + "}";
    }
}
