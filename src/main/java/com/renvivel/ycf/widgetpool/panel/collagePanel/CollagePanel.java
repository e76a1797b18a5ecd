/*
 * Shows a horizontal grid of collage templates for the current set of images and loads the clicked
 * template into the viewer fragment of the hosting CollageViewActivity, while item 0 opens the
 * download screen instead. A long press on a new item enters a deletion mode, whose delete tags
 * are handled by tagClickListener. updatePanelContent rebuilds the adapter from the shared
 * CollageTemplateSource and picks the item to select: one named in the activity intent, a saved
 * selection, the activity's panel index or a random one. The shared StatusManager's enabled state
 * gates template loads, and its flag listener disables the grid while the flag is on.
 */
package com.renvivel.ycf.widgetpool.panel.collagePanel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.panel.EffectPanelListener;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.util.List;

public class CollagePanel  extends Fragment implements EffectPanelListener
{
	/**
	 * Keeps the grid's enabled state opposite to the status flag: disabled while the flag is on,
	 * enabled when it is off.
	 */
	private class StatusListener implements StatusManager.FlagListener 
	{
		@Override
		public void onFlag(boolean on){
			setGridEnabled(!on);
		}
    }
	
	/**
	 * Holds a selected position together with the adapter's item count at save time, so that a
	 * rebuilt adapter with a different count can shift the position.
	 */
	public static class SavedSelection
	{
		public int position;
		public int count;
	}

    private View rootView;
    private HorizontalGridView gridView;
    private View openButton;
    private View openButtonArea;

    private View bottomToolBar;
    private StatusManager statusManager;
    private CollageTemplateSource templateSource;
    private StatusListener statusListener;

    private CollagePanelGridAdapter adapter;
    /**
     * Set by updatePanelContent when an item was selected; while non-null, the next rebuild
     * restores this position and does not auto-load a template.
     */
    private SavedSelection savedSelection = null;
    /**
     * Recorded only while null, on the first template change; cleared when updatePanelContent
     * saves a selection or when reset runs.
     */
    private SavedSelection pendingSelection = null;
     
    
   private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
   {
        @Override
        public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) 
        {
        	Log.i("BC_LOG", "onItemClick");

            if (adapter==null){
            	return;
            }
            
        	// In deletion mode a click only leaves that mode and removes the touch mask; no
        	// template is changed.
        	if(adapter.isSelectionMode())
        	{
        		DialogUtils2.dismissTouchMask();
        		adapter.setSelectionMode(false);
        		return;
        	}

            // Without image ids the click is ignored, because the template list depends on how
            // many images there are.
            final List<Long> curImageIDArray = statusManager.getImageIds();

    		if (curImageIDArray == null)
    		{
    			Log.i("BC_LOG", "curImageIDArray is null");
    			return ;
    		}
        	int curImageIDArrayLen = curImageIDArray.size();

    		int selectedPosition = adapter.getSelectedPosition();

        	// Clicking the item that is already selected does nothing.
        	if (position == selectedPosition) {
        		return;
        	}
        	        		       	
        	// Position 0 is the entry that opens the download screen rather than a template.
        	if (position == 0)
        	{
        		if(adapter.isSelectionMode())
        		{
        			DialogUtils2.dismissTouchMask();
        		}
        		
        		// If users click the plus button, set information and notify ExtraDownloadActivity to download collage item
        		getActivity().getIntent().removeExtra("BaseActivity_BACK_TARGET");
        		getActivity().getIntent().removeExtra("type");        		
        		
				// The download screen is asked for the default collage category, filtered by the
				// current image count (3 images gives filter 3), and to come back here when done.
				Intent intent = new Intent(Globals.getInstance().getApplicationContext(), ExtraDownloadActivity.class);
				
				// Set the type of extra downloading
				intent.putExtra("type", "collages");					
				intent.putExtra("EXTRA_KEY_CATEGORY_ID", ExtraDownloadActivity.DEFAULT_ID);
				intent.putExtra("EXTRA_KEY_CATEGORY_NAME", getString(R.string.more_new));
				
				intent.putExtra("EXTRA_KEY_COLLAGE_FILTER_TYPE", curImageIDArrayLen);
				intent.putExtra("EXTRA_KEY_COLLAGE_BACK_TO_PREVIOUS", true);
													
				CollagePanel.this.startActivity(intent);
																	
        	}
        	else
        	{
        		// Template items need the host to be a CollageViewActivity whose viewer fragment
        		// is a CollageBasicViewFragment; otherwise these casts throw.
        		CollageViewActivity activity = ((CollageViewActivity)CollagePanel.this.getActivity());
        		final CollageBasicViewFragment basicView = (CollageBasicViewFragment)activity.getViewerFragment();
        		final CollageLayout layout = basicView.getCollageLayout();
        		
        		// Only change the template while the panel is enabled and the layout is ready
        		if(statusManager.isEnabled() && layout.isReady())
        		{
        			// Disable the panel while the template is being loaded
            		statusManager.setEnabled(false);
            		
            		
        			if (pendingSelection == null)
        			{
	        			pendingSelection = new SavedSelection();
	        			pendingSelection.position = adapter.getSelectedPosition();
        			}
        					
        			final CollageTemplateSource.CollageItem clickedItem = adapter.getItem(position);   			
        			
	        		if (!templateSource.isLoadable(clickedItem.layoutId))
	        		{
	        			// when the template cannot be loaded, show a dialog to let users update the app
	        			basicView.showNeedUpdateDialog();
	        			
	                	// enable back the panel
	                	statusManager.setEnabled(true);
	        			return;
	        		}
	        			        			        		

					// Unchecks every visible item and sets the adapter selection to -1 before the
					// clicked item is marked.
					clearGridSelection();
					
		    		// scroll the sub panel to show the selected item
		    		gridView.scrollToPosition(position, true);
						
	        		adapter.selectItem(itemView, position);
	        		adapter.onItemDeleted(position);


        			// The load is posted to the item view's queue so that it runs after this click
        			// returns; the status manager stays disabled until the runnable ends, so
        			// clicks arriving in between fail the isEnabled check.
        			itemView.post(new Runnable()
    				{
						@Override
						public void run()
						{
			            	// The item is looked up again by position when the runnable runs.
			            	final CollageTemplateSource.CollageItem clickedItem = adapter.getItem(position);
			            	// The first time a new item is chosen, its badge is hidden and its new
			            	// flag is cleared both on the item and in the template source.
			            	if(clickedItem.isNew)
			            	{
			            		((CollagePanelItem)itemView).setNewIconVisible(false);
			            		clickedItem.isNew = false;
			            		templateSource.setNewFlag(clickedItem.templateId, false);
			            	}

		        			basicView.loadTemplate(clickedItem.layoutName,clickedItem.layoutInfo);

		                	// after load template finished, enable back the panel
		                	statusManager.setEnabled(true);
						}
					} );
							            							                		        	
        		}			
        	}
        }
    };	

        
    /**
     * Starts deletion mode only for a new item and only when not already in that mode. It shows a
     * touch mask whose dismissal runs dismissCallback and consumes the event; in every other case
     * it returns false, so the event is not consumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
     	if(!adapter.isSelectionMode() && adapter.isNewItem(position))
     	{
            DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), gridView, dismissCallback);
            
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();

            return true;
        }
        	
        	return false;
        }
    };		

	/**
	 * When the touch mask closes, the grid scrolls back to the selected item, leaves deletion mode
	 * and redraws.
	 */
	private StyledDialogFragment.DismissCallback dismissCallback = new StyledDialogFragment.DismissCallback()
	{
		@Override
		public void onDismissed()
		{
			if (adapter==null){
		    	return;
		    }
			gridView.scrollToPosition(adapter.getSelectedPosition(), true);
			
			adapter.setSelectionMode(false);
			adapter.notifyDataSetChanged();
			
		}
	};    
    
   /**
    * Returns the host activity to collage mode.
    */
   private View.OnClickListener backClickListener = new View.OnClickListener()
    {
	    @Override
	    public void onClick(View v)
	    {
	        ((CollageViewActivity) getActivity()).enterCollageMode();
	    }
    };
    
    /**
     * Handles the delete tag of an item; the tag view carries the item's grid position as an
     * Integer.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener()
    {
	    @Override
	    public void onClick(View v)
	    {
			Integer position = (Integer)v.getTag();
			Log.i("BC_LOG", "position: " + position);        
			 
			final List<Long> curImageIDArray = statusManager.getImageIds();

			if (curImageIDArray == null)
			{
				Log.i("BC_LOG", "curImageIDArray is null");
				return ;
			}
	    	int curImageIDArrayLen = curImageIDArray.size();
	    	
	    	// A missing tag, or a false canSelect for the current image count, ignores the click.
	    	if (position==null||!templateSource.canSelect(curImageIDArrayLen)){
	    		return;
	    	}
	    	
			CollageTemplateSource.CollageItem item = adapter.getItem(position);
	    	
			// calculate the item's position inside its own type:
	    	// position minus the counts of the item types before it
	    	int tmpPosition = position-1;
	    	// Worked example: position 7 starts as 6; if the first type in enum order has 2
	    	// downloaded and 3 fixed templates and the item is of the second type, the index
	    	// becomes 6 - 5 = 1.
	    	for(CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values())
	    	{
	    		if(type == item.type)
	    			break;
	    		else
	    		{
	    			int downloadedCount = templateSource.downloadedTemplates.get(type).get(curImageIDArrayLen).size();
	    			int sampleCount = templateSource.fixedTemplates.get(type).get(curImageIDArrayLen).size();
	    			tmpPosition-=(downloadedCount+sampleCount);
	    		}
	    	}
	    	
	    	// Deletes by item type, image count and index within that type, not by grid position.
	    	templateSource.deleteTemplate(item.type, curImageIDArrayLen, tmpPosition);
	    	
	    	// The adapter still holds the selection from before the deletion; the three cases
	    	// below keep it pointing at the same or a nearby item.
	    	int selectedPosition = adapter.getSelectedPosition();
	    	
	    	if (selectedPosition==position){
	    		clearGridSelection();
	    		
    			CollageViewActivity activity = (CollageViewActivity)getActivity();
        		CollageBasicViewFragment basicView = (CollageBasicViewFragment)activity.getViewerFragment();

	    		
	        	final CollageTemplateSource.CollageItem clickedItem;
	    		// With items 0..5, deleting item 5 leaves a count of 5, so item 4 becomes the
	    		// selection; otherwise the item that moved into the deleted slot is loaded.
	    		if(position == adapter.getCount()) {
	    			// if removed position is latest item, select the latest remaining item.
	        		clickedItem = adapter.getItem(position - 1);
	        		adapter.setSelectedPosition(--selectedPosition);
	        	} else {
	        		clickedItem = adapter.getItem(position);
	        	}
				// If the replacement template cannot be loaded, the panels are reset, deletion
				// mode ends and the final redraw is skipped.
				if (!templateSource.isLoadable(clickedItem.layoutId))
				{
	    			activity.resetPanels();
                	DialogUtils2.dismissTouchMask();
                	adapter.setSelectionMode(false);
                	return;
				}
	    		basicView.loadTemplate(clickedItem.layoutName,clickedItem.layoutInfo);

	    		adapter.setSelectedPosition(selectedPosition);
	    	} else if(selectedPosition > position) {// reset selected position.
	    		// Removing an item before the selection moves the selected item down by one slot.
	    		adapter.setSelectedPosition(selectedPosition - 1);
	    	}
	    	
	    	// Once nothing can be selected for this image count, deletion mode ends.
	    	if (!templateSource.canSelect(curImageIDArrayLen)){
	    		DialogUtils2.dismissTouchMask();
	        	adapter.setSelectionMode(false);
	    	}
	    	
	    	adapter.notifyDataSetChanged();
	    }
    };       
        

    public View getBottomToolBar()
    {
        return bottomToolBar;
    }

    /**
     * Returns -1 when no adapter exists.
     */
    public int getSelectedPosition()
    {
        final CollagePanelGridAdapter parent = adapter;
        return (parent==null?-1:parent.getSelectedPosition());
    }    

 
  /**
   * The grid comes from the view inflated in onCreateView, and the open button comes from the
   * activity's layout. initValues must run before bindListeners, because binding uses the status
   * manager and listener it creates.
   */
  @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        gridView = (HorizontalGridView) rootView.findViewById(R.id.collagePanelGridArea);
        openButtonArea = getActivity().findViewById(R.id.collagePanelOpenBtnArea);
        openButton = openButtonArea.findViewById(R.id.collagePanelOpenBtn);        
        initValues();
        bindListeners();
    }    

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.collage_panel, container, false);
        bottomToolBar = rootView.findViewById(R.id.collageBottomToolBar);
        return rootView;
    }
   
   /**
    * Listeners are unbound before releaseAdapter nulls statusListener, so the same listener
    * instance is removed from the status manager.
    */
   @Override
   public void onDestroyView()
   {
       super.onDestroyView();
       unbindListeners();
       releaseAdapter();
   }   
   
   
   @Override
   public void onResume()
   {
   	super.onResume();
   	if (adapter != null) {
           adapter.notifyDataSetChanged();
       }   	
   }
   
	public SavedSelection getSavedSelection()
	{
		return savedSelection;
	}    
    
    
    public void bindListeners()
    {
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        openButton.setOnClickListener(backClickListener);
        statusManager.addFlagListener(statusListener);
    }

    /**
     * Uses the shared StatusManager and CollageTemplateSource instances; each call creates a new
     * StatusListener.
     */
    public void initValues()
    {
    	Log.i("BC_LOG", "initValue");
        statusManager = StatusManager.getInstance();
        templateSource = CollageTemplateSource.getInstance();
        statusListener = new StatusListener();        
    }    
    
    public void refreshAdapter()
    {
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

	/**
	 * Drops the adapter and both selections so that updatePanelContent chooses a fresh target and
	 * auto-loads it.
	 */
	public void reset()
	{
		adapter = null;
		savedSelection = null;
		pendingSelection = null;
		updatePanelContent();
	}
  
	@Override
    public void setToolBarListener(ToolBarHost toolBarHost)
    {
    }    
    
    /**
     * The open button area is updated too when it was found in the activity.
     */
    public void setVisibility(int visibility)
    {
        rootView.setVisibility(visibility);
        if (openButtonArea != null){
        	openButtonArea.setVisibility(visibility);
        }
    }    
    

	@Override
	public void refresh()
	{
	}  
	

	/**
	 * Touches only the children currently laid out, casting each to CollagePanelItem, then clears
	 * the adapter selection.
	 */
	private void clearGridSelection()
	{
		Log.i("BC_LOG", "cleanAllGridItemSelected");
		CollagePanelItem selectedView = null;
		for (int i = 0; i < gridView.getChildCount(); i++)
		{
			selectedView = (CollagePanelItem)gridView.getChildAt(i);
			
			selectedView.setImageChecked(false);
		}
		
		adapter.setSelectedPosition(-1);	
	}

	private void setGridEnabled(boolean enabled)
	{
		gridView.setEnabled(enabled);
	}
	
	/**
	 * The selected position is set at once, while scrolling and checking are posted because the
	 * grid may not have laid out children yet. The child index is pos minus the first visible
	 * position: pos 8 with first visible 5 gives child 3, and an item still off screen gives null
	 * and stays unchecked.
	 */
	public void selectItem(int pos)
	{
		clearGridSelection();
	
		adapter.setSelectedPosition(pos);

		final int fpos = pos;
		gridView.post(
			new Runnable() {
	
				@Override
				public void run() {
					gridView.scrollToPosition(fpos);
					CollagePanelItem itemView = (CollagePanelItem)gridView.getChildAt(fpos - gridView.getFirstVisiblePosition());	
					if (itemView != null){
						itemView.setImageChecked(true);
					}
				}
			}
		);		
	}	
	

    public void unbindListeners()
    {
        gridView.setOnItemClickListener(null);
        gridView.setOnItemLongClickListener(null);
        openButton.setOnClickListener(null);
        statusManager.removeFlagListener(statusListener);
    }    

    /**
     * Clears the status listener reference, asks the adapter to refresh, then drops it.
     */
    public void releaseAdapter()
    {
    	statusListener = null;
    	if(adapter!=null) {
    		adapter.refresh();
    		adapter = null;
	    }
    }
	
	/**
	 * Rebuilds the adapter and selects a target in this order: an explicit intent position, a
	 * sample or downloaded template from the intent, the saved selection, the activity's panel
	 * index, or a random item. The chosen template is loaded only when no selection was saved.
	 */
	public void updatePanelContent()
	{	    
		Log.i("BC_LOG", "updatePanelContent = " + statusManager.getCurrentPanel());
	   
	   final List<Long> curImageIDArray = statusManager.getImageIds();

	   if (curImageIDArray == null)
	   {
		   Log.i("BC_LOG", "curImageIDArray is null");
		   return ;
	   }
	   int curImageIDArrayLen = curImageIDArray.size();	

       // Saves the current selection with the old item count so that it can be shifted after the
       // rebuild.
       if(adapter!=null && adapter.getSelectedPosition() != -1) {
           savedSelection = new SavedSelection();
           savedSelection.position = adapter.getSelectedPosition();
           savedSelection.count = adapter.getCount();
           pendingSelection = null;
       }
		
		// These extras are one-shot: they are read and then removed, so a later rebuild does not
		// apply them again.
		Intent intent = getActivity().getIntent();
		int targetPosition = intent.getIntExtra("EXTRA_KEY_TARGET_TEMPLATE_POSITION", -1);		
		
		CollageViewActivity.CollageExtra sampleTemplate = (CollageViewActivity.CollageExtra)intent.getSerializableExtra("EXTRA_KEY_SAMPLE_TEMPLATE");
    	CollageViewActivity.CollageExtra downloadedTemplate = (CollageViewActivity.CollageDownloadedExtra)intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
    	intent.removeExtra("EXTRA_KEY_SAMPLE_TEMPLATE");
    	intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
    	intent.removeExtra("EXTRA_KEY_TARGET_TEMPLATE_POSITION");
		
		// Deletion mode is carried over from the old adapter to the new one.
		boolean isSelectMode = false;
		if (adapter != null && adapter.isSelectionMode())
		{
			isSelectMode = true;
		}
		

      // The template source is reloaded before the new adapter is built on it; the adapter gets
      // tagClickListener for its delete tags.
      templateSource.reload();
      adapter = new CollagePanelGridAdapter(gridView.getContext(), tagClickListener);

      if (targetPosition == -1) {
    	  
    	  // The sample template is searched by template id from index 1; if it is not found, the
    	  // target stays -1, nothing is selected and nothing is loaded.
    	  if(sampleTemplate != null){    		  
    		  savedSelection = null;
    		  targetPosition = -1;
    		//skip the first item, it opens the download page
    		  for (int i = 1 ;i<adapter.getCount(); i++){
    			  CollageTemplateSource.CollageItem item = adapter.getItem(i);
    			  if (item.templateId==sampleTemplate.tid){
    				  targetPosition = i;
    				 break;
    			  }
    		  }
    	  } else if(downloadedTemplate != null){    		  
    		  savedSelection = null;
    		  targetPosition = -1;
    		//skip the first item, it opens the download page
    		  for (int i = 1 ;i<adapter.getCount(); i++){
    			  CollageTemplateSource.CollageItem item = adapter.getItem(i);
    			  if (item.templateId==downloadedTemplate.tid){
    				  targetPosition = i;
    				 break;
    			  }
    		  }
    	  } else  	   
	      if(savedSelection == null) {
	    	  
	    	  // check main activity selection
	    	  Integer panelIndex = ((CollageViewActivity)getActivity()).getSelectedPanelIndex();
	    	  // A panel index held by the activity is used once and then cleared below.
	    	  if (panelIndex!=null){
	    		  
	    		  targetPosition = panelIndex;
	    	  } else {
	          
	          // Picks from 1 to count-1, never the download entry: with 10 items, random*9+1 lies
	          // in [1,10) and truncates to 1..9.
	          targetPosition  = (int)(Math.random()* (adapter.getCount()-1)+1);
	    	  }

	          ((CollageViewActivity)getActivity()).setSelectedPanelIndex(null);
	          
	          CollageTemplateSource.CollageItem item = adapter.getItem(targetPosition);
	          // An unloadable pick is replaced by a random position from 1 to the number of fixed
	          // MODERN templates for this image count, for example 1..4 when there are 4.
	          if (!templateSource.isLoadable(item.layoutId)){
	              int sampleCount = templateSource.fixedTemplates.get(CollageTemplateSource.ItemType.MODERN).get(curImageIDArrayLen).size();
	        	  targetPosition  = (int)(Math.random()* sampleCount+1);
	          }
	      } else {
	          // The saved position moves by the change in item count: saved 5 of 12 items, now 14
	          // items, gives 7.
	          targetPosition = savedSelection.position;
	          
	          int itemCount = adapter.getCount();
	          
	          //if the item count changed, shift the selection position by the difference
	          if (savedSelection.count!=itemCount){  
	              
	              //need clear selection state
	              clearGridSelection();            
	              
	              targetPosition+=(itemCount-savedSelection.count);
	          }
	      }
      }
      
      // A restored selection does not reload its template; only a freshly chosen target is loaded.
      boolean autoLoad = savedSelection==null;

      Log.i("BC_LOG", "defaultSelectedItemPos = " + targetPosition);
      
      gridView.setAdapter(adapter);
      
      selectItem(targetPosition);
      
      // Deletion mode survives the rebuild only while items can still be selected for this image
      // count.
      if (isSelectMode && !templateSource.canSelect(curImageIDArrayLen)){
    	DialogUtils2.dismissTouchMask();
      	adapter.setSelectionMode(false);
      } else {
    	adapter.setSelectionMode(isSelectMode);
      }
      
      // The load is posted to the root view so that it runs after the adapter has been attached
      // and the selection set.
      if (targetPosition!=-1 && autoLoad){
    	  final int pos = targetPosition;
    	  
    	  rootView.post(new Runnable() {
			
			@Override
			public void run() {
		    	  final CollageTemplateSource.CollageItem clickedItem = adapter.getItem(pos);
		    	  CollageViewActivity activity = (CollageViewActivity)getActivity();
		    	  CollageBasicViewFragment basicView = (CollageBasicViewFragment)activity.getViewerFragment();
		    	  basicView.loadTemplate(clickedItem.layoutName,clickedItem.layoutInfo);
					if(clickedItem.isNew==true){
						// The badge is hidden only if the item is on screen, but the new flag is
						// cleared either way.
						CollagePanelItem selectedView =(CollagePanelItem) gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
						if (selectedView != null) {
							selectedView.setNewIconVisible(false);
						}
						clickedItem.isNew = false;
						templateSource.setNewFlag(clickedItem.templateId, false);
						
					}
			}
		});
    	  
    	  
      }
	}


    
}
