/*
 * Shows a product's details and its reviews. onCreate reads the intent extras, inflates the
 * product header above the review list, starts the review adapter and fetches the SKU info
 * asynchronously. When the result arrives, bindSkuInfo stores it and picks a shade. It then fills
 * the header in a fixed order: title, banner, description, rating summary, shade picker and action
 * buttons. Click handlers read the shared fields skuInfo, selectedSkuItem and selectedIndex when
 * they fire, so they act on whatever was bound or picked last. A matching result from a launched
 * screen triggers a refetch.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.PfProductReviewListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.SkuItemAdapter;
import com.torletro.beautycircle.controller.clflurry.ProductInfoEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.network.NetworkProduct;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.RandomUtils;
import com.pf.common.utility.ResUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import ui.utility.ToastUtils;

public class PfProductReviewActivity extends BaseArcMenuActivity {
    /**
     * Last SKU info bound by bindSkuInfo; it is null until the first fetch completes, and the
     * logging methods send nothing while it is null.
     */
    private Sku.SkuInfo skuInfo;
    private HorizontalGridView colorItemsGrid;
    private SkuItemAdapter skuItemAdapter;
    private Sku.MetaData metaData;
    /**
     * Position of the chosen shade in metaData.skuItems; it is passed to the review-rate screen
     * and used to check the picker cell.
     */
    private int selectedIndex;
    private TextView skuItemNameView;
    private ImageView productImage;
    /**
     * Chosen shade whose links decide which action buttons appear and whose image is shown; the
     * picker can change it after the buttons are bound.
     */
    private Sku.SkuItem selectedSkuItem;
    private RecyclerView recyclerView;
    private PfProductReviewListAdapter followingPostAdapter;
    private long skuId;
    /**
     * Shade guid taken from the intent, then overwritten by updateSelectedSkuItem, so a later
     * refetch selects the same shade again.
     */
    private String itemGuid;
    private String formerPage;
    /**
     * When true, formerPage is forced to "featureroom" and the try button is never shown.
     */
    private boolean isFromYmk;
    private String sourceId;
    private TextView productDesc;
    private View descExpandButton;
    private View addFirstReviewPanel;
    private View userReviewPanel;
    /**
     * Used only to pick a random shade when no item matches itemGuid.
     */
    private SecureRandom secureRandom = RandomUtils.getSecureRandom();

    /**
     * Adds SourceType=product_info and SourceId=<selected shade guid> as query parameters and
     * rebuilds the URI through HttpRequest; selectedSkuItem must be non-null.
     */
    private Uri buildTrackedUri(Uri uri) {
        HttpRequest sourceRequest = new HttpRequest(uri.toString());
        sourceRequest.addParam("SourceType", "product_info");
        sourceRequest.addParam("SourceId", selectedSkuItem.guid);
        return Uri.parse(sourceRequest.buildUrl());
    }

    /**
     * Unboxes reviewerCount and treats null as 0, so callers can test for more than 0 before
     * dividing.
     */
    private int getReviewerCount() {
        return (skuInfo.reviewerCount != null) ? skuInfo.reviewerCount.intValue() : 0;
    }

    /**
     * Always wires the review button, then fills the counts. The optional buttons are tried in
     * order: try, purchase, consultation, locate store, more info. Each is shown only if the
     * shade's link is non-null and not Uri.EMPTY, and the method stops once three buttons are
     * visible, counting review. Example: with try and purchase links present the count reaches 3,
     * and the later buttons are never checked. Buttons are only ever set visible here, never
     * hidden.
     */
    private void bindActionButtons() {
        View reviewButton = findViewById(BeautyCircleResourceIds.product_btn_review);
        if (reviewButton == null) {
            return;
        }
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the registration source before the login prompt, so a sign-up started here
                // is tagged as review input.
                RegisterEvent.setSources("input_review");
                AccountManager.requestAccountToken(PfProductReviewActivity.this, ResUtils.getString(StringResourceIds.bc_promote_register_title_write_posts), new AccountManager.AccountCallback() {
                    @Override
                    public void onFail() {
                        ToastUtils.showDebug("getAccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showDebug("getAccountToken Cancel");
                    }

                    @Override
                    public void onSuccess(String token) {
                        // Without an existing post the user goes to rating first; once curPostId
                        // is set, their existing review is opened for editing instead.
                        if(skuInfo.curPostId == null)
                        {
                            Intents.startReviewRate(PfProductReviewActivity.this, true, skuInfo, selectedIndex);
                        }
                        else
                        {
                            Intents.startEditReview(PfProductReviewActivity.this, skuInfo.curPostId, null, skuInfo.id, skuInfo);
                        }
                        logClick("review");
                    }
                }, null, 0L);
            }
        });
        if(skuInfo == null)
        {
            return;
        }
        TextView reviewCount = (TextView) reviewButton.findViewById(BeautyCircleResourceIds.product_btn_review_count);
        reviewCount.setText(String.format(Locale.US, "(%s)", skuInfo.formatReviewerCount()));
        if (selectedSkuItem == null) {
            return;
        }
        // Starts at 1 because the review button is always shown.
        int visibleButtons = 1;
        View tryButton = findViewById(BeautyCircleResourceIds.product_btn_try_it);
        // A try link is also ignored when the screen was opened with the isFromYMK extra.
        if (selectedSkuItem.tryLink != null && !Uri.EMPTY.equals(selectedSkuItem.tryLink) && !isFromYmk) {
            visibleButtons++;
            tryButton.setVisibility(View.VISIBLE);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intents.openUri(PfProductReviewActivity.this, selectedSkuItem.tryLink, null, null);
                    if(skuInfo != null)
                    {
                        // A try click both records the try on the server for this SKU and sends a
                        // try_it event with the user's rating as text.
                        NetworkProduct.trySku(skuInfo.id);
                        String curRating = null;
                        if(skuInfo.curRating != null)
                        {
                            curRating = skuInfo.curRating.toString();
                        }
                        new ProductInfoEvent("try_it", formerPage, getSourceType(), sourceId, skuInfo.exSkuId, curRating);
                    }
                }
            });
        }
        // The try count text is filled even when the try button stays hidden.
        TextView tryCount = (TextView) tryButton.findViewById(BeautyCircleResourceIds.product_btn_try_it_count);
        tryCount.setText(String.format(Locale.US, "(%s)", skuInfo.formatTryCount()));
        View purchaseButton = findViewById(BeautyCircleResourceIds.product_btn_purchase);
        if (selectedSkuItem.buyLink != null && !Uri.EMPTY.equals(selectedSkuItem.buyLink)) {
            visibleButtons++;
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads selectedSkuItem at click time, and the picker may since
                    // have switched to a shade without a buy link.
                    if (selectedSkuItem.buyLink == null) {
                        return;
                    }
                    // The purchase link gets the tracking parameters; the try, store and more-info
                    // links are opened as given.
                    Intents.openUri(PfProductReviewActivity.this, buildTrackedUri(selectedSkuItem.buyLink), null, null);
                    logClick("purchase");
                }
            });
        }
        // At most three action buttons are shown; later candidates are skipped once the cap is
        // reached.
        if (visibleButtons >= 3) {
            return;
        }
        View consultationButton = findViewById(BeautyCircleResourceIds.product_btn_consultation);
        if (selectedSkuItem.conLink != null && !Uri.EMPTY.equals(selectedSkuItem.conLink)) {
            visibleButtons++;
            consultationButton.setVisibility(View.VISIBLE);
            consultationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedSkuItem.conLink == null) {
                        return;
                    }
                    // The consultation link opens only when skuInfo is set, right after its event
                    // is sent.
                    if(skuInfo != null)
                    {
                        String curRating = null;
                        if(skuInfo.curRating != null)
                        {
                            curRating = skuInfo.curRating.toString();
                        }
                        new ProductInfoEvent("consultation", formerPage, getSourceType(), sourceId, skuInfo.exSkuId,
                                curRating);
                        Intents.openUri(PfProductReviewActivity.this, buildTrackedUri(selectedSkuItem.conLink), null, null);
                    }
                }
            });

        }
        if (visibleButtons >= 3) {
            return;
        }
        View locateStoreButton = findViewById(BeautyCircleResourceIds.product_btn_locate_store);
        if (selectedSkuItem.storeLink != null && !Uri.EMPTY.equals(selectedSkuItem.storeLink)) {
            visibleButtons++;
            locateStoreButton.setVisibility(View.VISIBLE);
            locateStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intents.openUri(PfProductReviewActivity.this, selectedSkuItem.storeLink, null, null);
                }
            });
        }
        if (visibleButtons >= 3) {
            return;
        }
        View moreInfoButton = findViewById(BeautyCircleResourceIds.product_btn_more_info);
        // More info is the last candidate, so the counter is not incremented here.
        if (selectedSkuItem.infoLink != null && !Uri.EMPTY.equals(selectedSkuItem.infoLink)) {
            moreInfoButton.setVisibility(View.VISIBLE);
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intents.openUri(PfProductReviewActivity.this, selectedSkuItem.infoLink, null, null);
                }
            });
        }
    }

    /**
     * Fills the review count and the average rating. Example: ratingCount 42 and reviewerCount 10
     * give "4.2/5". With zero reviewers the block is hidden instead, so there is no division by
     * zero. The block is left untouched when ratingCount is null or a view is missing. It then
     * shows either the user's own rating or the prompt to add one.
     */
    private void updateReviewSummary() {
        View reviewersOuter = findViewById(BeautyCircleResourceIds.reviewers_outer);
        TextView reviewersNumber = (TextView) findViewById(BeautyCircleResourceIds.reviewers_number);
        TextView reviewersRating = (TextView) findViewById(BeautyCircleResourceIds.reviewers_rating);
        if (reviewersNumber != null && reviewersRating != null && skuInfo.ratingCount != null) {
            int reviewerCount = getReviewerCount();
            // Picks the plural form by reviewerCount and also formats that count into the text.
            String format = getResources().getQuantityString(StringRes.bc_product_reviews, reviewerCount, reviewerCount);
            reviewersNumber.setText(format);
            if (reviewerCount > 0) {
                reviewersRating.setText(String.format(Locale.US, "%.1f/5", ((float) skuInfo.ratingCount.longValue()) / reviewerCount));
                reviewersOuter.setVisibility(View.VISIBLE);
            } else {
                reviewersOuter.setVisibility(View.GONE);
            }
        }
        View ratingIcon = findViewById(BeautyCircleResourceIds.rating_icon);
        TextView myRating = (TextView) findViewById(BeautyCircleResourceIds.my_rating);
        TextView noRating = (TextView) findViewById(BeautyCircleResourceIds.my_rating_title);
        View noRatingFirst = findViewById(BeautyCircleResourceIds.my_rating_first);
        if (myRating != null && noRating != null && ratingIcon != null && noRatingFirst != null) {
            // With a rating, it shows the score in italics and selects the icon. Without one, it
            // shows the no-rating text, and the first-review prompt appears only while nobody has
            // reviewed.
            if (skuInfo.curRating != null) {
                noRating.setText(StringResourceIds.bc_product_review_your_rating);
                myRating.setText(String.format(Locale.US, "%d/5", skuInfo.curRating));
                myRating.setVisibility(View.VISIBLE);
                myRating.setTypeface(null, Typeface.ITALIC);
                noRatingFirst.setVisibility(View.GONE);
                ratingIcon.setSelected(true);
            } else {
                noRating.setText(StringResourceIds.bc_product_review_no_rating);
                myRating.setVisibility(View.GONE);
                noRatingFirst.setVisibility(getReviewerCount() <= 0 ? View.VISIBLE : View.GONE);
                ratingIcon.setSelected(false);
            }
        }
    }

    /**
     * Called from loadSkuInfo only with non-null metadata. It keeps a shade picked earlier unless
     * itemGuid matches a new item, and otherwise selects the first item whose guid equals
     * itemGuid. The header views and handlers are then bound against this info.
     */
    private void bindSkuInfo(Sku.SkuInfo info) {
        skuInfo = info;
        metaData = info.metadata;
        if (metaData != null && metaData.skuItems != null && !metaData.skuItems.isEmpty()) {
            if (itemGuid != null && !itemGuid.isEmpty()) {
                for (int i = 0; i < metaData.skuItems.size(); i++) {
                    Sku.SkuItem item = metaData.skuItems.get(i);
                    if (item != null && itemGuid.equals(item.guid)) {
                        selectedIndex = i;
                        selectedSkuItem = item;
                        break;
                    }
                }
            }
            // No match falls back to a random shade. Example: with 5 items, nextInt(5) yields an
            // index from 0 to 4.
            if (selectedSkuItem == null) {
                selectedIndex = secureRandom.nextInt(metaData.skuItems.size());
                selectedSkuItem = Objects.requireNonNull(metaData.skuItems).get(selectedIndex);
            }
        }
        getTopBar().setTitle(skuInfo.brandName);

        ImageView banner = findViewById(BeautyCircleResourceIds.product_review_banner);

        // The do/while(false) runs once, and break skips all banner setup when there is no banner
        // view or no promotion.
        do {
            if (banner == null ||
                    metaData.promotion == null ||
                    metaData.promotion.isEmpty()) {
                break;
            }
            banner.setVisibility(View.VISIBLE);
            // Only the first promotion entry is used, both for the image and for the click target.
            if (skuInfo.metadata != null &&
                    skuInfo.metadata.promotion != null &&
                    skuInfo.metadata.promotion.get(0) != null) {
                banner.setImageURI(skuInfo.metadata.promotion.get(0).img720);
            }
            if(skuInfo != null)
            {
                String curRating = null;
                if(skuInfo.curRating != null)
                {
                    curRating = skuInfo.curRating.toString();
                }
                // A banner_show event is sent each time a banner is bound.
                new ProductInfoEvent("banner_show", formerPage, getSourceType(), sourceId, skuInfo.exSkuId, curRating);
            }

            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // metaData is read at click time, so after a refetch the banner opens the
                    // newly bound promotion page.
                    Uri targetUri = metaData.promotion.get(0).page;
                    if (targetUri != null) {
                        Intents.startWebPage(PfProductReviewActivity.this, targetUri.toString(), 2);
                        logClick("banner");
                    }
                }
            });
        } while (false);

        TextView nameView = (TextView) findViewById(BeautyCircleResourceIds.product_review_sku_name);
        if (nameView != null) {
            nameView.setText(metaData.skuLongName);
        }
        productDesc = (TextView) findViewById(BeautyCircleResourceIds.product_desc);
        if (productDesc != null) {
            productDesc.setText(metaData.description);
        }
        descExpandButton = findViewById(BeautyCircleResourceIds.product_desc_expend);
        if (descExpandButton != null) {
            descExpandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expanding lifts the line limit and drops the ellipsis; the button then hides
                    // because there is no collapse.
                    productDesc.setMaxLines(Integer.MAX_VALUE);
                    productDesc.setEllipsize(null);
                    descExpandButton.setVisibility(View.GONE);
                }
            });
        }
        // Both views must be looked up before setupColorPicker, since updateSelectedSkuItem
        // returns early when either is null.
        productImage = (ImageView) findViewById(BeautyCircleResourceIds.product_image);
        skuItemNameView = (TextView) findViewById(BeautyCircleResourceIds.product_review_sku_item_name);

        // my rating button
        View myRatingOuter = findViewById(BeautyCircleResourceIds.my_rating_outer);
        if (myRatingOuter != null) {
            myRatingOuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same rate-or-edit choice as the review button, but it passes false instead
                    // of true to startReviewRate and sends a rate_this event rather than a review
                    // click.
                    if(skuInfo.curPostId == null)
                    {
                        Intents.startReviewRate(PfProductReviewActivity.this, false, skuInfo, selectedIndex);
                    }
                    else
                    {
                        Intents.startEditReview(PfProductReviewActivity.this, skuInfo.curPostId, null, skuInfo.id, skuInfo);
                    }
                    String curRating = null;
                    if(skuInfo.curRating != null)
                    {
                        curRating = skuInfo.curRating.toString();
                    }
                    new ProductInfoEvent("rate_this", formerPage, getSourceType(), sourceId, skuInfo.exSkuId,
                            curRating);
                }
            });
        }

        View addFirstReview = findViewById(BeautyCircleResourceIds.add_first_review);
        if (addFirstReview != null) {
            addFirstReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(skuInfo.curPostId == null)
                    {
                        Intents.startReviewRate(PfProductReviewActivity.this, true, skuInfo, selectedIndex);
                    }
                    else
                    {
                        Intents.startEditReview(PfProductReviewActivity.this, skuInfo.curPostId, null, skuInfo.id, skuInfo);
                    }
                    logClick("review");

                }
            });
        }
        // Order matters: the summary reads skuInfo, the picker shows the selected shade and
        // records its guid, and the action buttons read the selected shade's links.
        updateReviewSummary();
        setupColorPicker();
        bindActionButtons();
    }

    /**
     * Builds a single-choice shade grid, with the cell layout taken from the first item. A tap
     * updates selectedIndex, selectedSkuItem, the image and the name, but does not rebind the
     * action buttons. When there is no grid or no items it returns early, and the product image
     * and shade name are not filled.
     */
    private void setupColorPicker() {
        colorItemsGrid = (HorizontalGridView) findViewById(BeautyCircleResourceIds.color_items);

        if (colorItemsGrid == null || metaData.skuItems == null || metaData.skuItems.isEmpty()) {
            return;
        }
        skuItemAdapter = new SkuItemAdapter(this, SkuItemAdapter.getLayoutResId(metaData.skuItems.get(0)));
        skuItemAdapter.addAll(metaData.skuItems);

        colorItemsGrid.setAdapter(skuItemAdapter);
        colorItemsGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        colorItemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                selectedIndex = index;
                selectedSkuItem = skuItemAdapter.getItem(index);
                colorItemsGrid.setSelection(selectedIndex);
                updateSelectedSkuItem();
                logClick("color_details");
            }
        });
        // The stored index is checked against the adapter's count before the cell is checked and
        // scrolled to.
        if (selectedIndex >= 0 && selectedIndex < skuItemAdapter.getCount()) {
            colorItemsGrid.setItemChecked(selectedIndex, true);
            colorItemsGrid.setSelection(selectedIndex);
        }
        updateSelectedSkuItem();
    }

    private void loadSkuInfo() {
        Long accountId = AccountManager.getUserId();
        // Sends the signed-in user's id along with skuId. A result is ignored if it is null, lacks
        // results or metadata, or arrives while the activity is finishing.
        NetworkProduct.getSkuInfo(skuId, accountId)
                .done(new PromisedTask.TaskCallback<NetworkProduct.GetSkuInfoResult>() {
                    @Override
                    protected void onDone(NetworkProduct.GetSkuInfoResult result) {
                        if (result != null && result.results != null
                                && result.results.metadata != null && !isFinishing()) {
                            bindSkuInfo(result.results);
                            // The show event is sent after binding, so that skuInfo is already
                            // set.
                            logShowEvent();
                        }
                    }
                });
    }

    /**
     * Sends a show event with the average rating as text. Example: 42 / 10 gives "4.2". It also
     * runs from onResume, where it sends nothing until the first fetch has bound skuInfo.
     */
    private void logShowEvent(){
        if(skuInfo != null)
        {
            float curRating = 0;
            if(skuInfo.ratingCount != null && getReviewerCount() > 0)
            {
                // Same average as the summary, sent as text; it stays 0 when either count is
                // missing or there are no reviewers.
                curRating = (float)skuInfo.ratingCount/skuInfo.reviewerCount;
            }
            new ProductInfoEvent("show", formerPage, getSourceType(), sourceId, skuInfo.exSkuId,
                    Float.toString(curRating));
        }
    }
    /**
     * Shows the shade's image, falling back to the product image when there is no shade or the
     * shade has no image. The shade name and guid are set only when a shade is selected.
     */
    private void updateSelectedSkuItem() {
        if (productImage == null || skuItemNameView == null) {
            return;
        }
        if (selectedSkuItem == null) {
            productImage.setImageURI(skuInfo.imgOri);
            return;
        }
        if (selectedSkuItem.imgOri != null) {
            productImage.setImageURI(selectedSkuItem.imgOri);
        } else {
            productImage.setImageURI(skuInfo.imgOri);
        }
        skuItemNameView.setText(selectedSkuItem.nameL);

        // Storing the guid lets a refetch after a review edit reselect this shade.
        itemGuid = selectedSkuItem.guid;

    }

    /**
     * Only onToggle has an effect: on shows the add-first-review panel and hides the user review
     * panel, and off does the reverse. The other callbacks do nothing.
     */
    private final PostActionListener reviewPanelListener = new PostActionListener() {
        @Override
        public void onPostSelected(Post post) {
        }

        @Override
        public void onLoadComplete() {
        }

        @Override
        public void onPageChanged(int pageIndex) {
        }

        @Override
        public void onToggle(boolean toggleOn, boolean animate) {
            if (addFirstReviewPanel != null) {
                addFirstReviewPanel.setVisibility(toggleOn ? View.VISIBLE : View.GONE);
            }
            if (userReviewPanel != null) {
                userReviewPanel.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onStateChanged(boolean toggleOn) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onViewClicked(View view) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the launched screen returns with this request code and either accepted result code,
        // the SKU info is fetched again so the rating, counts and post id are current.
        if(requestCode == 48172 && (resultCode == Activity.RESULT_OK || resultCode == 48257)) {
            loadSkuInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_pf_product_review);
        initTopBar();
        initBottomBar();

        Intent intent = getIntent();
        // skuId falls back to 0 when the extra is absent.
        skuId = intent.getLongExtra("bcSkuId", 0L);
        itemGuid = intent.getStringExtra("itemGuid");
        isFromYmk = intent.getBooleanExtra("isFromYMK", false);
        // Launches from YMK use a fixed former page; otherwise the former page comes from the
        // intent.
        if(isFromYmk == true){
            formerPage = "featureroom";
        } else {
            formerPage = intent.getStringExtra("former_page");
        }
        BaseActivity.setSourceType(intent.getStringExtra("SourceType"));
        sourceId =  intent.getStringExtra("SourceId");

        // setup post grid view
        recyclerView = (RecyclerView) findViewById(BeautyCircleResourceIds.bc_list_view);

        LinearLayout headerLayout = (LinearLayout) findViewById(BeautyCircleResourceIds.bc_pf_header_layout);
        // The header container is cleared so it holds only the freshly inflated product header.
        headerLayout.removeAllViews();
        View header = getLayoutInflater().inflate(LayoutRes.bc_view_header_product_review, recyclerView, false);
        headerLayout.addView(header, 0);

        // Setup SwipeRefreshLayout
        {
            final BiDirectionSwipeRefreshLayout refreshLayout = (BiDirectionSwipeRefreshLayout) findViewById(BeautyCircleResourceIds.bc_pull_to_refresh_layout);
            if (refreshLayout != null) {
                refreshLayout.setColorSchemeResources(ColorRes.bc_color_main_style, ColorRes.bc_color_main_style, ColorRes.bc_color_main_style, ColorRes.bc_color_main_style);
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling to refresh only stops the spinner right away; it reloads
                        // nothing.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }

        followingPostAdapter = new PfProductReviewListAdapter(this, recyclerView,
                LayoutRes.bc_view_item_following_post, reviewPanelListener, false, skuId);
        // The review list loads on its own, without waiting for the SKU info fetch.
        followingPostAdapter.reload();
        // The panels are looked up before the fetch starts, so onToggle can find them whenever the
        // adapter calls it.
        addFirstReviewPanel = header.findViewById(BeautyCircleResourceIds.add_first_review_panel);
        userReviewPanel = header.findViewById(BeautyCircleResourceIds.user_review_panel);

        loadSkuInfo();

        restoreFragments(savedInstanceState);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Both events are sent only once skuInfo is bound, so they are skipped while the first
        // fetch is still pending.
        logShowEvent();
        logClick("banner_show");
        followingPostAdapter.resetReviewShown();
    }
    @Override
    protected boolean onBackButtonClick() {
        // The back event is logged after the base handling, and true is always returned.
        super.onBackButtonClick();
        logClick("back");
        return true;
    }

    /**
     * Sends a named event with the user's rating as integer text, or null when there is no rating;
     * nothing is sent before skuInfo is bound.
     */
    public void logClick(String eventName) {
        if (skuInfo != null) {
            String curRating = null;
            if(skuInfo.curRating != null)
            {
                curRating = Integer.toString(skuInfo.curRating);
            }
            new ProductInfoEvent(eventName, formerPage, getSourceType(), sourceId, skuInfo.exSkuId, curRating);
        }
    }

    /**
     * Like logClick, but the caller provides the rating text as is.
     */
    public void logEventWithRating(String eventName, String curRating)
    {
        if (skuInfo != null) {

            new ProductInfoEvent(eventName, formerPage, getSourceType(), sourceId, skuInfo.exSkuId, curRating);
        }
    }

}
