/*
 * LibraryItem for one grid photo, built from image id and file id.
 */
package com.renvivel.ycf.pages.librarypicker.photopage;

import com.renvivel.ycf.pages.librarypicker.LibraryItem;

public class PhotoItem extends LibraryItem
{
	public PhotoItem(long id, long fileId)
	{
		super(id, fileId);
	}
}
