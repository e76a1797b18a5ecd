/*
 * Keeps one copy of a bitmap for debugging: saveDbgImg redraws the image through a same-sized
 * FrameRenderer and frees the previous copy. getDbgImg returns the latest copy, or null before any
 * save.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmelor.android.FrameRenderer;

public class dbgImgSaver {

	private Bitmap m_dbgImg = null;
	private Context m_context;
	public dbgImgSaver(Context context)
	{
		m_context = context;
	}
	
	public Bitmap getDbgImg()
	{
		return m_dbgImg;
	}
	
	public void saveDbgImg(Bitmap image)
	{
		Bitmap testBitmap = image;
		int width = testBitmap.getWidth();
		int height = testBitmap.getHeight();
		
		FrameRenderer renderer =  new FrameRenderer(m_context, width, height);
		renderer.drawBitmap(testBitmap);
		if(m_dbgImg != null)
			m_dbgImg.recycle();
		m_dbgImg = renderer.getBitmap();
	}
}
