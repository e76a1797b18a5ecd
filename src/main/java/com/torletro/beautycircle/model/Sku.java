/*
 * Models a product SKU: its ids, names, images, run dates and its try and reviewer counts. Nested
 * types cover per-shade items, promotions, metadata, and a type, category and brand tree. SkuInfo
 * extends Sku, so it carries the same counters and formatters. The formatters turn counts into
 * short text such as 12K or 2.5M, and formatTriedCountText places that text in a localized string.
 */
package com.torletro.beautycircle.model;

import android.content.Context;
import android.net.Uri;

import com.torletro.beautycircle.StringResourceIds;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Sku extends Model {
    public static final String LIPSTICK = "lipstick";
    public static final String BLUSH = "blush";
    public static final String EYE_SHADOW = "eye_shadow";
    public static final String EYE_LINE = "eye_line";
    public static final String MASCARA = "mascara";
    public static final String EYELASHES = "eyelashes";
    public static final String FACE_CONTOUR_PATTERN = "face_contour_pattern";
    public static final String EYE_BROW = "eye_brow";
    public static final String HAIR_DYE = "hair_dye";
    public static final String SKIN_TONER = "skin_toner";

    static {
        new ArrayList<>();
    }

    public static class SkuId extends Model {
        public long id;
        public String exSkuId;
    }

    public static class SkuItem extends Model {
        public String guid;
        public ArrayList<String> colors;
        public Uri imgOri;
        public Uri imgUrl;
        public Uri infoLink;
        public Uri tryLink;
        public Uri buyLink;
        public Uri storeLink;
        public Uri conLink;
        public String nameS;
        public String nameL;

        /**
         * Reads only the first entry of colors, as a hex string without the leading #. Null colors
         * give null. An empty list or an unparsable value is logged and also gives null instead of
         * throwing.
         */
        public Integer parseColor() {
            Integer color = null;
            try {
                if (colors == null) {
                    return null;
                }
                color = ResUtils.parseColor("#" + colors.get(0));
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                Log.logException(e);
            }
            return color;
        }
    }

    public static class Promotion extends Model {
        public Uri page;
        public Uri img720;
        public Uri img1080;
    }

    public static class MetaData extends Model implements Model.MetaModel {
        public String skuName;
        public String vendor;
        public ArrayList<SkuItem> skuItems;
        public ArrayList<Promotion> promotion;
        public String skuLongName;
        public String description;
        public Long cmsId;
    }

    public static class Brand extends Model {
        public String brand;
    }

    public static class Category extends Model {
        public String category;
        public ArrayList<Brand> brandList;
    }

    public static class Type extends Model {
        public String type;
        public ArrayList<Category> categoryList;
    }

    /**
     * Inherits id, exSkuId and the count fields from Sku, so the formatters and SkuTag.create work
     * on it directly.
     */
    public static class SkuInfo extends Sku {
        public String locale;
        public Long userId;
        public Long curPostId;
        public Integer curRating;
        public Uri defaultImg;
        public MetaData metadata;
        public String typeName;
        public String categoryName;
        public Long postCount;
        public String codeName;
    }

    @Override
    public Long getId() {
        return id;
    }
    public long id;
    public String exSkuId;
    public String skuName;
    public String brandName;
    public Uri imgURL;
    public Uri imgOri;
    public Date startDate;
    public Date endDate;
    public String tryLink;
    public String detailLink;
    public Long reviewerCount;
    public Long tryCount;
    public Long totalTryCount;
    public Long ratingCount;

    /**
     * Null counts render as 0. Below a thousand the exact number shows. Thousands use integer
     * division, so 1999 gives 1K.
     */
    private String formatCount(Long count) {
        if (count == null) {
            return "0";
        }
        if (count < 1000L) {
            return count.toString();
        }
        if (count < 1000000L) {
            return count / 1000 + "K";
        }
        if (count < 1000000000L) {
            // Locale.US fixes the decimal point. 2,500,000 becomes 2.5 and prints as 2.5M, and the
            // branch below prints 3,000,000,000 as 3.0B.
            return String.format(Locale.US, "%,.1fM", (float) count / 1000 / 1000);
        }
        return String.format(Locale.US, "%,.1fB", (float) count / 1000 / 1000 / 1000);
    }

    public String formatReviewerCount() {
        return formatCount(reviewerCount);
    }

    public String formatTryCount() {
        // totalTryCount wins when present; tryCount is used only when it is null.
        return formatCount(totalTryCount == null ? tryCount : totalTryCount);
    }

    public String formatTriedCountText(Context context) {
        // The localized resource supplies the pattern, and the short count from formatTryCount
        // fills its placeholder.
        return String.format(Locale.US, context.getString(StringResourceIds.bc_product_list_tried_count_string), formatTryCount());
    }
}
