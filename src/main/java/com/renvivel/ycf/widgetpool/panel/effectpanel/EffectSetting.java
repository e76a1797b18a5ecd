package com.renvivel.ycf.widgetpool.panel.effectpanel;

import com.renvivel.model.ModelX;

@ModelX.XmlName("preset")
public class EffectSetting extends ModelX {
    public GUID guid;
    public EffectName name;

    // XML attribute: ModelX reads it by its field name
    public String creator;

    // XML attribute: ModelX reads it by its field name
    public Boolean beauty_filter;

    // XML attribute: ModelX reads it by its field name
    public String application_name;

    // XML attribute: ModelX reads it by its field name
    public String type;

    // XML attribute: ModelX reads it by its field name
    public String preset_type;

    // XML attribute: ModelX reads it by its field name
    public float version;

    public SmartFocusMode smart_focus_mode;

    public Mode mode;

    public Body body;

    public static class GUID extends ValueElement {
        public GUID() {
        }

        public GUID(String value) {
            // Removes braces, whitespace and "+" characters: "{ab-cd}" becomes "ab-cd".
            super(value.replaceAll("[{}\\s+]", ""));
        }
    }

    public static class EffectName extends ModelX {
        // XML attribute: ModelX reads it by its field name
        public String enu, cht, chs, deu, esp, fra, ita, jpn, kor, rus, tha, trk, ptb, ptg, plk, nld, def, msl, ind;
    }

    public static class SmartFocusMode extends ValueElement {
        public boolean all, foreground, background;

        // Default values.
        public SmartFocusMode() {
            all = true;
            foreground = true;
            background = true;
        }

        public SmartFocusMode(String value) {
            super(value);
            all = true;
            foreground = true;
            background = true;
            // "(1,0,1)" gives all true, foreground false and background true. Missing trailing
            // entries keep the default true. A non-integer entry throws NumberFormatException.
            String[] array = value.replaceAll("[\\(\\)\\s]", "").split(",");
            if (array.length > 0)
                all = Integer.valueOf(array[0]) > 0;
            if (array.length > 1)
                foreground = Integer.valueOf(array[1]) > 0;
            if (array.length > 2)
                background = Integer.valueOf(array[2]) > 0;
        }
    }

    public static class Mode extends ModelX {
        // XML attribute: ModelX reads it by its field name
        public Boolean edit, capture, live;
    }

    public static class Body extends ModelX {
        @ModelX.XmlName("CLAphroditeColorFilter")
        public CLAphroditeColorFilter aphroditeColorFilter;
    }

    public static class CLAphroditeColorFilter extends ModelX {
        @ModelX.XmlName("FilterType")
        public FilterType filterType;

        @ModelX.XmlName("EffectMode")
        public EffectMode effectMode;
    }

    public static class FilterType extends ValueElement {
        public FilterType() {
        }

        public FilterType(String value) {
            super(value);
        }
    }

    public static class EffectMode extends ValueElement {
        public EffectMode() {
        }

        public EffectMode(String value) {
            super(value);
        }
    }
}
