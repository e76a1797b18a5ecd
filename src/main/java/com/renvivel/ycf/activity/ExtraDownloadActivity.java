/*
 * Lists the downloadable items of one category (collages, frames, presets, scenes or bubbles),
 * chosen by the intent's "type" extra, and keeps each visible item's download state current.
 * onCreate and onNewIntent call loadArguments. It reads the extras into category, title and
 * categoryId, shows either the plain grid or the expandable grid, and builds a fresh adapter
 * through refreshAdapter. bindListeners wires the tabs, filters and back button and registers the
 * activity with NetworkManager for progress, cancel, error and removal callbacks. Those callbacks
 * find the on-screen cell by download tid with findGridItem and update it on the UI thread.
 * goBack, finish and onDestroy choose where to return, clear badges and release the adapters and
 * listeners.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.template.CollageTemplate;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CategoryListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetCategoryTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.DownloadGridItemTag;
import com.renvivel.ycf.pages.moreview.DownloadItemAdapter;
import com.renvivel.ycf.pages.moreview.DownloadItemExpandableGridView;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.adapter.ActionCallback;
import com.renvivel.ycf.widgetpool.common.ExpandableGridAdapter;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Registered with NetworkManager as all four listener kinds in bindListeners and removed in
 * unbindListeners, which runs from onDestroy.
 */
public class ExtraDownloadActivity extends NetworkBaseActivity implements NetworkManager.RemovalListener, NetworkManager.CancelListener, NetworkManager.ErrorListener, NetworkManager.ProgressListener
{
  public static final Long DEFAULT_ID = 1420023L;

  static
  {
    UUID.randomUUID();
  }

  private TextView titleView;
  private GridView gridView;
  private AnimatedExpandableListView expandableGridView;
  private ListAdapter gridAdapter;
  private DownloadItemExpandableGridView collageAdapter;
  private Object collageSource;
  /**
   * Set only by loadArguments from the "type" extra. It stays null for an unrecognised type, which
   * then takes the plain-grid branch and clears no badge.
   */
  private CategoryType category = null;
  /**
   * Last scroll state reported by scrollListener for gridView. 0 is SCROLL_STATE_IDLE.
   * resetAdapter reads it.
   */
  private int scrollState = 0;
  private View topBtn;
  private View newBtn;
  private View topNewBtn;
  private View collageFilter;
  private View collageFilter1Frame;
  private View collageFilter2Frame;
  private View collageFilter3Frame;
  private View collageFilter4Frame;
  private View collageFilter5Frame;
  private View collageFilter6Frame;
  private View collageFilterAllFrame;
  private View noContentView;
  private TextView topBtnText;
  private TextView newBtnText;
  /**
   * Language code restored from the saved state in onCreate. When it is non-null and differs from
   * the current code, loadArguments treats the activity as recreated after a language change.
   */
  private String prevLanguage;
  /**
   * true selects the Top order and false the New order. refreshAdapter turns it into the OrderType
   * of the plain grid's filter.
   */
  private boolean topSelected = false;
  /**
   * Comes from the EXTRA_KEY_CATEGORY_ID extra. 0 means no category, so finish clears no dynamic
   * badge.
   */
  private long categoryId;
  private String categoryName;
  /**
   * When true for collages, goBack just finishes instead of opening the category list.
   */
  private boolean backToPrevious = false;
  private View.OnClickListener topBtnClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Both Top and New buttons share this listener. topTab is true only for the extraTopBtn
      // view.
      boolean topTab = true;
      if (v.getId() != R.id.extraTopBtn)
      {
        topTab = false;
      }
      // Clicking the tab that is already selected returns here, so the adapter is not rebuilt for
      // nothing.
      if (topTab == topSelected)
      {
        return;
      }
      // setTopTabSelected must come first: resetAdapter calls refreshAdapter, which reads
      // topSelected to pick OrderType.Top or OrderType.New.
      ExtraDownloadActivity.this.setTopTabSelected(topTab);
      ExtraDownloadActivity.this.resetAdapter();
    }
  };
  private View.OnClickListener backClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      ExtraDownloadActivity.this.goBack();
    }
  };
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
  {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
      ExtraDownloadActivity.this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
  };
  private View.OnClickListener filterClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The tabs carry Integer tags set in loadArguments: 1 to 6 for the numbered frames and 0 for
      // All. A click on the current mode is ignored.
      int currentMode = ExtraDownloadActivity.this.collageAdapter.getFilterMode();
      final int filterMode = ((Integer)v.getTag()).intValue();
      if (filterMode == currentMode)
      {
        return;
      }
      ExtraDownloadActivity.this.noContentView.setVisibility(View.GONE);
      final Interpolator interpolator = new DecelerateInterpolator();
      View indicator = ExtraDownloadActivity.this.collageFilter.findViewById(R.id.extraCollageFilterSelectedFrame);
      int tabWidth = v.getWidth();
      int indicatorWidth = indicator.getWidth();
      // The indicator slides to the tab's x plus the width difference. For a tab at x 200 with
      // width 120 and an indicator of width 100, translationX becomes 200 + (120 - 100) = 220.
      indicator.animate().setDuration(400L).translationX(v.getX() + (tabWidth - indicatorWidth)).setInterpolator(interpolator).start();
      // The grid is made transparent before the filter mode changes, so the regrouped content does
      // not flash before it fades in.
      ExtraDownloadActivity.this.expandableGridView.setAlpha(0.0F);
      ExtraDownloadActivity.this.collageAdapter.setFilterMode(filterMode);
      // The fade-in is posted so it starts on a later pass of the message loop, after the filter
      // change has been applied. Alpha is forced back to 0 first, so the fade always starts from
      // fully transparent.
      expandableGridView.post(new Runnable()
      {
        @Override
        public void run()
        {
          ExtraDownloadActivity.this.expandableGridView.setAlpha(0.0F);
          ExtraDownloadActivity.this.expandableGridView.animate().setDuration(500L).alpha(1.0F).setInterpolator(interpolator).start();
        }
      });
    }
  };
  private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener()
  {
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
      // An expanded group collapses with animation. Returning true consumes the click, so the list
      // does not also run its own expand or collapse.
      if (ExtraDownloadActivity.this.expandableGridView.isGroupExpanded(groupPosition))
      {
        ExtraDownloadActivity.this.expandableGridView.collapseGroupWithAnimation(groupPosition);
      }
      else
      {
        // Finds the flat position of the group's first child. Each group header takes one row, and
        // each earlier expanded group adds its children. Example: group 2, with group 0 expanded
        // holding 3 children and group 1 collapsed, gives 2 + 1 + 3 = 6.
        int position = groupPosition + 1;
        for (int j = 0; j < groupPosition; j++)
        {
          if (ExtraDownloadActivity.this.expandableGridView.isGroupExpanded(j))
          {
            int k = ExtraDownloadActivity.this.collageAdapter.getChildrenCount(j);
            position += k;
          }
        }
        ExtraDownloadActivity.this.expandableGridView.expandGroupWithAnimation(groupPosition);
        ExtraDownloadActivity.this.expandableGridView.smoothScrollToPosition(position);
      }
      return true;
    }
  };

  private View.OnClickListener refreshClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      ExtraDownloadActivity.this.refreshAdapter();
    }
  };

  /**
   * Searches only the views attached to the grid right now, so an item scrolled off screen is not
   * found and null is returned. Collage and frame rows are ViewGroups tagged with a GridPosition,
   * and their DownloadGridItem cells are matched by tag tid. Rows with any other tag are skipped.
   * In the plain grid each child is cast straight to DownloadGridItem.
   */
  private DownloadGridItem findGridItem(long tid)
  {
    //is collage or frame
    if ((ExtraDownloadActivity.this.category == CategoryType.COLLAGES) || ExtraDownloadActivity.this.category == CategoryType.FRAMES){
      for (int j = 0; j < ExtraDownloadActivity.this.expandableGridView.getChildCount() ; j++){
        View child = ExtraDownloadActivity.this.expandableGridView.getChildAt(j);
        if ((child instanceof ViewGroup)){
          ViewGroup row = (ViewGroup)child;
          Object rowTag = row.getTag();
          if ((rowTag instanceof ExpandableGridAdapter.GridPosition)){
            for (int k = 0; k < row.getChildCount(); k++){
              View cell = row.getChildAt(k);
              if ((cell instanceof DownloadGridItem)){
                DownloadGridItem item = (DownloadGridItem)cell;
                if (((DownloadGridItemTag)item.getTag()).getTid().longValue() == tid) {
                  return item;
                }
              }
            } 
          } 
        } 

      } 
    }else{
      for (int j = 0; j < ExtraDownloadActivity.this.gridView.getChildCount() ; j++){
        DownloadGridItem item = (DownloadGridItem)ExtraDownloadActivity.this.gridView.getChildAt(j);
        if (((DownloadGridItemTag)item.getTag()).getTid().longValue() == tid) {
          return item;
        }
      }
    }
    return null;
  }

  private void loadArguments()
  {
    // true only when a saved language exists and differs from the current one.
    boolean langChanged = (prevLanguage != null) && (!prevLanguage.equals(PreferenceHelper.getLanguageCode(this, "")));
    String type = "";
    String title = "";
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      if (extras.containsKey("type"))
      {
        type = extras.getString("type");
        // The app name is the title for a type that matches none of the branches below.
        title = getApplicationContext().getString(R.string.app_name);
        if (type.equals("collages"))
        {
          title = getApplicationContext().getString(R.string.common_Collage);
          category = CategoryType.COLLAGES;
        }
        else if (type.equals("frames"))
        {
          title = getApplicationContext().getString(R.string.common_Frame);
          category = CategoryType.FRAMES;
          CollageTemplate.syncFrameAssets();
        }
        else if (type.equals("presets"))
        {
          title = getApplicationContext().getString(R.string.bottomToolBar_preset);
          category = CategoryType.EFFECTS;
        }
        else if (type.equals("imagechefs"))
        {
          title = getApplicationContext().getString(R.string.common_Scene);
          category = CategoryType.IMAGECHEFS;
        }
        else if (type.equals("bubbles")){
          title = getApplicationContext().getString(R.string.common_Bubble);
          category = CategoryType.BUBBLETEXT;
        }
        // After a language change the title from the intent is not applied. For collages,
        // requestCategoryList below fetches the category name and sets it as the title.
        if (!langChanged && titleView != null)
        {
          titleView.setText(title);
        }
      }
      if (extras.containsKey("EXTRA_KEY_CATEGORY_ID")){
        categoryId = extras.getLong("EXTRA_KEY_CATEGORY_ID");
      }
      // A category name in the extras overrides the type's title, even after a language change.
      if (extras.containsKey("EXTRA_KEY_CATEGORY_NAME"))
      {
        String name = extras.getString("EXTRA_KEY_CATEGORY_NAME");
        categoryName = name;
        if (titleView != null)
        {
          titleView.setText(name);
        }
      }
      if (langChanged && type.equals("collages")){
        requestCategoryList();
      }
    }
    topBtn = findViewById(R.id.extraTopBtn);
    newBtn = findViewById(R.id.extraNewBtn);
    topNewBtn = findViewById(R.id.TopNewBtn);
    collageFilter = findViewById(R.id.extraCollageFilter);
    collageFilter1Frame = findViewById(R.id.extraCollageFilter1Frame);
    collageFilter2Frame = findViewById(R.id.extraCollageFilter2Frame);
    collageFilter3Frame = findViewById(R.id.extraCollageFilter3Frame);
    collageFilter4Frame = findViewById(R.id.extraCollageFilter4Frame);
    collageFilter5Frame = findViewById(R.id.extraCollageFilter5Frame);
    collageFilter6Frame = findViewById(R.id.extraCollageFilter6Frame);
    collageFilterAllFrame = findViewById(R.id.extraCollageFilterAllFrame);
    // These tags are read by filterClickListener and applyCollageFilterFromIntent, so they must be
    // set before either can run.
    collageFilter1Frame.setTag(Integer.valueOf(1));
    collageFilter2Frame.setTag(Integer.valueOf(2));
    collageFilter3Frame.setTag(Integer.valueOf(3));
    collageFilter4Frame.setTag(Integer.valueOf(4));
    collageFilter5Frame.setTag(Integer.valueOf(5));
    collageFilter6Frame.setTag(Integer.valueOf(6));
    collageFilterAllFrame.setTag(Integer.valueOf(0));
    noContentView = findViewById(R.id.extraNoContentView);
    topBtnText = ((TextView) findViewById(R.id.extraTopBtnText));
    newBtnText = ((TextView) findViewById(R.id.extraNewBtnText));
    Log.d("BC_LOG", "initNetworkManager");
    NetworkManager.getInstance();
    gridView = ((GridView) findViewById(R.id.extraGridView));
    expandableGridView = ((AnimatedExpandableListView) findViewById(R.id.extraExpandableGridView));
    // Collages and frames use the expandable grid with animated group clicks, and only collages
    // show the filter bar. Every other category uses the plain grid with Top/New tabs, starting on
    // New.
    if (category == CategoryType.COLLAGES){
      gridView.setVisibility(View.GONE);
      expandableGridView.setVisibility(View.VISIBLE);
      expandableGridView.setOnGroupClickListener(groupClickListener);
      topNewBtn.setVisibility(View.GONE);
      collageFilter.setVisibility(View.VISIBLE);
    } else if (category == CategoryType.FRAMES){
      gridView.setVisibility(View.GONE);
      expandableGridView.setVisibility(View.VISIBLE);
      expandableGridView.setOnGroupClickListener(groupClickListener);
      topNewBtn.setVisibility(View.GONE);
      collageFilter.setVisibility(View.GONE);
    } else {
      boolean topClick = false;
      setTopTabSelected(topClick);
      // The title is shown only for scenes and bubbles. INVISIBLE keeps the title's
      // space in the bar.
      titleView.setVisibility(category == CategoryType.IMAGECHEFS ||  category == CategoryType.BUBBLETEXT ? View.VISIBLE : View.INVISIBLE);
      gridView.setVisibility(View.VISIBLE);
      expandableGridView.setVisibility(View.GONE);
      topNewBtn.setVisibility(View.VISIBLE);
      collageFilter.setVisibility(View.GONE);
    }
    // Must run after category and the views are set. applyCollageFilterFromIntent comes after it
    // because the click it triggers sets the filter mode on the adapter just built.
    refreshAdapter();
    applyCollageFilterFromIntent();
    if (Globals.pushEnabled && !Globals.isBaiduPush && !NetworkManager.checkGooglePlayServices(this))
    {
      Log.i("BC_LOG", "No Google Play Services.");
    }
  }

  /**
   * Builds a new adapter for the current category and tab. An existing collage or frame adapter is
   * released first, and its filter mode is carried to the new one. -1 means there was no adapter
   * and the new one keeps its default mode.
   */
  private void refreshAdapter()
  {
    noContentView.setVisibility(View.GONE);
    OrderType ordertype = topSelected ? OrderType.Top : OrderType.New;
    // The filter, built from the Top/New choice and the category, is used only by the plain grid's
    // DownloadItemAdapter.
    TemplateFilter filter = new TemplateFilter(ordertype, category);
    if (category == CategoryType.COLLAGES || category == CategoryType.FRAMES)
    {
      int filterMode = -1;
      if (collageAdapter != null)
      {
        collageAdapter.release();
        filterMode = collageAdapter.getFilterMode();
        collageAdapter = null;
      }
      collageAdapter = new DownloadItemExpandableGridView(this, category, categoryId, collageSource, refreshClickListener);
      expandableGridView.setAdapter(collageAdapter);
      if (filterMode != -1)
      {
        collageAdapter.setFilterMode(filterMode);
      }
    }
    else
    {
      releaseGridAdapter();
      gridAdapter = new DownloadItemAdapter(this, category, filter);
      gridView.setAdapter((DownloadItemAdapter)gridAdapter);
    }
  }

  /**
   * Reads backToPrevious whenever extras exist, then selects the filter tab named by
   * EXTRA_KEY_COLLAGE_FILTER_TYPE. Only types 1 to 6 are applied; 0, a missing extra or any other
   * value leaves the current mode.
   */
  private void applyCollageFilterFromIntent()
  {
    Bundle extras = getIntent().getExtras();
    if (extras == null)
    {
      return;
    }
    if (extras.containsKey("EXTRA_KEY_COLLAGE_BACK_TO_PREVIOUS"))
    {
      backToPrevious = extras.getBoolean("EXTRA_KEY_COLLAGE_BACK_TO_PREVIOUS", false);
    }
    if (!extras.containsKey("EXTRA_KEY_COLLAGE_FILTER_TYPE"))
    {
      return;
    }
    int filterType = extras.getInt("EXTRA_KEY_COLLAGE_FILTER_TYPE");
    if (filterType < 1 || filterType > 6)
    {
      return;
    }
    View[] filterFrames = { collageFilter1Frame, collageFilter2Frame, collageFilter3Frame, collageFilter4Frame, collageFilter5Frame, collageFilter6Frame };
    int j = filterFrames.length;
    for (int k = 0; k < j; k++)
    {
      // The tab is selected through performClick, so it goes through the same handler and
      // indicator animation as a user tap.
      final View frame = filterFrames[k];
      if (filterType == ((Integer)frame.getTag()).intValue())
      {
        final Runnable clickFrame = new Runnable()
        {
          @Override
          public void run()
          {
            frame.performClick();
          }
        };
        // Wait for the filter tab to be laid out before selecting it
        if (frame.getWidth() == 0)
        {
          // The listener removes itself on the first layout, so the click is posted only once. The
          // click needs the tab's width to place the indicator.
          frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
          {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
              frame.removeOnLayoutChangeListener(this);
              ExtraDownloadActivity.this.expandableGridView.post(clickFrame);
            }
          });
          return;
        }
        expandableGridView.post(clickFrame);
        return;
      }
    }
  }

  /**
   * Binds the filter tab listeners for every category, even when the filter bar is hidden. The
   * back button is wired only if the top bar exists.
   */
  private void bindListeners()
  {
    topBtn.setOnClickListener(topBtnClickListener);
    newBtn.setOnClickListener(topBtnClickListener);
    View topBar = findViewById(R.id.ExtraDownloadTopBar);
    if (topBar != null)
    {
      topBar.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(backClickListener);
    }
    gridView.setOnScrollListener(scrollListener);
    collageFilter1Frame.setOnClickListener(filterClickListener);
    collageFilter2Frame.setOnClickListener(filterClickListener);
    collageFilter3Frame.setOnClickListener(filterClickListener);
    collageFilter4Frame.setOnClickListener(filterClickListener);
    collageFilter5Frame.setOnClickListener(filterClickListener);
    collageFilter6Frame.setOnClickListener(filterClickListener);
    collageFilterAllFrame.setOnClickListener(filterClickListener);
    NetworkManager networkManager = NetworkManager.getInstance();
    if (networkManager != null)
    {
      networkManager.addRemovalListener(this);
      networkManager.addCancelListener(this);
      networkManager.addErrorListener(this);
      networkManager.addProgressListener(this);
    }
  }

  /**
   * Collages open the category list unless backToPrevious is set, and frames always open it. Any
   * other category opens the app's main activity, but only when this activity is the task root. In
   * every case the activity finishes and true is returned.
   */
  @Override
  public boolean goBack()
  {
    if (category == CategoryType.COLLAGES){
      if(!backToPrevious){
        Globals.getInstance().onBetaChanged(false);
        Intent intent = new Intent(this, ExtraDownloadCategoryActivity.class);
        intent.putExtra("type", "collages");
        startActivity(intent);
      }
    }else if(category == CategoryType.FRAMES){
      Globals.getInstance().onBetaChanged(false);
      Intent intent = new Intent(this, ExtraDownloadCategoryActivity.class);
      intent.putExtra("type", "frames");
      startActivity(intent);
    }else if (isTaskRoot()){
      Intent intent = new Intent(this, Globals.getFunCamActivityClass());
      startActivity(intent);
    }
    finish();
    return true;
  }

  /**
   * Used only by the Top/New tabs of the plain grid.
   */
  private void resetAdapter()
  {
    // Cancel an ongoing scroll before the adapter is swapped
    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    {
      // ACTION_CANCEL ends the touch or fling so the grid stops scrolling before
      // the adapter is swapped. An obtained event must be recycled.
      MotionEvent cancelEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
      gridView.dispatchTouchEvent(cancelEvent);
      cancelEvent.recycle();
    }
    // The old adapter is detached from the grid before refreshAdapter releases it and sets a new
    // one.
    gridView.setAdapter(null);
    refreshAdapter();
  }

  /**
   * Asks for the current category alone, so the list passed to GetCategoryTask holds one item.
   * Errors and cancellation are only logged.
   */
  private void requestCategoryList()
  {
    Log.v("BC_LOG", "[requestList]");
    CategoryManager.CategoryItem categoryItem = CategoryManager.getInstance().getCategory(this.category, this.categoryId);
    List<CategoryManager.CategoryItem> categoryItems = new ArrayList<>();
    categoryItems.add(categoryItem);

    // A weak reference keeps the queued task from holding the activity alive. LifecycleGuards
    // checks it before the result is used.
    final WeakReference<Activity> activityRef = new WeakReference<>((Activity)this);
    NetworkManager.getInstance().enqueueTask(new GetCategoryTask(categoryItems, true, new GetCategoryTask.Callback(){
      @Override
      public void onError(TaskFailure error) {
        if (error != null)
        {
          Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[requestList] error ", error.toString())));
        }
      }

      @Override
      public void onResult(final CategoryListResponse response)
      {
        if (response != null && response.getCategories() != null && LifecycleGuards.activityCondition(activityRef.get()).check()){
          Globals.runOnMainThread(new Runnable(){
            @Override
            public void run()
            {
              // The title is set from the first category of the response, on the main thread. An
              // empty list leaves the title unchanged.
              List<CollageCategory> categories = response.getCategories();
              if (categories != null && !categories.isEmpty()){
                CollageCategory collageCategory = categories.get(0);
                if (ExtraDownloadActivity.this.titleView != null)
                {
                  ExtraDownloadActivity.this.titleView.setText(collageCategory.getName());
                }
              }
            }
          });
        }
      }

      @Override
      public void onCancel(Void paramVoid)
      {
        Log.v("BC_LOG", "[requestList] cancel");
      }
    }));
  }

  /**
   * Keeps the two buttons' selected flags opposite: the selected tab's text is white and the other
   * uses the unselected colour. It also stores the choice in topSelected.
   */
  private void setTopTabSelected(boolean top)
  {
    newBtn.setSelected(!top);
    topBtn.setSelected(top);
    newBtnText.setTextColor(getResources().getColor(top ? R.color.download_tab_text_unselected : R.color.white));
    topBtnText.setTextColor(getResources().getColor(top ? R.color.white : R.color.download_tab_text_unselected));
    topSelected = top;
  }

  /**
   * The base activity's retry action rebuilds the adapter through refreshAdapter.
   */
  @Override
  protected View.OnClickListener getRetryListener()
  {
    return this.refreshClickListener;
  }

  /**
   * Expands without animation. It does nothing if the group is already open.
   */
  public void expandGroup(int groupPosition)
  {
    if (!this.expandableGridView.isGroupExpanded(groupPosition))
      this.expandableGridView.expandGroup(groupPosition);
  }

  /**
   * Redraws whichever grid is visible, checking the expandable grid first. It does nothing when
   * neither is visible.
   */
  public void refreshGrids()
  {
    if (this.expandableGridView.getVisibility() == View.VISIBLE)
    {
      expandableGridView.invalidateViews();
      return;
    }
    if (this.gridView.getVisibility() == View.VISIBLE)
    {
      gridView.invalidateViews();
      return;
    }
  }

  public void showNoContent()
  {
    this.noContentView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Before the reference is dropped, an adapter that implements ActionCallback gets its onAction
   * call.
   */
  private void releaseGridAdapter()
  {
    if (gridAdapter == null)
      return;
    if ((gridAdapter instanceof ActionCallback))
      ((ActionCallback) gridAdapter).onAction();
    gridAdapter = null;
  }

  /**
   * Removes the four NetworkManager listeners that bindListeners added, so no download callback
   * reaches this activity after destruction.
   */
  private void unbindListeners()
  {
    topBtn.setOnClickListener(null);
    newBtn.setOnClickListener(null);
    findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(null);
    findViewById(R.id.topToolBarApplyBtnContainer).setOnClickListener(null);
    gridView.setOnScrollListener(null);
    NetworkManager networkManager = NetworkManager.getInstance();
    if (networkManager != null)
    {
      networkManager.removeRemovalListener(this);
      networkManager.removeCancelListener(this);
      networkManager.removeErrorListener(this);
      networkManager.removeProgressListener(this);
    }
  }

  /**
   * Called from onResume. It maps the category to its badge type and clears that item badge. A
   * null or unknown category returns without clearing anything.
   */
  private void markBadgesSeen()
  {
    NewBadgeState.BadgeItemType itemType;
    if (this.category == CategoryType.COLLAGES)
      itemType = NewBadgeState.BadgeItemType.CollageItem;
    else if (this.category == CategoryType.FRAMES)
      itemType = NewBadgeState.BadgeItemType.FrameItem;
    else if (this.category == CategoryType.EFFECTS)
      itemType = NewBadgeState.BadgeItemType.EffectItem;
    else if (this.category == CategoryType.IMAGECHEFS)
      itemType = NewBadgeState.BadgeItemType.ImageChefItem;
    else if (category == CategoryType.BUBBLETEXT)
      itemType = NewBadgeState.BadgeItemType.BubbleItem;
    else
      return;
    NetworkManager.getInstance().getNewBadgeState().clearItemBadge(itemType);
  }

  @Override
  public void finish()
  {
    // Clears the dynamic badge of the opened template category when an id was given.
    if (categoryId != 0L){
      NetworkManager.getInstance().getNewBadgeState().clearDynamicBadge(NewBadgeState.DynamicBadgeName.TemplateCategory, categoryId);
    }
    // The collage adapter is released here and set to null, so the release in onDestroy is skipped
    // for it.
    if (collageAdapter != null)
    {
      collageAdapter.release();
      collageAdapter = null;
    }
    super.finish();
  }

  @Override
  public void onCancelled(long tid)
  {
    Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[onDownloadCancel] tid: ", tid)));
    // Only an item still Downloading falls back to CanDownload; items in other states are left
    // alone.
    setItemState(tid, DownloadGridItem.DownloadState.CanDownload, true);
  }

  @Override
  public void onError(long tid, TaskFailure error)
  {
    Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[onDownloadError] ", error, " tid: ", tid)));
    // onlyFromDownloading is true, so only an item still Downloading turns into Error.
    setItemState(tid, DownloadGridItem.DownloadState.Error, true);
  }

  /**
   * Sets the item of download tid to state, when onlyFromDownloading only if it is Downloading.
   * The item is looked up on the UI thread: from the download's thread the grid may be in a
   * layout, its items detached, and the item would not be found and stay Downloading.
   */
  private void setItemState(final long tid, final DownloadGridItem.DownloadState state, final boolean onlyFromDownloading)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        final DownloadGridItem gridItem = findGridItem(tid);
        if (gridItem == null)
          return;
        final DownloadGridItemTag itemTag = (DownloadGridItemTag)gridItem.getTag();
        // Without onlyFromDownloading the state is applied whatever the item's current state is.
        // Button and tag are updated together so they agree.
        if (!onlyFromDownloading || itemTag.getState() == DownloadGridItem.DownloadState.Downloading)
        {
          gridItem.setDownloadBtnState(state);
          itemTag.setState(state);
        }
      }
    });
  }

  @Override
  public void onProgress(final long tid, final ImmutableFraction progress)
  {
    // A null fraction or an item not on screen is ignored. Progress is shown only while the item
    // is Downloading. The item is looked up on the UI thread (see setItemState).
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        DownloadGridItem gridItem = findGridItem(tid);
        if (progress == null || gridItem == null)
          return;
        DownloadGridItemTag itemTag = (DownloadGridItemTag)gridItem.getTag();
        if (itemTag.getState() == DownloadGridItem.DownloadState.Downloading)
        {
          gridItem.setProgress(MoreViewUtils.toPercent(progress));
        }
      }
    });
  }

  @Override
  public void onRemoved(long tid)
  {
    Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[onDownloadComplete] tid: ", tid)));
    // Marks the item Downloaded whatever its current state.
    setItemState(tid, DownloadGridItem.DownloadState.Downloaded, false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // titleView is looked up before loadArguments, which sets its text. bindListeners runs last
    // because it uses views that loadArguments finds.
    setContentView(R.layout.activity_extra_download);
    StatusManager.getInstance().setTag(ViewName.extraDownloadPage);
    // onPause stores this page's name and onResume clears it. When the name still equals this
    // page, the status manager's fragments are cleared.
    if (Globals.getInstance().getCurrentViewName() == ViewName.extraDownloadPage)
    {
      StatusManager.getInstance().clearFragments();
    }
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("prevLanguage")))
    {
      this.prevLanguage = savedInstanceState.getString("prevLanguage");
    }
    View topToolBar = findViewById(R.id.ExtraDownloadTopBar);
    if (topToolBar != null)
    {
      titleView = ((TextView)topToolBar.findViewById(R.id.moduleTitle));
    }
    loadArguments();
    bindListeners();
  }

  @Override
  public void onDestroy()
  {
    Log.d("BC_LOG", "[onDestroy]");
    super.onDestroy();
    // Listeners are removed and adapters released after the base onDestroy has run.
    unbindListeners();
    releaseGridAdapter();
    if (collageAdapter != null)
    {
      collageAdapter.release();
      collageAdapter = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Tracking starts on the first BACK down only, so onKeyUp acts on one complete
    // press and ignores repeats.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    {
      event.startTracking();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Acts only on a BACK press tracked from onKeyDown, not cancelled, and with an empty fragment
    // back stack. Any other case falls through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled())
    {
      goBack();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent must come first: loadArguments and applyCollageFilterFromIntent read getIntent().
    setIntent(intent);
    Log.v("BC_LOG", "onNewIntent enter");
    loadArguments();
  }

  @Override
  protected void onPause()
  {
    Log.d("BC_LOG", "[onPause]");
    Globals.getInstance().setCurrentViewName(ViewName.extraDownloadPage);
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    Log.d("BC_LOG", "[onResume]");
    super.onResume();
    // Clears the view name that onPause set. onCreate compares against that name to decide on
    // clearing fragments.
    Globals.getInstance().setCurrentViewName(null);
    markBadgesSeen();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the language in use, so that after recreation loadArguments can tell whether it
    // changed.
    outState.putString("prevLanguage", PreferenceHelper.getLanguageCode(this, ""));
  }

  @Override
  protected void onStart()
  {
    Log.d("BC_LOG", "[onStart]");
    super.onStart();
    StatusManager.getInstance().setTag(ViewName.extraDownloadPage);
    StatusManager.getInstance().setEnabled(true);
  }
}
