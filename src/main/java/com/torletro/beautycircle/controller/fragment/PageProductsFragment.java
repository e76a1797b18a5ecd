/*
 * Shows a pageable product list with three filter panels (type, price and brand) and, in mode 0, a
 * campaign slideshow and an ad unit. onCreateView builds the adapters and panels, binds the
 * listeners and starts loading. reloadData queries the three filter lists, refreshes campaigns and
 * reloads the product list, and ProductListAdapter.needsReload decides what is fetched again.
 * Saved filter ids from restoreSelection wait until onFlagLoaded has seen all three load flags.
 * Then they are matched against the loaded items, pushed into the product adapter and shown on the
 * buttons, and ProductsFilterCallback.onApply is called.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.ProductListAdapter;
import com.torletro.beautycircle.controller.tracking.ProductTabEvent;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.ProductBrand;
import com.torletro.beautycircle.model.ProductPrice;
import com.torletro.beautycircle.model.ProductType;
import com.torletro.beautycircle.model.network.ProductFilterRepository;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DFPAdUtility;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.event.EventBus;
import com.renvivel.utility.TextUtil;

public class PageProductsFragment extends PageableListViewFragment {

    private BottomBarFragment bottomBar = null;
    private ViewGroup panelContainer = null;
    /**
     * The panel now attached to panelContainer, or null if none is open; showPanel compares
     * against it to tell a toggle from a switch.
     */
    private View currentPanel = null;
    private View typeButton = null;
    private View priceButton = null;
    private View brandButton = null;
    View typePanel = null;
    View pricePanel = null;
    View brandPanel = null;
    SlideShowView adPanel = null;

    private AbsListView typeList, priceList, brandIndexList, brandList;
    // Adapters
    ArrayAdapter<ProductType> typeAdapter = null;
    ArrayAdapter<ProductPrice> priceAdapter = null;
    ArrayAdapter<ProductBrand> brandAdapter = null;

    /**
     * Set by onModeChanged; 0 enables the campaign slideshow and ad unit, and only 2 switches the
     * product adapter into browse mode.
     */
    public int mode = 0;
    /**
     * -1 means no saved selection; restoreSelection sets these and onFlagLoaded resolves them
     * against the loaded adapter items.
     */
    private Long selectedBrandId = -1L;
    private Long selectedTypeId = -1L;
    private Long selectedPriceId = -1L;
    CampaignGroup campaignGroup = null;
    private DFPAdUtility adUtility;
    private ViewGroup adContainer;
    /**
     * Bit set built up by onFlagLoaded with OR, so repeated flags do not change it.
     */
    private int loadedFlags;

    /**
     * Each listener holds this fragment and is created at field initialisation, so initViews
     * attaches these same instances to the panels and lists.
     */
    View.OnClickListener panelClickListener = new PanelClickListener(this);
    AdapterView.OnItemClickListener typeItemClickListener = new TypeItemClickListener(this);
    AdapterView.OnItemClickListener priceItemClickListener = new PriceItemClickListener(this);
    AdapterView.OnItemClickListener brandIndexItemClickListener = new BrandIndexItemClickListener(this);
    AdapterView.OnItemClickListener brandItemClickListener = new BrandItemClickListener(this);
    
    /**
     * Kept as one field so unbindListeners removes the exact object that bindClickListeners added
     * to AccountManager.
     */
    private AccountManager.AccountChangeListener accountListener = new ProductAccountListener(this);

    private PostActionListener adapterCallback = new AdapterCallback();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc_fragment_page_products, container, false);
        // initViews must run first, because bindClickListeners uses the buttons it looks up.
        initViews(view, inflater);
        bindClickListeners();
        loadContent();
        return view;
    }

    private void initViews(View v, LayoutInflater inflater) {
        FragmentActivity activity = getActivity();
        adPanel = (SlideShowView) v.findViewById(R.id.products_ad_panel);
        adContainer = (ViewGroup)v.findViewById(R.id.products_ad_container);
        // The brand index has 27 entries; position 0 is "All" and is checked by default below,
        // followed by one entry per letter.
        String[] substr_array = {"All", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
                "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        panelContainer = (ViewGroup) v.findViewById(R.id.products_panel);

        // The filter adapters start empty; the load callbacks fill them later, and loadTypes,
        // loadPrices and loadBrands read their counts.
        typeAdapter = new ArrayAdapter<ProductType>(activity, R.layout.bc_view_item_product_type, R.id.title);
        priceAdapter = new ArrayAdapter<ProductPrice>(activity, R.layout.bc_view_item_product_price, R.id.title);
        brandAdapter = new ArrayAdapter<ProductBrand>(activity, R.layout.bc_view_item_product_brand, R.id.title);

        typeButton = v.findViewById(R.id.product_btn_type);
        priceButton = v.findViewById(R.id.product_btn_price);
        brandButton = v.findViewById(R.id.product_btn_brand);

        // Inflated with the root only for layout params and left unattached; showPanel adds them
        // to panelContainer when their button is tapped.
        typePanel = inflater.inflate(R.layout.bc_view_panel_product_type, (ViewGroup) v, false);
        typePanel.setOnClickListener(panelClickListener);
        typeList = (AbsListView) typePanel.findViewById(R.id.product_type_list);
        typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(typeItemClickListener);
        // In single-choice mode this marks the first row as chosen even before any data arrives,
        // so a default row shows as checked.
        typeList.setItemChecked(0, true);

        pricePanel = inflater.inflate(R.layout.bc_view_panel_product_price, (ViewGroup) v, false);
        pricePanel.setOnClickListener(panelClickListener);
        priceList = (AbsListView) pricePanel.findViewById(R.id.product_price_list);
        priceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        priceList.setAdapter(priceAdapter);
        priceList.setOnItemClickListener(priceItemClickListener);
        priceList.setItemChecked(0, true);

        brandPanel = inflater.inflate(R.layout.bc_view_panel_product_brand, (ViewGroup) v, false);
        brandPanel.setOnClickListener(panelClickListener);
        brandIndexList = (AbsListView) brandPanel.findViewById(R.id.product_brand_index_list);
        brandIndexList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        brandIndexList.setAdapter(
                new ArrayAdapter<String>(activity, R.layout.bc_view_item_product_brand_index, R.id.title, substr_array));
        brandIndexList.setOnItemClickListener(brandIndexItemClickListener);
        brandIndexList.setItemChecked(0, true);

        brandList = (AbsListView) brandPanel.findViewById(R.id.product_brand_list);
        brandList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        brandList.setAdapter(brandAdapter);
        brandList.setOnItemClickListener(brandItemClickListener);
        brandList.setItemChecked(0, true);

        // The parent's setupListView creates listView, which the ProductListAdapter built next
        // needs, so these steps cannot swap.
        setupListView(inflater, v, null, R.layout.bc_view_footer);

        adapter = new ProductListAdapter(getActivity(), listView, R.layout.bc_view_item_product, adapterCallback);
        setupCreatePostButton(v, true, true, false, "product");
        showEmptyView(v, 0, true);

    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        refreshCampaigns();
    }

    private void refreshCampaigns() {
        // Runs only in mode 0 with both the slideshow and the product adapter present.
        if (mode == 0 && adPanel != null
                && adapter != null) {
            // Fetches the campaign group named "product" when the list is flagged for reload or no
            // cached group with campaigns exists. Otherwise it only rebinds the cached group if
            // the slideshow is empty. The result goes to CampaignCallback.
            if (((ProductListAdapter) adapter).needsReload || campaignGroup == null
                    || campaignGroup.campaigns == null || campaignGroup.campaigns.isEmpty()) {
                CampaignGroup.findByName("product")
                        .done(new CampaignCallback(this));
            } else if (adPanel.isEmpty()) {
                adPanel.setCampaignGroup(campaignGroup);
            }
        }
    }

    /**
     * Check whether selected or not, then decide to clear or set panel.
     */
    void showPanel(View selectedButton, View panel) {
        // Tapping the button of the open panel closes it. For example, with the type panel open,
        // tapping type calls hidePanel, while tapping price removes the type panel, deselects all
        // buttons, selects price and adds the price panel at full size. The bottom bar is hidden
        // while any panel is shown.
        if (currentPanel == panel) {
            hidePanel();
        } else {
            if (currentPanel != null ) {
                panelContainer.removeView(currentPanel);
                typeButton.setSelected(false);
                priceButton.setSelected(false);
                brandButton.setSelected(false);
            }
            selectedButton.setSelected(true);
            currentPanel = panel;
            panelContainer.addView(currentPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (bottomBar != null) {
                bottomBar.hide();
            }
        }
    }

    void hidePanel() {
        // Clears all three button selections and restores the bottom bar even when no panel is
        // open, so it can be called unconditionally.
        if (currentPanel != null) {
            panelContainer.removeView(currentPanel);
            currentPanel = null;
        }
        typeButton.setSelected(false);
        priceButton.setSelected(false);
        brandButton.setSelected(false);
        
        if (bottomBar != null) {
            bottomBar.restoreBar();
        }
    }

    void resetPanel() {
        hidePanel();
    }


    /**
     * Returns the UI to the unfiltered state: it closes the panel, restores the default label on
     * each button, checks and scrolls to the first row of every list, then clears the adapter
     * filters.
     */
    void resetButtonLabels() {
        hidePanel();

        // Reset button labels
        View v = typeButton.findViewById(R.id.product_btn_type_text);
        // The instanceof check also skips a missing view, since null is never an instance.
        if (v instanceof TextView)
            ((TextView) v).setText(getString(R.string.bc_products_type));

        typeList.setItemChecked(0, true);
        typeList.setSelection(0);

        v = priceButton.findViewById(R.id.product_btn_price_text);
        if (v instanceof TextView)
            ((TextView) v).setText(getString(R.string.bc_products_price));

        priceList.setItemChecked(0, true);
        priceList.setSelection(0);

        v = brandButton.findViewById(R.id.product_btn_brand_text);
        if (v instanceof TextView)
            ((TextView) v).setText(getString(R.string.bc_products_brand));

        brandIndexList.setItemChecked(0, true);
        brandIndexList.setSelection(0);
        brandList.setItemChecked(0, true);
        brandList.setSelection(0);

        if (adapter != null)
            ((ProductListAdapter) adapter).resetFilters();
    }

    /**
     * Queries only when typeAdapter exists and either the product adapter is absent, it needs a
     * reload, or the type list holds at most one entry. For example, a count of 1 triggers a
     * query, while a count of 5 with needsReload false skips it.
     */
    final void loadTypes() {
        if (typeAdapter != null
                && (adapter == null || ((ProductListAdapter) adapter).needsReload || typeAdapter
                        .getCount() <= 1))
            ProductFilterRepository.queryTypes().done(new TypeLoadCallback(this));
    }

    /**
     * Same reload rule as loadTypes, applied to the price list and handled by PriceLoadCallback.
     */
    final void loadPrices() {
        if (priceAdapter != null
                && (adapter == null || ((ProductListAdapter) adapter).needsReload || priceAdapter
                        .getCount() <= 1)) {
            ProductFilterRepository.queryPrices().done(new PriceLoadCallback(this));
        }
    }

    /**
     * Same reload rule as loadTypes, applied to the brand list and handled by BrandLoadCallback.
     */
    final void loadBrands() {
        if (brandAdapter != null
                && (adapter == null || ((ProductListAdapter) adapter).needsReload || brandAdapter
                        .getCount() <= 1))
            ProductFilterRepository.queryBrands().done(new BrandLoadCallback(this));
    }

    private void bindClickListeners() {
        typeButton.setOnClickListener(new TypeButtonClickListener(this));
        priceButton.setOnClickListener(new PriceButtonClickListener(this));
        brandButton.setOnClickListener(new BrandButtonClickListener(this));
        
        AccountManager.addListener(accountListener);
    }

    private void unbindListeners() {
        // Unbind listeners
        ((ListView) listView).setOnItemClickListener(null);
        typeButton.setOnClickListener(null);
        priceButton.setOnClickListener(null);
        brandButton.setOnClickListener(null);
        
        AccountManager.removeListener(accountListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adUtility exists only after onModeChanged has entered mode 0, so the pause is skipped
        // before that.
        if (adUtility != null) {
            adUtility.pause();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adUtility != null) {
            adUtility.resume();
        }
        dispatchBottomBarCreated();
    }

    @Override
    public void onDestroyView() {
        com.pf.common.utility.Log.d(new Object[0]);
        unbindListeners();
        // Destroys the ad unit only when the container view was found in initViews.
        if (adUtility != null && adContainer != null)
            adUtility.destroy();
        super.onDestroyView();
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Posts a ProductTabEvent tagged "product" each time this tab is selected.
        EventBus.post(new ProductTabEvent("product"));
    }

    @Override
    public void onBottomBarCreated(BottomBarFragment bottomBar) {
        this.bottomBar = bottomBar;
        // Links list scrolling to the bottom bar, and does this only once the list view has been
        // built.
        if (this.bottomBar != null && listView != null)
            this.bottomBar.bindScrollable(listView, scrollToTopButton);
    }

    @Override
    public void onBottomBarDestroyed(BottomBarFragment bottomBar) {
        this.bottomBar = bottomBar;
        if (this.bottomBar != null && listView != null) {
            this.bottomBar.unbindScrollable(listView, scrollToTopButton);
        }
    }

    @Override
    public void onModeChanged(int newMode) {
        super.onModeChanged(newMode);
        // mode must be assigned before reloadData, because refreshCampaigns and setBrowseMode read
        // it.
        mode = newMode;
        reloadData();

        if (mode == 0) {
            // The ad unit is created on the first switch to mode 0 and refreshed on later
            // switches. Other modes hide both the ad container and the slideshow.
            if (adUtility == null)
                adUtility = DFPAdUtility.create(DFPAdUtility.DFPAdUnitId.PRODUCT, adContainer, getActivity());
            else
                adUtility.refresh(true);
        } else {
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
            if (adPanel != null)
                adPanel.setVisibility(View.GONE);
        }
    }

    public void restoreSelection(Long selectedBrandId, Long selectedTypeId, Long selectedPriceId, String lastAccountId, ProductsFilterCallback caller) {
        // Stores the caller, which onFlagLoaded later notifies through onApply. The account tokens
        // are compared ignoring case, and a null lastAccountId also counts as a change.
        this.listener = caller;
        String newAccountId = AccountManager.getAccountToken();
        if (null == lastAccountId || !lastAccountId.equalsIgnoreCase(newAccountId)) { // Account changed, reset all selections
            listener.onReset();
        } else {
            this.selectedBrandId = selectedBrandId;
            this.selectedTypeId = selectedTypeId;
            this.selectedPriceId = selectedPriceId;
        }
    }

    private ProductsFilterCallback listener;

    final void onFlagLoaded(int flag) {
        loadedFlags |= flag;
        // The check passes only when bits 1, 2 and 4 are all set. For example, after flags 1 and 4
        // the value is 5 and nothing happens, and a later flag 2 makes it 7.
        if (loadedFlags == 0x07) { // wait for brand, type, price loaded
            boolean applyFilter = false;
            // Each saved id is found with a linear scan comparing by value with longValue. For
            // example, saved brand id 12 matching the item at index 3 becomes the adapter's
            // selectedBrand and the button label, and the scan stops. An id with no match leaves
            // that filter unchanged.
            if (selectedBrandId != -1L) {
                int count = brandAdapter.getCount();
                for(int i = 0; i < count; ++i) {
                    ProductBrand brand = brandAdapter.getItem(i);
                    if (brand.id == selectedBrandId.longValue()) {
                        ((ProductListAdapter)adapter).selectedBrand = brand;
                        setButtonText(R.id.product_btn_brand_text, brand.toString());
                        applyFilter = true;
                        break;
                    }
                }
            }
            if (selectedTypeId != -1L) {
                int count = typeAdapter.getCount();
                for(int i = 0; i < count; ++i) {
                    ProductType type = typeAdapter.getItem(i);
                    if (type.typeId == selectedTypeId.longValue()) {
                        ((ProductListAdapter)adapter).selectedType = type;
                        setButtonText(R.id.product_btn_type_text, type.toString());
                        applyFilter = true;
                        break;
                    }
                }
            }
            if (selectedPriceId != -1L) {
                int count = priceAdapter.getCount();
                for(int i = 0; i < count; ++i) {
                    ProductPrice price = priceAdapter.getItem(i);
                    if (price.id == selectedPriceId.longValue()) {
                        ((ProductListAdapter)adapter).selectedPrice = price;
                        setButtonText(R.id.product_btn_price_text, price.toString());
                        applyFilter = true;
                        break;
                    }
                }
            }
            // The list is reloaded and onApply is called only if at least one saved id matched a
            // loaded item.
            if (applyFilter) {
                adapter.reload();
                listener.onApply();
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Closes any open panel and cancels pending loads before the parent handles hiding.
        if (currentPanel != null) {
            hidePanel();
        }
        cancelLoading();
        super.onPageHidden();
    }

    final void reloadData() {
        // These calls run while needsReload is still set, because each of them reads it to decide
        // whether to query again. Clearing the flag first would make them skip the forced refresh.
        loadTypes();
        loadPrices();
        loadBrands();
        refreshCampaigns();

        if (adapter != null
                && (((ProductListAdapter) adapter).needsReload || adapter.shouldRefresh())) {
            // The cache is turned off before the reload, so the product list is fetched again
            // rather than served from the cache.
            adapter.setCacheEnabled(false);

            ((ProductListAdapter) adapter).setBrowseMode(mode == 2);
            adapter.reload();

            // The button labels are reset only on a needsReload reload, not on a plain
            // shouldRefresh, and the flag is cleared afterwards.
            if (((ProductListAdapter) adapter).needsReload) {
                resetButtonLabels();
                ((ProductListAdapter) adapter).needsReload = false;
            }
        }
    }

    private void setButtonText(int id, String text) {
        // Does nothing when the fragment has no view yet, so labels restored before the view
        // exists are not set.
        View root = getView();
        if (null != root) {
            TextView tv = (TextView) root.findViewById(id);
            tv.setText(text);
        }
    }

    /**
     * onApply follows the restored filters being applied in onFlagLoaded, and onReset follows an
     * account change detected in restoreSelection.
     */
    public interface ProductsFilterCallback {
        void onApply();
        void onReset();
    }
}
