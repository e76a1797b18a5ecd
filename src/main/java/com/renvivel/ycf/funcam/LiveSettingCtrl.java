/*
 * Holds the live makeup state as a single enum instance that settings code writes and parameter
 * snapshots read. Each BeautyMode can be enabled and given a series, a pattern GUID, a palette
 * GUID and a list of colors, stored in enum-keyed maps. Global values cover hidden and size
 * intensities, skin smoothing, source type and the current look. reset and clearState return the
 * state to empty. The eye-contact counters are separate objects handed out by reference, so
 * callers change them in place.
 */
package com.renvivel.ycf.funcam;

import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.database.more.series.Series;
import com.renvivel.ycf.template.BeautyMode;
import com.renvivel.ycf.template.UIDataType;
import com.renvivel.ycf.venus.MutableInteger;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum LiveSettingCtrl {

    INSTANCE;

    /**
     * clearState and reset do not touch these three counters, so their values survive a reset.
     */
    private final MutableInteger m_eye_contact_pyramid_start_level = new MutableInteger();
    private final MutableInteger m_eye_contact_pyramid_level_count = new MutableInteger();
    private final MutableInteger m_eye_contact_model_array_size = new MutableInteger();

    /**
     * The set is backed by an EnumMap, so iteration follows the BeautyMode declaration order and a
     * null mode cannot be added.
     */
    private final Set<BeautyMode> enabledModes = Collections.newSetFromMap(new EnumMap<BeautyMode, Boolean>(BeautyMode.class));
    private final Map<BeautyMode, Series> seriesMap = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> patternGuidMap = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> paletteGuidMap = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, List<UIDataType.HairDyeColor>> makeupColorMap = new EnumMap<>(BeautyMode.class);
    private int hiddenIntensity;
    private int sizeIntensity;
    private boolean isSkinSmoothEnable;
    private UIDataType.SourceType sourceType;
    private String lookID;
    private float lookVersion;
    private UIDataType.Look usingLook = UIDataType.Look.EMPTY;


    /**
     * Unlike clearState, reset also turns skin smoothing off.
     */
    public void reset() {
        clearState();
        setSkinSmoothEnabled(false);
    }

    /**
     * Empties every per-mode map and the enabled set and zeroes both intensities; skin smoothing
     * is left unchanged.
     */
    public void clearState(){
        enabledModes.clear();
        seriesMap.clear();
        patternGuidMap.clear();
        paletteGuidMap.clear();
        makeupColorMap.clear();

        setHiddenIntensity(0);
        setSizeIntensity(0);

        sourceType=null;
        lookID="";
        // The look ID becomes empty and the version becomes -1, giving no look a distinct marker.
        lookVersion=-1;
        usingLook = UIDataType.Look.EMPTY;
    }

    public void enableMode(BeautyMode mode) {
        enabledModes.add(mode);
    }

    public void disableMode(BeautyMode mode) {
        enabledModes.remove(mode);
    }

    public boolean isModeEnabled(BeautyMode mode) {
        return enabledModes.contains(mode);
    }

    public void setPatternGuid(BeautyMode mode, String guid) {
        patternGuidMap.put(mode, guid);
    }

    public String getPatternGuid(BeautyMode mode) {
        return patternGuidMap.get(mode);
    }

    public void setPaletteGuid(BeautyMode mode, String guid) {
        paletteGuidMap.put(mode, guid);
    }

    public void setMakeupColor(BeautyMode mode, UIDataType.HairDyeColor color) {
        // One color is stored as a one-element immutable list, so getMakeupColors returns that
        // list; a null color stores null for the mode.
        setMakeupColors(mode, color != null ? ImmutableList.of(color) : null);
    }

    public UIDataType.HairDyeColor getMakeupColor(BeautyMode mode){
        List<UIDataType.HairDyeColor> ret = getMakeupColors(mode);
        // Returns only the first color, and returns null when the mode has no list or an empty
        // one.
        return ret != null && !ret.isEmpty() ? ret.get(0) : null;
    }

    public void setMakeupColors(BeautyMode mode, List<UIDataType.HairDyeColor> colors) {
        makeupColorMap.put(mode, colors);
    }

    public List<UIDataType.HairDyeColor> getMakeupColors(BeautyMode mode) {
        return makeupColorMap.get(mode);
    }

    public int getHiddenIntensity(){
        return hiddenIntensity;
    }

    public void setHiddenIntensity(int intensity) {
        hiddenIntensity = intensity;
    }

    public void setSizeIntensity(int intensity) {
        sizeIntensity = intensity;
    }

    public void setSkinSmoothEnabled(boolean enable) {
        isSkinSmoothEnable = enable;
    }

    public void setSourceType(UIDataType.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setLookId(String lookId) {
        this.lookID = lookId;
    }

    public void setLookVersion(float lookVersion) {
        this.lookVersion = lookVersion;
    }

    public void setUsingLook(UIDataType.Look look) {
        // The look is passed through a null check before it replaces the current one, so EMPTY is
        // the way to clear it.
        this.usingLook = com.pf.common.check.NullChecks.requireNonNull(look);
    }

    /**
     * Lashes get 75, blush 25, contact lenses 40, and eyebrows take the original eyebrow default;
     * every other mode, such as lipstick, gets 50.
     */
    public static float getDefaultIntensity(BeautyMode mode) {
        float ret;
        switch (mode) {
            case EYE_LASHES:
                ret = 75;
                break;
            case BLUSH:
                ret = 25;
                break;
            case EYE_BROW:
                ret = UIDataType.EyebrowMode.ORIGINAL.getDefaultColorIntensity();
                break;
            case EYE_CONTACT:
                ret = 40;
                break;
            default:
                ret = 50;
        }
        return ret;
    }

    /**
     * Returns the same object on each call, so a value written by one caller is seen by all.
     */
    public MutableInteger getEyeContactPyramidStartLevel(){
        return m_eye_contact_pyramid_start_level;
    }

    public MutableInteger getEyeContactPyramidLevelCount(){
        return m_eye_contact_pyramid_level_count;
    }

    public MutableInteger getEyeContactModelArraySize(){
        return m_eye_contact_model_array_size;
    }
}
