/*
 * Returns true only when the external storage state equals MEDIA_MOUNTED, so a read-only mount
 * counts as not mounted.
 */
package com.renvivel.ycf.utility;

import android.os.Environment;

public class StorageUtils
{

	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		else
			return false;
	}

}
