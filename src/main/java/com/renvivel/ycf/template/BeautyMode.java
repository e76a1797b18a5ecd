/*
 * Lists the editing features, each tied to a MakeupMode category and a set of flags from the
 * private Flag enum; the constructors reduce every declaration to a category plus a flag set.
 */
package com.renvivel.ycf.template;

import d.a.KeepEnumNames;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@KeepEnumNames
public enum BeautyMode {
    BLUSH(MakeupMode.FACE, Flag.SAVE_TO_LOOK),
    SKIN_TONER(MakeupMode.FACE, Flag.SAVE_TO_LOOK),
    SHINE_REMOVAL(MakeupMode.FACE, Flag.INTENSITY_ONLY),
    SKIN_SMOOTHER(MakeupMode.FACE, Flag.INTENSITY_ONLY),
    BLEMISH_REMOVAL(MakeupMode.FACE, Flag.TOGGLE),
    CONTOUR_NOSE(MakeupMode.FACE, Flag.INTENSITY_ONLY),
    CONTOUR_FACE(MakeupMode.FACE, Flag.INTENSITY_ONLY),
    FACE_CONTOUR(MakeupMode.FACE, Flag.SAVE_TO_LOOK),
    FACE_RESHAPER(MakeupMode.FACE, Flag.INTENSITY_ONLY),
    FACE_ART(MakeupMode.FACE, Flag.SAVE_TO_LOOK),
    MUSTACHE(MakeupMode.FACE, Flag.SAVE_TO_LOOK),
    // Eye
    EYE_LINES(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    EYE_LASHES(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    EYE_SHADOW(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    EYE_ENLARGER(MakeupMode.EYE, Flag.INTENSITY_ONLY),
    EYE_BAG_REMOVAL(MakeupMode.EYE, Flag.INTENSITY_ONLY),
    RED_EYE_REMOVAL(MakeupMode.EYE, Flag.TOGGLE),
    EYE_BROW(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    EYE_CONTACT(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    DOUBLE_EYELID(MakeupMode.EYE, Flag.SAVE_TO_LOOK),
    EYE_SPARKLE(MakeupMode.EYE, Flag.INTENSITY_ONLY),
    // Mouth
    LIP_STICK(MakeupMode.MOUTH, Flag.SAVE_TO_LOOK),
    TEETH_WHITENER(MakeupMode.MOUTH, Flag.INTENSITY_ONLY),
    // Hair
    WIG(MakeupMode.WIG, Flag.SAVE_TO_LOOK),
    /**
     * Declared without flags, like UNDEFINED, so it gets the empty flag set.
     */
    HAIR_DYE(MakeupMode.WIG),
    // Accessory
    EYE_WEAR(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK),
    HAIR_BAND(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK),
    NECKLACE(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK),
    EARRINGS(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK),
    UNDEFINED(MakeupMode.UNDEFINED);

    private final MakeupMode mMakeupMode;
    private final Set<Flag> mFlags;

    BeautyMode(final MakeupMode makeupMode) {
        // Collections.emptySet is immutable and shared, so all modes without flags hold the same
        // set instance.
        this(makeupMode, Collections.<Flag>emptySet());
    }

    BeautyMode(final MakeupMode makeupMode, final Flag flag, final Flag... otherFlags) {
        // The signature requires at least one flag; EnumSet.of builds a new set for each constant
        // and collapses repeated flags, so (A, A) stores just A.
        this(makeupMode, EnumSet.of(flag, otherFlags));
    }

    BeautyMode(final MakeupMode makeupMode, final Set<Flag> flags) {
        this.mMakeupMode = makeupMode;
        this.mFlags = flags;
    }

    /**
     * Private, so flag checks can only be written inside this enum; every constant declared here
     * carries at most one of these flags.
     */
    private enum Flag {
        SAVE_TO_LOOK,
        INTENSITY_ONLY,
        TOGGLE
    }
}
