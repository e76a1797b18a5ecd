/*
 * Every getter is static and stateless: it queries FuncamDataStore or a FunCamDatabase DAO, parses
 * each row's extra-data JSON, and copies the values into the template package's UIDataType
 * objects. Enums cross between the two packages by constant name. getLookEffect is built on
 * getPatternEntry, getMasks and toHairDyeColor, so a change to mask or color parsing also changes
 * look effects.
 */
package com.renvivel.ycf.template;

import android.graphics.Point;
import android.util.Pair;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.color.ColorEntry;
import com.renvivel.ycf.funcamdatabase.effectinfo.EffectInfo;
import com.renvivel.ycf.funcamdatabase.pattern.PatternEntry;
import com.renvivel.ycf.funcamdatabase.style.StyleEntry;
import com.renvivel.ycf.funcamdatabase.tattoo.TattooMaskEntry;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the template package's patterns, masks, pairs and look effects from the parsed makeup
 * templates (the rows FuncamDataStore parses into the template database), in the template
 * package's types.
 */
final class TemplateRepository {
    private TemplateRepository() {
    }

    /** The funcamdatabase mode of the same name; UNDEFINED when it has none. */
    private static com.renvivel.ycf.funcamdatabase.BeautyMode toStoreMode(BeautyMode mode) {
        // valueOf matches by constant name. A mode whose name the store's enum lacks throws
        // IllegalArgumentException here and becomes UNDEFINED, so an unmatched mode never fails
        // the caller.
        try {
            return com.renvivel.ycf.funcamdatabase.BeautyMode.valueOf(mode.name());
        } catch (IllegalArgumentException e) {
            return com.renvivel.ycf.funcamdatabase.BeautyMode.UNDEFINED;
        }
    }

    private static BeautyMode toMode(com.renvivel.ycf.funcamdatabase.BeautyMode mode) {
        try {
            return BeautyMode.valueOf(mode.name());
        } catch (IllegalArgumentException e) {
            return BeautyMode.UNDEFINED;
        }
    }

    /**
     * RuntimeException is caught rather than IllegalArgumentException alone, because Enum.valueOf
     * throws NullPointerException for a null name. So a null source and an unknown source both
     * give DEFAULT.
     */
    private static UIDataType.SourceType toSourceType(String source) {
        try {
            return UIDataType.SourceType.valueOf(source);
        } catch (RuntimeException e) {
            return UIDataType.SourceType.DEFAULT;
        }
    }

    /**
     * Unlike toStoreMode, the source type is converted with no fallback. A source type name
     * missing from the store's enum throws IllegalArgumentException to the caller.
     */
    static List<String> getPatternGuids(BeautyMode mode, UIDataType.SourceType sourceType) {
        return FuncamDataStore.getPatternGuids(toStoreMode(mode),
                com.renvivel.ycf.funcamdatabase.UIDataType.SourceType.valueOf(sourceType.name()));
    }

    static List<Pair<String, String>> getPairs(BeautyMode mode) {
        return FuncamDataStore.getPairs(toStoreMode(mode));
    }

    static UIDataType.Pattern getPattern(String patternGuid) {
        StyleEntry entry = FuncamDataStore.getPatternEntry(patternGuid);
        // An unknown guid gives null, not an empty pattern.
        if (entry == null) {
            return null;
        }
        // optString returns "" for a missing key, so fromName and fromKey receive "" when the
        // extra data has no lipstick_type or eyebrow_mode.
        JSONObject extra = FuncamDataStore.json(entry.getExtraData());
        // The entry's stored name is parsed once. Its resolved value and the parsed object itself
        // are both passed to the pattern.
        UIDataType.PatternExtra name = new UIDataType.PatternExtra(entry.getName());
        return new UIDataType.Pattern(entry.getGuid(), entry.getVersion(),
                toMode(FuncamDataStore.toBeautyMode(entry.getPatternType())), toSourceType(entry.getSource()), false,
                name.getValue(), Collections.<String>emptyList(), entry.getSkuGuid(),
                new UIDataType.LipstickProfile(UIDataType.LipstickProfile.fromName(extra.optString("lipstick_type"))), name,
                UIDataType.EyebrowMode.fromKey(extra.optString("eyebrow_mode")));
    }

    /** The masks of a pattern in mask order, read from the mask attributes the template stored. */
    static List<UIDataType.Mask> getMasks(String patternId) {
        List<UIDataType.Mask> masks = new ArrayList<>();
        // A null id returns the empty list without querying the DAO.
        if (patternId == null) {
            return masks;
        }
        // There is one Mask per DAO row, in the order the DAO returns them. String attributes
        // missing from the JSON become "", and each coordinate key is read through point().
        for (PatternEntry e : FunCamDatabase.getPatternMaskDao().get(patternId)) {
            JSONObject j = FuncamDataStore.json(e.getExtraData());
            masks.add(new UIDataType.Mask(e.getPatternId(), e.getMaskPath(), j.optString("shapesrc"), j.optString("imagesrc"),
                    j.optString("secondsrc"), UIDataType.Mask.parsePosition(j.optString("position")), point(j, "eyeleft"),
                    point(j, "eyetop"), point(j, "eyeright"), point(j, "eyebottom"),
                    UIDataType.Mask.parseEyeShadowSide(j.optString("eyeshadowside")), point(j, "browhead"), point(j, "browtop"),
                    point(j, "browtail"), point(j, "basicbrowhead"), point(j, "basicbrowtop"), point(j, "basicbrowtail"),
                    point(j, "basiceyehead"), point(j, "basiceyetop"), point(j, "basiceyetail"), point(j, "modelanchorleft"),
                    point(j, "modelanchorright"), point(j, "modelanchorlefttop"), point(j, "modelanchorleftbottom"),
                    point(j, "modelanchorrighttop"), point(j, "modelanchorrightbottom"), j.optString("eyewearwidth"),
                    FuncamDataStore.toInt(e.getMaskOrder()), e.getExt1(), e.getExt2(), point(j, "masklefttop"),
                    point(j, "maskleftbottom"), point(j, "maskrighttop"), point(j, "maskrightbottom"), j.optString("skuorder")));
        }
        return masks;
    }

    /**
     * The tattoo masks of a pattern. A brow tattoo's anchors are its head (left), tail (right) and
     * top (center); the mask's index and order are both its place in the pattern.
     */
    static List<UIDataType.TattooMask> getTattooMasks(String patternId) {
        List<UIDataType.TattooMask> masks = new ArrayList<>();
        // A null id and a null DAO result both end in the empty list.
        List<TattooMaskEntry> entries = patternId == null ? null : FunCamDatabase.getTattooDao().get(patternId);
        if (entries == null) {
            return masks;
        }
        for (TattooMaskEntry e : entries) {
            JSONObject j = FuncamDataStore.json(e.getExtraData());
            // The side is parsed once and passed in two places. In the same way, the parsed order
            // fills both the index and the order argument, as the method comment states.
            UIDataType.TattooMask.TattooEyeShadowSide side = UIDataType.TattooMask.parseEyeShadowSide(j.optString("side"));
            int order = FuncamDataStore.toInt(e.getOrder());
            // Tattoo masks carry no shape or image source, so both are passed as "".
            masks.add(new UIDataType.TattooMask(e.getPatternId(), e.getPath(), "", "",
                    UIDataType.TattooMask.parsePosition(j.optString("position")), point(j, "eyeleft"), point(j, "eyetop"),
                    point(j, "eyeright"), point(j, "eyebottom"), side, point(j, "browhead"), point(j, "browtail"),
                    point(j, "browtop"), order, side, UIDataType.TattooMask.parseBlendMode(j.optString("blend_mode")), order));
        }
        return masks;
    }

    /**
     * One effect of a look: its mode, pattern, colors and the pattern's masks and SKU. The stored
     * effect keeps no intensity range, so the range is null.
     */
    static UIDataType.LookEffect getLookEffect(String effectGuid) {
        EffectInfo info = FunCamDatabase.getEffectInfoDao().getByGuid(effectGuid);
        // An unknown effect guid gives null.
        if (info == null) {
            return null;
        }
        List<UIDataType.HairDyeColor> colors = new ArrayList<>();
        // Colors come from the set's items only when the effect names a set. Otherwise the list
        // stays empty.
        if (info.getSetKey() != null) {
            for (ColorEntry entry : FunCamDatabase.getSetDao().getItems(info.getSetKey())) {
                colors.add(toHairDyeColor(entry));
            }
        }
        // A missing pattern guid becomes "", not null. So getMasks still queries the DAO (with
        // ""), and the effect reports "" as its pattern.
        String patternGuid = info.getPatternGuid() != null ? info.getPatternGuid() : "";
        StyleEntry pattern = FuncamDataStore.getPatternEntry(patternGuid);
        List<UIDataType.Mask> masks = getMasks(patternGuid);
        // The SKU name is the pattern's resolved name, or "" when no pattern entry matches.
        String skuName = pattern != null ? new UIDataType.PatternExtra(pattern.getName()).getValue() : "";
        // The SKU order comes from the first mask only, for example 2 when masks[0] has skuorder
        // 2. With no masks it is -1. The SKU guid is null when there is no pattern entry.
        TemplateContent.EffectData.SkuInfo sku = new TemplateContent.EffectData.SkuInfo(
                pattern != null ? pattern.getSkuGuid() : null, masks.isEmpty() ? -1 : masks.get(0).getSkuOrder());
        return new UIDataType.LookEffect(toMode(FuncamDataStore.toBeautyMode(info.getEffectType())), patternGuid, colors,
                masks, null, skuName, sku);
    }

    private static UIDataType.HairDyeColor toHairDyeColor(ColorEntry entry) {
        com.renvivel.ycf.funcamdatabase.UIDataType.TintColor tint = FuncamDataStore.toTintColor(entry);
        // An absent engine_color key reads as "" and is passed as null. Any other value is passed
        // as it stands.
        String engineColor = FuncamDataStore.json(entry.getExtra()).optString("engine_color");
        return new UIDataType.HairDyeColor(tint.getColor(), tint.getIntensity(), tint.getName(), tint.getLevelMax(),
                tint.getLevelDefault(), tint.isShimmer(), tint.getShineIntensity(), tint.getEngineColors(),
                tint.getShimmerIntensity(), engineColor.isEmpty() ? null : engineColor);
    }

    /**
     * All mask coordinates go through this one helper, so their parsing follows
     * FuncamDataStore.point.
     */
    private static Point point(JSONObject json, String key) {
        return FuncamDataStore.point(json, key);
    }
}
