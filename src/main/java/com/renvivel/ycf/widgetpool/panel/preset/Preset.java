package com.renvivel.ycf.widgetpool.panel.preset;

import java.util.List;

/**
 * One instant-beautify preset as BestFacePresets reads it from its XML: guid, thumbnail path,
 * localized names and effect groups. Presets the user saved carry a savedCounter (written by
 * buildPresetXml); built-in ones have none (-1).
 */
public class Preset {
    public String guid;
    public int savedCounter = -1;
    public String thumbnail;
    public LocalizedNames names;
    public List<ColorGroup> effects;

    /** True for a preset the user saved, false for a built-in one. */
    public boolean isUserPreset() {
        return savedCounter >= 0;
    }
}
