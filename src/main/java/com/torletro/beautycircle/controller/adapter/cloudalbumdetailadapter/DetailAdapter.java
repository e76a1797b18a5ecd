/*
 * Builds the rows of a RecyclerView that shows, for one cloud album entry, the products used in a
 * look and the look's per-feature makeup settings. The constructor hands the metadata to loadSkus,
 * which fetches SKU records when the metadata names any. buildItems then runs on an RxJava io
 * thread: it wraps each feature in a DetailItem, sorts it into productItems and lookItems, and
 * passes the joined list to setItems on the main thread. Each Row's ViewType is also the factory
 * for its ViewHolder. Static helpers dig names, color numbers, thumbnails and button actions out
 * of the SKU JSON info strings and fall back to empty strings or Uri.EMPTY. Pattern thumbnails,
 * effect templates and backgrounds are fetched again on every bind, through PromisedTask chains
 * that parse the server responses.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.CloudAlbumDetailActivity;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.CloudAlbumDetailMetadata;
import com.torletro.beautycircle.model.network.ApiParams;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.utility.AndroidBug5497Workaround;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.AppContext;
import com.pf.common.glide.transformation.VerticalCropTransformation;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ListUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.ColorButtonState;
import w.MultiColorView;
import w.RoundedColorView;
import w.TwoColorGradientView;

/**
 * Keeps the two section lists after setItems has received their concatenation, so isLastItem and
 * the empty checks can still look at each section separately.
 */
public class DetailAdapter extends ListAdapter2<DetailAdapter.Row, DetailAdapter.ViewHolder> {

    /**
     * Product section rows: a SECTION_PRODUCT header at index 0, then one PRODUCT or PRODUCTS row
     * per feature that has a fetched SKU or a hair dye SKU set. buildItems fills it on the io
     * thread; until that has happened it is empty.
     */
    private final List<Row> productItems = new ArrayList<>();
    /**
     * Look section rows: a SECTION_DETAIL header at index 0, then one row per displayable feature,
     * using the feature's own view type. The header is added only when at least one feature row
     * exists.
     */
    private final List<Row> lookItems = new ArrayList<>();

    /**
     * Passes every ViewType constant, in ordinal order, as a holder factory to the base adapter,
     * then starts the asynchronous load. The list stays empty until buildItems calls setItems,
     * possibly after a network round trip for the SKUs.
     */
    public DetailAdapter(Activity activity, @NonNull CloudAlbumDetailMetadata metadata) {
        super(activity, Arrays.asList(ViewType.values()));
        loadSkus(metadata);
    }

    /**
     * Disables the row before bind, because only ProductHolder.bind enables it again, and only
     * when it shows a purchase or more-info button. A section or look row therefore never stays
     * enabled from a product row it was recycled from. The divider is hidden on the last row of
     * each section.
     */
    @Override
    public void onBindItem(ViewHolder vh, int position) {
        super.onBindCommon(vh, position);
        vh.itemView.setEnabled(false);
        vh.bind(getItem(position));
        vh.setDividerVisible(!isLastItem(position));
    }

    /**
     * Returns the ordinal of the row's ViewType, which is that constant's position in the
     * ViewType.values() list given to the base constructor. getItemViewType and the factory list
     * therefore come from the same enum order.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType.ordinal();
    }

    /**
     * Returns true before buildItems has run, and also when no feature produced a product row,
     * because the header is only added to a non-empty list.
     */
    public boolean isProductEmpty() {
        return productItems.isEmpty();
    }

    /**
     * Returns true before buildItems has run, and also when no feature was displayable as a look
     * row.
     */
    public boolean isLookEmpty() {
        return lookItems.isEmpty();
    }

    /**
     * Scans each SKU item's info JSON for itemContent.text entries and returns the attr_value of
     * the first entry whose attr_item_guid equals skuItemId. Example: info
     * {"itemContent":{"text":[{"attr_item_guid":"a1","attr_value":"Rose"}]}} with skuItemId "a1"
     * gives "Rose". No match gives an empty string, and so does a null sku, because the exception
     * it causes is caught below.
     */
    private static String findSkuItemName(Cloud.Sku sku, String skuItemId) {
        try {
            if (CollectionUtils.isEmpty(sku.items))
                return "";

            for (Cloud.SkuItem item : sku.items) {
                // Null items and items with empty info are skipped, so one bare item does not stop
                // the search through the others.
                if (item == null || TextUtils.isEmpty(item.info))
                    continue;

                // optJSONObject returns null for a missing key instead of throwing, so the next
                // check simply moves to the next item. A malformed info string still throws,
                // though, and that ends the whole search with an empty string.
                JSONObject jsonObject = new JSONObject(item.info).optJSONObject("itemContent");
                if (jsonObject == null)
                    continue;
                JSONArray jsonArray = jsonObject.optJSONArray("text");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        // optString gives an empty string for a missing key, so an entry without
                        // attr_item_guid can match only an empty skuItemId. The first match wins;
                        // later entries with the same GUID are never read.
                        if (null != json && json.optString("attr_item_guid").equals(skuItemId)) {
                            return json.optString("attr_value");
                        }
                    }
                } // End of iterate json array elements
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findSkuItemName", e);
        }
        return "";
    }

    /**
     * Works like findSkuItemName but looks in itemContent.palette, matches on attr_guid and
     * returns attr_color_number. BaseItem.getSubtitle and getShadeName fall back to it when no
     * text name exists, so a shade can show a number such as "12" instead of a name.
     */
    private static String findColorNumber(Cloud.Sku sku, String skuItemId) {
        try {
            if (CollectionUtils.isEmpty(sku.items))
                return "";

            for (Cloud.SkuItem item : sku.items) {
                if (item == null || TextUtils.isEmpty(item.info))
                    continue;

                JSONObject jsonObject = new JSONObject(item.info).optJSONObject("itemContent");
                if (jsonObject == null)
                    continue;
                JSONArray jsonArray = jsonObject.optJSONArray("palette");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (null != json && json.optString("attr_guid").equals(skuItemId)) {
                            return json.optString("attr_color_number");
                        }
                    }
                } // End of iterate json array elements
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findColorNumber", e);
        }
        return "";
    }

    /**
     * Finds the itemContent.pattern entry whose attr_guid equals skuItemId and reads its localized
     * name. The name is an array whose first object holds one array per locale key. Example: name
     * [{"enu":["Wave"],"def":["Wavy"]}] gives "Wave" on an English locale. On a Japanese locale it
     * gives "Wavy", because jpn is absent and the def key is used.
     */
    private static String findPatternName(Cloud.Sku sku, String skuItemId) {
        try {
            if (CollectionUtils.isEmpty(sku.items))
                return "";

            for (Cloud.SkuItem item : sku.items) {
                if (item == null || TextUtils.isEmpty(item.info))
                    continue;

                JSONObject jsonObject = new JSONObject(item.info).optJSONObject("itemContent");
                if (jsonObject == null)
                    continue;
                JSONArray jsonArray = jsonObject.optJSONArray("pattern");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (null != json && json.optString("attr_guid").equals(skuItemId)) {
                            JSONArray array = json.optJSONArray("name");
                            // A matched pattern with no name array, or an empty one, ends the
                            // search with an empty string; later pattern entries are not tried.
                            if (array == null || array.length() == 0)
                                return "";
                            JSONObject nameObject = array.optJSONObject(0);

                            // Tries the key for the device locale first and then the def key. If
                            // both are absent, nameArray stays null, the length call throws, and
                            // the outer catch returns an empty string.
                            JSONArray nameArray = nameObject.optJSONArray(LocaleEnum.detect().name());
                            if (nameArray == null)
                                nameArray = nameObject.optJSONArray(LocaleEnum.def.name());

                            if (nameArray.length() == 0)
                                return "";
                            nameObject = nameArray.optJSONObject(0);
                            return nameObject == null || nameObject.length() != 0 ? nameArray.optString(0) : "";
                        }
                    }
                } // End of iterate json array elements
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findPatternName", e);
        }
        return "";
    }

    /**
     * Looks for the room image that is named item_thumbnail (case ignored) and whose
     * attr_item_guid equals skuItemId, and returns its attr_path with the domain placeholder
     * filled in. Used for eye shadow, contour and highlight, whose brand image depends on the
     * chosen SKU item rather than on the whole SKU.
     */
    private static Uri findBrandImage(Cloud.Sku sku, String skuItemId) {
        // findRoomJson reads sku.info without a null check, so a null sku has to be turned away
        // here, before that call.
        if (sku == null || TextUtils.isEmpty(sku.info))
            return Uri.EMPTY;

        try {
            JSONObject room = findRoomJson(sku);
            if (room == null)
                return Uri.EMPTY;

            // The image array sits on the matched room SKU object, not on the room root. A missing
            // array falls through to Uri.EMPTY.
            JSONArray jsonArray = room.optJSONArray("image");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    String name = item.optString("attr_name");
                    String itemGuid = item.optString("attr_item_guid");
                    if ("item_thumbnail".equalsIgnoreCase(name) && skuItemId.equalsIgnoreCase(itemGuid)) {
                        return getHeDomainUri(item.optString("attr_path"));
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findBrandImage", e);
        }
        return Uri.EMPTY;
    }

    /**
     * Parses sku.info and walks room.skus[i].sku[j] until it finds the object whose attr_guid
     * equals this SKU's skuGUID. Example:
     * {"room":{"skus":[{"sku":[{"attr_guid":"S1","image":[]}]}]}} with skuGUID "S1" returns the
     * inner object. Its image and button arrays are read by the thumbnail and link helpers. Empty
     * info, a missing level, no match or a parse error all give null.
     */
    private static JSONObject findRoomJson(Cloud.Sku sku) {
        if (TextUtils.isEmpty(sku.info))
            return null;

        try {
            JSONObject room = new JSONObject(sku.info).optJSONObject("room");
            if (room == null)
                return null;
            JSONArray skus = room.optJSONArray("skus");
            if (skus == null)
                return null;
            for (int i = 0; i < skus.length(); ++i) {
                // optJSONObject returns null for a non-object element, so that case reaches the
                // null check below instead of throwing.
                JSONArray roomSkus = skus.optJSONObject(i) != null ? skus.optJSONObject(i).optJSONArray("sku") : null;
                if (roomSkus == null)
                    return null;
                for (int j = 0; j < roomSkus.length(); ++j) {
                    JSONObject jsonObject = roomSkus.optJSONObject(j);
                    if (jsonObject == null)
                        continue;
                    String skuGuid = jsonObject.optString("attr_guid");
                    // requireNonNull makes a SKU without skuGUID throw; the catch turns that into
                    // a null result, and callers treat null as no room data.
                    if (Objects.requireNonNull(sku.skuGUID).equals(skuGuid)) {
                        return jsonObject;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findRoomJson", e);
        }

        return null;
    }

    /**
     * Returns the room image named sku_thumbnail and falls back to menu_popup_n only when no
     * sku_thumbnail exists. Because there are two separate passes, the preference does not depend
     * on array order. Example: images [menu_popup_n at p1, sku_thumbnail at p2] give p2, not p1.
     */
    private static Uri findSkuThumbnail(Cloud.Sku sku) {
        if (sku == null || TextUtils.isEmpty(sku.info))
            return Uri.EMPTY;

        try {
            JSONObject room = findRoomJson(sku);
            if (room == null)
                return Uri.EMPTY;

            JSONArray jsonArray = room.optJSONArray("image");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    String name = item.optString("attr_name");
                    if ("sku_thumbnail".equalsIgnoreCase(name)) {
                        return getHeDomainUri(item.optString("attr_path"));
                    }
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    String name = item.optString("attr_name");
                    if ("menu_popup_n".equalsIgnoreCase(name)) {
                        return getHeDomainUri(item.optString("attr_path"));
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "findBrandImage", e);
        }
        return Uri.EMPTY;
    }

    /**
     * Used by accessory items. It finds the itemContent.pattern entry whose attr_guid equals
     * skuItemId and returns its attr_thumbnail with the domain filled in. The image therefore
     * comes from the SKU item's pattern data instead of the room JSON that findBrandImage reads.
     */
    private static Uri getBrandImageUri(Cloud.Sku sku, String skuItemId) {
        try {
            if (CollectionUtils.isEmpty(sku.items)) {
                return Uri.EMPTY;
            }

            for (Cloud.SkuItem item : sku.items) {
                if (item == null || TextUtils.isEmpty(item.info))
                    continue;
                JSONObject jsonObject = new JSONObject(item.info).optJSONObject("itemContent");
                if (jsonObject == null)
                    continue;

                JSONArray jsonArray = jsonObject.optJSONArray("pattern");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (null != json && json.optString("attr_guid").equals(skuItemId)) {
                            return getHeDomainUri(json.optString("attr_thumbnail"));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "getBrandImageUri", e);
        }
        return Uri.EMPTY;
    }

    /**
     * Replaces every literal ${DOMAIN} in url with ApiParams.getDomain() and parses the result.
     * Example: "${DOMAIN}/img/a.png" with domain "host" becomes "host/img/a.png". A null url or a
     * null domain throws; the error is logged and Uri.EMPTY is returned. Every thumbnail helper
     * here passes its path through this method.
     */
    @NonNull
    private static Uri getHeDomainUri(String url) {
        try {
            return Uri.parse(url.replace("${DOMAIN}", Objects.requireNonNull(ApiParams.getDomain())));
        } catch (Throwable e) {
            Log.e("DetailAdapter", "getHeDomainUri", e);
        }
        return Uri.EMPTY;
    }

    /**
     * Puts the fetched SKUs into skuMap, keyed by skuGUID, before buildItems starts; every
     * DetailItem keeps a reference to this same map. With no SKU ids the build starts at once with
     * an empty map, so the product section can then hold only hair dye rows with a SKU set.
     */
    private void loadSkus(@NonNull final CloudAlbumDetailMetadata metadata) {
        final Map<String, Cloud.Sku> skuMap = new HashMap<>();
        final List<String> skuIds = metadata.getSkuIds();
        if (CollectionUtils.isEmpty(skuIds)) {
            buildItems(metadata, skuMap);
        } else {
        CloudTasks.getSkuInfo(skuIds).done(new PromisedTask.TaskCallback<Cloud.GetSkuResponse>() {
            @Override
            protected void onDone(Cloud.GetSkuResponse v) {
                // SKUs without a GUID are left out, so no item can find them; buildItems runs even
                // when the response holds no SKUs.
                if (!CollectionUtils.isEmpty(v.skus)) {
                    for (Cloud.Sku sku : v.skus) {
                        if (sku.skuGUID != null) {
                            skuMap.put(sku.skuGUID, sku);
                        }
                    }
                }
                buildItems(metadata, skuMap);
            }
        });
        }
    }

    /**
     * True when the row at position is the last element of productItems or of lookItems, compared
     * by identity. Example: products [header, lipstick, eye shadow] and looks [header, wig] give
     * true at positions 2 and 4, so those rows hide their divider.
     */
    private boolean isLastItem(int position) {
        Row row = getItem(position);
        return !productItems.isEmpty() && row == productItems.get(productItems.size() - 1) || !lookItems.isEmpty() && row == lookItems.get(lookItems.size() - 1);
    }

    /**
     * Hair dye goes to the multi-SKU PRODUCTS row only when CloudAlbumDetailMetadata.hasSkuSetId
     * accepts its feature. The cast holds because HairDyeItem is the only DetailItem whose
     * getViewType returns HAIR_DYE.
     */
    private static boolean isHairDye(@NonNull DetailItem item) {
        return item.getViewType() == ViewType.HAIR_DYE && CloudAlbumDetailMetadata.hasSkuSetId(((HairDyeItem) item).getFeature());
    }

    /**
     * If the item returns a Glide transformation for this uri, the bitmap is decoded with it, as
     * with the vertical crop for color-picker features; otherwise it is loaded plainly. Both paths
     * decode as ARGB_8888 into the view.
     */
    private static void loadImage(Uri uri, ImageView view, DetailItem item) {
        if (item.getGlideTransform(uri) != null) {
            Glide.with(AppContext.get()).asBitmap().load(uri)
                .apply(new RequestOptions().transform(item.getGlideTransform(uri)).format(DecodeFormat.PREFER_ARGB_8888))
                .into(view);
        } else {
            loadPlainImage(uri, view);
        }
    }

    /**
     * The request goes through the application context, so Glide ties it to the application
     * lifecycle rather than to an activity's.
     */
    private static void loadPlainImage(Uri uri, ImageView view) {
        Glide.with(AppContext.get()).asBitmap().load(uri)
            .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
            .into(view);
    }

    /**
     * Requests ID-system data for the pattern GUIDs and chains a parser that turns each non-null
     * result's payload.pattern into an AlbumDetailItem. The uri comes from attr_thumbnail, the
     * title from attr_hidden_in_room, the subtitle from attr_wig_model_mode and the description
     * from attr_texture_supported_mode. The hidden checks on the title "1" and the wig and eyebrow
     * mode checks in the holders depend on this mapping.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    private static PromisedTask<?, ?, List<AlbumDetailItem>> getIdSystemData(List<String> patternGuids) {
        PromisedTask idSystemTask = CloudTasks.getIdSystemData(patternGuids.toArray(new String[patternGuids.size()]));
        PromisedTask<Cloud.GetIDSystemDataResponse, Object, List<AlbumDetailItem>> parseTask = new PromisedTask<Cloud.GetIDSystemDataResponse, Object, List<AlbumDetailItem>>() {
            @Override
            protected List<AlbumDetailItem> process(Cloud.GetIDSystemDataResponse v) {
                // A response without results gives an empty list, which every caller treats as
                // having nothing to show.
                if (CollectionUtils.isEmpty(v.result))
                    return Collections.emptyList();
                try {
                    List<AlbumDetailItem> ades = new ArrayList<>();
                    AlbumDetailItem item;
                    for (Cloud.SystemDataResult systemDataResult : v.result) {
                        if (systemDataResult != null) {
                            // An empty payload becomes new JSONObject(""), which throws, and so
                            // does a payload without a pattern object. Either way the catch below
                            // returns an empty list for the whole request, not just for that
                            // result.
                            JSONObject payload = new JSONObject(TextUtils.isEmpty(systemDataResult.payload) ? "" : systemDataResult.payload);
                            Uri thumbnailUri = getHeDomainUri(payload.optJSONObject("pattern").optString("attr_thumbnail"));
                            String title = payload.optJSONObject("pattern").optString("attr_hidden_in_room");
                            String subtitle = payload.optJSONObject("pattern").optString("attr_wig_model_mode");
                            String description = payload.optJSONObject("pattern").optString("attr_texture_supported_mode");
                            item = new AlbumDetailItem.Builder()
                                .setUri(thumbnailUri)
                                .setTitle(title)
                                .setSubtitle(subtitle)
                                .setDescription(description)
                                .build();
                            ades.add(item);
                        }
                    }
                    return ades;
                } catch (Throwable e) {
                    Log.e("DetailAdapter", "getIDSystemData", e);
                }
                return Collections.emptyList();
            }
        };
        // then() links the parser to the network task. The parse task is returned so that callers
        // can attach done() or block on get() and receive the parsed list rather than the raw
        // response.
        idSystemTask.then(parseTask);
        return parseTask;
    }

    /**
     * Fetches the templates of a pack. It resolves to the title and thumbnail URL of the item in
     * the first template whose itemGUID equals itemGuid; later templates are never examined. With
     * no match it gives an empty title and the first template's thumbnail; with no templates both
     * strings are empty. BackgroundHolder passes an empty itemGuid, which matches only an item
     * whose itemGUID is empty.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    private static PromisedTask<?, ?, Pair<String, String>> getTemplateInfo(String packGuid, String itemGuid) {
        PromisedTask templatesTask = CloudTasks.getTemplates(packGuid);
        PromisedTask<Cloud.TemplatesResponse, Object, Pair<String, String>> parseTask = new PromisedTask<Cloud.TemplatesResponse, Object, Pair<String, String>>() {
            @Override
            protected Pair<String, String> process(Cloud.TemplatesResponse v) {
                if (CollectionUtils.isEmpty(v.templates))
                    return new Pair<>("", "");
                final List<Cloud.TemplateItem> items = v.templates.get(0).items;
                if (!CollectionUtils.isEmpty(items)) {
                    for (Cloud.TemplateItem item : items) {
                        if (TextUtils.equals(item.itemGUID, itemGuid)) {
                            return new Pair<>(item.title, item.thumbnailURL);
                        }
                    }
                }
                return new Pair<>("", v.templates.get(0).thumbnail);
            }
        };
        templatesTask.then(parseTask);
        return parseTask;
    }


    /**
     * Returns the trimmed shoppingURL of the SKU item whose itemGUID equals skutemGUID, but only
     * when the room button action is empty or shopping, case ignored. Example: action "moreInfo"
     * gives an empty string even when shoppingURL is set. A null sku or items list throws and also
     * ends with an empty string.
     */
    public static String getPurchaseLink(Cloud.Sku sku, String skutemGUID) {
        try {
            final String action = getButtonAction(sku);
            for (Cloud.SkuItem item : Objects.requireNonNull(sku.items)) {
                if (item.itemGUID != null && item.itemGUID.equals(skutemGUID)) {
                    // Any other button action skips the item; because item GUIDs are compared one
                    // by one, the loop then ends without a link.
                    if (!TextUtils.isEmpty(action) && !"shopping".equalsIgnoreCase(action))
                        continue;
                    if (!StringUtils2.isEmpty(item.shoppingURL)) {
                        return item.shoppingURL.trim();
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "getPurchaseLink", e);
        }
        return "";
    }

    /**
     * The button action decides which URL the matching item may return. moreInfo allows
     * moreInfoURL, freeSample allows freeSampleURL, and an empty action allows both, preferring
     * moreInfoURL. Example: empty action, empty moreInfoURL and freeSampleURL "s" give "s"; action
     * shopping gives an empty string.
     */
    public static String getMoreInfoLink(Cloud.Sku sku, String skutemGUID) {
        try {
            final String action = getButtonAction(sku);
            for (Cloud.SkuItem item : Objects.requireNonNull(sku.items)) {
                if (item.itemGUID != null && item.itemGUID.equals(skutemGUID)) {
                    if (TextUtils.isEmpty(action) || "moreInfo".equalsIgnoreCase(action)) {
                        if (!StringUtils2.isEmpty(item.moreInfoURL)) {
                            return item.moreInfoURL.trim();
                        }
                    }
                    if (TextUtils.isEmpty(action) || "freeSample".equalsIgnoreCase(action)) {
                        if (!StringUtils2.isEmpty(item.freeSampleURL)) {
                            return item.freeSampleURL.trim();
                        }

                    }
                }
            }
        } catch (Throwable e) {
            Log.e("DetailAdapter", "getMoreInfoLink", e);
        }
        return "";
    }

    /**
     * Reads attr_action from the room button whose attr_name is room_promo_icon, case ignored. An
     * empty result means no room data, no such button or an error, and both link helpers then
     * allow every link type.
     */
    private static String getButtonAction(Cloud.Sku sku) {
        try {
            JSONObject room = findRoomJson(sku);
            if (room == null)
                return "";

            JSONArray jsonArray = room.optJSONArray("button");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innerJsonObject = jsonArray.optJSONObject(i);
                    if (null != innerJsonObject && "room_promo_icon".equalsIgnoreCase(innerJsonObject.optString("attr_name"))) {
                        return innerJsonObject.optString("attr_action");
                    }
                }
            } // End of iterate json array elements
        } catch (Throwable e) {
            Log.e("DetailAdapter", "getButtonAction", e);
        }
        return "";
    }

    /**
     * Runs on the io scheduler and visits the features in a fixed order, which becomes their order
     * within each section. Each one is wrapped around the shared metadata and skuMap.
     * FaceArtItem's isDisplayable blocks on a network request, which this thread allows. Any
     * exception is logged and an empty list is delivered. Errors that reach the subscriber are
     * dropped by the empty consumer.
     */
    private void buildItems(@NonNull final CloudAlbumDetailMetadata metadata, @NonNull final Map<String, Cloud.Sku> skuMap) {
        io.reactivex.Single.fromCallable(new Callable<List<Row>>() {
            @Override
            public List<Row> call() {
                try {
                    for (DetailItem item : ImmutableList.<DetailItem>of(
                        new EyeShadowItem(metadata, skuMap),
                        new EyeLineItem(metadata, skuMap),
                        new EyeLashItem(metadata, skuMap),
                        new EyeBrowItem(metadata, skuMap),
                        new EyeContactItem(metadata, skuMap),
                        new LipstickItem(metadata, skuMap),
                        new LipArtItem(metadata, skuMap),
                        new ComplexionItem(metadata, skuMap),
                        new SkinTonerItem(metadata, skuMap),
                        new FaceContourItem(metadata, skuMap),
                        new FaceHighlightItem(metadata, skuMap),
                        new WigItem(metadata, skuMap),
                        new HairDyeItem(metadata, skuMap),
                        new EyelidItem(metadata, skuMap),
                        new FaceArtItem(metadata, skuMap),
                        new BackgroundItem(metadata, skuMap),
                        new EyeWearItem(metadata, skuMap),
                        new HairBandItem(metadata, skuMap),
                        new NecklaceItem(metadata, skuMap),
                        new EarringsItem(metadata, skuMap),
                        new HatItem(metadata, skuMap),
                        new EffectsItem(metadata, skuMap)
                    )) {
                        // A feature becomes a product row when its SKU was fetched, or when it is
                        // a hair dye with a SKU set. getSkuId is empty for non-displayable
                        // features, so such a feature matches only if some fetched SKU has an
                        // empty skuGUID. For FaceArtItem, each getSkuId call repeats the blocking
                        // request inside isDisplayable.
                        if (skuMap.containsKey(item.getSkuId()) || isHairDye(item)) {
                            if (isHairDye(item)) {
                                productItems.add(new Row(item.getName(), item, ViewType.PRODUCTS, DetailAdapter.this));
                            } else {
                                productItems.add(new Row(item.getName(), item, ViewType.PRODUCT, DetailAdapter.this));
                            }
                            // Product-only features, which are the accessories, get no look row
                            // once they are products. Without the continue they would appear in
                            // both sections.
                            if (item.isProductOnly()) {
                                continue;
                            }
                        }
                        // Reached by all non-product features and by products that are not
                        // product-only. An accessory whose SKU was not fetched can therefore still
                        // appear as a look row.
                        if (item.isDisplayable())
                            lookItems.add(new Row(item.getName(), item, item.getViewType(), DetailAdapter.this));
                    }

                    // Headers are Rows with a null item; SectionHolder reads only the title, so no
                    // header code touches item. Inserting at index 0 keeps the header above the
                    // feature rows.
                    if (!productItems.isEmpty())
                        productItems.add(0, new Row(AppContext.get().getString(StringResourceIds.details_product), null, ViewType.SECTION_PRODUCT, DetailAdapter.this));
                    if (!lookItems.isEmpty())
                        lookItems.add(0, new Row(AppContext.get().getString(StringResourceIds.details_look), null, ViewType.SECTION_DETAIL, DetailAdapter.this));
                    // Product rows come before look rows in the adapter. The section lists keep
                    // the same Row instances, which is what isLastItem's identity checks rely on.
                    return ListUtils.concat(productItems, lookItems);
                } catch (Throwable e) {
                    Log.e("DetailAdapter", "doAfterDone", e);
                }
                return Collections.emptyList();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new io.reactivex.functions.Consumer<List<Row>>() {
              @Override
              public void accept(List<Row> classifiedSkus) {
                  setItems(classifiedSkus);
              }
          }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Locale keys used inside the pattern name JSON that findPatternName reads. detect maps the
     * app locale to one of them, and def is the key tried when the detected one is absent.
     */
    enum LocaleEnum {
        enu, cht, chs, jpn, kor,
        deu, esp, fra, ita,
        plk, ptb, ptg, prt, rus,
        nld, idn, mys, tha,
        tur,
        def;

        /**
         * Built once when the class is initialized and shared by every detect call.
         */
        protected static final Map<String, LocaleEnum> localeMap;
        static {
            localeMap = buildLocaleMap();
        }

        /**
         * Tries language_country first, then the language alone, then maps any other Chinese
         * locale to cht, and otherwise returns def. Example: pt_BR gives ptb, pt_AO gives prt
         * through the bare pt key, zh_HK gives cht, and sv_SE gives def.
         */
        public static LocaleEnum detect() {
            final String lang = AppInfoUtils.getLocale().getLanguage();
            final String country = AppInfoUtils.getLocale().getCountry();
            LocaleEnum localeEnum = localeMap.get(lang + "_" + country);
            if (localeEnum != null)
                return localeEnum;
            localeEnum = localeMap.get(lang);
            if (localeEnum != null)
                return localeEnum;
            if ("zh".equals(lang))
                return cht;
            return def;
        }

        /**
         * Keys are a bare language or language_country, matching the two lookups in detect. Only
         * zh_CN maps to chs, and Portuguese has both regional and plain keys. The map is wrapped
         * unmodifiable so that the shared static cannot change later.
         */
        private static Map<String, LocaleEnum> buildLocaleMap() {
            final Map<String, LocaleEnum> map = new HashMap<>();
            map.put("en", enu);
            map.put("zh_TW", cht);
            map.put("zh_CN", chs);
            map.put("ja", jpn);
            map.put("ko", kor);
            map.put("de", deu);
            map.put("es", esp);
            map.put("fr", fra);
            map.put("it", ita);
            map.put("pl", plk);
            map.put("pt_BR", ptb);
            map.put("pt_PT", ptg);
            map.put("pt", prt);
            map.put("ru", rus);
            map.put("nl", nld);
            map.put("in", idn);
            map.put("ms", mys);
            map.put("th", tha);
            map.put("tr", tur);
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * One adapter entry. A null item marks a section header; otherwise viewType selects the holder
     * that renders item.
     */
    public static class Row implements ListAdapter2.Item {
        private final String title;
        public final ViewType viewType;
        public final DetailItem item;
        /**
         * ProductsHolder uses this back reference to reach the activity for its nested adapter.
         */
        private final DetailAdapter adapter;

        private Row(String title, DetailItem item, ViewType viewType, DetailAdapter adapter) {
            this.title = title;
            this.item = item;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * A per-feature view of the album metadata together with the fetched SKUs, consumed by the
     * holders. The methods that take a skuId let ProductsHolder show several SKUs of one feature
     * instead of only the feature's own SKU.
     */
    public interface DetailItem {

        ViewType getViewType();

        /**
         * Returns a task that has already been started; callers attach done() to receive the image
         * Uri.
         */
        PromisedTask<?, ?, Uri> loadThumbnail();

        Cloud.Sku getSku();

        /**
         * Only eye contact and eyebrow implement this. Other features throw, and only the
         * ShapeHolder rows of those two types call it.
         */
        int getIntensity();

        String getName();

        String getSkuId();

        String getSkuItemId();

        String getVendor();

        String getSkuName(String skuId);

        boolean isDisplayable();

        boolean isProductOnly();

        List<String> getPatternGuids();

        Cloud.Sku getSkuById(String skuId);

        String getSubtitle();

        List<CloudAlbumDetailMetadata.Color> getColors();

        /**
         * Null means the image is loaded without a transformation; see loadImage.
         */
        @Nullable
        Transformation<Bitmap> getGlideTransform(@NonNull Uri uri);

        String getLongName();

        PromisedTask<?, ?, Uri> loadImageOf(String skuId);

        String getStyleGuid();

        String getShadeName(String skuId, String skuItemId);

        String getVendorBySku(String skuId);
    }

    /**
     * Holds the metadata and the single skuMap built in loadSkus. Subclasses choose their Feature,
     * view type and name. Every SKU lookup keys into skuMap with the feature's skuId, so an
     * unfetched SKU gives null or empty results.
     */
    private abstract static class BaseItem implements DetailItem {
        final CloudAlbumDetailMetadata metadata;
        final Map<String, Cloud.Sku> skuMap;

        BaseItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            this.metadata = metadata;
            this.skuMap = skuMap;
        }

        /**
         * Resolves strings through the application context because items are created on the io
         * thread without a view.
         */
        protected static String getString(int stringRes) {
            return AppContext.get().getString(stringRes);
        }

        /**
         * Prefers the shade name from itemContent.text and falls back to the palette color number.
         * Example: no text entry for the item but a palette entry with attr_color_number "12"
         * gives "12".
         */
        @Override
        public String getSubtitle() {
            String subtitle = findSkuItemName(getSku(), getSkuItemId());
            return TextUtils.isEmpty(subtitle) ?
                findColorNumber(getSku(), getSkuItemId()): subtitle;
        }
        /**
         * Returns null when the album has no data for this feature. Every isDisplayable that uses
         * a feature checks for null before the other getters dereference it.
         */
        abstract public CloudAlbumDetailMetadata.Feature getFeature();

        /**
         * Looks up this feature's SKU on the task and returns its sku_thumbnail or menu_popup_n
         * image. An unfetched SKU gives null from skuMap, and findSkuThumbnail turns that into
         * Uri.EMPTY.
         */
        @Override
        public PromisedTask<?,?,Uri> loadThumbnail(){
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return findSkuThumbnail(BaseItem.this.skuMap.get(getSkuId()));
                }
            };
            task.execute(null);
            return task;
        }

        /**
         * Color-picker features load their thumbnail through VerticalCropTransformation(0.75); all
         * other features load uncropped unless a subclass overrides this.
         */
        @Nullable
        @Override
        public Transformation<Bitmap> getGlideTransform(@NonNull Uri uri) {
            return hasColorPicker() ? new VerticalCropTransformation(0.75) : null;
        }

        @Override
        public Cloud.Sku getSku(){ return getSkuById(getSkuId());}

        /**
         * Prefers skuLongName when it is non-empty and otherwise uses skuName, for the SKU given
         * rather than the feature's own.
         */
        @Override
        public String getSkuName(String skuId) {
            boolean showLongName = getSkuById(skuId) != null && !TextUtils.isEmpty(getSkuById(skuId).skuLongName);
            Cloud.Sku sku = getSkuById(skuId);
            return showLongName ? sku.skuLongName : sku.skuName;
        }

        @Override
        public int getIntensity(){
            // Throws for every feature that does not override it; see getIntensity in DetailItem
            // for who calls it.
            throw new UnsupportedOperationException();
        }

        /**
         * Checking isDisplayable first keeps a null feature from being dereferenced. It also gives
         * non-displayable features an empty id, so buildItems does not match them against skuMap.
         */
        @Override
        public String getSkuId(){
            return isDisplayable() ?
                getFeature().skuId : "";
        }

        @Override
        public String getSkuItemId(){
            return isDisplayable() ?
                getFeature().skuItemId : "";
        }

        @Override
        public String getVendor(){ return getVendorBySku(getSkuId()); }

        /**
         * Subclasses without a feature must override this, because a null feature would throw
         * here.
         */
        @Override
        public List<String> getPatternGuids() {
            return getFeature().patternGuids;
        }

        @Nullable
        @Override
        public Cloud.Sku getSkuById(String skuId) {
            return skuMap.get(skuId);
        }

        /**
         * Only a ColorFeature carries colors. Any other feature, including a null one, gives an
         * empty list, because instanceof is false for null.
         */
        @Override
        public List<CloudAlbumDetailMetadata.Color> getColors() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            if (feature instanceof CloudAlbumDetailMetadata.ColorFeature)
                return ((CloudAlbumDetailMetadata.ColorFeature) feature).colors;
            return Collections.emptyList();
        }

        /**
         * Reads the feature's own SKU without a null check. It is called from ProductHolder, which
         * exists only for features whose SKU key is in skuMap.
         */
        @Override
        public String getLongName() {
            return !TextUtils.isEmpty(getSku().skuLongName) ? getSku().skuLongName : getSku().skuName;
        }

        /**
         * Same as loadThumbnail but for an explicit skuId, so each entry in a ProductsHolder list
         * can load its own SKU image.
         */
        @Override
        public PromisedTask<?, ?, Uri> loadImageOf(String skuId) {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return findSkuThumbnail(BaseItem.this.skuMap.get(skuId));
                }
            };
            task.execute(null);
            return task;
        }

        /**
         * Same text-then-palette fallback as getSubtitle, but for an explicit SKU and item, as
         * used by the entries in ProductsHolder.
         */
        @Override
        public String getShadeName(String skuId, String skuItemId) {
            String subtitle = findSkuItemName(getSkuById(skuId), skuItemId);
            return TextUtils.isEmpty(subtitle) ?
                findColorNumber(getSkuById(skuId), skuItemId): subtitle;
        }

        /**
         * Returns an empty string when the SKU was not fetched, so the brand label is blank rather
         * than failing.
         */
        @Override
        public String getVendorBySku(String skuId) {
            Cloud.Sku sku = skuMap.get(skuId);
            return sku != null ? sku.vendor: "";
        }

        @Override
        public boolean isProductOnly() {
            return false;
        }

        @Override
        public String getStyleGuid() {
            return "";
        }

        /**
         * Features that return true get the cropped thumbnail from getGlideTransform.
         */
        protected boolean hasColorPicker() {
            return false;
        }
    }

    /**
     * Hair color feature. It becomes a PRODUCTS row when its feature has a SKU set, a PRODUCT row
     * when its own SKU was fetched, and a look row when it has colors.
     */
    private static final class HairDyeItem extends BaseItem {
        HairDyeItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        /**
         * Falls back to the bundled hair color asset when no SKU thumbnail is found. The reference
         * comparison with Uri.EMPTY works because every failure path in findSkuThumbnail and
         * getHeDomainUri returns that same constant.
         */
        @Override
        public PromisedTask<?, ?, Uri> loadThumbnail() {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    Uri uri = findSkuThumbnail(HairDyeItem.this.skuMap.get(getSkuId()));
                    if (uri != Uri.EMPTY) {
                        return uri;
                    }
                    return Uri.parse("file:///android_asset/sku/patten_haircolor_01.jpg");
                }
            };
            task.execute(null);
            return task;
        }
        @Override
        public ViewType getViewType() {
            return ViewType.HAIR_DYE;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_hair_color).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            return getFeature() != null && !CollectionUtils.isEmpty(getColors());
        }

        /**
         * The bundled fallback image is loaded without the crop used for real SKU thumbnails. The
         * string must stay identical to the one in loadThumbnail, or the fallback would be cropped
         * too.
         */
        @Override
        public Transformation<Bitmap> getGlideTransform(@NonNull Uri uri) {
            if (TextUtils.equals(uri.toString(),"file:///android_asset/sku/patten_haircolor_01.jpg")) {
                return null;
            }
            return super.getGlideTransform(uri);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.hair_dye;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Look-only entry driven by metadata.bgGuid rather than by a Feature. getFeature is null, so
     * the id and pattern getters are overridden to avoid dereferencing it.
     */
    private static final class BackgroundItem extends BaseItem {
        BackgroundItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.BACKGROUND;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_background).toUpperCase(Locale.US);
        }

        /**
         * Displayable whenever a background GUID is set; no SKU or colors are needed.
         */
        @Override
        public boolean isDisplayable() {
            return !TextUtils.isEmpty(metadata.bgGuid);
        }

        @Override
        public List<String> getPatternGuids() {
            return Collections.singletonList(metadata.bgGuid);
        }

        /**
         * BackgroundHolder uses this as the pack GUID for getTemplateInfo.
         */
        public String getBackgroundGuid() {
            return metadata.bgGuid;
        }

        @Override
        public String getSkuId() {
            return "";
        }

        @Override
        public String getSkuItemId() {
            return "";
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return null;
        }
    }

    /**
     * Look-only entry for an effect item inside a template pack. Displayable only when both GUIDs
     * are set, because EffectsHolder looks the item up inside that pack.
     */
    private static final class EffectsItem extends BaseItem {
        EffectsItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EFFECTS;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_effects).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            return !TextUtils.isEmpty(metadata.packGuid) && !TextUtils.isEmpty(metadata.itemGuid);
        }

        @Override
        public List<String> getPatternGuids() {
            return Collections.singletonList(metadata.itemGuid);
        }

        public String getItemGuid() {
            return metadata.itemGuid;
        }

        public String getPackGuid() {
            return metadata.packGuid;
        }

        /**
         * Empty ids keep effects out of the product section unless some fetched SKU has an empty
         * GUID.
         */
        @Override
        public String getSkuId() {
            return "";
        }

        @Override
        public String getSkuItemId() {
            return "";
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return null;
        }
    }

    /**
     * Lipstick needs both colors and patterns to be displayed. Its style GUID drives
     * ColorHolder.bindGradient, where upper_lower hides the gradient.
     */
    private static final class LipstickItem extends BaseItem {
        LipstickItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.LIPSTICK;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_lip_stick).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        /**
         * Casts the feature to Lipstick. It is called from LipstickHolder, whose rows come only
         * from displayable items, which have a non-null feature.
         */
        @Override
        public String getStyleGuid() {
            return getLipstick().styleGuid;
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.lipstick;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }

        private CloudAlbumDetailMetadata.Lipstick getLipstick() {
            return (CloudAlbumDetailMetadata.Lipstick) getFeature();
        }
    }

    /**
     * Lip art is displayable with pattern GUIDs alone. LipArtHolder shows only the name and
     * pattern, so colors are never read.
     */
    private static class LipArtItem extends BaseItem {
        LipArtItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.LIP_ART;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_lip_stick).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.lip_art;
        }
    }

    /**
     * Reads metadata.blush and is rendered by BlushHolder, a plain ColorHolder.
     */
    private static final class ComplexionItem extends BaseItem {
        ComplexionItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.BLUSH;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_complexion).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.blush;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Skin toner has no pattern GUIDs, so ColorHolder.bindPattern makes no request and
     * FoundationHolder shows a fixed asset image instead.
     */
    private static final class SkinTonerItem extends BaseItem {
        SkinTonerItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.FOUNDATION;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_skin_whiten).toUpperCase(Locale.US);
        }

        /**
         * Only colors are required, because there are no patterns to check.
         */
        @Override
        public boolean isDisplayable() {
            return getFeature() != null && !CollectionUtils.isEmpty(getColors());
        }

        @Override
        public List<String> getPatternGuids() {
            return Collections.emptyList();
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.skin_toner;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Eyelashes need colors and patterns; rendered by the plain EyeLashHolder.
     */
    private static final class EyeLashItem extends BaseItem {
        EyeLashItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EYE_LASHES;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eye_lashes).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_lash;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Eyeliner needs colors and patterns; rendered by the plain EyeLineHolder.
     */
    private static final class EyeLineItem extends BaseItem {
        EyeLineItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EYE_LINES;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eye_lines).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_line;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Contact lenses take their subtitle from the text name only, without the palette fallback.
     * Their intensity, shown by EyeContactHolder, is the feature's radius.
     */
    private static final class EyeContactItem extends BaseItem {
        EyeContactItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getSubtitle() {
            return findSkuItemName(getSku(), getSkuItemId());
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EYE_CONTACT;
        }

        @Override
        public int getIntensity() {
            // Returns 0 when the album has no eye contact data, so the shape label then reads
            // "0%".
            return metadata.eye_contact == null ? 0 : metadata.eye_contact.radius;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eye_contact).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_contact;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }
    }

    /**
     * Eyebrow values (intensity, curvature, definition, thickness) come from the cast Eyebrow
     * feature without a null check. EyeBrowHolder calls them only for look rows, which require a
     * non-null feature.
     */
    private static final class EyeBrowItem extends BaseItem {
        EyeBrowItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        private CloudAlbumDetailMetadata.Eyebrow getEyebrow() {
            return (CloudAlbumDetailMetadata.Eyebrow) getFeature();
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EYE_BROW;
        }

        @Override
        public int getIntensity() {
            return getEyebrow().hiddenIntensity;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eye_brow).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_brow;
        }

        @Override
        protected boolean hasColorPicker() {
            return true;
        }

        public int getCurvature() {
            return getEyebrow().browcurvature;
        }

        public int getDefinition() {
            return getEyebrow().browdefinition;
        }

        public int getThickness() {
            return getEyebrow().browthickness;
        }
    }

    /**
     * Eye shadow takes its thumbnail from the room item_thumbnail of the chosen SKU item and
     * always crops it with VerticalCropTransformation(0.7), even without a color picker.
     */
    private static final class EyeShadowItem extends BaseItem {
        EyeShadowItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        /**
         * Uses only the text shade name; an item with only a palette entry shows an empty
         * subtitle.
         */
        @Override
        public String getSubtitle() {
            return findSkuItemName(getSku(), getSkuItemId());
        }

        @Override
        public PromisedTask<?, ?, Uri> loadThumbnail() {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return findBrandImage(EyeShadowItem.this.skuMap.get(getSkuId()), getSkuItemId());
                }
            };
            task.execute(null);
            return task;
        }

        @Nullable
        @Override
        public Transformation<Bitmap> getGlideTransform(@NonNull Uri uri) {
            return new VerticalCropTransformation(0.7);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.EYE_SHADOW;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eye_shadow).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }
        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_shadow;
        }
    }

    /**
     * The wig subtitle is the localized pattern name from findPatternName. There is no color
     * picker, so the thumbnail is not cropped.
     */
    private static final class WigItem extends BaseItem {
        WigItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getSubtitle() {
            return findPatternName(getSku(), getSkuItemId());
        }

        @Override
        public ViewType getViewType() {
            return ViewType.WIG;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_hair).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.wig;
        }
    }

    /**
     * Double eyelid needs colors and patterns; rendered by the plain DoubleEyelidHolder.
     */
    private static final class EyelidItem extends BaseItem {
        EyelidItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.DOUBLE_EYELID;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eyelid).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_lid;
        }
    }

    /**
     * Highlight shares the FACE_CONTOUR_PATTERN view type and holder with FaceContourItem; only
     * the name differs. Its thumbnail is the room item_thumbnail, cropped with 0.7.
     */
    private static final class FaceHighlightItem extends BaseItem {
        FaceHighlightItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getSubtitle() {
            return findSkuItemName(getSku(), getSkuItemId());
        }

        @Override
        public PromisedTask<?, ?, Uri> loadThumbnail() {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return findBrandImage(skuMap.get(getSkuId()), getSkuItemId());
                }
            };
            task.execute(null);
            return task;
        }

        @Nullable
        @Override
        public Transformation<Bitmap> getGlideTransform(@NonNull Uri uri) {
            return new VerticalCropTransformation(0.7);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.FACE_CONTOUR_PATTERN;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_highlight_face).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.face_highlight;
        }
    }

    /**
     * Contour uses the same item_thumbnail lookup and crop as highlight and eye shadow, with the
     * text shade name as subtitle.
     */
    private static final class FaceContourItem extends BaseItem {
        FaceContourItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getSubtitle() {
            return findSkuItemName(getSku(), getSkuItemId());
        }

        @Override
        public PromisedTask<?, ?, Uri> loadThumbnail() {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return findBrandImage(skuMap.get(getSkuId()), getSkuItemId());
                }
            };
            task.execute(null);
            return task;
        }

        @Nullable
        @Override
        public Transformation<Bitmap> getGlideTransform(@NonNull Uri uri) {
            return new VerticalCropTransformation(0.7);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.FACE_CONTOUR_PATTERN;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_contour_face).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(getColors()) && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.face_contour;
        }
    }

    /**
     * Face art is displayed through pattern images only. getColors is forced empty, so no swatches
     * are bound.
     */
    private static final class FaceArtItem extends BaseItem {
        FaceArtItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public ViewType getViewType() {
            return ViewType.FACE_ART;
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_face_art).toUpperCase(Locale.US);
        }

        /**
         * Blocks on the ID-system request via get(), which buildItems runs on the io scheduler.
         * The item is hidden when the parsed list is empty or every pattern is flagged hidden. A
         * failed or interrupted request still counts as displayable, as long as pattern GUIDs
         * exist.
         */
        @Override
        public boolean isDisplayable() {
            CloudAlbumDetailMetadata.Feature feature = getFeature();
            if (feature != null && !CollectionUtils.isEmpty(feature.patternGuids)) {
                try {
                    List<AlbumDetailItem> thumbnails = getIdSystemData(feature.patternGuids).get();
                    if (CollectionUtils.isEmpty(thumbnails) || allPatternsHidden(thumbnails))
                        return false;
                } catch (InterruptedException e) {
                    Log.d(e);
                    // Catching InterruptedException clears the thread's interrupt flag; setting it
                    // again lets the io thread's owner still see the interrupt.
                    Thread.currentThread().interrupt();
                } catch (PromisedTask.TaskError e) {
                    Log.d(e);
                } catch (Throwable e) {
                    Log.d(e);
                }
                return true;
            }
            return false;
        }

        /**
         * Counts titles equal to "1", the attr_hidden_in_room value mapped into the title by
         * getIdSystemData. Example: titles "1","0" give false and "1","1" give true. An empty list
         * would count as all hidden, but the caller checks for emptiness first.
         */
        private boolean allPatternsHidden(List<AlbumDetailItem> thumbnails) {
            int hiddenCount = 0;
            for(AlbumDetailItem item: thumbnails){
                if("1".equalsIgnoreCase(item.getTitle())){
                    ++hiddenCount;
                }
            }
            return hiddenCount == thumbnails.size();
        }

        @Override
        public List<CloudAlbumDetailMetadata.Color> getColors() {
            return Collections.emptyList();
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.face_art;
        }
    }

    /**
     * Earrings count as displayable with any pattern GUID; see AccessoryItem for the shared
     * behavior.
     */
    private static final class EarringsItem extends AccessoryItem {
        EarringsItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_earrings).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.earrings;
        }
    }

    /**
     * Necklace: same rule as the other accessories, reading metadata.necklace.
     */
    private static final class NecklaceItem extends AccessoryItem {
        NecklaceItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_necklace).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.necklace;
        }
    }

    /**
     * Eyewear: same rule as the other accessories, reading metadata.eye_wear.
     */
    private static final class EyeWearItem extends AccessoryItem {
        EyeWearItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_eyewear).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.eye_wear;
        }
    }

    /**
     * Hair band: same rule as the other accessories, reading metadata.hair_band.
     */
    private static final class HairBandItem extends AccessoryItem {
        HairBandItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_hair_band).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.hair_band;
        }
    }

    /**
     * Hat: same rule as the other accessories, reading metadata.hat.
     */
    private static final class HatItem extends AccessoryItem {
        HatItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getName() {
            return getString(StringResourceIds.details_hat).toUpperCase(Locale.US);
        }

        @Override
        public boolean isDisplayable() {
            final CloudAlbumDetailMetadata.Feature feature = getFeature();
            return feature != null && !CollectionUtils.isEmpty(feature.patternGuids);
        }

        @Override
        public CloudAlbumDetailMetadata.Feature getFeature() {
            return metadata.hat;
        }
    }

    /**
     * Shared base for the five accessories. They render as ACCESSORY without colors, take their
     * subtitle from the pattern name and their thumbnail from the pattern attr_thumbnail. Being
     * product-only, an accessory gets a look row only when its SKU was not fetched.
     */
    private abstract static class AccessoryItem extends BaseItem {
        AccessoryItem(CloudAlbumDetailMetadata metadata, Map<String, Cloud.Sku> skuMap) {
            super(metadata, skuMap);
        }

        @Override
        public String getSubtitle () {
            return findPatternName(getSku(), getSkuItemId());
        }

        /**
         * Uses getBrandImageUri, which reads the SKU item's pattern thumbnail instead of the room
         * images the base class uses.
         */
        @Override
        public PromisedTask<?, ?, Uri> loadThumbnail() {
            PromisedTask<Void, Void, Uri> task = new PromisedTask<Void, Void, Uri>() {
                @Override
                protected Uri process(Void v) {
                    return getBrandImageUri(skuMap.get(getSkuId()), getSkuItemId());
                }
            };
            task.execute(null);
            return task;
        }

        @Override
        public ViewType getViewType() {
            return ViewType.ACCESSORY;
        }

        @Override
        public List<CloudAlbumDetailMetadata.Color> getColors() {
            return Collections.emptyList();
        }

        @Override
        public boolean isProductOnly() {
            return true;
        }
    }

    /**
     * Base holder whose bind and setDividerVisible do nothing. SectionHolder inherits the empty
     * setDividerVisible, so onBindItem's divider call has no effect on headers.
     */
    public static class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        void bind(Row item) {
        }

        void setDividerVisible(boolean visible) {
        }

        /**
         * Background row: skips ColorHolder.bind, so no colors or intensity are set, and shows
         * only the title and a template image.
         */
        static class BackgroundHolder extends ColorHolder {
            public BackgroundHolder(View view) {
                super(view);
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                // The background GUID serves as the pack GUID with an empty item GUID. An empty
                // thumbnail in the result falls back to a built-in drawable.
                getTemplateInfo(((BackgroundItem)item.item).getBackgroundGuid(), "").done(new PromisedTask.TaskCallback<Pair<String, String>>() {
                    @Override
                    protected void onDone(Pair<String, String> v) {
                        if (!StringUtils2.isEmpty(v.second)) {
                            loadPlainImage(Uri.parse(v.second), patternImage);
                        } else {
                            patternImage.setImageResource(DrawableResources.btn_background_n);
                        }
                    }
                });
            }
        }

        /**
         * Effects row showing the matched template item's title and thumbnail. When the item is
         * not found, the title is empty and the first template's thumbnail is shown.
         */
        static class EffectsHolder extends ColorHolder {
            private final TextView effectName;
            public EffectsHolder(View view) {
                super(view);
                effectName = (TextView) findView(BeautyCircleResourceIds.details_effect_name);
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                final EffectsItem effectsItem = (EffectsItem)item.item;
                getTemplateInfo(effectsItem.getPackGuid(), effectsItem.getItemGuid()).done(new PromisedTask.TaskCallback<Pair<String, String>>() {
                    @Override
                    protected void onDone(Pair<String, String> v) {
                        effectName.setText(v.first);
                        loadPlainImage(Uri.parse(v.second), patternImage);
                    }
                });
            }
        }

        /**
         * Holder for eye shadow and face contour rows: a ColorButtonState shows the colors next to
         * up to five intensity labels. createButtonState runs inside this constructor, before any
         * subclass fields are assigned, so implementations may use only itemView.
         */
        abstract static class ColorIntensityHolder extends ColorHolder {
            /**
             * View ids of the five intensity labels in display order; a sixth or later color gets
             * no label.
             */
            static final List<Integer> intensityIds = ImmutableList.of(
                BeautyCircleResourceIds.colorIntensity1,
                BeautyCircleResourceIds.colorIntensity2,
                BeautyCircleResourceIds.colorIntensity3,
                BeautyCircleResourceIds.colorIntensity4,
                BeautyCircleResourceIds.colorIntensity5);
            final List<TextView> intensityViews = new ArrayList<>();
            final View intensityContainer;
            final ColorButtonState buttonState;

            ColorIntensityHolder(View view) {
                super(view);
                intensityContainer = findView(BeautyCircleResourceIds.intensity_text_container);
                buttonState = createButtonState().build();
                for (int id : intensityIds) {
                    intensityViews.add((TextView) findView(id));
                }
            }

            /**
             * An EYE_SHADOW row whose SKU was fetched shows its colors on the button only and
             * hides the labels. Any other row goes through bindColors and shows its labels.
             */
            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindPattern(item.item);
                switch (item.item.getViewType()) {
                    case EYE_SHADOW:
                    case HAIR_DYE:
                        if(item.item.getSku() == null) {
                            bindColors(item.item.getColors());
                            intensityContainer.setVisibility(View.VISIBLE);
                        } else {
                            buttonState.setColors(item.item.getColors());
                            intensityContainer.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        bindColors(item.item.getColors());
                        intensityContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }

            abstract ColorButtonState.Builder createButtonState();

            /**
             * Replaces ColorHolder.bindColors, so the MultiColorView is not filled for these rows.
             * Example: two colors with intensities 40 and 60 show "40%" and "60%" and hide labels
             * three to five.
             */
            @Override
            void bindColors(List<CloudAlbumDetailMetadata.Color> colors) {
                buttonState.setColors(colors);
                for (int i = 0; i < intensityViews.size(); i++) {
                    intensityViews.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityViews.get(i).setText((i < colors.size() ? colors.get(i).intensity: 0) + "%");
                }
            }
        }

        static class EyeShadowDuoHolder extends ColorIntensityHolder {
            public EyeShadowDuoHolder(View view) {
                super(view);
            }

            /**
             * The duo style enables a color drawable and layers the normal and shine drawables on
             * the button.
             */
            @Override
            ColorButtonState.Builder createButtonState() {
                final Drawable shine = itemView.getResources()
                    .getDrawable(DrawableResources.colorbtn_eyeshadow_color_shine);
                final Drawable normal = itemView.getResources()
                    .getDrawable(DrawableResources.colorbtn_eyeshadow_color);
                final ColorButtonState.Builder buttonState = new ColorButtonState.Builder(itemView);
                buttonState.enableColorDrawable();
                buttonState.setColorDrawable(normal);
                buttonState.setShineDrawable(shine);
                return buttonState;
            }
        }

        static class EyeShadowSingleHolder extends ColorIntensityHolder {
            EyeShadowSingleHolder(View view) {
                super(view);
            }

            /**
             * The single style sets only the shine drawable; face contour and highlight rows use
             * this one.
             */
            @Override
            ColorButtonState.Builder createButtonState() {
                final Drawable shine = itemView.getResources()
                    .getDrawable(DrawableResources.colorbtn_eyeshadow_color_shine);
                final ColorButtonState.Builder buttonState = new ColorButtonState.Builder(itemView);
                buttonState.setShineDrawable(shine);
                return buttonState;
            }
        }


        /**
         * Plain color row with no extra behavior; the same holds for BlushHolder, EyeLashHolder
         * and EyeLineHolder below.
         */
        static class DoubleEyelidHolder extends ColorHolder {
            public DoubleEyelidHolder(View view) {
                super(view);
            }
        }

        static class FoundationHolder extends ColorHolder {
            public FoundationHolder(View view) {
                super(view);
            }

            /**
             * Replaces whatever ColorHolder.bind put in the pattern image with a fixed asset. Skin
             * toner has no pattern GUIDs, so no request can overwrite it later.
             */
            @Override
            void bind(Row item) {
                super.bind(item);
                patternImage.setImageBitmap(AssetUtils.loadAssetBitmap("assets://makeup/skintoner/pattern_foundation.png"));
            }
        }

        static class BlushHolder extends ColorHolder {
            public BlushHolder(View view) {
                super(view);
            }
        }

        static class EyeLashHolder extends ColorHolder {
            EyeLashHolder(View view) {
                super(view);
            }
        }

        static class EyeLineHolder extends ColorHolder {
            EyeLineHolder(View view) {
                super(view);
            }
        }

        /**
         * Eyebrow row: a shape image and intensity, or three labels for arch, shape and thickness.
         * Which one appears depends on the pattern.
         */
        static class EyeBrowHolder extends ShapeHolder {
            final TextView patternText;
            final TextView archText;
            final TextView shapeText;
            final TextView thicknessText;

            EyeBrowHolder(View view) {
                super(view);
                patternText = (TextView) findView(BeautyCircleResourceIds.details_pattern_text);
                archText = (TextView) findView(BeautyCircleResourceIds.arch_intensity);
                shapeText = (TextView) findView(BeautyCircleResourceIds.shape_intensity);
                thicknessText = (TextView) findView(BeautyCircleResourceIds.thick_intensity);
            }

            /**
             * Passing true shows the three parameter labels and hides the shape image and its
             * intensity; passing false does the opposite.
             */
            private void setIntensityVisible(boolean visible, int value) {
                shapeImage.setVisibility(visible ? View.GONE : View.VISIBLE);
                shapeIntensity.setVisibility(visible ? View.GONE : View.VISIBLE);
                archText.setVisibility(visible ? View.VISIBLE : View.GONE);
                shapeText.setVisibility(visible ? View.VISIBLE : View.GONE);
                thicknessText.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    shapeIntensity.setText(String.valueOf(value));
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            void bind(Row item) {
                super.bind(item);

                final EyeBrowItem eyeBrowItem = (EyeBrowItem)item.item;
                this.shapeImage.setImageBitmap(AssetUtils.loadAssetBitmap("assets://makeup/misc/strenth_eyebrowahape.png"));
                archText.setText(AppContext.get().getString(StringResourceIds.detail_eyebrow_arch) +" "+ eyeBrowItem.getCurvature() + "%");
                shapeText.setText(AppContext.get().getString(StringResourceIds.detail_eyebrow_shape) +" "+ eyeBrowItem.getDefinition() + "%");
                thicknessText.setText(AppContext.get().getString(StringResourceIds.detail_eyebrow_thickness) +" "+ eyeBrowItem.getThickness() + "%");

                boolean general3d = !item.item.getPatternGuids().isEmpty() && "eyebrow_pattern_3D_general_211101".equals(item.item.getPatternGuids().get(0));
                if (general3d) {
                    setIntensityVisible(true, eyeBrowItem.getDefinition());
                } else {
                    getIdSystemData(item.item.getPatternGuids()).done(new PromisedTask.TaskCallback<List<AlbumDetailItem>>() {
                        @Override
                        protected void onDone(List<AlbumDetailItem> v) {
                            if (CollectionUtils.isEmpty(v))
                                return;
                            boolean visible = "ALL".equalsIgnoreCase(v.get(0).getDescription()) || "3D".equalsIgnoreCase(v.get(0).getDescription()) ;
                            setIntensityVisible(visible, eyeBrowItem.getDefinition());
                        }
                    });
                }
            }

            /**
             * The two generic eyebrow GUIDs have no pattern image, so the image is cleared and a
             * text label is shown: original for Eyebrow_general, no pattern for the 3D general
             * pattern. Other GUIDs load their image through ColorHolder.
             */
            @Override
            void bindPattern(final DetailItem detail) {
                boolean original = !detail.getPatternGuids().isEmpty() && "Eyebrow_general".equals(detail.getPatternGuids().get(0));
                boolean general3d = !detail.getPatternGuids().isEmpty() && "eyebrow_pattern_3D_general_211101".equals(detail.getPatternGuids().get(0));
                if (original || general3d) {
                    patternImage.setImageBitmap(null);
                    int resourceId = original ? StringResourceIds.common_original : StringResourceIds.common_no_pattern;
                    patternText.setText(AppContext.get().getString(resourceId));
                } else {
                    super.bindPattern(detail);
                }
            }
        }

        /**
         * Eye contact row: ShapeHolder shows the radius as the shape intensity, and this holder
         * adds a fixed shape asset image.
         */
        static class EyeContactHolder extends ShapeHolder {
            EyeContactHolder(View view) {
                super(view);
            }

            @Override
            void bind(Row item) {
                super.bind(item);
                this.shapeImage.setImageBitmap(AssetUtils.loadAssetBitmap("assets://makeup/misc/strenth_eyecontact.png"));
            }
        }

        /**
         * Wig row: the color swatches are swapped for an intensity placeholder when the wig
         * pattern is in colored mode.
         */
        static class WigHolder extends ColorHolder {
            private View colorsContainer;
            private View intensityPlaceholder;

            public WigHolder(View view) {
                super(view);
                colorsContainer = findView(BeautyCircleResourceIds.details_colors_container);
                intensityPlaceholder = findView(BeautyCircleResourceIds.details_intensity_place_holder);
            }

            /**
             * Reads the wig mode from the first pattern's subtitle, which is attr_wig_model_mode.
             * An empty result or a hidden pattern leaves the layout as it was.
             */
            private void bindWigMode(Row item) {
                getIdSystemData(item.item.getPatternGuids()).done(new PromisedTask.TaskCallback<List<AlbumDetailItem>>() {
                    @Override
                    protected void onDone(List<AlbumDetailItem> v) {
                        if (CollectionUtils.isEmpty(v))
                            return;
                        if ("1".equalsIgnoreCase(v.get(0).getTitle())) {
                            return; //Hidden pattern will return.
                        }
                        String wigMode = v.get(0).getSubtitle();
                        setColored(wigMode);
                    }
                });
            }

            /**
             * Colored mode, case ignored, hides the swatches and shows the placeholder. Any other
             * mode, including an empty one, shows the swatches.
             */
            private void setColored(String wigMode){
                boolean colored = "colored".equalsIgnoreCase(wigMode);
                colorsContainer.setVisibility(colored ? View.GONE : View.VISIBLE);
                intensityPlaceholder.setVisibility(colored ? View.VISIBLE : View.GONE);
            }

            @Override
            void bind(Row item) {
                super.bind(item);
                intensity.setText(intensityText(item.item));
                bindWigMode(item);
            }

            @Override
            String intensityText(DetailItem item) {
                int wigIntensity = item.getColors().isEmpty() ? 0: item.getColors().get(0).intensity;
                return wigIntensity + "%";
            }
        }

        /**
         * Lipstick row: after the standard color binding, it adds a two-color gradient when the
         * style allows one.
         */
        static class LipstickHolder extends ColorHolder {
            public LipstickHolder(View view) {
                super(view);
            }

            @Override
            void bind(Row item) {
                super.bind(item);
                bindGradient(item.item.getColors(), item.item.getStyleGuid());
            }
        }

        /**
         * Lip art row: only the title and the first pattern's image, with no colors or intensity.
         */
        static class LipArtHolder extends ColorHolder {
            public LipArtHolder(View view) {
                super(view);
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindPattern(item.item);
            }
        }

        /**
         * Accessory row: only the title and the first pattern's image, because accessories carry
         * no colors.
         */
        static class AccessoryHolder extends ColorHolder {
            public AccessoryHolder(View view) {
                super(view);
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindPattern(item.item);
            }
        }

        /**
         * Face art row with three pattern slots filled from the ID-system data; the inherited
         * single pattern image is not used.
         */
        static class FaceArtHolder extends ColorHolder {
            final ImageView patternImage1;
            final ImageView patternImage2;
            final ImageView patternImage3;
            final List<ImageView> patternImages;

            public FaceArtHolder(View view) {
                super(view);
                patternImage1 = (ImageView) findView(BeautyCircleResourceIds.details_pattern_image1);
                patternImage2 = (ImageView) findView(BeautyCircleResourceIds.details_pattern_image2);
                patternImage3 = (ImageView) findView(BeautyCircleResourceIds.details_pattern_image3);
                patternImages = Arrays.asList(patternImage1, patternImage2, patternImage3);
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindPattern(item.item);
            }

            /**
             * Fills at most three slots, one per pattern by index, and skips patterns flagged
             * hidden without shifting later ones left. Example: titles "0","1","0" fill slots one
             * and three and leave slot two untouched.
             */
            @Override
            void bindPattern(final DetailItem detail) {
                getIdSystemData(detail.getPatternGuids()).done(new PromisedTask.TaskCallback<List<AlbumDetailItem>>() {
                    @Override
                    protected void onDone(List<AlbumDetailItem> v) {
                        Log.d("loadPatternImages done");
                        if (CollectionUtils.isEmpty(v))
                            return;
                        for (int i = 0; i < v.size() && i < patternImages.size(); i++) {
                            // Patterns flagged "1" are hidden
                            if (!"1".equalsIgnoreCase(v.get(i).getTitle())) {
                                showPatternImage(i, v.get(i).getUri());
                            }
                        }
                    }
                });
            }

            /**
             * Makes the slot visible before loading, so an image appears in a slot that starts out
             * hidden.
             */
            void showPatternImage(int index, Uri uri) {
                patternImages.get(index).setVisibility(View.VISIBLE);
                loadPlainImage(uri, patternImages.get(index));
            }
        }

        /**
         * Hair dye row showing one swatch, a two-color gradient, or the pattern's own thumbnail in
         * place of both.
         */
        static class HairDyeHolder extends ColorHolder {
            final ImageView dyePatternImage;

            public HairDyeHolder(View view) {
                super(view);
                // The gradient is drawn at 45 degrees by default; bind sets 0 degrees for the
                // two-color pigment pattern.
                gradientColors.setRotation(45);
                dyePatternImage = (ImageView) findView(BeautyCircleResourceIds.detail_pattern_image);
            }

            /**
             * Only the first pattern GUID decides ombre; the comparison ignores case.
             */
            private static boolean isOmbre(List<String> guids) {
                return !CollectionUtils.isEmpty(guids) && "hairdye_pattern_one_color_ombre".equalsIgnoreCase(guids.get(0));
            }

            private static boolean isTwoColorPigment(List<String> guids) {
                return !CollectionUtils.isEmpty(guids) && "hairdye_pattern_two_colors_pigment".equalsIgnoreCase(guids.get(0));
            }

            /**
             * Hides the intensity when there are two or more colors or the pattern is ombre. When
             * the first pattern has a thumbnail, the swatches and gradient are hidden and that
             * image is shown instead.
             */
            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindColors(item.item.getColors());
                intensity.setText(intensityText(item.item));
                bindPattern(item.item);
                List<CloudAlbumDetailMetadata.Color> colors = item.item.getColors();
                if ((!CollectionUtils.isEmpty(colors) && colors.size() > 1) || isOmbre(item.item.getPatternGuids())) {
                    intensity.setVisibility(View.GONE);
                }
                if(isTwoColorPigment(item.item.getPatternGuids())){
                    gradientColors.setRotation(0);
                }
                if(!CollectionUtils.isEmpty(item.item.getPatternGuids())){
                    getIdSystemData(Collections.singletonList(item.item.getPatternGuids().get(0))).done(new PromisedTask.TaskCallback<List<AlbumDetailItem>>() {
                        @Override
                        protected void onDone(List<AlbumDetailItem> v) {
                            // An empty list, or a first result whose Uri string is empty, keeps
                            // the color display.
                            if(CollectionUtils.isEmpty(v) || TextUtils.isEmpty(v.get(0).getUri().toString())){
                                return;
                            }
                            colorsView.setVisibility(View.GONE);
                            gradientColors.setVisibility(View.GONE);
                            dyePatternImage.setVisibility(View.VISIBLE);
                            loadPlainImage(v.get(0).getUri(), dyePatternImage);
                        }
                    });
                }
            }


            /**
             * Always shows the bundled hair color image, whatever the pattern GUIDs are.
             */
            @Override
            void bindPattern(DetailItem detail) {
                loadPlainImage(Uri.parse("file:///android_asset/sku/patten_haircolor_01.jpg"), patternImage);
            }

            /**
             * One color goes to the swatch through ColorHolder and two become the gradient. Three
             * or more only log, and an empty list does nothing. Example: FF0000 and 0000FF give a
             * red-to-blue gradient. The list is stored first because colorAt reads it.
             */
            @Override
            void bindColors(List<CloudAlbumDetailMetadata.Color> colors) {
                this.colors = colors;
                if (!CollectionUtils.isEmpty(colors)) {
                    switch (colors.size()) {
                        case 1:
                            super.bindColors(colors);
                            break;
                        case 2:
                            setGradientColors(colorAt(0), colorAt(1));
                            break;
                        default:
                            Log.w("DetailAdapter", "HairDye colors is empty", new IllegalArgumentException());
                    }
                }
            }
        }

        /**
         * Adds a shape image and a second percentage, taken from getIntensity, to the color row.
         */
        static class ShapeHolder extends ColorHolder {
            final ImageView shapeImage;
            final TextView shapeIntensity;

            ShapeHolder(View view) {
                super(view);
                this.shapeImage = (ImageView) findView(BeautyCircleResourceIds.details_shape_image);
                this.shapeIntensity = (TextView) findView(BeautyCircleResourceIds.details_shape_intensity);
            }

            /**
             * Example: an intensity of 35 gives "35%".
             */
            static String shapeIntensityText(DetailItem detail) {
                int intensity = detail.getIntensity();
                return intensity + "%";
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindColors(item.item.getColors());
                intensity.setText(intensityText(item.item));
                shapeIntensity.setText(shapeIntensityText(item.item));
                bindPattern(item.item);
            }
        }

        /**
         * Generic feature row: the name, the first color's intensity, a multi-color swatch, an
         * optional gradient and the first pattern's image.
         */
        static class ColorHolder extends FeatureHolder {
            final TextView intensity;
            final ImageView patternImage;
            final MultiColorView colorsView;
            final TwoColorGradientView gradientColors;
            /**
             * The colors from the last bindColors call; colorAt reads them, so bindColors must run
             * first.
             */
            List<CloudAlbumDetailMetadata.Color> colors;

            public ColorHolder(View view) {
                super(view);
                intensity = (TextView) findView(BeautyCircleResourceIds.details_intensity);
                patternImage = (ImageView) findView(BeautyCircleResourceIds.details_pattern_image);
                colorsView = (MultiColorView) findView(BeautyCircleResourceIds.details_colors);
                gradientColors = (TwoColorGradientView) findView(BeautyCircleResourceIds.details_gradient_colors);
            }

            /**
             * Converts the rgb string at offset to a color int by prefixing #. If parsing fails
             * and the string is longer than six characters, the last six are tried again. Example:
             * "80FF8800" parses directly as ARGB, while the seven-character "1FF8800" fails and is
             * retried as "FF8800". An empty code gives 0, which is transparent.
             */
            int colorAt(int offset){
                String rgbCode = colors.get(offset).rgb;
                int colorId = 0;
                if (StringUtils2.isEmpty(rgbCode)){
                    return colorId;
                }
                try{
                    colorId = Color.parseColor("#" + rgbCode);
                } catch (Throwable e){
                    if(rgbCode.length() > 6){
                        colorId = Color.parseColor("#" + rgbCode.substring(rgbCode.length() - 6));
                    } else {
                        Log.w("DetailAdapter", "color code is invalid", e);
                    }
                }
                return colorId;
            }

            @Override
            void bind(Row item) {
                name.setText(item.title);
                bindColors(item.item.getColors());
                intensity.setText(intensityText(item.item));
                bindPattern(item.item);
            }

            /**
             * Uses the first color's intensity, or 0% when there are no colors.
             */
            String intensityText(DetailItem item) {
                int intensity = item.getColors().isEmpty() ? 0: item.getColors().get(0).intensity;
                return intensity + "%";
            }

            /**
             * Loads the first pattern's thumbnail; face art rows skip a hidden first pattern. With
             * no pattern GUIDs nothing is requested and the image from an earlier bind stays.
             */
            void bindPattern(final DetailItem detail) {
                if (!CollectionUtils.isEmpty(detail.getPatternGuids())) {
                    getIdSystemData(detail.getPatternGuids()).done(new PromisedTask.TaskCallback<List<AlbumDetailItem>>() {

                        @Override
                        protected void onDone(List<AlbumDetailItem> v) {
                            if (CollectionUtils.isEmpty(v))
                                return;
                            if(ViewType.FACE_ART == detail.getViewType() && "1".equalsIgnoreCase(v.get(0).getTitle())){
                                return;
                            }
                            loadPlainImage(v.get(0).getUri(), patternImage);
                        }
                    });
                }
            }

            /**
             * MultiColorView takes one to four colors. Zero, or more than four, only logs and
             * leaves the previous swatch in place.
             */
            void bindColors(List<CloudAlbumDetailMetadata.Color> colors) {
                this.colors = colors;
                switch (colors.size()) {
                    case 1:
                        colorsView.setBackgroundColor(colorAt(0));
                        break;
                    case 2:
                        colorsView.setTwoColors(colorAt(0), colorAt(1));
                        break;
                    case 3:
                        colorsView.setThreeColors(colorAt(0), colorAt(1),colorAt(2),0.7f);
                        break;
                    case 4:
                        colorsView.setFourColors(colorAt(0), colorAt(1), colorAt(2), colorAt(3));
                        break;
                    default:
                        Log.w("DetailAdapter", "colors is empty", new IllegalArgumentException());
                }
            }

            /**
             * The gradient shows only with at least two colors and a style other than upper_lower,
             * using the first two colors. Example: two colors with an empty style show it; the
             * same colors with upper_lower hide it.
             */
            void bindGradient(List<CloudAlbumDetailMetadata.Color> colors, String styleGuind) {
                if (colors.size() < 2) {
                    setGradientVisible(false);
                    return;
                } else if (!"upper_lower".equalsIgnoreCase(styleGuind)) {
                    setGradientColors(colorAt(0), colorAt(1));
                    setGradientVisible(true);
                } else {
                    setGradientVisible(false);
                    return;
                }
            }

            /**
             * INVISIBLE rather than GONE, so the gradient keeps its space in the layout.
             */
            void setGradientVisible(boolean visible) {
                gradientColors.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
                gradientColors.setColors(startColor, endColor);
            }
        }

        /**
         * Single product row: brand, long product name, shade, brand image, color circles and a
         * purchase or more-info button.
         */
        static class ProductHolder extends FeatureHolder {
            final ImageView brandImage;
            final TextView brandName;
            final TextView productLongName;
            final TextView shadeLongNameTop;
            final TextView shadeLongName;
            final View purchaseButton;
            final View moreInfoButton;

            public ProductHolder(View view) {
                super(view);
                brandImage = (ImageView) findView(BeautyCircleResourceIds.details_brand_image);
                brandName = (TextView) findView(BeautyCircleResourceIds.details_brand_name);
                productLongName = (TextView) findView(BeautyCircleResourceIds.details_product_long_name);
                shadeLongNameTop = (TextView) findView(BeautyCircleResourceIds.details_shade_long_name_top);
                shadeLongName = (TextView) findView(BeautyCircleResourceIds.details_shade_long_name);
                purchaseButton = findView(BeautyCircleResourceIds.details_purchase);
                moreInfoButton = findView(BeautyCircleResourceIds.details_more_info);
            }
            /**
             * Purchase takes priority: the more-info button appears only when there is no purchase
             * link, and the row is enabled only when one of the buttons is visible. The same Sku
             * and item GUID feed both link helpers.
             */
            @Override
            void bind(Row item) {
                name.setText(item.title);
                brandName.setText(item.item.getVendor());
                productLongName.setText(item.item.getLongName());
                shadeLongNameTop.setText(item.item.getSubtitle());
                shadeLongName.setText(item.item.getSubtitle());
                loadBrandImage(item.item);
                String purchaseLink = getPurchaseLink(item.item.getSku(), item.item.getSkuItemId());
                String moreInfoLink = getMoreInfoLink(item.item.getSku(), item.item.getSkuItemId());
                boolean enablePurchase = !TextUtils.isEmpty(purchaseLink);
                boolean enableMoreInfo = !enablePurchase && !TextUtils.isEmpty(moreInfoLink);
                purchaseButton.setVisibility(enablePurchase ? View.VISIBLE : View.GONE);
                moreInfoButton.setVisibility(enableMoreInfo ? View.VISIBLE : View.GONE);
                itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);

                List<CloudAlbumDetailMetadata.Color> colorIds = item.item.getColors();
                if (CollectionUtils.isEmpty(colorIds))
                    return;

                // Color circles beyond the color count are hidden, and a slot id missing from the
                // layout is skipped. An rgb value that Color.parseColor rejects is logged and
                // leaves that circle's previous color.
                for (int i = 0; i < ColorButtonState.colorIds_product.size(); ++i) {
                    View colorContainer = findView(ColorButtonState.colorIds_product.get(i));
                    if (colorContainer == null)
                        continue;

                    if (i < colorIds.size()) {
                        colorContainer.setVisibility(View.VISIBLE);
                        final RoundedColorView colorCircle = (RoundedColorView) colorContainer.findViewById(BeautyCircleResourceIds.colorView);
                        if (colorIds.get(i) != null && colorIds.get(i).rgb != null){
                            try {
                                colorCircle.setColor(Color.parseColor("#" + colorIds.get(i).rgb));
                            } catch (IllegalArgumentException e) {
                                Log.w("DetailAdapter", "Set color "+ i + "/"+ colorIds.size() +" with: "+ colorIds.get(i).rgb+ " error: ", e);
                            }
                        }
                    } else {
                        colorContainer.setVisibility(View.GONE);
                    }
                }
                // Only show Shade if there's only single color
                if (colorIds.size() > 1) {
                    shadeLongNameTop.setVisibility(View.VISIBLE);
                    shadeLongName.setVisibility(View.GONE);
                } else {
                    shadeLongNameTop.setVisibility(View.GONE);
                    shadeLongName.setVisibility(View.VISIBLE);
                }
            }

            /**
             * The item starts its own thumbnail task; when it finishes, loadImage applies the
             * item's transformation for that uri.
             */
            void loadBrandImage(final DetailItem detail) {
                detail.loadThumbnail()
                    .done(new PromisedTask.TaskCallback<Uri>() {
                        @Override
                        protected void onDone(Uri v) {
                            loadImage(v, brandImage, detail);
                        }
                    });
            }
        }

        /**
         * Row for a hair dye with a SKU set. A nested RecyclerView lists one entry per hair dye
         * metadata item, each with its own skuId and skuItemId. The nested adapter and its list
         * are built on the first bind and reused afterwards.
         */
        static class ProductsHolder extends FeatureHolder {
            final RecyclerView recyclerView;
            List<ProductItem> products;
            ListAdapter2<ProductItem, ProductViewHolder> productAdapter;

            ProductsHolder(View view) {
                super(view);
                recyclerView = (RecyclerView) findView(BeautyCircleResourceIds.details_products_recycler_view);
            }

            /**
             * A product entry: the shared feature item plus the SKU and SKU item it stands for.
             */
            private static final class ProductItem implements ListAdapter2.Item {
                private final DetailItem item;
                private final String skuId;
                private final String skuItemId;

                ProductItem(DetailItem item, String skuId, String skuItemId) {
                    this.item = item;
                    this.skuId = skuId;
                    this.skuItemId = skuItemId;
                }
            }

            /**
             * Opens the purchase link, or the more-info link when there is none, through
             * CloudAlbumDetailActivity's purchase intent. It returns false when
             * AndroidBug5497Workaround.isAvailable is false for the activity or when neither
             * button is visible in the clicked row.
             */
            private final BaseRecyclerAdapter.ClickHandler clickHandler = new BaseRecyclerAdapter.ClickHandler() {

                // A missing view counts as not visible, so layouts without a button never pass the
                // check.
                boolean hasVisibleView(BaseRecyclerAdapter.ViewHolder holder, int viewId) {
                    final View view = holder.itemView.findViewById(viewId);
                    return view != null && view.getVisibility() == View.VISIBLE;
                }

                @Override
                public boolean handle(BaseRecyclerAdapter.ViewHolder holder) {
                    if (!AndroidBug5497Workaround.isAvailable(productAdapter.getActivity()))
                        return false;

                    if (!hasVisibleView(holder, BeautyCircleResourceIds.details_purchase)
                        && !hasVisibleView(holder, BeautyCircleResourceIds.details_more_info))
                        return false;

                    ProductItem data = productAdapter.getItem(holder.getAdapterPosition());
                    final String skuId = data.skuId;
                    final String skuItemId = data.skuItemId;
                    final String purchaseLink = getPurchaseLink(data.item.getSkuById(skuId), skuItemId);
                    final String moreInfoLink = getMoreInfoLink(data.item.getSkuById(skuId), skuItemId);
                    final Intent intent = CloudAlbumDetailActivity.createPurchaseIntent(skuId, skuItemId, URI.create(TextUtils.isEmpty(purchaseLink) ? moreInfoLink : purchaseLink));
                    productAdapter.getActivity().startActivity(intent);
                    return true;
                }
            };

            class ProductViewHolder extends BaseRecyclerAdapter.ViewHolder {
                final ImageView brandImage;
                final TextView brandName;
                final TextView productLongName;
                final TextView shadeLongNameTop;
                final TextView shadeLongName;
                final View purchaseButton;
                final View moreInfoButton;
                final View divider;

                ProductViewHolder(View itemView) {
                    super(itemView);
                    brandImage = (ImageView) findView(BeautyCircleResourceIds.details_brand_image);
                    brandName = (TextView) findView(BeautyCircleResourceIds.details_brand_name);
                    productLongName = (TextView) findView(BeautyCircleResourceIds.details_product_long_name);
                    shadeLongNameTop = (TextView) findView(BeautyCircleResourceIds.details_shade_long_name_top);
                    shadeLongName = (TextView) findView(BeautyCircleResourceIds.details_shade_long_name);
                    purchaseButton = findView(BeautyCircleResourceIds.details_purchase);
                    moreInfoButton = findView(BeautyCircleResourceIds.details_more_info);
                    divider = findView(BeautyCircleResourceIds.details_product_divider);

                    itemView.setBackgroundResource(DrawableResources.image_selector_detail_item);
                }

                /**
                 * Hides the divider on the last entry. The names and shade come from the SKU for
                 * this entry's skuId, and the color circle shows the feature color at the same
                 * index as the entry.
                 */
                void bind(final int position) {
                    divider.setVisibility(position == products.size() -1? View.GONE:View.VISIBLE);
                    ProductItem data = products.get(position);
                    final String skuId = data.skuId;
                    final String skuItemId = data.skuItemId;
                    brandName.setText(data.item.getVendorBySku(skuId));
                    productLongName.setText(data.item.getSkuName(skuId));
                    shadeLongNameTop.setText(data.item.getShadeName(skuId, skuItemId));
                    shadeLongName.setText(data.item.getShadeName(skuId, skuItemId));
                    loadBrandImage(data.item, skuId);
                    String purchaseLink = getPurchaseLink(data.item.getSkuById(skuId), skuItemId);
                    String moreInfoLink = getMoreInfoLink(data.item.getSkuById(skuId), skuItemId);
                    boolean enablePurchase = !TextUtils.isEmpty(purchaseLink);
                    boolean enableMoreInfo = !enablePurchase && !TextUtils.isEmpty(moreInfoLink);
                    purchaseButton.setVisibility(enablePurchase? View.VISIBLE: View.GONE);
                    moreInfoButton.setVisibility(enableMoreInfo? View.VISIBLE: View.GONE);
                    itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);

                    List<CloudAlbumDetailMetadata.Color> colorIds = Collections.singletonList(data.item.getColors().get(position));
                    if (CollectionUtils.isEmpty(colorIds))
                        return;

                    for (int i = 0; i < ColorButtonState.colorIds_product.size(); ++i) {
                        View colorContainer = findView(ColorButtonState.colorIds_product.get(i));
                        if (colorContainer == null)
                            continue;

                        if (i < colorIds.size()) {
                            colorContainer.setVisibility(View.VISIBLE);
                            final RoundedColorView colorCircle = (RoundedColorView) colorContainer.findViewById(BeautyCircleResourceIds.colorView);
                            if (colorIds.get(i) != null && colorIds.get(i).rgb != null){
                                try {
                                    colorCircle.setColor(Color.parseColor("#" + colorIds.get(i).rgb));
                                } catch (IllegalArgumentException e) {
                                    Log.w("DetailAdapter", "Set color "+ i + "/"+ colorIds.size() +" with: "+ colorIds.get(i).rgb+ " error: ", e);
                                }
                            }
                        } else {
                            colorContainer.setVisibility(View.GONE);
                        }
                    }
                    // The shade always shows in the lower position, because each entry shows a
                    // single color.
                    shadeLongNameTop.setVisibility(View.GONE);
                    shadeLongName.setVisibility(View.VISIBLE);
                }


                /**
                 * Loads the image of this entry's SKU rather than the feature's own SKU.
                 */
                void loadBrandImage(final DetailItem detail, String skuId) {
                    detail.loadImageOf(skuId)
                        .done(new PromisedTask.TaskCallback<Uri>() {
                            @Override
                            protected void onDone(Uri v) {
                                loadImage(v, brandImage, detail);
                            }
                        });
                }
            }

            /**
             * On the first bind it builds the nested adapter with a single view type and the
             * shared click handler, then fills products from the hair dye items. buildItems sends
             * only HAIR_DYE items to PRODUCTS rows, so the list is filled only in that case.
             */
            @Override
            void bind(Row row) {
                name.setText(row.title);
                if (productAdapter == null) {
                    (productAdapter = new ListAdapter2<ProductItem, ProductViewHolder>(row.adapter.getActivity(), Lists.newArrayList((BaseRecyclerAdapter.ViewHolderFactory<ProductViewHolder>) new BaseRecyclerAdapter.ViewHolderFactory<ProductViewHolder>() {
                        @Override
                        public ProductViewHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
                            return new ProductViewHolder(layoutInflater.inflate(LayoutRes.detail_product_item, parent, false));
                        }
                    })) {
                        @Override
                        public void onBindItem(ProductViewHolder vh, int position) {
                            super.onBindCommon(vh, position);
                            vh.bind(position);
                        }

                        @Override
                        public int getItemViewType(int position) {
                            return 0;
                        }
                    }).setAllClickHandlers(clickHandler);
                    products = new ArrayList<>();

                    if (row.item.getViewType() == ViewType.HAIR_DYE) {
                        HairDyeItem hairDyeItem = (HairDyeItem) row.item;
                        CloudAlbumDetailMetadata.HairDye hairDye = (CloudAlbumDetailMetadata.HairDye)hairDyeItem.getFeature();
                        if (hairDye.items != null) {
                            for (CloudAlbumDetailMetadata.Item item : hairDye.items) {
                                products.add(new ProductItem(row.item, item.skuId, item.skuItemId));
                            }
                        }
                    }
                    productAdapter.setItems(products);
                }
                recyclerView.setAdapter(productAdapter);
            }

        }

        /**
         * Base for every feature row: the name label and a divider that onBindItem hides on the
         * last row of a section.
         */
        static class FeatureHolder extends ViewHolder {
            final TextView name;
            final View divider;

            FeatureHolder(View view) {
                super(view);
                this.name = (TextView) findView(BeautyCircleResourceIds.details_feature_name);
                this.divider = findView(BeautyCircleResourceIds.details_divider);
            }

            @Override
            void setDividerVisible(boolean visible) {
                this.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Section header row; bind shows only the Row title, because header Rows have no item.
         */
        static class SectionHolder extends ViewHolder {
            final TextView title;

            public SectionHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(BeautyCircleResourceIds.details_section_title);
            }

            @Override
            void bind(Row item) {
                title.setText(item.title);
            }
        }
    }

    /**
     * Each constant is the factory for its holder, and its ordinal is the view type id. Several
     * constants inflate the same generic parameter layout, and FACE_CONTOUR_PATTERN builds an
     * EyeShadowSingleHolder, shared by contour and highlight.
     */
    public enum ViewType implements BaseRecyclerAdapter.ViewHolderFactory<ViewHolder> {

        /**
         * Both section headers use the same layout and SectionHolder; separate constants keep the
         * product and look headers apart as rows.
         */
        SECTION_PRODUCT {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.SectionHolder(inflater.inflate(LayoutRes.view_item_detail_section, parent, false));
            }
        },
        SECTION_DETAIL {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.SectionHolder(inflater.inflate(LayoutRes.view_item_detail_section, parent, false));
            }
        },
        /**
         * Single product row used when a feature's own SKU was fetched.
         */
        PRODUCT {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ProductHolder(inflater.inflate(LayoutRes.view_item_detail_product, parent, false));
            }
        },
        /**
         * Multi-product row used only for hair dye with a SKU set.
         */
        PRODUCTS {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ProductsHolder(inflater.inflate(LayoutRes.view_item_detail_products, parent, false));
            }
        },
        GENERAL_FEATURE {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ColorHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        /**
         * Eye shadow uses the duo button style with both a color and a shine drawable.
         */
        EYE_SHADOW {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeShadowDuoHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_eyeshadow, parent, false));
            }
        },
        EYE_BROW {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeBrowHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_eyebrow, parent, false));
            }
        },
        EYE_CONTACT {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeContactHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_shape, parent, false));
            }
        },
        EYE_LINES {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeLineHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        EYE_LASHES {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeLashHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        FOUNDATION {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.FoundationHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        WIG {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.WigHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_wig, parent, false));
            }
        },
        FACE_ART {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.FaceArtHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_face_art, parent, false));
            }
        },
        FACE_CONTOUR_PATTERN {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeShadowSingleHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_face_contour, parent, false));
            }
        },
        /**
         * Hair dye uses the generic parameter layout; HairDyeHolder also looks up
         * detail_pattern_image in it for the pattern thumbnail.
         */
        HAIR_DYE {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.HairDyeHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        /**
         * The single holder for all five accessory items, which share this view type through
         * AccessoryItem.
         */
        ACCESSORY {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.AccessoryHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_accessory, parent, false));
            }
        },
        BLUSH {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.BlushHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        DOUBLE_EYELID {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.DoubleEyelidHolder(inflater.inflate(LayoutRes.view_item_detail_parameter, parent, false));
            }
        },
        LIPSTICK {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.LipstickHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_lipstick, parent, false));
            }
        },
        LIP_ART {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.LipArtHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_lip_art, parent, false));
            }
        },
        EFFECTS {
            @Override
            public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EffectsHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_effects, parent, false));
            }
        },
        BACKGROUND {
            @Override
            public  ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.BackgroundHolder(inflater.inflate(LayoutRes.view_item_detail_parameter_background, parent, false));
            }
        },

    }
}
