/*
 * Supplies the cells of the text-bubble picker. Positions map onto an optional more cell, then a
 * none entry parsed from a fixed asset, then downloaded templates followed by built-in ones.
 * getView creates or reuses a BubbleItem for each position and fills it from getItem, sharing one
 * byte-bounded bitmap cache across all cells. The fragment set through setHelper must be in place
 * before cells with entries are bound, because getView asks it whether selection mode is on.
 * reloadDownloadedItems re-reads the downloaded templates and shifts the stored selection so it
 * keeps pointing at the same cell.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.textbubble.utility.TextBubbleParser;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;

import java.util.List;

public class BubbleSelectAdapter extends BaseAdapter
{
	public enum PanelMode
	{
		FULL, ONEROW
	}

	private List<TextBubbleParser.TemplateEntry> builtinItems;
	private List<TextBubbleParser.TemplateEntry> downloadedItems;
	private TextBubbleParser.TemplateEntry noneItem;

	private View.OnClickListener deleteListener;
	private PanelMode mode = PanelMode.ONEROW;
	private LruCache<TextBubbleTemplate, Bitmap> thumbnailCache;
	
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedPosition = -1;
	
	private BubbleSubMenuFragment helper;
	
	public BubbleSelectAdapter(View.OnClickListener deleteListener)
	{
		String path = TextBubbleParser.DIRECTORY + "textbubble000.xml";
		TextBubbleTemplate template = TextBubbleParser.parseTemplateFromAsset(path);
		
		noneItem = new TextBubbleParser.TemplateEntry(0L, 0.0, false, template);
		
		builtinItems  = TextBubbleParser.loadAssetTemplates();		
		downloadedItems = TextBubbleParser.loadTemplates();
		
		this.deleteListener = deleteListener;
		
		// The budget is one eighth of the heap limit, counted in bytes by sizeOf; with a 256 MB
		// limit the cache holds up to 32 MB of bitmaps.
		int bitmapCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		thumbnailCache = new LruCache<TextBubbleTemplate, Bitmap>(bitmapCacheSize) 
		{
			@Override
			protected int sizeOf(TextBubbleTemplate key, Bitmap value) 
			{
                // The cache size will be measured in bytes rather than number of items.
                return value.getByteCount();
			}
		};
	}
	
	public int getDownloadedCount()
	{
		if (downloadedItems != null)
		{
			return downloadedItems.size();
		}
		// -1 distinguishes a null list from an empty one, which returns 0.
		return -1;
	}

	@Override
	public int getCount()
	{
		// ONEROW adds the more and none cells, FULL adds only the none cell; with 10 built-in and
		// 3 downloaded entries that gives 15 or 14.
		int count = builtinItems.size() + downloadedItems.size();
		if (mode == PanelMode.ONEROW)
		{
			count += 2;
		}
		else
		{
			count += 1;
		}

		return count;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is reserved for the more cell, so the list recycles a MORE view only at position
		// 0 and never hands one to a bubble position.
		if ((mode == PanelMode.ONEROW) && (position == 0))
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public TextBubbleParser.TemplateEntry getItem(int position)
	{
		// (1) one row mode
		if (mode == PanelMode.ONEROW)
		{
			if (position == 0)
			{
				return null; // "more" item
			}

			if (position == 1)
			{
				return noneItem; // "none" item
			}

			// Example in ONEROW with 3 downloaded entries: position 6 becomes 4, which is past the
			// downloaded entries, so the method returns built-in entry 1.
			position = position - 2;
		}
		// (2) full mode
		else
		{
			if (position == 0)
			{
				return noneItem; // "none" item
			}

			position = position - 1;
		}

		// (3) bubble item
		int size = downloadedItems.size();
		if (position < size)
		{
			return downloadedItems.get(position);
		}

		position = position - size;
		return builtinItems.get(position);
	}	
	
	@Override
	public View getView(int position, View itemView, ViewGroup parent)
	{
		// reuse or not
		BubbleItem bubbleItem;
		if (itemView == null)
		{
			if (mode == PanelMode.ONEROW)
			{
				if (position == 0)
				{
					bubbleItem = new BubbleItem(parent.getContext(), BubbleItem.ItemMode.MORE);
				}
				else
				{
					bubbleItem = new BubbleItem(parent.getContext(), BubbleItem.ItemMode.ONEROW);
				}
			}
			else
			{
				bubbleItem = new BubbleItem(parent.getContext(), BubbleItem.ItemMode.FULL);
			}
		}
		else
		{
			bubbleItem = (BubbleItem) itemView;
		}

		// refresh "more" item's "new" icon visibility
		if (position == 0)
		{
			NetworkManager netCtrl =NetworkManager.getInstance();
			if(netCtrl !=null)
			{
				if (bubbleItem.moreNewIcon != null)
				{
					boolean bubbleBadgeNew = netCtrl.getNewBadgeState().isItemNew( NewBadgeState.BadgeItemType.BubbleItem);
					bubbleItem.moreNewIcon.setVisibility(bubbleBadgeNew ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
		else
		{
			// Hides the more-badge on every other position, in case a recycled view still shows
			// it.
			if(bubbleItem.moreNewIcon!=null)
			{
				bubbleItem.moreNewIcon.setVisibility(View.INVISIBLE);
			}
		}

		// config delete listener
		bubbleItem.setOnDeleteListener(this.deleteListener);

		// fill data
		TextBubbleParser.TemplateEntry item = getItem(position);
		// The more cell has no entry, so it gets no id, thumbnail or delete button.
		if (item != null)
		{
			bubbleItem.setTid(item.id);
			bubbleItem.loadThumbnail(item.template, this.thumbnailCache);
			bubbleItem.setNewVisible(item.checked);
			
			// The delete button appears only in selection mode and only on downloaded templates,
			// so built-in entries and the none entry can't be removed from here.
			if (helper.isSelectionMode() && 
				item.template.sourceType == TextBubbleTemplate.SourceType.DOWNLOAD)
			{
				bubbleItem.setDeleteVisible(true);
			}
			else
			{
				bubbleItem.setDeleteVisible(false);
			}
		}

		return bubbleItem;
	}
	
	public void reloadDownloadedItems()
	{
		int oldSize = 0;
		if (downloadedItems != null)
		{
			oldSize = downloadedItems.size();
			
			// clean old data
			downloadedItems.clear();
			downloadedItems = null;
		}
		
		// reload new data
		downloadedItems = TextBubbleParser.loadTemplates();
		
		// fix selected position
		if (selectedPosition > ((mode == PanelMode.ONEROW) ? 1 : 0))
		{
			selectedPosition += (downloadedItems.size() - oldSize);
		}
		notifyDataSetChanged();
	}

	public void setMode(PanelMode mode)
	{
		this.mode = mode;
	}

	public boolean hasItemWithTid(long tid)
	{
		// Searches only the downloaded entries, not the built-in ones or the none entry.
		for (TextBubbleParser.TemplateEntry item : downloadedItems)
		{
			if (item.id == tid)
			{
				return true;
			}
		}

		return false;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	public void setHelper(BubbleSubMenuFragment helper)
	{
		this.helper = helper;
	}	
}
