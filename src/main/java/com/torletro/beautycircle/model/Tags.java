/*
 * Holds the tag data attached to a post, with product, circle, receiver, horoscope, SKU, live and
 * buyable tags, keywords, subtitles and action buttons each held in a nullable field. Subtitles
 * and buttons come in plain lists (sTitles, actBtns) and in templated lists (sTitles2, actBtns2),
 * whose placeholders DynamicTextTag.replacePlaceholders fills from dyTxts and dynamicTextMap.
 * getActionButton and getSubTitle prefer the templated entry at an index and fall back to the
 * plain list. getTagText reads one dynamic value directly. HoroscopeTag maps its twelve sign
 * constants to icons and titles from the app resources.
 */
package com.torletro.beautycircle.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.StringResourceIds;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tags extends Model {
    public ArrayList<String> emojiTags = null;

    public static class ProductTag extends Model {
        /**
         * -1 and null mark fields not yet assigned; CircleTag and ReceiverTag use the same -1
         * default for their ids.
         */
        public long productId = -1;
        public String productName = null;
        public Uri productThumbnail = null;
        public String tagPoint = null;
        public String brandName = null;

        public static class TagPoint extends Model {
            public double xRatio;
            public double yRatio;
        }
    }

    public static class SpecEvt extends Model {
        public Long id;
        public String locale;
    }

    public static class CircleTag extends Model {
        public long circleTagId = -1;
        public String circleTagName = null;
    }

    public static class ReceiverTag extends Model {
        public long userId = -1;
        public String displayName = null;
    }

    public static class SkuTag extends Model {
        public long id;
        public String exSkuId;
        public int rate;
        public Sku.SkuItem item;

        /**
         * Copies id and exSkuId from the SKU, keeps item by reference and stores rate as given;
         * the rest of skuInfo, such as metadata and counts, is not carried over.
         */
        public static SkuTag create(Sku.SkuInfo skuInfo, Sku.SkuItem item, int rate) {
            SkuTag ret = new SkuTag();
            ret.id = skuInfo.id;
            ret.exSkuId = skuInfo.exSkuId;
            ret.rate = rate;
            ret.item = item;
            return ret;
        }
    }

    /**
     * These fields drive dynamic text: dyTxts lists ids whose values come from dynamicTextMap, and
     * sTitles2 and actBtns2 hold templates that getSubTitle and getActionButton resolve against
     * those values.
     */
    public List<String> imgs;
    public List<String> dyTxts;
    public ArrayList<String> stoProds;
    public String tryText;
    public String appLink;
    public List<String> sTitles2;
    public List<String> subImgs2;
    public List<ActionButton> actBtns2;
    public Meta meta;

    public static class Meta extends Model {
        public Boolean premLook;
        public Boolean hideTitle;
        public Boolean hideLike;
        public List<String> premPatterns;
    }

    public ArrayList<ProductTag> productTags = null;
    public ArrayList<ExProductTagInfo> exProductTags = null;
    public ArrayList<CircleTag> circleTags = null;
    public ArrayList<ReceiverTag> receiverTag = null;
    public String lookTag = null;
    public ArrayList<String> userDefTags = null;
    public ArrayList<String> keywords = null;
    public HoroscopeTag horoscopeTag = null;
    public SkuTag skuTag = null;
    public LiveTag liveTag = null;
    public BuyableTag buyableTag = null;
    public ArrayList<SpecEvt> specEvts = null;
    public ArrayList<String> sTitles = null;
    public ArrayList<ActionButton> actBtns = null;
    public ArrayList<String> subImgs = null;
    /**
     * Marked transient, so Java serialization skips it, and it holds values only when set on the
     * instance. While it is null, getSubTitle ignores sTitles2 and getTagText returns null.
     * getActionButton still uses actBtns2 and passes the null map to replacePlaceholders.
     */
    public transient Map<String, String> dynamicTextMap;

    public static class ExProductTag extends Model {
        public String SkuGuid;
        public String SkuItemGuid;
        public String seriesName;
        public String seriesNumber;
        public String productName;
        public String brandName;
        public Uri productLink;
        public Uri productThumbnail;
    }

    public static class ExProductTagInfo extends Model {
        public String tagInfo;
    }

    public static class HoroscopeMaster extends Model {
        public String displayName;
        public Uri avatarUrl;
        public long userId;
        public String description;
        public Uri externalLink;
    }

    public static class RelatedPosts extends Model {
        public long id;
        public String title;
        public Uri url;
        public Uri lookUrl;
    }

    public static class HoroscopeTag extends Model {
        public static final String AQUARIUS = "AQUARIUS";
        public static final String ARIES = "ARIES";
        public static final String CANCER = "CANCER";
        public static final String CAPRICORN = "CAPRICORN";
        public static final String GEMINI = "GEMINI";
        public static final String LEO = "LEO";
        public static final String LIBRA = "LIBRA";
        public static final String PISCES = "PISCES";
        public static final String SAGITTARIUS = "SAGITTARIUS";
        public static final String SCORPIO = "SCORPIO";
        public static final String TAURUS = "TAURUS";
        public static final String VIRGO = "VIRGO";

        public Long horoscopeId;
        public String horoscopeType;
        public ArrayList<RelatedPosts> relatedPosts;
        public Integer planeIdx;
        public HoroscopeMaster horoscopeMaster;
        public ArrayList<String> keywords;
        public String tips;

        /**
         * Matching is exact and case-sensitive against the constants above, so null or any other
         * string, such as aries in lower case, yields null. The drawable is loaded with the
         * Context returned by AppContext.get(), so no caller context is needed.
         */
        public static Drawable getHoroscopeIcon(String type) {
            Drawable drawableImg = null;

            if (type == null) {
                return null;
            }
            final Context mContext = AppContext.get();

            switch (type) {
                case ARIES:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_aries);
                    break;
                case TAURUS:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_taurus);
                    break;
                case GEMINI:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_gemini);
                    break;
                case CANCER:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_cancer);
                    break;
                case LEO:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_leo);
                    break;
                case VIRGO:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_virgo);
                    break;
                case LIBRA:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_libra);
                    break;
                case SCORPIO:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_scorpio);
                    break;
                case SAGITTARIUS:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_sagittarius);
                    break;
                case CAPRICORN:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_capricorn);
                    break;
                case AQUARIUS:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_aquarius);
                    break;
                case PISCES:
                    drawableImg = ContextCompat.getDrawable(mContext, DrawableResources.bc_horo_pisces);
                    break;
                default:
                    break;
            }
            return drawableImg;
        }

        /**
         * Mirrors the switch in getHoroscopeIcon, so a sign added to one method must be added to
         * the other. Unknown or null types give null, and titles come from the resources of
         * AppContext.get().
         */
        public static String getHoroscopeTitle(String type) {
            String horoscopeTitle = null;

            if (type == null) {
                return null;
            }
            final Context mContext = AppContext.get();
            final Resources mResources = mContext.getResources();

            switch (type) {
                case ARIES:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_aries);
                    break;
                case TAURUS:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_taurus);
                    break;
                case GEMINI:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_gemini);
                    break;
                case CANCER:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_cancer);
                    break;
                case LEO:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_leo);
                    break;
                case VIRGO:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_virgo);
                    break;
                case LIBRA:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_libra);
                    break;
                case SCORPIO:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_scorpio);
                    break;
                case SAGITTARIUS:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_sagittarius);
                    break;
                case CAPRICORN:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_capricorn);
                    break;
                case AQUARIUS:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_aquarius);
                    break;
                case PISCES:
                    horoscopeTitle = mResources.getString(StringResourceIds.bc_horoscope_title_pisces);
                    break;
                default:
                    break;
            }
            return horoscopeTitle;
        }
    }

    public static class LiveTag extends Model {
        public Long liveId;
        public String startTime;
        public String endTime;
        public Uri replayUrl;
        public ArrayList<String> snapshots;
        public ArrayList<String> snapshotsV2;
        public Model.Size snapshotSize;
        public String hostName;
        public Long totalLikes;
        public Long totalViewers;
        public String status;
        public String type;
        public boolean remindMe;
        public final static String PENDING = "Pending";
        public final static String ENDED = "Ended";
        public final static String STARTED = "Started";
        public final static String CANCELLED = "Cancelled";
        public final static String BRAND = "Brand";
    }

    public static class ActionButton extends Model {
        public String desc;
        public String img;
        public String link;
    }

    /**
     * An index within actBtns2 yields a new ActionButton whose desc, link and img have their
     * placeholders filled. The template in the list stays unchanged, so later calls can resolve it
     * again with new map values. Otherwise an in-range entry of actBtns is returned as the same
     * object, so changing it changes the tag. Example: with actBtns2 of size 1 and actBtns of size
     * 3, i = 0 uses the template, i = 2 returns actBtns.get(2), and i = 3 gives null.
     */
    public ActionButton getActionButton(int i) {
        if (CollectionUtils.sizeOf(actBtns2) > i) {
            if (actBtns2 == null) {
                return null;
            }
            final ActionButton btnDy = actBtns2.get(i);
            final ActionButton dBtn = new ActionButton();
            // All three fields are filled with the same dyTxts list and map, so one id resolves
            // alike in each of them.
            dBtn.desc = DynamicTextTag.replacePlaceholders(btnDy.desc, dyTxts, dynamicTextMap);
            dBtn.link = DynamicTextTag.replacePlaceholders(btnDy.link, dyTxts, dynamicTextMap);
            dBtn.img = DynamicTextTag.replacePlaceholders(btnDy.img, dyTxts, dynamicTextMap);
            return dBtn;
        } else if (CollectionUtils.sizeOf(actBtns) > i) {
            if (actBtns == null) {
                return null;
            }
            return actBtns.get(i);
        }
        return null;
    }

    public String getSubTitle(int i) {
        // The templated list is used only when dynamicTextMap is set; without it, sTitles is read
        // even if sTitles2 has an entry. Example: with sTitles2 of size 2, sTitles of size 1 and
        // no map, i = 0 returns sTitles.get(0) and i = 1 returns null.
        if (dynamicTextMap != null && CollectionUtils.sizeOf(sTitles2) > i) {
            if (sTitles2 == null) {
                return null;
            }
            return DynamicTextTag.replacePlaceholders(sTitles2.get(i), dyTxts, dynamicTextMap);
        } else if (CollectionUtils.sizeOf(sTitles) > i) {
            if (sTitles == null) {
                return null;
            }
            return sTitles.get(i);
        }
        return null;
    }

    /**
     * The value of the post's i-th dynamic text (the id dyTxts names at i, looked up in
     * dynamicTextMap), e.g. 0 the price and 1 the promotion line of a buyable post. Null when
     * there is no such entry or no value for it.
     */
    public String getTagText(int i) {
        // With dyTxts of size 2, i = 2 or i = -1 returns null here before the map is read.
        if (dynamicTextMap == null || i < 0 || CollectionUtils.sizeOf(dyTxts) <= i) {
            return null;
        }
        return dynamicTextMap.get(dyTxts.get(i));
    }

    /**
     * Unlike getSubTitle, this needs no dynamicTextMap and has no fallback: it uses sTitles2
     * whenever the list is non-null and returns null otherwise. i must lie within the size of
     * sTitles2.
     */
    public String getDynamicSubTitle(int i) {
        if (sTitles2 != null) {
            return DynamicTextTag.replacePlaceholders(sTitles2.get(i), dyTxts, dynamicTextMap);
        }
        return null;
    }
}
