/*
 * Models a makeup description as a ModelX tree. Makeup holds up to nine optional part objects and
 * a list of presets. Each part type is an empty subclass of MakeupBase, so all parts share the
 * same palettes, patterns and colors lists. Leaf values are ModelX.Attribute or ValueElement
 * objects. Localized text uses one ValueElement per language field. collectMakeupBases turns the
 * nine part fields into one list.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.ModelX;

import java.util.ArrayList;

public class Makeup extends ModelX {
    public Eye_shadow eye_shadow;
    public Eye_line eye_line;
    public Eye_lash eye_lash;
    public Blush blush;
    public Eye_brow eye_brow;
    public Face_art face_art;
    public Skin_toner skin_toner;
    public Lipstick lipstick;
    public Mustache mustache;
    public ArrayList<Preset> presets;

    /**
     * Adds each non-null part in a fixed order that differs from the field order, because lipstick
     * comes before blush. For example, with only blush and lipstick set, it returns [lipstick,
     * blush]. It returns an empty list when all parts are null. Presets are never included, and
     * each call builds a new list.
     */
    public ArrayList<MakeupBase> collectMakeupBases() {
        ArrayList<MakeupBase> all = new ArrayList<>();
        if (eye_shadow != null) all.add(eye_shadow);
        if (eye_line != null) all.add(eye_line);
        if (eye_lash != null) all.add(eye_lash);
        if (lipstick != null) all.add(lipstick);
        if (blush != null) all.add(blush);
        if (eye_brow != null) all.add(eye_brow);
        if (face_art != null) all.add(face_art);
        if (skin_toner != null) all.add(skin_toner);
        if (mustache != null) all.add(mustache);

        return all;
    }

    /**
     * The nine subclasses below add nothing, so the field's declared type is the only thing that
     * tells the parts apart.
     */
    public static class MakeupBase extends ModelX {
        public ArrayList<Palette> palettes;
        public ArrayList<Pattern> patterns;
        public ArrayList<Color> colors;
    }

    public static class Eye_shadow extends MakeupBase {
    }

    public static class Eye_line extends MakeupBase {
    }

    public static class Eye_lash extends MakeupBase {
    }

    public static class Lipstick extends MakeupBase {
    }

    public static class Blush extends MakeupBase {
    }

    public static class Eye_brow extends MakeupBase {
    }

    public static class Face_art extends MakeupBase {
    }

    public static class Skin_toner extends MakeupBase {
    }

    public static class Mustache extends MakeupBase {
    }

    /**
     * A palette keeps its own colors and a list of Pattern_guid entries, each carrying a
     * color_intensities attribute next to its value.
     */
    public static class Palette extends ModelX {
        public ModelX.Attribute guid;
        public ArrayList<Pattern_guid> patterns;
        public ArrayList<Color> colors;

        public static class Pattern_guid extends ValueElement {
            public ModelX.Attribute color_intensities;
        }
    }

    public static class Pattern extends ModelX {
        public ModelX.Attribute guid;
        public ModelX.Attribute thumbnail;
        public ArrayList<Mask> pattern_mask;

        /**
         * Each mask holds only Attribute fields for its position, its sources and a set of eye,
         * brow and model anchor points; it has no methods.
         */
        public static class Mask extends ModelX {
            public ModelX.Attribute position;
            public ModelX.Attribute src;
            public ModelX.Attribute shapesrc;
            public ModelX.Attribute eyeright;
            public ModelX.Attribute eyeleft;
            public ModelX.Attribute eyebottom;
            public ModelX.Attribute eyetop;

            public ModelX.Attribute browtail;
            public ModelX.Attribute browtop;
            public ModelX.Attribute browhead;

            public ModelX.Attribute basiceyehead;
            public ModelX.Attribute basiceyetail;
            public ModelX.Attribute basiceyetop;
            public ModelX.Attribute basicbrowhead;
            public ModelX.Attribute basicbrowtail;
            public ModelX.Attribute basicbrowtop;

            public ModelX.Attribute modelanchorlefttop;
        }
    }

    /**
     * Color and Color_intensity add nothing to ValueElement; they exist as separate types for the
     * lists that hold them.
     */
    public static class Color extends ValueElement {
    }

    public static class Color_intensity extends ValueElement {
    }

    /**
     * Each preset has a Name, a Description and a list of Look_category entries, all in the same
     * Localized shape, plus a list of effects.
     */
    public static class Preset extends ModelX {
        public Attribute guid;
        public Attribute look_type;
        public Name name;
        public Description description;
        public Attribute thumbnail;
        public ArrayList<Look_category> look_categories;
        public ArrayList<Effect> effects;
        public Attribute supported_mode;
    }

    /**
     * Each field holds the text for the language code in its name, and def is a separate field
     * alongside them; any of them may be null.
     */
    public static class Localized extends ModelX {
        public ModelX.ValueElement def;
        public ModelX.ValueElement cht;
        public ModelX.ValueElement chs;
        public ModelX.ValueElement enu;
        public ModelX.ValueElement deu;
        public ModelX.ValueElement fra;
        public ModelX.ValueElement idn;
        public ModelX.ValueElement ita;
        public ModelX.ValueElement jpn;
        public ModelX.ValueElement kor;
        public ModelX.ValueElement esp;
        public ModelX.ValueElement mys;
        public ModelX.ValueElement nld;
        public ModelX.ValueElement prt;
        public ModelX.ValueElement rus;
        public ModelX.ValueElement tha;
        public ModelX.ValueElement tur;
    }

    public static class Name extends Localized {
    }

    public static class Description extends Localized {
    }

    public static class Look_category extends Localized {
    }

    /**
     * Each effect names a palette_guid and a pattern_guid as plain values, and carries its own
     * colors, color intensities and hidden_intensity.
     */
    public static class Effect extends ModelX {
        public ModelX.ValueElement palette_guid;
        public ModelX.ValueElement pattern_guid;
        public ModelX.ValueElement effect_type;
        public ArrayList<Color> colors;
        public ArrayList<Color_intensity> color_intensities;
        public ModelX.ValueElement hidden_intensity;
    }
}
