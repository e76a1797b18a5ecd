/*
 * Turns a Look's effects into a MakeupConfig and moves its adjustable strengths to and from native
 * LookParameters. createLookSetting walks the effects, hands each one to a per-mode builder that
 * turns its pattern, label, colors and levels into one sku, and stores that sku in a config slot.
 * Face art and mustache effects are gathered during the loop and merged after it.
 * createLookParameters flattens a config's global values and sku strengths into LookParameters,
 * getLookParameters runs them through VenusEngine for an image, and applyLookParameters writes the
 * same fields back into a copy of a config. The eye shadow helpers split out and recombine the
 * basic sku slot, and colors fall back to a single TintColor(0) when an effect has none.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import com.torletro.youcammakeup.jniproxy.IntVector;
import com.torletro.youcammakeup.jniproxy.LookParameters;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.funcamdatabase.UIDataType.Effect;
import com.renvivel.ycf.funcamdatabase.UIDataType.EyebrowMode;
import com.renvivel.ycf.funcamdatabase.UIDataType.Look;
import com.renvivel.ycf.funcamdatabase.UIDataType.Pattern2;
import com.renvivel.ycf.funcamdatabase.UIDataType.TintColor;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.venus.Stylist;
import com.renvivel.ycf.venus.VenusEngine;
import com.renvivel.ycf.venus.data.MakeupConfig;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.pf.common.checks.Checks.checkNotNullWithMessage;

/**
 * Having no constants, the type cannot be instantiated and only holds static methods.
 */
enum LookSettingHelper {
    ;

    private static MakeupConfig.HairBandSku hairBandSetting(final Effect effect) {
        // Outside debug mode this builder returns null, as do necklaceSetting, earringsSetting and
        // eyeWearSetting, and createLookSetting stores that null in the slot.
        if (!Globals.isDebugMode()) {return null;}
        return new MakeupConfig.HairBandSku(
                null,
                effect.getExternalPatternGuid(),
                null,
                false);
    }

    private static MakeupConfig.HairDyeSku hairDyeSetting(Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        // The strength is the first color's intensity, and the shine level is added by the
        // HairDyeSku wrapper; when the effect has no colors, getColorList supplies one
        // TintColor(0), so the first entry exists in that case.
        MakeupConfig.Sku2 sku = new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                effect.getGuid(),
                colorList,
                colorList.get(0).getIntensity());
        return new MakeupConfig.HairDyeSku(sku, effect.getShineLevel());
    }

    private static MakeupConfig.Sku2 lipStickSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        return new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                effect.getGuid(),
                colorList,
                colorList.get(0).getIntensity());
    }

    private static MakeupConfig.NecklaceSku necklaceSetting(final Effect effect) {
        if (!Globals.isDebugMode()) {return null;}
        return new MakeupConfig.NecklaceSku(
                null,
                effect.getExternalPatternGuid(),
                null,
                false);
    }

    private static MakeupConfig.Sku2 skinToneSetting(final Effect effect) {
        final TintColor effectMakeupColor;
        effectMakeupColor = getEffectColor(effect, 0);

        // Unlike the other Sku2 builders, this one stores the empty pattern id instead of the
        // effect's pattern and no guid, with the first color (or a default TintColor(0)) as both
        // the only variant and the strength.
        return new MakeupConfig.Sku2(
                null,
                Pattern2.EMPTY.getPatternId(),
                effect.getLabel(),
                null,
                Collections.singletonList(effectMakeupColor),
                effectMakeupColor.getIntensity());
    }

    private static MakeupConfig.ProductSku wigSetting(Effect effect, MakeupConfig.ProductSku oldSetting) {
        List<TintColor> colors = getColorList(effect);
        // 50 is kept only when there are no colors; otherwise the value is the inverse of the
        // first intensity, so intensity 30 gives 70.
        float color = 50;
        if (null != colors && !colors.isEmpty())
            color = 100 - colors.get(0).getIntensity();


        // The old setting is reused only where it matches. Its model name is kept when its pattern
        // equals this effect's, else a fresh TEMP_DIR path with a random UUID is made. Its
        // transform is copied unless its pattern is default_original_wig or it has no model, and
        // enabled and dirty are false when there is no old setting. createLookSetting passes null,
        // so it always gets a new path, no transform and both flags false.
        MakeupConfig.ProductSku wig = new MakeupConfig.ProductSku(null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                colors,
                color,
                oldSetting != null && oldSetting.getPatternId().equals(effect.getExternalPatternGuid())
                        ? oldSetting.getModelName() : Stylist.TEMP_DIR + "/" + UUID.randomUUID(),
                oldSetting != null && !oldSetting.getPatternId().equals("default_original_wig") && oldSetting.getModel() != null ? new UITransform(oldSetting.getModel()) : null,
                oldSetting != null && oldSetting.getEnabled(),
                oldSetting != null && oldSetting.getDirty());
        return wig;
    }

    private static TintColor getEffectColor(final Effect effect, int colorIndex) {
        final List<TintColor> effectColors;
        TintColor color = null;
        // A null effect, a null list, an index out of range or a null entry all end in the default
        // below; index 0 on an effect with an empty list is one such case.
        if (effect != null
                && (effectColors = effect.getColors()) != null
                && colorIndex >= 0 && colorIndex < effectColors.size())
            color = effectColors.get(colorIndex);

        if (color == null) {
            color = new TintColor(0);
            // The warning carries the current stack trace, which shows which builder asked for the
            // missing color.
            Log.w("getEffectMakeupColor",
                    "Create a default color.\n" +
                            Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return color;
    }

    private static List<TintColor> getColorList(Effect effect) {
        // Returns the list from getColors when the effect reports at least one color; otherwise it
        // builds a one-element list, so callers can read get(0) either way.
        if (effect != null && effect.getColorCount() > 0)
            return effect.getColors();

        List<TintColor> effectColorList = new ArrayList<>();
        effectColorList.add(new TintColor(0));
        // The Throwable is only logged for its stack trace; nothing is thrown.
        Log.w("getEffectMakeupColor", "Create a default color.", new Throwable());
        return effectColorList;
    }

    static LookParameters getLookParameters(final LookParameters in, int imageData) {
        Log.d("LookSettingHelper", "getLookParameters input params: ");
        // The input is dumped before the engine call and the output after a successful one, which
        // gives a before-and-after pair in the log.
        in.dump();

        LookParameters out = new LookParameters();

        // The engine fills out from in and the image given by imageData, and reports its status as
        // an int.
        int ret = VenusEngine.getInstance().getLookParameters(in, imageData, out);
        // Only a zero return takes the success path; on any other return, out is returned as it
        // stands, without the -1 restoration.
        if (ret == 0) {
            Log.d("LookSettingHelper", "getLookParameters output params: ");
            out.dump();

            // Values marked as unset (-1) in the input stay unset in the output.
            if (in.getOpacity() == -1f)
                out.setOpacity(in.getOpacity());
            if (in.getContrast() == -1f)
                out.setContrast(in.getContrast());
            if (in.getLightness() == -1f)
                out.setLightness(in.getLightness());
            if (in.getSaturation() == -1f)
                out.setSaturation(in.getSaturation());
            if (in.getSharpness() == -1f)
                out.setSharpness(in.getSharpness());
        }

        return out;
    }


    /**
     * -1 marks an unset intensity and maps to the ORIGINAL eyebrow default, while other values
     * pass through (60 stays 60). A null color is rejected by the check rather than given a
     * default.
     */
    private static int eyebrowColor(TintColor sku) {
        checkNotNullWithMessage(sku, "eyebrow color is null");
        return sku.getIntensity() != -1 ? sku.getIntensity() : EyebrowMode.ORIGINAL.getDefaultColorIntensity();
    }

    /**
     * Builds a hidden config labeled with the look's guid. Effects are applied in list order, so
     * when two effects share a beauty mode the later sku replaces the earlier one, and modes with
     * no case are skipped.
     */
    static MakeupConfig createLookSetting(Look look) {
        final List<Effect> effects = look.getEffects();

        MakeupConfig config = new MakeupConfig();
        config.setLabel(look.getGuid());
        config.setHidden(true);

        // The current config is read only so that its saturation can be carried over when the look
        // has no skin smoother (see below).
        final MakeupConfig venusData = StatusManager.getInstance().getVenusData();
        long imageIndex = StatusManager.getInstance().getCurrentImageId();
        StatusManager.getInstance().getImageState(imageIndex);

        boolean hasSkinSmoother = false;
        final List<Effect> facePatternList = new ArrayList<>();
        final List<Effect> mustachePatternList = new ArrayList<>();

        for (Effect effect : effects) {
            switch (effect.getBeautyMode()) {
                case EYE_SHADOW:
                    config.setBasicSku(eyeShadowSetting(effect));
                    break;
                case EYE_LINES:
                    config.setLipSku(eyeLinesSetting(effect));
                    break;
                case EYE_LASHES:
                    config.setBlushSku(eyeLashesSetting(effect));
                    break;
                case SKIN_TONER:
                    config.setTextureSku(skinToneSetting(effect));
                    break;
                case BLUSH:
                    config.setEyeSku(blushSetting(effect));
                    break;
                case LIP_STICK:
                    config.setBrowSku(lipStickSetting(effect));
                    break;
                case EYE_BROW:
                    config.setStrengthSku(eyebrowSetting(effect, look.getVersion()));
                    break;
                case EYE_CONTACT:
                    config.setSizeSku(eyeContactSetting(effect));
                    break;
                case WIG:
                    config.setProductSku(wigSetting(effect, null));
                    break;
                case DOUBLE_EYELID:
                    config.setSingleColorSku(doubleEyelidSetting(effect));
                    break;
                case HAIR_DYE:
                    config.setHairDye(hairDyeSetting(effect));
                    break;
                case EYE_WEAR:
                    config.setEyewear(eyeWearSetting(effect));
                    break;
                case HAIR_BAND:
                    config.setHairBand(hairBandSetting(effect));
                    break;
                case NECKLACE:
                    config.setNecklace(necklaceSetting(effect));
                    break;
                case EARRINGS:
                    config.setEarring(earringsSetting(effect));
                    break;
                case FACE_ART:
                    facePatternList.add(effect);
                    break;
                case MUSTACHE:
                    mustachePatternList.add(effect);
                    break;
                case SKIN_SMOOTHER:
                    // The skin smoother's shimmer level becomes the saturation for the whole
                    // config.
                    config.setSaturation(effect.getShimmerLevel());
                    hasSkinSmoother = true;
                    break;
                case FACE_CONTOUR:
                    config.setShadeSku(faceContourSetting(effect));
                    break;
            }
        }

        // A look can hold several face art or mustache effects, so each group is merged into one
        // multi-color sku instead of being set effect by effect.
        if (!facePatternList.isEmpty()) {
            config.setMultiColor(faceTattooSetting(facePatternList));
        }

        if (!mustachePatternList.isEmpty()) {
            config.setFallbackMultiColor(faceTattooSetting(mustachePatternList));
        }

        // With a current saturation of 20 and no skin smoother, 20 is copied here. With a skin
        // smoother, or a current saturation of 0 or less, the value already in config stays.
        if (venusData != null && !hasSkinSmoother && venusData.getSaturation() > 0.0f)
            config.setSaturation(venusData.getSaturation());

        // This is set after the loop, so no effect changes it; createLookParameters later casts it
        // to the int 45.
        config.setSharpness(45.0f);

        return config;
    }

    static LookParameters createLookParameters(MakeupConfig config) {
        // A null config yields default parameters rather than null, so the caller always gets an
        // object it can pass to the engine.
        LookParameters lookParameters = new LookParameters();
        if (config == null)
            return lookParameters;

        // Float values are cast to int, which truncates toward zero, so 45.9 becomes 45.
        lookParameters.setLightness((int) (config.getLightness()));
        lookParameters.setSaturation((int) (config.getSaturation()));
        lookParameters.setOpacity((int) (config.getOpacity()));
        lookParameters.setContrast((int) (config.getContrast()));
        lookParameters.setSharpness((int) (config.getSharpness()));

        if (config.getStrengthSku() != null) {
            lookParameters.setStrengthSkuStrength((int) (config.getStrengthSku().getStrength()));
            lookParameters.setStrengthSkuValue((int) (config.getStrengthSku().getStrengthValue()));
        }
        if (config.getSingleColorSku() != null) {
            lookParameters.setEditStateStrength((int) (config.getSingleColorSku().getStrength()));
        }
        if (config.getSizeSku() != null) {
            lookParameters.setSizeSkuStrength((int) (config.getSizeSku().getStrength()));
        }
        // Intensities and shimmers get one entry for each non-null color, in list order, and the
        // color count set below is the list size.
        if (config.getBasicSku() != null && config.getBasicSku().getVariants() != null) {
            List<TintColor> colors = config.getBasicSku().getVariants();
            IntVector intensities = new IntVector();
            IntVector shimmers = new IntVector();
            for (int i = 0; i < colors.size(); i++) {
                TintColor color = colors.get(i);
                if (color != null) {
                    intensities.add(color.getIntensity());
                    shimmers.add(color.getShimmerIntensity());
                }
            }

            lookParameters.setBasicSkuColorCount(colors.size());
            lookParameters.setBasicSkuIntensities(intensities);
            lookParameters.setBasicSkuShimmers(shimmers);
        }
        if (config.getLipSku() != null) {
            lookParameters.setLipSkuStrength((int) (config.getLipSku().getStrength()));
        }
        if (config.getBlushSku() != null) {
            lookParameters.setBlushSkuStrength((int) (config.getBlushSku().getStrength()));
        }
        if (config.getBrowSku() != null) {
            lookParameters.setBrowSkuStrength((int) (config.getBrowSku().getStrength()));
        }
        if (config.getHairDye() != null) {
            lookParameters.setHairDyeStrength((int) (config.getHairDye().getStrength()));
        }
        if (config.getCurrentSku() != null) {
            lookParameters.setCurrentSkuStrength((int) (config.getCurrentSku().getStrength()));
        }
        if (config.getEyeSku() != null) {
            lookParameters.setEyeSkuStrength((int) (config.getEyeSku().getStrength()));
        }
        // Same layout as the basic sku above, but without shimmers.
        if (config.getShadeSku() != null && config.getShadeSku().getVariants() != null) {
            List<TintColor> colors = config.getShadeSku().getVariants();
            IntVector intensities = new IntVector();
            for (int i = 0; i < colors.size(); i++) {
                TintColor color = colors.get(i);
                if (color != null) {
                    intensities.add(color.getIntensity());
                }
            }
            lookParameters.setShadeSkuColorCount(colors.size());
            lookParameters.setShadeSkuIntensities(intensities);
        }
        return lookParameters;
    }

    /**
     * Returns null for a null config. Otherwise the global values and strengths from
     * lookParameters replace those in a new config made by the copy constructor, and a sku is
     * touched only when its slot is set.
     */
    static MakeupConfig applyLookParameters(MakeupConfig config, LookParameters lookParameters) {
        if (config == null)
            return null;

        MakeupConfig modifiedConfig = new MakeupConfig(config);
        modifiedConfig.setLightness(lookParameters.getLightness());
        modifiedConfig.setSaturation(lookParameters.getSaturation());
        modifiedConfig.setOpacity(lookParameters.getOpacity());
        modifiedConfig.setContrast(lookParameters.getContrast());
        modifiedConfig.setSharpness(lookParameters.getSharpness());

        if (modifiedConfig.getStrengthSku() != null) {
            modifiedConfig.getStrengthSku().setStrength(lookParameters.getStrengthSkuStrength());
            modifiedConfig.getStrengthSku().setStrengthValue(lookParameters.getStrengthSkuValue());
        }
        if (modifiedConfig.getSingleColorSku() != null) {
            modifiedConfig.getSingleColorSku().setStrength(lookParameters.getEditStateStrength());
        }
        if (modifiedConfig.getSizeSku() != null) {
            modifiedConfig.getSizeSku().setStrength(lookParameters.getSizeSkuStrength());
        }
        if (modifiedConfig.getBasicSku() != null && modifiedConfig.getBasicSku().getVariants() != null) {
            // Values are written back by index only when the config has at least as many colors as
            // the parameters report. A count of 3 with 2 colors leaves all of them as they were,
            // while a count of 2 with 3 colors updates the first two and keeps the third.
            int colorSize = lookParameters.getBasicSkuColorCount();
            final List<TintColor> colors = modifiedConfig.getBasicSku().getVariants();
            if (colors.size() >= colorSize) {
                IntVector intensities = new IntVector();
                IntVector shimmers = new IntVector();
                // The values are read into the vectors passed in, and the loop below indexes them
                // by color position.
                lookParameters.getBasicSkuIntensities(intensities);
                lookParameters.getBasicSkuShimmers(shimmers);
                for (int i = 0; i < colorSize; i++) {
                    TintColor color = colors.get(i);
                    if (color != null) {
                        color.setIntensity(intensities.get(i));
                        color.setShimmerIntensity(shimmers.get(i));
                    }
                }
            }
        }
        if (modifiedConfig.getLipSku() != null) {
            modifiedConfig.getLipSku().setStrength(lookParameters.getLipSkuStrength());
        }
        if (modifiedConfig.getBlushSku() != null) {
            modifiedConfig.getBlushSku().setStrength(lookParameters.getBlushSkuStrength());
        }
        if (modifiedConfig.getBrowSku() != null) {
            modifiedConfig.getBrowSku().setStrength(lookParameters.getBrowSkuStrength());
        }
        if (modifiedConfig.getHairDye() != null) {
            modifiedConfig.getHairDye().setStrength(lookParameters.getHairDyeStrength());
        }
        if (modifiedConfig.getCurrentSku() != null) {
            modifiedConfig.getCurrentSku().setStrength(lookParameters.getCurrentSkuStrength());
        }
        if (modifiedConfig.getEyeSku() != null) {
            modifiedConfig.getEyeSku().setStrength(lookParameters.getEyeSkuStrength());
        }
        if (modifiedConfig.getShadeSku() != null && modifiedConfig.getShadeSku().getVariants() != null) {
            int colorSize = lookParameters.getShadeSkuColorCount();
            final List<TintColor> colors = modifiedConfig.getShadeSku().getVariants();
            // Same count guard as for the basic sku, writing intensities only.
            if (colors.size() >= colorSize) {
                IntVector intensities = new IntVector();
                lookParameters.getShadeSkuIntensities(intensities);
                for (int i = 0; i < colorSize; i++) {
                    TintColor color = colors.get(i);
                    if (color != null) {
                        color.setIntensity(intensities.get(i));
                    }
                }
            }
        }
        return modifiedConfig;
    }

    private static MakeupConfig.Sku2 blushSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);
        // Same shape as the lipstick, eye line and eye lash builders: pattern, label, guid, the
        // color list, and the first color's intensity as strength.
        return new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                effect.getGuid(),
                colorList,
                colorList.get(0).getIntensity());
    }

    private static MakeupConfig.BasicSku doubleEyelidSetting(final Effect effect) {
        final TintColor effectMakeupColor;
        effectMakeupColor = getEffectColor(effect, 0);

        // The first color (or a default TintColor(0)) supplies both the strength and the single
        // color.
        return new MakeupConfig.BasicSku(effect.getExternalPatternGuid(), effectMakeupColor.getIntensity(), effectMakeupColor);
    }

    private static MakeupConfig.EarringSku earringsSetting(final Effect effect) {
        if (!Globals.isDebugMode()) {return null;}
        // Debug-only like the other accessory builders; the boolean flags are fixed here and not
        // read from the effect.
        return new MakeupConfig.EarringSku(
                null,
                effect.getExternalPatternGuid(),
                null,
                null,
                false,
                false,
                true,
                true);
    }

    private static MakeupConfig.StrengthSku eyebrowSetting(final Effect effect, float version) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        int eyebrowColor;
        int shineLevel;
        // For an original eyebrow, judged from the look version and the pattern, the ORIGINAL
        // mode's color and trim defaults replace the effect's values. Otherwise the first color's
        // intensity is used, through eyebrowColor so that -1 maps to the default, along with the
        // effect's shine level.
        if (UIDataType.isOriginalEyebrow(version, effect.getExternalPatternGuid())) {
            eyebrowColor = EyebrowMode.ORIGINAL.getDefaultColorIntensity();
            shineLevel = EyebrowMode.ORIGINAL.getDefaultTrimIntensity();
        } else {
            eyebrowColor = eyebrowColor(colorList.get(0));
            shineLevel = effect.getShineLevel();
        }

        return new MakeupConfig.StrengthSku(null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                colorList,
                eyebrowColor,
                shineLevel
        );
    }

    private static MakeupConfig.SizeSku eyeContactSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        // The 40 fallback is used only for a null or empty list, and the effect's max level is
        // passed through as the last argument.
        return new MakeupConfig.SizeSku(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                colorList,
                colorList != null && !colorList.isEmpty() ? colorList.get(0).getIntensity() : 40.0f,
                effect.getMaxLevel());
    }

    private static MakeupConfig.Sku2 eyeLashesSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);
        return new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                effect.getGuid(),
                colorList,
                colorList.get(0).getIntensity());
    }

    private static MakeupConfig.Sku2 eyeLinesSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        return new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                effect.getGuid(),
                colorList,
                colorList.get(0).getIntensity());
    }

    /**
     * The eye shadow part of a look: a config holding only the look's eye shadow slot (the basic
     * sku that createLookSetting fills from the EYE_SHADOW effect), or none when the look has none.
     */
    static MakeupConfig getEyeShadow(final MakeupConfig config) {
        // The result is always a new config and never null; when config has no basic sku the
        // result just has none, and config itself must be non-null.
        final MakeupConfig eyeShadow = new MakeupConfig();
        if (config.getBasicSku() != null) {
            eyeShadow.setBasicSku(config.getBasicSku());
        }
        return eyeShadow;
    }

    /**
     * A copy of config at the given intensity: its level and the strength of its eye shadow slot.
     */
    static MakeupConfig withIntensity(final MakeupConfig config, int intensity) {
        final MakeupConfig result = new MakeupConfig(config);
        // Without a basic sku only the level changes; the strength is set on the sku reached
        // through the copy's getter.
        result.setLevel(intensity);
        if (result.getBasicSku() != null) {
            result.getBasicSku().setStrength(intensity);
        }
        return result;
    }

    /**
     * A copy of config whose eye shadow slot is taken from eyeShadow (as getEyeShadow gives it).
     */
    static MakeupConfig withEyeShadow(final MakeupConfig config, final MakeupConfig eyeShadow) {
        final MakeupConfig result = new MakeupConfig(config);
        // An eyeShadow with no basic sku leaves the config's own basic sku in place instead of
        // clearing it.
        if (eyeShadow.getBasicSku() != null) {
            result.setBasicSku(eyeShadow.getBasicSku());
        }
        return result;
    }

    /**
     * The strength comes from getEffectColor rather than from the list, and no guid is stored. For
     * an effect with no colors, both helpers can fall back to TintColor(0), each logging its own
     * warning.
     */
    private static MakeupConfig.Sku2 eyeShadowSetting(final Effect effect) {
        List<TintColor> colorList;
        colorList = getColorList(effect);

        final TintColor effectMakeupColor;
        effectMakeupColor = getEffectColor(effect, 0);

        return new MakeupConfig.Sku2(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                null,
                colorList,
                effectMakeupColor.getIntensity());
    }

    private static MakeupConfig.EyewearSku eyeWearSetting(Effect effect) {
        if (!Globals.isDebugMode()) {return null;}
        return new MakeupConfig.EyewearSku(
                null,
                effect.getExternalPatternGuid(),
                null,
                false);
    }

    private static MakeupConfig.ShadeSku faceContourSetting(final Effect effect) {
        List<TintColor> colorList = getColorList(effect);
        final TintColor effectMakeupColor = getEffectColor(effect, 0);

        // The effect's sort order is passed through, along with the first color's intensity as the
        // strength.
        return new MakeupConfig.ShadeSku(
                null,
                effect.getExternalPatternGuid(),
                effect.getLabel(),
                colorList,
                effectMakeupColor.getIntensity(),
                effect.getSortOrder());
    }

    private static MakeupConfig.MultiColorSku faceTattooSetting(final Iterable<Effect> list) {
        MakeupConfig.MultiColorSku multiColor = new MakeupConfig.MultiColorSku();

        // Each effect adds its pattern guid with its first color, or with a null color when it has
        // none, in list order.
        for (Effect effect : list) {
            final List<TintColor> colors = effect.getColors();
            final TintColor color = !colors.isEmpty() ? colors.get(0) : null;
            final String colorId = effect.getExternalPatternGuid();
            multiColor.addColor(colorId, color);
        }

        Log.d("LookSettingHelper", "generateFaceTattooSetting::" + multiColor.getColorIds());
        return multiColor;
    }

}
