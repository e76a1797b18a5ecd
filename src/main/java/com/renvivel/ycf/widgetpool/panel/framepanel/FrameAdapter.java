/*
 * Binds frame thumbnails into a HorizontalGridView. Position 0 is a "more" tile, and every other
 * position shows the FrameCtrl frame whose id sits at that index of the id list read at
 * construction. Thumbnails are loaded through FrameCtrl and kept in an LRU cache keyed by frame
 * id. Each bind reads the FramePanel's selection mode and the grid's checked state to choose which
 * overlays to show.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;

import java.io.File;
import java.util.List;

public class FrameAdapter extends BaseAdapter
{
	private final Context context;
	private final List< Integer > frameList;
	/**
	 * LruCache has no sizeOf override here, so it counts entries: at most 50 thumbnails stay
	 * cached, and the least recently used is dropped first.
	 */
	private LruCache< Integer, Bitmap > bitmapCache;
	private final FrameCtrl frameCtrl;
	private View.OnClickListener clickListener;
	private FramePanel framePanel;

	public FrameAdapter( Context context, View.OnClickListener clickListener )
	{
		this.context = context;
		frameCtrl = FrameCtrl.getInstance();
		frameList = frameCtrl.getFrameIds();
		bitmapCache = new LruCache<>( 50 );
		this.clickListener = clickListener;
	}

	public void clearCache()
	{
		bitmapCache.evictAll();
	}

	@Override
	public Integer getItem( int position )
	{
		return frameList.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		return -1;
	}

	/**
	 * Drops the cached thumbnail of the frame at this position, so the next bind reloads it from
	 * FrameCtrl.
	 */
	public void evictItem( int position )
	{
		bitmapCache.remove( getItem( position ) );
	}

	public void setFramePanel( FramePanel framePanel )
	{
		this.framePanel = framePanel;
	}

	@Override
	public int getCount()
	{
		return frameList.size();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{

		final FrameItemView item;

		if ( convertView != null )
		{
			item = ( FrameItemView ) convertView;
		}
		else
		{
			item = new FrameItemView( context );

			item.setOnCloseListener( clickListener );
		}

		// FrameItemView passes itself to its click listeners, so this position tag is how the
		// shared listener tells which item was clicked.
		item.setTag( Integer.valueOf( position ) );

		// The first item is the "more" button.
		if ( position == 0 )
		{
			item.setContentMode( true );

			NetworkManager manager = NetworkManager.getInstance();
			if ( manager != null && item.moreNewIcon != null )
			{
				boolean isNew = manager.getNewBadgeState().isItemNew( NewBadgeState.BadgeItemType.FrameItem );
				item.moreNewIcon.setVisibility( isNew ? View.VISIBLE : View.INVISIBLE );
			}

			return item;
		}
		else
		{
			item.setContentMode( false );
			// A recycled view may have been the "more" tile, so its badge is hidden again here.
			if ( item.moreNewIcon != null )
			{
				item.moreNewIcon.setVisibility( View.INVISIBLE );
			}
		}


		Bitmap bitmap = bitmapCache.get( getItem( position ) );

		// A recycled bitmap is reloaded as if missing. A null result is not cached, so it is
		// retried on the next bind, and setImage shows the default image meanwhile.
		if ( bitmap == null || bitmap.isRecycled() )
		{
			bitmap = frameCtrl.getFrameBitmap(
					frameCtrl.getFrameInfo( getItem( position ) ), FrameCtrl.FrameSourceType.thumb );

			if ( bitmap != null )
			{
				bitmapCache.put( getItem( position ), bitmap );
			}
		}

		// framePanel must be set before any position above 0 is bound.
		if ( framePanel.isSelectionMode() && frameCtrl.isDownloadedFrame( getItem( position ) ) )
		{
			item.setCloseVisible( true );
		}
		else
		{
			item.setCloseVisible( false );
		}


		// Checked items show a selected check. In selection mode, unchecked items hide the check;
		// otherwise it shows unselected.
		if ( ( ( HorizontalGridView ) parent ).isItemChecked( position ) )
		{
			item.setCheckVisible( true );
			item.setImageChecked( true );
		}
		else
		{
			if ( framePanel.isSelectionMode() )
			{
				item.setCheckVisible( false );
			}
			else
			{
				item.setCheckVisible( true );
				item.setImageChecked( false );
			}
		}

		item.setNewIconVisible( frameCtrl.getFrameInfo( getItem( position ) ).isSelected() );

		item.setImage( bitmap );

		// Calling setCanInPlaceDownload on every bind also replaces any download state left over
		// in a recycled view.
		if ( frameCtrl.isAssetFrame( position ) && !frameCtrl.isBorderFrame( position ) )
		{
			FrameCtrl.FrameInfo frameInfo = frameCtrl.getFrameInfo( getItem( position ) );

			item.setCanInPlaceDownload( !new File( frameInfo.getBorderPath() ).exists() );
		}
		else
		{
			item.setCanInPlaceDownload( false );
		}

		return item;
	}
}
