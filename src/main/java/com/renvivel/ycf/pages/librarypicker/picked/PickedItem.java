/*
 * LibraryItem for one picked photo, built from image id and file id.
 */
package com.renvivel.ycf.pages.librarypicker.picked;

import com.renvivel.ycf.pages.librarypicker.LibraryItem;

public class PickedItem extends LibraryItem
{
	public PickedItem(long id, long fileId)
	{
		super(id, fileId);
	}
}
