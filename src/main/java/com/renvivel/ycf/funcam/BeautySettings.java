/*
 * Holds the beauty-effect state of up to three faces, plus a few settings that all faces share.
 * Each face gets one lazily created BeautySettings from a static cache keyed by face index. The
 * static helpers loop over indices 0 to 2 to reset every face, clear its selection or disable a
 * mode on it. An instance keeps the set of enabled modes apart from the per-mode names, labels,
 * tint styles and data, and adds a face mode, intensity, strength and selected look. The
 * MutableInteger levels and model size are static, so every face reads the same objects.
 */
package com.renvivel.ycf.funcam;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.funcamdatabase.UIDataType.EyebrowMode;
import com.renvivel.ycf.funcamdatabase.UIDataType.Look;
import com.renvivel.ycf.funcamdatabase.UIDataType.Mask;
import com.renvivel.ycf.funcamdatabase.UIDataType.Pattern2;
import com.renvivel.ycf.funcamdatabase.UIDataType.TintColor;
import com.renvivel.ycf.venus.MutableInteger;
import com.pf.common.objects.ObjectHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BeautySettings {
    /**
     * Stored and returned as given, with no range check.
     */
    private static int currentFaceIndex;

    public static void setCurrentFaceIndex(int index) {
        currentFaceIndex = index;
    }

    /**
     * Turn off everything.
     */
    public static void resetAll() {
        // getInstance is called for indices 0, 1 and 2, so a face that was never touched is
        // created here and then cleared.
        for (int face_index = 0; face_index < 3; face_index++) {
            getInstance(face_index).reset();
        }
        applyGlobalFlag(false);
    }

    /**
     * Unselect the look of every face.
     */
    public static void resetSelections() {
        for (int face_index = 0; face_index < 3; face_index++) {
            getInstance(face_index).setSelectedEffect(Look.EMPTY);
        }
    }

    /**
     * Only the enabled flag is dropped. Names, styles and data stored for the mode stay on each
     * face and are still returned by the getters.
     */
    public static void removeModeGlobally(BeautyMode mode) {
        for (int face_index = 0; face_index < 3; face_index++) {
            getInstance(face_index).enabledModes.remove(mode);
        }
    }

    /**
     * Fixed fallback intensities per mode. For example, BLUSH gives 25, EYE_LASHES gives 75 and
     * any mode not listed gives 50.
     */
    public static float getDefaultIntensity(BeautyMode mode) {
        switch (mode) {
            case BLUSH:
                return 25.0F;
            case EYE_LASHES:
                return 75.0F;
            case EYE_CONTACT:
                return 40.0F;
            case EYE_BROW:
                return EyebrowMode.ORIGINAL.getDefaultColorIntensity();
            default:
                return 50.0F;
        }
    }

    /**
     * Returns the shared static object itself, not a copy, so all faces and callers see the same
     * holder.
     */
    public static MutableInteger getFaceLevel() {
        return faceLevel;
    }

    public static MutableInteger getSkinToneLevel() {
        return skinToneLevel;
    }

    public static MutableInteger getIntensityLevel() {
        return intensityLevel;
    }

    public static MutableInteger getModelWidth() {
        return modelWidth;
    }

    public static MutableInteger getModelHeight() {
        return modelHeight;
    }

    public static int getCurrentFaceIndex() {
        return currentFaceIndex;
    }

    /**
     * The cache creates at most one instance per index. No size or expiry limit is configured, so
     * that instance stays for the life of the class.
     */
    static BeautySettings getInstance(int index) {
        return instances.getUnchecked(index);
    }

    /**
     * @return the looks of all faces, or an empty list when no face has a look
     */
    public static List<Look> getActiveSelections() {
        // emptyCount counts the leading EMPTY looks, and count counts the looks examined up to the first
        // non-empty one. They stay equal only when all three are EMPTY. Example: EMPTY, A, EMPTY
        // gives emptyCount=1, count=2, so all three looks are returned, EMPTY entries included.
        int count = 0, emptyCount = 0;
        List<Look> results = new ArrayList<>();

        for (int face = 0; face < 3; ++face) {
            Look look = getInstance(face).getSelectedEffect();
            results.add(look);
            if (emptyCount == count) {
                if (look == Look.EMPTY) {
                    ++emptyCount;
                }
                ++count;
            }
        }
        return emptyCount == count ? Collections.<Look>emptyList() : results;
    }

    /**
     * the modes that are turned on; if empty, nothing is selected.
     */
    private final Set<BeautyMode> enabledModes = Collections.newSetFromMap(new EnumMap<BeautyMode, Boolean>(BeautyMode.class));

    /**
     * Per-mode pattern identifiers; EyebrowState reads the EYE_BROW entry through getName to pick
     * its pattern.
     */
    private final Map<BeautyMode, String> modeNames = new EnumMap<>(BeautyMode.class);

    private final Map<BeautyMode, String> modeLabels = new EnumMap<>(BeautyMode.class);

    /**
     * Per-mode tint lists. setStyle stores a one-element immutable list or null, and getFirstStyle
     * reads element 0.
     */
    private final Map<BeautyMode, List<TintColor>> modeStyles = new EnumMap<>(BeautyMode.class);

    /**
     * These concurrent maps reject null keys and values, unlike the EnumMap fields beside them,
     * which accept null values.
     */
    private final Map<String, Pattern2> patterns = new ConcurrentHashMap<>();

    private final Map<String, List<Mask>> masks = new ConcurrentHashMap<>();
    private final Map<BeautyMode, Object> modeData = new EnumMap<>(BeautyMode.class);
    /**
     * Maps a face index to its instance. checkPositionIndex allows an index equal to the size, so
     * load accepts 0 through 3. A negative index or one above 3 fails the check and surfaces from
     * getUnchecked as an unchecked exception.
     */
    private final static LoadingCache<Integer, BeautySettings> instances = CacheBuilder.newBuilder()
            .build(new CacheLoader<Integer, BeautySettings>() {
                @Override
                public BeautySettings load(Integer face) {
                    Preconditions.checkPositionIndex(face.intValue(), 3);
                    return new BeautySettings();
                }
            });
    private int faceMode;
    private float intensity;
    private int strength;
    private Look selectedEffect = Look.EMPTY;
    /**
     * These five holders are created once with the class, are never replaced and are shared by all
     * faces.
     */
    private final static MutableInteger intensityLevel = new MutableInteger();
    private final static MutableInteger skinToneLevel = new MutableInteger();
    private final static MutableInteger faceLevel = new MutableInteger();
    private final static MutableInteger modelWidth = new MutableInteger();
    private final static MutableInteger modelHeight = new MutableInteger();

    public void setModeStyles(BeautyMode mode, List<TintColor> styles) {
        modeStyles.put(mode, styles);
    }

    public void setModeLabels(BeautyMode mode, String label) {
        modeLabels.put(mode, label);
    }

    public void setModeNames(BeautyMode mode, String patternID) {
        modeNames.put(mode, patternID);
    }

    public void setModeData(BeautyMode mode, Object data) {
        modeData.put(mode, data);
    }

    public void setFaceMode(int faceMode) {
        this.faceMode = faceMode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public static void applyGlobalFlag(boolean is_reshapface_on) {
    }

    /**
     * clearAll and the field initializer use Look.EMPTY, and getActiveSelections compares with
     * EMPTY by identity. So EMPTY, not null, is the value that marks no selection.
     */
    public void setSelectedEffect(Look selectedEffect) {
        ObjectHelper.checkNotNull(selectedEffect);
        this.selectedEffect = selectedEffect;
    }

    public void reset() {
        clearAll();
    }

    /**
     * Empties every per-mode map and the enabled set, sets face mode and strength to 0 and sets
     * the selection back to EMPTY.
     */
    public void clearAll() {
        enabledModes.clear();
        modeNames.clear();
        modeLabels.clear();
        modeStyles.clear();
        patterns.clear();
        masks.clear();
        modeData.clear();
        setFaceMode(0);
        setStrength(0);
        intensity = Look.EMPTY.getVersion();
        selectedEffect = Look.EMPTY;
    }

    public void disableMode(BeautyMode mode) {
        enabledModes.remove(mode);
    }

    /**
     * enable and add specified mode if not existed
     */
    public void enableMode(BeautyMode mode) {
        // Adding a mode that is already present leaves the set unchanged.
        enabledModes.add(mode);
    }

    public int getFaceMode() {
        return faceMode;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * Returns null both when no list was stored for the mode and when the stored list is empty.
     * For example, after setStyle(mode, null) it returns null.
     */
    public TintColor getFirstStyle(BeautyMode mode) {
        final List<TintColor> styles = getStyles(mode);
        if (styles == null || styles.isEmpty()) {
            return null;
        }
        return styles.get(0);
    }

    public List<TintColor> getStyles(BeautyMode mode) {
        return modeStyles.get(mode);
    }

    public String getLabel(BeautyMode mode) {
        return modeLabels.get(mode);
    }

    public String getName(BeautyMode mode) {
        return modeNames.get(mode);
    }

    public Object getModeData(BeautyMode mode) {
        return modeData.get(mode);
    }

    public int getStrength() {
        return strength;
    }

    public Look getSelectedEffect() {
        return selectedEffect;
    }

    public boolean isEnabled(BeautyMode mode) {
        return enabledModes.contains(mode);
    }

    /**
     * the setter accepting at most one style
     */
    public void setStyle(BeautyMode mode, TintColor style) {
        // A null style stores a null list instead of removing the entry, so getStyles then returns
        // null.
        setModeStyles(mode, (style != null) ? ImmutableList.of(style) : null);
    }

    /**
     * @return true if any of the accessory modes are enabled
     */
    boolean hasAnyEnabled() {
        // Returns true at the first enabled mode in ApplyEffectCtrl.accessoryModes, and false when
        // none is enabled or the collection is empty.
        for (BeautyMode mode : ApplyEffectCtrl.accessoryModes) {
            if (isEnabled(mode)) {
                return true;
            }
        }

        return false;
    }

    private BeautySettings() {
    }
}
