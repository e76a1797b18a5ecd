/*
 * Lists beauty and makeup features, each tied to a MakeupMode group and a set of private Flag
 * values. The three constructors form a chain: the single-argument form passes an empty set, the
 * varargs form builds an EnumSet, and both delegate to the set-taking constructor that stores the
 * values. Only the makeup group is exposed through a getter.
 */
package com.renvivel.ycf.funcamdatabase;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@lib.annotation.KeepEnum
public enum BeautyMode
{
     /**
      * The first argument picks the MakeupMode group and any later arguments pick flags; HAIR_DYE
      * and UNDEFINED pass no flag, so they get an empty set.
      */
     BLUSH(MakeupMode.FACE, Flag.SAVE_TO_LOOK)
    ,SKIN_TONER(MakeupMode.FACE, Flag.SAVE_TO_LOOK)
    ,SHINE_REMOVAL(MakeupMode.FACE, Flag.INTENSITY_ONLY)
    ,SKIN_SMOOTHER(MakeupMode.FACE, Flag.INTENSITY_ONLY)
    ,BLEMISH_REMOVAL(MakeupMode.FACE, Flag.TOGGLE)

    ,CONTOUR_NOSE(MakeupMode.FACE, Flag.INTENSITY_ONLY)
    ,CONTOUR_FACE(MakeupMode.FACE, Flag.INTENSITY_ONLY)
    ,FACE_CONTOUR(MakeupMode.FACE, Flag.SAVE_TO_LOOK)
    ,FACE_RESHAPER(MakeupMode.FACE, Flag.INTENSITY_ONLY)

    ,FACE_ART(MakeupMode.FACE, Flag.SAVE_TO_LOOK)
    ,MUSTACHE(MakeupMode.FACE, Flag.SAVE_TO_LOOK)

    ,EYE_LINES(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,EYE_LASHES(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,EYE_SHADOW(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,EYE_ENLARGER(MakeupMode.EYE, Flag.INTENSITY_ONLY)
    ,EYE_BAG_REMOVAL(MakeupMode.EYE, Flag.INTENSITY_ONLY)
    ,RED_EYE_REMOVAL(MakeupMode.EYE, Flag.TOGGLE)
    ,EYE_BROW(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,EYE_CONTACT(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,DOUBLE_EYELID(MakeupMode.EYE, Flag.SAVE_TO_LOOK)
    ,EYE_SPARKLE(MakeupMode.EYE, Flag.INTENSITY_ONLY)

    ,LIP_STICK(MakeupMode.MOUTH, Flag.SAVE_TO_LOOK)
    ,TEETH_WHITENER(MakeupMode.MOUTH, Flag.INTENSITY_ONLY)

    ,WIG(MakeupMode.WIG, Flag.SAVE_TO_LOOK)
    ,HAIR_DYE(MakeupMode.WIG)

    ,EYE_WEAR(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK)
    ,HAIR_BAND(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK)
    ,NECKLACE(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK)
    ,EARRINGS(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK)
    ,HAT(MakeupMode.ACCESSORY, Flag.SAVE_TO_LOOK)

    // other
    ,UNDEFINED(MakeupMode.UNDEFINED)
    ;

    private final MakeupMode mMakeupMode;

    private enum Flag
    {
        SAVE_TO_LOOK,
        INTENSITY_ONLY,
        TOGGLE
    }

    private final Set<Flag> mFlags;

    BeautyMode(MakeupMode makeupMode)
    {
        // This set is immutable, unlike the modifiable EnumSet built by the varargs constructor.
        this(makeupMode, Collections.<Flag>emptySet());
    }

    BeautyMode(MakeupMode makeupMode, Flag flagA, Flag... flagrest)
    {
        // Splitting out flagA forces at least one flag, which EnumSet.of needs; a repeated flag is
        // stored once.
        this(makeupMode, EnumSet.of(flagA, flagrest));
    }

    BeautyMode(MakeupMode makeupMode, Set<Flag> flags)
    {
        this.mMakeupMode = makeupMode;
        this.mFlags = flags;
    }

    public MakeupMode getMakeupMode()
    {
        return mMakeupMode;
    }
}
