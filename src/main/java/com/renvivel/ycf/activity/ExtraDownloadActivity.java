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
  private CategoryType category = null;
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
  private String prevLanguage;
  private boolean topSelected = false;
  private long categoryId;
  private String categoryName;
  private boolean backToPrevious = false;
  private View.OnClickListener topBtnClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      // topBtn and newBtn share this listener. Any view other than extraTopBtn counts as the New
      // tab.
      boolean flag = true;
      if (paramView.getId() != R.id.extraTopBtn)
      {
        flag = false;
      }
      // Re-tapping the current tab is ignored so the adapter is not rebuilt for nothing.
      if (flag == topSelected)
      {
        return;
      }
      ExtraDownloadActivity.this.setTopTabSelected(flag);
      ExtraDownloadActivity.this.resetAdapter();
    }
  };
  private View.OnClickListener backClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      ExtraDownloadActivity.this.goBack();
    }
  };
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
  {
    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
      // Kept so resetAdapter can cancel a scroll in progress before it swaps adapters.
      ExtraDownloadActivity.this.scrollState = paramInt;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
    }
  };
  private View.OnClickListener filterClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      int i = ExtraDownloadActivity.this.collageAdapter.getFilterMode();
      // Every view wired to this listener must carry an Integer tag: 1 to 6 for the filter frames
      // and 0 for "all" (set in loadArguments). Otherwise this cast fails.
      final int i1 = ((Integer)paramView.getTag()).intValue();
      // Tapping the filter that is already selected does nothing.
      if (i1 == i)
      {
        return;
      }
      ExtraDownloadActivity.this.noContentView.setVisibility(8);
      final Interpolator localInterpolator = new DecelerateInterpolator();
      View localView = ExtraDownloadActivity.this.collageFilter.findViewById(R.id.extraCollageFilterSelectedFrame);
      int j = paramView.getWidth();
      int k = localView.getWidth();
      // Slides the selection indicator so its right edge meets the tapped tab's right edge: x +
      // (tab width − indicator width). Example: a tab at x = 200 and 120 wide, with a 100-wide
      // indicator, moves it to 220.
      localView.animate().setDuration(400L).translationX(paramView.getX() + (j - k)).setInterpolator(localInterpolator).start();
      // The list is hidden before the filter mode changes. The fade-in is posted so that it runs
      // after the change has been handled.
      ExtraDownloadActivity.this.expandableGridView.setAlpha(0.0F);
      ExtraDownloadActivity.this.collageAdapter.setFilterMode(i1);
      expandableGridView.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Alpha is forced to 0 again so the 500 ms fade always starts from invisible.
          ExtraDownloadActivity.this.expandableGridView.setAlpha(0.0F);
          ExtraDownloadActivity.this.expandableGridView.animate().setDuration(500L).alpha(1.0F).setInterpolator(localInterpolator).start();
        }
      });
    }
  };
  private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener()
  {
    @Override
    public boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong)
    {
      if (ExtraDownloadActivity.this.expandableGridView.isGroupExpanded(paramInt))
      {
        ExtraDownloadActivity.this.expandableGridView.collapseGroupWithAnimation(paramInt);
      }
      else
      {
        // Expanded groups push later rows down, so the flat position of this group's first child
        // row is its index plus one plus the child counts of every expanded group above it.
        // Example: clicking group 3 while group 0 (3 children) and group 2 (2 children) are open
        // scrolls to 3 + 1 + 3 + 2 = 9.
        int i = paramInt + 1;
        for (int j = 0; j < paramInt; j++)
        {
          if (ExtraDownloadActivity.this.expandableGridView.isGroupExpanded(j))
          {
            int k = ExtraDownloadActivity.this.collageAdapter.getChildrenCount(j);
            i += k;
          }
        }
        ExtraDownloadActivity.this.expandableGridView.expandGroupWithAnimation(paramInt);
        ExtraDownloadActivity.this.expandableGridView.smoothScrollToPosition(i);
      }
      // Returning true consumes the click, so the list's own expand or collapse does not run on
      // top of the animated one.
      return true;
    }
  };

  private View.OnClickListener refreshClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramView)
    {
      ExtraDownloadActivity.this.refreshAdapter();
    }
  };

  /**
   * Searches only the child views currently attached, so an item scrolled off screen gives null
   * and its download update is dropped. Matching is by the download id in the item's tag.
   */
  private DownloadGridItem findGridItem(long paramLong)
  {
    //is collage or frame
    if ((ExtraDownloadActivity.this.category == CategoryType.COLLAGES) || ExtraDownloadActivity.this.category == CategoryType.FRAMES){
      // In the expandable list, each row holding items is a ViewGroup tagged with a GridPosition,
      // and its children are the DownloadGridItems.
      for (int j = 0; j < ExtraDownloadActivity.this.expandableGridView.getChildCount() ; j++){
        View localObject2 = ExtraDownloadActivity.this.expandableGridView.getChildAt(j);
        if ((localObject2 instanceof ViewGroup)){
          ViewGroup localObject3 = (ViewGroup)localObject2;
          Object localObject4 = ((ViewGroup)localObject3).getTag();
          if ((localObject4 instanceof ExpandableGridAdapter.GridPosition)){
            for (int k = 0; k < ((ViewGroup)localObject3).getChildCount(); k++){
              View localObject5 = ((ViewGroup)localObject3).getChildAt(k);
              if ((localObject5 instanceof DownloadGridItem)){
                DownloadGridItem localDownloadGridItem = (DownloadGridItem)localObject5;
                if (((DownloadGridItemTag)localDownloadGridItem.getTag()).getTid().longValue() == paramLong) {
                  return localDownloadGridItem;
                }
              }
            } 
          } 
        } 

      } 
    }else{
      // In the flat grid, each child is itself a DownloadGridItem.
      for (int j = 0; j < ExtraDownloadActivity.this.gridView.getChildCount() ; j++){
        DownloadGridItem localObject2 = (DownloadGridItem)ExtraDownloadActivity.this.gridView.getChildAt(j);
        if (((DownloadGridItemTag)localObject2.getTag()).getTid().longValue() == paramLong) {
          return localObject2;
        }
      }
    }
    return null;
  }

  private void loadArguments()
  {
    // True only when a language was restored from saved state and differs from the current one. In
    // that case the title from "type" is skipped, and for collages the category name is fetched
    // again.
    boolean langChanged = (prevLanguage != null) && (!prevLanguage.equals(PreferenceHelper.getLanguageCode(this, "")));
    String str = "";
    String addr = "";
    Bundle localBundle = getIntent().getExtras();
    if (localBundle != null)
    {
      if (localBundle.containsKey("type"))
      {
        str = localBundle.getString("type");
        addr = getApplicationContext().getString(R.string.app_name);
        // An unrecognised "type" leaves category as it was (null on a first load) and the title as
        // the app name.
        if (str.equals("collages"))
        {
          addr = getApplicationContext().getString(R.string.common_Collage);
          category = CategoryType.COLLAGES;
        }
        else if (str.equals("frames"))
        {
          addr = getApplicationContext().getString(R.string.common_Frame);
          category = CategoryType.FRAMES;
          CollageTemplate.syncFrameAssets();
        }
        else if (str.equals("presets"))
        {
          addr = getApplicationContext().getString(R.string.bottomToolBar_preset);
          category = CategoryType.EFFECTS;
        }
        else if (str.equals("imagechefs"))
        {
          addr = getApplicationContext().getString(R.string.common_Scene);
          category = CategoryType.IMAGECHEFS;
        }
        else if (str.equals("bubbles")){
          addr = getApplicationContext().getString(R.string.common_Bubble);
          category = CategoryType.BUBBLETEXT;
        }
        if (!langChanged && titleView != null)
        {
          titleView.setText(addr);
        }
      }
      // Without this extra, categoryId keeps its previous value, which starts at 0. finish() reads
      // 0 as no category badge to clear.
      if (localBundle.containsKey("EXTRA_KEY_CATEGORY_ID")){
        categoryId = localBundle.getLong("EXTRA_KEY_CATEGORY_ID");
      }
      // Applied after the "type" title, so a passed category name always wins, even after a
      // language change.
      if (localBundle.containsKey("EXTRA_KEY_CATEGORY_NAME"))
      {
        String name = localBundle.getString("EXTRA_KEY_CATEGORY_NAME");
        categoryName = name;
        if (titleView != null)
        {
          titleView.setText(name);
        }
      }
      if (langChanged && str.equals("collages")){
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
    // These tags are the filter modes handed to collageAdapter.setFilterMode.
    // applyCollageFilterFromIntent matches against them.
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
    // Collages and frames use the expandable list; only collages show the filter bar. Every other
    // category uses the flat grid with the Top/New tabs.
    if (category == CategoryType.COLLAGES){
      gridView.setVisibility(8);
      expandableGridView.setVisibility(0);
      expandableGridView.setOnGroupClickListener(groupClickListener);
      topNewBtn.setVisibility(8);
      collageFilter.setVisibility(0);
    } else if (category == CategoryType.FRAMES){
      gridView.setVisibility(8);
      expandableGridView.setVisibility(0);
      expandableGridView.setOnGroupClickListener(groupClickListener);
      topNewBtn.setVisibility(8);
      collageFilter.setVisibility(8);
    } else {
      boolean topClick = false;
      // Non-collage categories start on the New tab each time arguments are loaded, including from
      // onNewIntent.
      setTopTabSelected(topClick);
      // The title is shown only for scenes and bubbles. 4 is INVISIBLE, which keeps the title's
      // space in the bar.
      titleView.setVisibility(category == CategoryType.IMAGECHEFS ||  category == CategoryType.BUBBLETEXT ? 0 : 4);
      gridView.setVisibility(0);
      expandableGridView.setVisibility(8);
      topNewBtn.setVisibility(0);
      collageFilter.setVisibility(8);
    }
    // Must run after category and the views are set. For collages and frames it creates the
    // collageAdapter that the filter click in applyCollageFilterFromIntent reads.
    refreshAdapter();
    applyCollageFilterFromIntent();
    if (Globals.pushEnabled && !Globals.isBaiduPush && !NetworkManager.checkGooglePlayServices(this))
    {
      Log.i("BC_LOG", "No Google Play Services.");
    }
  }

  private void refreshAdapter()
  {
    noContentView.setVisibility(8);
    OrderType ordertype = topSelected ? OrderType.Top : OrderType.New;
    TemplateFilter filter = new TemplateFilter(ordertype, category);
    if (category == CategoryType.COLLAGES || category == CategoryType.FRAMES)
    {
      // -1 marks that there was no previous adapter. Otherwise the old adapter is released and its
      // filter mode carried over to the new one.
      int i = -1;
      if (collageAdapter != null)
      {
        collageAdapter.release();
        i = collageAdapter.getFilterMode();
        collageAdapter = null;
      }
      collageAdapter = new DownloadItemExpandableGridView(this, category, categoryId, collageSource, refreshClickListener);
      expandableGridView.setAdapter(collageAdapter);
      if (i != -1)
      {
        collageAdapter.setFilterMode(i);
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
   * Only filter types 1 to 6 are applied; 0 ("all") and out-of-range values are ignored. The tab
   * is selected by a simulated click so the indicator and filter mode follow the same path as a
   * real tap.
   */
  private void applyCollageFilterFromIntent()
  {
    Bundle localBundle = getIntent().getExtras();
    if (localBundle == null)
    {
      return;
    }
    if (localBundle.containsKey("EXTRA_KEY_COLLAGE_BACK_TO_PREVIOUS"))
    {
      // Read before the filter check, so it applies even when no filter type is passed. goBack
      // uses it to skip reopening the category list.
      backToPrevious = localBundle.getBoolean("EXTRA_KEY_COLLAGE_BACK_TO_PREVIOUS", false);
    }
    if (!localBundle.containsKey("EXTRA_KEY_COLLAGE_FILTER_TYPE"))
    {
      return;
    }
    int i = localBundle.getInt("EXTRA_KEY_COLLAGE_FILTER_TYPE");
    if (i < 1 || i > 6)
    {
      return;
    }
    View[] arrayOfView = { collageFilter1Frame, collageFilter2Frame, collageFilter3Frame, collageFilter4Frame, collageFilter5Frame, collageFilter6Frame };
    int j = arrayOfView.length;
    for (int k = 0; k < j; k++)
    {
      final View localView = arrayOfView[k];
      if (i == ((Integer)localView.getTag()).intValue())
      {
        final Runnable localRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            localView.performClick();
          }
        };
        // Wait for the filter tab to be laid out before selecting it
        if (localView.getWidth() == 0)
        {
          localView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
          {
            @Override
            public void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
            {
              localView.removeOnLayoutChangeListener(this);
              ExtraDownloadActivity.this.expandableGridView.post(localRunnable);
            }
          });
          return;
        }
        expandableGridView.post(localRunnable);
        return;
      }
    }
  }

  private void bindListeners()
  {
    topBtn.setOnClickListener(topBtnClickListener);
    newBtn.setOnClickListener(topBtnClickListener);
    View localView = findViewById(R.id.ExtraDownloadTopBar);
    if (localView != null)
    {
      localView.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(backClickListener);
    }
    gridView.setOnScrollListener(scrollListener);
    collageFilter1Frame.setOnClickListener(filterClickListener);
    collageFilter2Frame.setOnClickListener(filterClickListener);
    collageFilter3Frame.setOnClickListener(filterClickListener);
    collageFilter4Frame.setOnClickListener(filterClickListener);
    collageFilter5Frame.setOnClickListener(filterClickListener);
    collageFilter6Frame.setOnClickListener(filterClickListener);
    collageFilterAllFrame.setOnClickListener(filterClickListener);
    NetworkManager localNetworkManager = NetworkManager.getInstance();
    if (localNetworkManager != null)
    {
      localNetworkManager.addRemovalListener(this);
      localNetworkManager.addCancelListener(this);
      localNetworkManager.addErrorListener(this);
      localNetworkManager.addProgressListener(this);
    }
  }

  /**
   * Collages reopen the category list unless backToPrevious is set; frames always do. Other
   * categories open the camera activity only when this is the task root, so something remains
   * beneath. finish() always runs.
   */
  @Override
  public boolean goBack()
  {
    if (category == CategoryType.COLLAGES){
      if(!backToPrevious){
        Globals.getInstance().onBetaChanged(false);
        Intent localIntent1 = new Intent(this, ExtraDownloadCategoryActivity.class);
        localIntent1.putExtra("type", "collages");
        startActivity(localIntent1);
      }
    }else if(category == CategoryType.FRAMES){
      Globals.getInstance().onBetaChanged(false);
      Intent localIntent1 = new Intent(this, ExtraDownloadCategoryActivity.class);
      localIntent1.putExtra("type", "frames");
      startActivity(localIntent1);
    }else if (isTaskRoot()){
      Intent localIntent3 = new Intent(this, Globals.getFunCamActivityClass());
      startActivity(localIntent3);
    }
    finish();
    return true;
  }

  private void resetAdapter()
  {
    // Cancel an ongoing scroll before the adapter is swapped
    if (scrollState != 0)
    {
      // Action 3 is ACTION_CANCEL. It ends the touch or fling so the grid stops scrolling before
      // the adapter is swapped. An obtained event must be recycled.
      MotionEvent localMotionEvent = MotionEvent.obtain(0L, 0L, 3, 0.0F, 0.0F, 0);
      gridView.dispatchTouchEvent(localMotionEvent);
      localMotionEvent.recycle();
    }
    gridView.setAdapter(null);
    refreshAdapter();
  }

  private void requestCategoryList()
  {
    Log.v("BC_LOG", "[requestList]");
    CategoryManager.CategoryItem categor = CategoryManager.getInstance().getCategory(this.category, this.categoryId);
    List<CategoryManager.CategoryItem> categor2 = new ArrayList<>();
    categor2.add(categor);

    // A weak reference keeps the queued task from holding the activity. Results are used only if
    // the activity still passes the lifecycle guard.
    final WeakReference<Activity> activityRef = new WeakReference<>((Activity)this);
    NetworkManager.getInstance().enqueueTask(new GetCategoryTask(categor2, true, new GetCategoryTask.Callback(){
      @Override
      public void onError(TaskFailure paramTaskError) {
        if (paramTaskError != null)
        {
          Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[requestList] error ", paramTaskError.toString())));
        }
      }

      @Override
      public void onResult(final CategoryListResponse response)
      {
        if (response != null && response.getCategories() != null && LifecycleGuards.activityCondition((Activity)activityRef.get()).check()){
          // Posted to the main thread because the title view is changed.
          Globals.runOnMainThread(new Runnable(){
            @Override
            public void run()
            {
              List<CollageCategory> localList = response.getCategories();
              if (localList != null && !localList.isEmpty()){
                // The request carries a single category, so the first entry is taken as its name.
                CollageCategory localCollageCategory = localList.get(0);
                if (ExtraDownloadActivity.this.titleView != null)
                {
                  ExtraDownloadActivity.this.titleView.setText(localCollageCategory.getName());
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

  private void setTopTabSelected(boolean paramBoolean)
  {
    // The tabs are mutually exclusive: the selected one gets white text, the other the unselected
    // colour.
    newBtn.setSelected(!paramBoolean);
    topBtn.setSelected(paramBoolean);
    newBtnText.setTextColor(getResources().getColor(paramBoolean ? R.color.download_tab_text_unselected : R.color.white));
    topBtnText.setTextColor(getResources().getColor(paramBoolean ? R.color.white : R.color.download_tab_text_unselected));
    topSelected = paramBoolean;
  }

  @Override
  protected View.OnClickListener getRetryListener()
  {
    return this.refreshClickListener;
  }

  public void expandGroup(int paramInt)
  {
    if (!this.expandableGridView.isGroupExpanded(paramInt))
      this.expandableGridView.expandGroup(paramInt);
  }

  public void refreshGrids()
  {
    // Only the visible view is redrawn; the expandable list is checked first.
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
  
  private void releaseGridAdapter()
  {
    if (gridAdapter == null)
      return;
    // Adapters that implement ActionCallback are released through onAction. Setting the field to
    // null afterwards makes a second call a no-op.
    if ((gridAdapter instanceof ActionCallback))
      ((ActionCallback) gridAdapter).onAction();
    gridAdapter = null;
  }

  private void unbindListeners()
  {
    topBtn.setOnClickListener(null);
    newBtn.setOnClickListener(null);
    findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(null);
    findViewById(R.id.topToolBarApplyBtnContainer).setOnClickListener(null);
    gridView.setOnScrollListener(null);
    // Removed on destroy so the NetworkManager singleton stops calling back into this activity.
    NetworkManager localNetworkManager = NetworkManager.getInstance();
    if (localNetworkManager != null)
    {
      localNetworkManager.removeRemovalListener(this);
      localNetworkManager.removeCancelListener(this);
      localNetworkManager.removeErrorListener(this);
      localNetworkManager.removeProgressListener(this);
    }
  }

  private void markBadgesSeen()
  {
    NewBadgeState.BadgeItemType itemType;
    // A category with no badge type leaves badges untouched.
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
    if (categoryId != 0L){
      NetworkManager.getInstance().getNewBadgeState().clearDynamicBadge(NewBadgeState.DynamicBadgeName.TemplateCategory, categoryId);
    }
    // Released both here and in onDestroy. Setting it to null makes whichever runs second skip the
    // release.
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
    // Only an item that is Downloading is switched to Error.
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
        if (!onlyFromDownloading || itemTag.getState() == DownloadGridItem.DownloadState.Downloading)
        {
          gridItem.setDownloadBtnState(state);
          itemTag.setState(state);
        }
      }
    });
  }

  @Override
  public void onProgress(final long tid, final ImmutableFraction localImmutableFraction)
  {
    // A null fraction or an item not on screen is ignored. Progress is shown only while the item
    // is Downloading. The item is looked up on the UI thread (see setItemState).
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        DownloadGridItem localDownloadGridItem = findGridItem(tid);
        if (localImmutableFraction == null || localDownloadGridItem == null)
          return;
        DownloadGridItemTag localDownloadGridItemTag = (DownloadGridItemTag)localDownloadGridItem.getTag();
        if (localDownloadGridItemTag.getState() == DownloadGridItem.DownloadState.Downloading)
        {
          localDownloadGridItem.setProgress(MoreViewUtils.toPercent(localImmutableFraction));
        }
      }
    });
  }

  @Override
  public void onRemoved(long tid)
  {
    Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[onDownloadComplete] tid: ", tid)));
    // A removed task is treated as a finished download. The item becomes Downloaded whatever its
    // previous state.
    setItemState(tid, DownloadGridItem.DownloadState.Downloaded, false);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_extra_download);
    StatusManager.getInstance().setTag(ViewName.extraDownloadPage);
    // The current view name equals this page only between onPause and onResume. This therefore
    // clears fragments when an instance starts while another is paused.
    if (Globals.getInstance().getCurrentViewName() == ViewName.extraDownloadPage)
    {
      StatusManager.getInstance().clearFragments();
    }
    // Restored so loadArguments can detect a language change since the state was saved.
    if ((paramBundle != null) && (paramBundle.containsKey("prevLanguage")))
    {
      this.prevLanguage = paramBundle.getString("prevLanguage");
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
    unbindListeners();
    releaseGridAdapter();
    if (collageAdapter != null)
    {
      collageAdapter.release();
      collageAdapter = null;
    }
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is BACK. Tracking starts on the first down only, so onKeyUp acts on one complete
    // press and ignores repeats.
    if (paramInt == 4 && paramKeyEvent.getRepeatCount() == 0)
    {
      paramKeyEvent.startTracking();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // With fragments on the back stack, BACK falls through to default handling, which pops them.
    if (paramInt == 4 && getFragmentManager().getBackStackEntryCount() == 0 && paramKeyEvent.isTracking() && !paramKeyEvent.isCanceled())
    {
      goBack();
      return true;
    }
    return super.onKeyUp(paramInt, paramKeyEvent);
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Replaces the intent so loadArguments and applyCollageFilterFromIntent read the new extras.
    setIntent(paramIntent);
    Log.v("BC_LOG", "onNewIntent enter");
    loadArguments();
  }

  @Override
  protected void onPause()
  {
    Log.d("BC_LOG", "[onPause]");
    // Set while paused and cleared on resume; onCreate checks it.
    Globals.getInstance().setCurrentViewName(ViewName.extraDownloadPage);
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    Log.d("BC_LOG", "[onResume]");
    super.onResume();
    Globals.getInstance().setCurrentViewName(null);
    markBadgesSeen();
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Saved so a recreated instance can compare it with the language then in use.
    paramBundle.putString("prevLanguage", PreferenceHelper.getLanguageCode(this, ""));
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
