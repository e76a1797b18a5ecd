/*
 * Abstract expandable-grid adapter for frame panels that adds download hooks addressed by group
 * and child index, passing null for both parent constructor arguments.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.pages.moreview.DownloadGridItem;

public abstract class FramePanelBase extends com.renvivel.ycf.widgetpool.common.ExpandableGridAdapter
{
	protected FramePanelBase()
	{
		super( null, null );
	}

	public abstract void onDownloadStart();

	public abstract boolean isDownloadPending( int group, int child );

	public abstract void onDownloadEnd();

	public abstract FrameManager.FrameEntry getDownloadInfo( int group, int child );

	public static class DownloadInfo
	{
		public int position;
		public int index;
		public DownloadGridItem.DownloadState state;
		public Long id;
	}
}
