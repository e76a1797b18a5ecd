/*
 * Small static helpers for generating numeric IDs, loading bitmaps from file paths and normalising
 * resource names.
 */
package com.torletro.roma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

public class ResourceUtils {

	private static final String TAG = ResourceUtils.class.getSimpleName();

	public static final int randomId() {
		Random generator = new Random();
		// nextInt returns 0 to 8888888, so the sum ranges from 1111111 to 9999999, always seven
		// digits.
		return generator.nextInt(8888889) + 1111111;
	}
      
	public static Bitmap loadBitmap(String filePath) 
	{
		Bitmap bitmap = null;
		bitmap = decodeBitmap(filePath);
		return bitmap;
	}

	public static Bitmap decodeBitmap(String filepath) {
		Bitmap bitmap = null;
		
    	File file = new File(filepath);
	    File imgFile = file;
	    // The result stays null when the file is missing, when reading throws, or when
	    // BitmapFactory cannot decode the data.
	    if(imgFile.exists()){
	    	try {
	    		FileInputStream fis = new FileInputStream(imgFile);
	    		bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
			}
	    }
	    
		return bitmap;
	}
	
	public static String makeValidResourceName(String resourece) {
		String formalString = null;
		
		if (resourece == null) {
			Logger.error(TAG, "makeValidResourceName string's was null");
			return null;
		}
		// For example "My-Icon Big" becomes "my_icon_big".
		formalString = resourece.toLowerCase().replace(" ", "_").replace("-", "_");
		
		return formalString;		
	}
}
