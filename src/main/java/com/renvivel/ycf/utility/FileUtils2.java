/*
 * Small java.io helpers that mark a folder with a .nomedia file, delete a tree, split a file name
 * at its last dot and make sure a directory exists. Failures are logged under the Path tag, not
 * thrown.
 */
package com.renvivel.ycf.utility;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public final class FileUtils2
{
	
	public static void createNoMediaFile(File folder)
	{
		File file = new File(folder, ".nomedia");
		try
		{
			if(!file.exists())
				file.createNewFile();
		}
		catch (IOException e)
		{
			Log.i("Path", 
				Joiner.on("").useForNull("null").join(Arrays.<Object>asList("Failed to create file: ", file.getAbsolutePath())));
				return;
			}
		}
	
	public static void deleteRecursively(File file)
	{
		// Children go first because File.delete fails on a non-empty directory; a null listing
		// skips straight to the delete.
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					deleteRecursively(child);
		}
		
		if (!file.delete())
		{
			Log.i("Path", 
				Joiner.on("").useForNull("null").join(Arrays.<Object>asList("file deletion failed, path: ", file.getAbsolutePath())));
			return;
		}
	}
	
	public static String[] splitExtension(String displayName)
	{
		// index > 0 keeps names that start with a dot whole: ".nomedia" gives {".nomedia", ""},
		// while "a.b.jpg" gives {"a.b", "jpg"}.
		int index = displayName.lastIndexOf(".");
		return new String[] {index > 0 ? displayName.substring(0, index) : displayName, index > 0 ? displayName.substring(index + 1) : ""};
	}
	
	public static File ensureDirectory(String path)
	{
		File msRootFileFolder = new File(path);
		// Null comes back only when mkdirs fails; an existing path that is a plain file is logged
		// but still returned.
		if (!msRootFileFolder.exists())
		{
			boolean isFolderCreated = msRootFileFolder.mkdirs();
			if (isFolderCreated == false)
			{
				Log.i("Path", Joiner.on("").useForNull("null").join(Arrays.<Serializable>asList("FOLDER.mkdirs(): ", isFolderCreated)));
				return null;
			}
			else
				Log.v("Path", Joiner.on("").useForNull("null").join(Arrays.<Serializable>asList("FOLDER.mkdirs(): ", isFolderCreated)));
		}
		else
		{
			Log.v("Path", "FOLDER.exists()");
			if (msRootFileFolder.isDirectory() == false)
				Log.i("Path", "!FOLDER.isDirectory()");
		}
		return msRootFileFolder;
	}
}
