/*
 * Holds the per-item state that a grid cell carries as its view tag: a load state, the loader, and
 * the task working on that item. LibraryViewActivity reads these tags to mark each cell Canceling
 * and cancel its task.
 */
package com.renvivel.ycf.pages.libraryview;

public class ItemViewTag
{
	public enum ItemState
	{
		Loading, Loaded, Canceling, Canceled, Error, Dirty, Init,
	}

	/**
	 * Stays null until setState is first called, because the constructor does not set it.
	 */
	private ItemState state;
	private ItemLoader loader;
	private ItemTask<?, ?, ?> task;

	public ItemViewTag(final ItemLoader loader, final ItemTask<?, ?, ?> task)
	{
		this.loader = loader;
		this.task = task;
	}

	public ItemLoader getLoader()
	{
		return loader;
	}

	public ItemState getState()
	{
		return state;
	}

	public void setState(final ItemState state)
	{
		this.state = state;
	}

	public ItemTask<?, ?, ?> getTask()
	{
		return task;
	}

	public void setLoaderAndTask(final ItemLoader loader, final ItemTask<?, ?, ?> task)
	{
		this.loader = loader;
		this.task = task;
	}

	public void setLoader(final ItemLoader itemLoader)
	{
		this.loader = itemLoader;
	}
}
