/*
 * Shows a horizontally scrolling row of feature tabs whose set and order come from a JSON list
 * saved in preferences. loadTabs records the host activity, parses that list in a PromisedTask
 * and, if the activity still passes the lifecycle check, hands it to showTabs with
 * tabClickListener. showTabs turns the names into DiscoverTabItem objects through buildTabItems,
 * sizes the tabs from the view's width, inflates one child per item and tags each child with its
 * item. A click reads that tag and routes by type to a feature opener, which in most cases also
 * logs a ClickDiscoverFeaturedBtn event.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.controller.clflurry.ClickDiscoverFeaturedBtn;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.controller.clflurry.VideoWall;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.DiscoverTabItem;
import com.torletro.beautycircle.model.Tile;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.torletro.beautycircle.model.network.NetworkMisc;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.ActivityHolder;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.FeatureStubs;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Click handlers and the STORE image load all use the activity field, which stays null until
 * loadTabs stores it, so loadTabs is expected to run before tabs built by showTabs are clicked.
 */
public class DiscoverTabScrollView extends ObservableHorizontalScrollView {
    private LinearLayout tabContainer;
    private Activity activity;
    /**
     * Static, so every instance shares it: each buildTabItems call with a non-null list clears and
     * refills it, leaving the keys of whichever view built tabs last, in tab order.
     */
    private static final AbstractList<String> displayList = new ArrayList<>();
    /**
     * Opens the celebrity user list for BEAUTYIST tabs, then logs the click under the same
     * "beautyist" key that buildTabItems adds to displayList.
     */
    private final View.OnClickListener beautyistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openUserList(activity, NetworkUser.UserListType.CELEBRITIES, null, null);
            new ClickDiscoverFeaturedBtn("click", "beautyist");
        }
    };

    /**
     * Handles BEAUTY_TIP tabs by deep-linking into the makeup-tips screen; the click is logged
     * before the install check, so it is recorded even when the install dialog is shown instead.
     */
    private final View.OnClickListener makeupTipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ClickDiscoverFeaturedBtn("click", "makeup_tips");
            if (!PackageUtils.isPackageEnabled(AppContext.get(), PackageUtils.getYmkPackageName())) {
                DialogUtils.showInstallYmkDialog(activity);
                return;
            }
            // Any exception here, including the ActivityNotFoundException that startActivity
            // throws when no app resolves the link, falls back to the same install dialog.
            try {
                String defaultScheme = getResources().getString(StringResourceIds.bc_scheme2);
                String hostMakeupTips = getResources().getString(StringResourceIds.bc_host_makeup_tip);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ybc_ymk://" + hostMakeupTips));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);

                // When the running product code is "YMK", the intent is pinned to this app's own
                // package, so only this app's components can receive it.
                if (PackageUtils.getProductCode().equals("YMK")) {
                    intent.setPackage(PackageUtils.getCurrentPackageName());
                }

                // The back-target intent points at the main host under the bc_scheme2 scheme and
                // travels as an extra keyed by the BACK_TARGET_INTENT string resource.
                Intent backTarget = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(defaultScheme + "://" +
                                getResources().getString(StringResourceIds.bc_host_main)));
                intent.putExtra(getResources().getString(StringResourceIds.BACK_TARGET_INTENT), backTarget);
                activity.startActivity(intent);
            } catch (Exception e) {
                DialogUtils.showInstallYmkDialog(activity);
            }
        }
    };

    /**
     * This listener and the next three each start one list screen and log a click key that matches
     * the key buildTabItems records for that tab type.
     */
    private final View.OnClickListener brandClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.startFeaturedUserListActivity(activity, NetworkUser.UserListType.BRAND);
                    new ClickDiscoverFeaturedBtn("click", "brand");
                }
            };

    private final View.OnClickListener editorialClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.startFeaturedUserListActivity(activity, NetworkUser.UserListType.EDITORIAL);
                    new ClickDiscoverFeaturedBtn("click", "editorial");
                }
            };

    private final View.OnClickListener freeSampleClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.openEventList(activity, Intents.EventListType.FREE_SAMPLE, false, null, false);
                    new ClickDiscoverFeaturedBtn("click", "free_sample");
                }
            };

    private final View.OnClickListener contestClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.openEventList(activity, Intents.EventListType.CONTEST, false, null, false);
                    new ClickDiscoverFeaturedBtn("click", "contest");
                }
            };


    /**
     * Shared by every tab view that loadTabs creates; it reads the DiscoverTabItem that showTabs
     * stored as the view's tag and dispatches on its type string, so the case labels must match
     * the type values set in buildTabItems.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DiscoverTabItem tabItem = (DiscoverTabItem) v.getTag();
            // Views with no tag or a null type are ignored; type strings with no matching case
            // also fall through without action.
            if (tabItem == null || tabItem.type == null) return;
            switch (tabItem.type) {
                case "BEAUTYIST":
                    beautyistClickListener.onClick(v);
                    break;
                case "BRAND":
                    brandClickListener.onClick(v);
                    break;
                case "BEAUTY_TIP":
                    makeupTipsClickListener.onClick(v);
                    break;
                case "PRODUCT":
                    break;
                case "EDITORIAL":
                    editorialClickListener.onClick(v);
                    break;
                case "FREE_SAMPLE":
                    freeSampleClickListener.onClick(v);
                    break;
                case "CONTEST":
                    contestClickListener.onClick(v);
                    break;
                case "LOOK":
                    openLookSalon();
                    break;
                case "HOROSCOPE":
                    openHoroscope();
                    break;
                case "STAR_OF_WEEK":
                    openWeeklyStars();
                    break;
                case "STORE":
                    openStore();
                    break;
                // Unlike the other cases, LIVE navigates with getContext() rather than the stored
                // activity field.
                case "LIVE":
                    VideoWall.setSources("BC_Trending_Tab");
                    LiveNavigator.openLiveAudience(getContext());
                    new ClickDiscoverFeaturedBtn("click", "live");
                    break;
                case "HOWTO":
                    openHowTo();
                    break;
                case "WEEKLY_PICKS":
                    openWeeklyPicks();
                    break;
                case "CHALLENGE":
                    openChallenge();
                    break;
                case "IG":
                    openIg();
                    break;
            }
        }
    };

    /**
     * Only the two-argument inflation constructor exists, so the view is built from XML; init
     * inflates its content right away.
     */
    public DiscoverTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Turns raw tab names into display items in the given order, pairing each with an icon, a
     * localized label and a parallel lowercase key in displayList. Nulls and unknown names are
     * skipped, and repeated names give repeated tabs. Example: ["BRAND", null, "XYZ", "LOOK"]
     * yields two items, BRAND then LOOK, and displayList becomes ["brand", "look_salon"].
     */
    private List<DiscoverTabItem> buildTabItems(final ArrayList<String> tabList) {
        final List<DiscoverTabItem> itemList = new ArrayList<>();
        if (tabList == null) return itemList;
        // Clearing comes after the null check, so a null list returns an empty result and leaves
        // the previous keys in place.
        displayList.clear();
        for (String tab : tabList) {
            if (tab == null) continue;
            switch (tab) {
                case "BRAND": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "BRAND";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_brand;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_brand);
                    displayList.add("brand");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "BEAUTYIST": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "BEAUTYIST";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_beautyist;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_celebrities);
                    displayList.add("beautyist");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "EDITORIAL": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "EDITORIAL";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_editorials;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_editorial);
                    displayList.add("editorial");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "PRODUCT": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "PRODUCT";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_reviews;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_reviews);
                    displayList.add("product");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "FREE_SAMPLE": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "FREE_SAMPLE";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_gifts;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_sample);
                    displayList.add("free_sample");
                    itemList.add(discoverTabItem);
                    break;
                }
                // Several keys differ from the type name: BEAUTY_TIP records "makeup_tips", LOOK
                // "look_salon", STAR_OF_WEEK "weekly_stars" and HOWTO "how_to", each matching the
                // key its click handler logs.
                case "BEAUTY_TIP": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "BEAUTY_TIP";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_tips;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_makeuptip);
                    displayList.add("makeup_tips");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "CONTEST": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "CONTEST";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_contests;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_contest);
                    displayList.add("contest");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "LOOK": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "LOOK";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_looks;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_look);
                    displayList.add("look_salon");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "HOROSCOPE": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "HOROSCOPE";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_horoscope;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_horoscope);
                    displayList.add("horoscope");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "STAR_OF_WEEK": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "STAR_OF_WEEK";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_weeklystar;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_weekly_stars);
                    displayList.add("weekly_stars");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "LIVE": {
                    // LIVE appears only while the point-system feature flag is on; otherwise the
                    // name is dropped with no item and no displayList key.
                    if (FeatureStubs.isPointSystemEnabled()) {
                        DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                        discoverTabItem.type = "LIVE";
                        discoverTabItem.displayImage = DrawableResources.bc_icon_show;
                        discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_live);
                        displayList.add("live");
                        itemList.add(discoverTabItem);
                    }
                    break;
                }
                case "STORE": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "STORE";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_store_tile;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_userinfo_shop);
                    displayList.add("store");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "HOWTO": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "HOWTO";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_howto;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_how_to);
                    displayList.add("how_to");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "WEEKLY_PICKS": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "WEEKLY_PICKS";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_index;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_weekly_picks);
                    displayList.add("weekly_picks");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "CHALLENGE": {
                    DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                    discoverTabItem.type = "CHALLENGE";
                    discoverTabItem.displayImage = DrawableResources.bc_icon_challenge;
                    discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_challenge);
                    displayList.add("challenge");
                    itemList.add(discoverTabItem);
                    break;
                }
                case "IG": {
                    // IG appears only when ActivityHolder has an activity subject, since openIg
                    // delivers its click through that subject.
                    if (ActivityHolder.INSTANCE.getActivitySubject() != null) {
                        DiscoverTabItem discoverTabItem = new DiscoverTabItem();
                        discoverTabItem.type = "IG";
                        discoverTabItem.displayImage = DrawableResources.bc_icon_igicon;
                        discoverTabItem.displayName = ResUtils.getString(StringResourceIds.bc_discovery_ig);
                        displayList.add("ig");
                        itemList.add(discoverTabItem);
                    }
                    break;
                }
            }
        }
        return itemList;
    }

    /**
     * Inflates the layout straight into this view and caches the tab container; if the inflater
     * service is unavailable, tabContainer stays null and showTabs returns without drawing.
     */
    private void init(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(LayoutRes.bc_widget_discover_tab_srcoll_view, this);
            this.tabContainer = (LinearLayout) findViewById(BeautyCircleResourceIds.tab_container);
        }
    }

    /**
     * Sets the RegisterEvent source to "look_salon_popup" after opening the LOOK post list and
     * before logging the click.
     */
    private void openLookSalon() {
        Intents.openPostList(activity, PostListActivity.PostListType.LOOK, false);
        RegisterEvent.setSources("look_salon_popup");
        new ClickDiscoverFeaturedBtn("click", "look_salon");
    }

    /**
     * Returns the shared static list itself rather than a copy, so callers see later rebuilds and
     * any change they make affects it.
     */
    public static AbstractList<String> getDisplayList() {
        return displayList;
    }

    /**
     * Usable width for tabs, clamped at zero. Example: width 1080 with 20 px padding on each side
     * gives 1040; before layout, getWidth() is 0 and the result is 0.
     */
    private int getWidthWithoutPadding() {
        final int remainingWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        return remainingWidth < 0 ? 0 : remainingWidth;
    }

    private void openChallenge() {
        Intents.startChallengeActivity(
                activity,
                NetworkEvent.getChallengeUrl(),
                null,
                null,
                null);
        new ClickDiscoverFeaturedBtn("click", "challenge");
    }

    private void openHoroscope() {
        Intents.openEventList(activity, Intents.EventListType.HOROSCOPE, false, null, true);
        new ClickDiscoverFeaturedBtn("click", "horoscope");
    }

    /**
     * Looks up circle types asynchronously; the click is logged at once, before the lookup
     * returns, and if the result is null or no type is "HOW-TO", nothing opens.
     */
    private void openHowTo() {
        CircleType.listCircleTypes().done(new PromisedTask.TaskCallback<ListResult<CircleType>>() {
            @Override
            protected void onDone(ListResult<CircleType> param) {
                if (param != null && param.results != null) {
                    // Only the first circle type whose defaultType is "HOW-TO" starts an
                    // activity.
                    for (CircleType circleType : param.results) {
                        if ("HOW-TO".equals(circleType.defaultType)) {
                            Intents.openCircleType(activity, circleType.circleTypeName, circleType.id, circleType.defaultType, false, false, false, null);
                            break;
                        }
                    }
                }
            }
        });
        new ClickDiscoverFeaturedBtn("click", "how_to");
    }

    /**
     * Starts no intent itself; it passes the activity to ActivityHolder's subject, the same
     * subject buildTabItems checks before it adds an IG tab.
     */
    private void openIg() {
        //Open IG
        ActivityHolder.INSTANCE.emitActivity(activity);
        new ClickDiscoverFeaturedBtn("click", "ig");
    }

    /**
     * In the YMK build the store is MainActivity's SHOP tab, so it switches to that tab; other
     * builds start the shop screen with source "bc_discover".
     */
    private void openStore() {
        if (PackageUtils.isYmk()) {
            Intents.openMainTab(activity, MainActivity.TabPage.SHOP);
        } else {
            Intents.startShopActivity(activity, null, "bc_discover");
        }
        new ClickDiscoverFeaturedBtn("click", "store");
    }

    private void openWeeklyPicks() {
        Intents.openEventList(activity, Intents.EventListType.WEEKLY_PICKS, false, null, true);
        new ClickDiscoverFeaturedBtn("click", "weekly_picks");
    }

    private void openWeeklyStars() {
        Intents.openUserList(activity, NetworkUser.UserListType.WEEKLY_STARS, null, null);
        new ClickDiscoverFeaturedBtn("click", "weekly_stars");
    }

    /**
     * Stores the activity first, because the click handlers, the lifecycle checks and the STORE
     * image load all read this field; the saved tab list is then parsed in a PromisedTask and
     * shown with tabClickListener.
     */
    public void loadTabs(final Activity activity) {
        this.activity = activity;
        new PromisedTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> run(Void param) {
                // The preference key is spelled "BeautyOptoinList" as stored; changing the
                // spelling here would stop lists already saved under it from being read.
                final String json = BcPreferences.getPrefs().getString("BeautyOptoinList", "");
                final DiscoverTabItem tabItems = Model.fromJson(DiscoverTabItem.class, json);
                // If the JSON does not parse into an item, null is returned and onDone shows
                // nothing, so any existing tabs stay.
                if (tabItems == null) return null;
                return tabItems.tabList;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<ArrayList<String>>() {
            @Override
            protected void onDone(ArrayList<String> param) {
                // The result can arrive after the activity has gone away; when the lifecycle
                // filter rejects it, the callback stops before touching any views.
                if (!LifecycleFilter.forActivity(DiscoverTabScrollView.this.activity).check()) {
                    return;
                }
                if (param != null) {
                    showTabs(param, tabClickListener);
                }
            }
        });
    }

    /**
     * Rebuilds the tab row. It exits without change when the list or container is null or no known
     * tab remains; otherwise it replaces all children with newly inflated tab views, and the given
     * listener expects tags holding DiscoverTabItem.
     */
    public void showTabs(final ArrayList<String> tabList, View.OnClickListener listener) {
        if (tabList == null || this.tabContainer == null) return;
        final List<DiscoverTabItem> itemList = buildTabItems(tabList);
        if (itemList.isEmpty()) return;
        this.tabContainer.removeAllViews();
        final int width = getWidthWithoutPadding();
        // With zero usable width, as before layout, the container is hidden and every tab gets
        // width 0.
        this.tabContainer.setVisibility(width > 0 ? View.VISIBLE : View.GONE);
        final int itemWidth;
        // Up to four tabs share the width equally; with five or more, each is width/4.5, so four
        // and a half tabs fit and the rest scroll. Example: 1040 px and 3 tabs gives 346 each; 6
        // tabs gives (int)(1040/4.5f) = 231.
        if (itemList.size() <= 4) {
            itemWidth = width / itemList.size();
        } else {
            itemWidth = (int) (width / 4.5f);
        }
        final LayoutInflater inflater = (LayoutInflater) tabContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        for (DiscoverTabItem item : itemList) {
            // Inflating with tabContainer as parent but not attached gives the view
            // LinearLayout.LayoutParams, which is what lets the cast on the next line hold.
            final View tabItemView = inflater.inflate(LayoutRes.bc_view_item_beauty_opton, this.tabContainer, false);
            ((LinearLayout.LayoutParams) tabItemView.getLayoutParams()).width = itemWidth;
            ImageView image = (ImageView) tabItemView.findViewById(BeautyCircleResourceIds.bc_beauty_option_image);
            TextView text = (TextView) tabItemView.findViewById(BeautyCircleResourceIds.bc_beauty_option_text);
            ImageView full_image = (ImageView) tabItemView.findViewById(BeautyCircleResourceIds.bc_beauty_option_full_image);
            if (item.type != null) {
                // STORE tabs also show the full-image view and fill it asynchronously with the
                // first image URL of the first "SHOP_TILE_S" tile, loaded as a GIF through Glide;
                // a null or empty result goes to onError and the plain icon and label remain.
                if ("STORE".equals(item.type)) {
                    image.setImageResource(item.displayImage);
                    text.setText(item.displayName);
                    full_image.setVisibility(View.VISIBLE);
                    NetworkMisc.listTiles("SHOP_TILE_S")
                            .done(new PromisedTask.TaskCallback<ListResult<Tile>>() {
                                @Override
                                protected void onDone(ListResult<Tile> param) {
                                    if (!LifecycleFilter.forActivity(DiscoverTabScrollView.this.activity).check())
                                        return;
                                    if (param == null || param.results == null || param.results.isEmpty())
                                        onError(-2147483645);
                                    else {
                                        List<String> imgUrls = param.results.get(0).imgUrls;
                                        if (imgUrls != null && !imgUrls.isEmpty()) {
                                            String url = imgUrls.get(0);
                                            Glide.with(activity).asGif().load(url).into(full_image);
                                        }
                                    }
                                }

                                @Override
                                protected void onError(int rc) {
                                }
                            });
                } else {
                    text.setText(item.displayName);
                    image.setImageResource(item.displayImage);
                }
            }
            // The tag is what tabClickListener reads to decide which screen to open.
            tabItemView.setTag(item);
            tabItemView.setOnClickListener(listener);
            this.tabContainer.addView(tabItemView);
        }
    }
}
