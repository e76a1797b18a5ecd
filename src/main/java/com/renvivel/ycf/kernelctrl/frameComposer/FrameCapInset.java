/*
 * Loads a JSON frame description from the app's assets or from the file system, then turns its
 * cap-inset string into a Rect for a given frame size. load reads and parses the file into a Frame
 * tree. computeRect then reads frame.body.capInsets.value from that tree, so it only works on an
 * instance returned by load.
 */
package com.renvivel.ycf.kernelctrl.frameComposer;

import android.graphics.Rect;

import com.renvivel.model.ModelX;
import com.pf.common.AppContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FrameCapInset
{
	private Frame frame;

	public static FrameCapInset load(String rootFolder, String filePath)
	{
		InputStream inputStream = null;
		BufferedReader reader = null;
		
		try {
			String jsonPath = rootFolder + filePath;
						
			if (rootFolder.indexOf("assets://") == 0) { // Load from asset if the path starting with "assets://"
				jsonPath = jsonPath.substring("assets://".length());
				inputStream = AppContext.get().getAssets().open(jsonPath);
			} else {
				inputStream = new FileInputStream(jsonPath);
			}
				
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			StringBuilder sb = new StringBuilder();
			String line = null;
    			
			while ((line = reader.readLine ()) != null) {
				sb.append(line);
			}

			FrameCapInset frameCapInset = new FrameCapInset();
			frameCapInset.frame = ModelX.parse(Frame.class, sb.toString());
			return frameCapInset;
		} catch (Exception ex) {
			return null;
		} finally {
			// Close failures are swallowed so they cannot replace the value already chosen for
			// return.
			try {
				if (inputStream != null)
					inputStream.close();
			
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * The value must hold exactly four comma-separated numbers in the order top, left, bottom,
	 * right, with spaces around each trimmed; "10, 20, 30, 40" gives top 10, left 20, bottom 30,
	 * right 40. Any other count returns null. A missing frame, body or capInsets throws inside the
	 * try, is printed, and also yields null.
	 */
	public Rect computeRect(int frameWidth, int frameHeight)
	{
		try 
		{
			String capInsets = frame.body.capInsets.value;
						
			String[] values = capInsets.split(",");
			
			if (values.length != 4)
				return null;
			
			int top = FrameXmlParser.parseIntOrZero(values[0].trim());
			int left = FrameXmlParser.parseIntOrZero(values[1].trim());
			int bottom = FrameXmlParser.parseIntOrZero(values[2].trim());
			int right = FrameXmlParser.parseIntOrZero(values[3].trim());
			
			return FrameXmlParser.createRect(frameWidth, frameHeight, top, left, bottom, right);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}


	public static class Frame extends ModelX
	{
		public Body body;
	}

	public static class Body extends ModelX
	{
		public ValueElement capInsets;
	}
}
