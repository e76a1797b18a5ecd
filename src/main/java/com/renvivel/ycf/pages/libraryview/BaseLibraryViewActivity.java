package com.renvivel.ycf.pages.libraryview;

import com.renvivel.ycf.BaseActivity;

/**
 * The base activity of Library View.
 */
public abstract class BaseLibraryViewActivity extends BaseActivity
{
	/**
	 * NOTE: This method can only be called on the UI thread.
	 */
	public abstract void showPhotoView( final long selectedPhotoId);

	/**
	 * NOTE: This method can only be called on the UI thread.
	 */
	public abstract void clear();
}
