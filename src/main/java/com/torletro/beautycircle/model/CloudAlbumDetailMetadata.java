/*
 * Holds the makeup and accessory settings recorded for one cloud album photo, with one field per
 * feature kind. getSkuIds walks the feature fields in a fixed order and collects their SKU ids. A
 * hair dye with a non-empty skuSetId contributes the skuIds of its items instead of its own skuId.
 * The static helpers hasSkuSetId and isActionTypeEmpty test a feature or a metadata object without
 * changing it.
 */
package com.torletro.beautycircle.model;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CloudAlbumDetailMetadata extends Model {

    public PhotoInfo photoInfo = new PhotoInfo();
    /**
     * Defaults to an immutable empty list, so calling add on it throws
     * UnsupportedOperationException until the field is replaced with a new list.
     */
    public List<String> premiumPatterns = Collections.emptyList();
    public String actionType;

    public static class ColorFeature extends Feature {
        public ArrayList<Color> colors;
    }

    public static final class EyeContact extends ColorFeature {
        public int radius;
    }

    public static final class Lipstick extends ColorFeature {
        public String styleGuid = "";
    }

    public static final class Eyebrow extends ColorFeature {
        public int browthickness;
        public int browpositionx;
        public int browpositiony;
        public int browcurvature;
        public int browdefinition;
        public int hiddenIntensity;
    }

    public static final class HairDye extends ColorFeature {
        public String skuSetId = "";
        public ArrayList<Item> items;
    }

    public static class Feature extends Model {
        public String skuId = "";
        public String skuItemId = "";
        public ArrayList<String> patternGuids;
    }

    public static class Item extends Model {
        public String skuId = "";
        public String skuItemId = "";
    }

    public static class Color extends Model {
        public String rgb = "RRGGBB";
        public int intensity;
        public int shimmer;
    }

    public ColorFeature blush;
    public ColorFeature skin_toner;
    public ColorFeature eye_shadow;
    public ColorFeature eye_line;
    public ColorFeature eye_lash;
    public ColorFeature eye_lid;
    public ColorFeature lip_art;
    public ColorFeature wig;
    public ColorFeature face_contour;
    public ColorFeature face_highlight;
    public ColorFeature face_art;

    public EyeContact eye_contact;
    public Eyebrow eye_brow;
    public Lipstick lipstick;
    public HairDye hair_dye;

    public String itemGuid;
    public String packGuid;
    public String lookGuid;

    public Feature eye_wear;
    public Feature hair_band;
    public Feature necklace;
    public Feature earrings;
    public Feature hat;

    public String filterGuid;

    public String bgGuid;
    public String bgVer;
    public String CoVer;
    public String CoGuid;
    public String makeupVer;

    public static final String MAKEUP_COLLECTION_ACTION_TYPE = "MkCollection";

    public static class PhotoInfo extends Model {
        public After after = new After();

        public static class After extends Model {
            public int width;
            public int height;
        }
    }

    /**
     * Returns a new list of item skuIds in item order, keeping duplicates and any null or empty
     * values as they are. The list is empty for a feature that is not a HairDye or that has no
     * items. The raw List type is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static List<String> getHairDyeItemSkuIds(Feature hairDyeFeature) {
        List skuIds = new ArrayList<String>();
        if (hairDyeFeature instanceof HairDye) {
            HairDye hairDye = (HairDye) hairDyeFeature;
            if (!CollectionUtils.isEmpty(hairDye.items)) {
                List<Item> items = hairDye.items;
                for (Item item : items) {
                    skuIds.add(item.skuId);
                }
            }
        }
        return skuIds;
    }

    /**
     * Builds a new list on each call and keeps duplicates, so two features with the same skuId add
     * it twice.
     */
    public List<String> getSkuIds() {
        List<String> skuIds = new ArrayList<String>();

        // This order fixes the order of the result, and a feature field is counted only if it is
        // listed here. Arrays.asList accepts the null entries of unset features.
        final List<Feature> featureList = Arrays.asList(
                blush, skin_toner, eye_shadow, eye_contact, eye_brow, eye_line, eye_lash, lipstick,
                lip_art, wig, hair_dye,
                eye_wear, hair_band, necklace, earrings, hat,
                face_contour, face_highlight, face_art, eye_lid);

        Feature currentFeature;
        for (Iterator<Feature> iterator = featureList.iterator(); iterator.hasNext(); ) {
            currentFeature = iterator.next();

            if (null == currentFeature) {
                continue;
            }

            // Example: a hair_dye with skuSetId "S", skuId "A" and items "B" and "C" adds "B" and
            // "C" but not "A". With an empty skuSetId it adds only "A". Other feature kinds always
            // take the else branch.
            if (hasSkuSetId(currentFeature)) {
                skuIds.addAll(getHairDyeItemSkuIds(currentFeature));
            } else if (!TextUtils.isEmpty(currentFeature.skuId)) {
                skuIds.add(currentFeature.skuId);
            }
        }

        return skuIds;
    }

    /**
     * Returns false for null and for any feature that is not a HairDye, since instanceof fails in
     * both cases.
     */
    public static boolean hasSkuSetId(Feature feature) {
        if (feature instanceof HairDye) {
            HairDye hairDye = (HairDye) feature;
            return !TextUtils.isEmpty(hairDye.skuSetId);
        }
        return false;
    }

    /**
     * Returns true for both a null and an empty actionType. A null argument throws
     * NullPointerException when its field is read.
     */
    public static boolean isActionTypeEmpty(CloudAlbumDetailMetadata cloudAlbumDetailMetadata) {
        return TextUtils.isEmpty(cloudAlbumDetailMetadata.actionType);
    }
}
